/*
 * Stand-in for org.freedesktop.gstreamer.GStreamer, the Java entry point of the GStreamer Android
 * SDK, which is not on Maven Central. Only what the app calls: init(Context). Its native half is
 * the stand-in library stubs/native/gstreamer_android.c, which the app loads itself.
 */
package org.freedesktop.gstreamer;

import android.content.Context;

public class GStreamer
{
    private static native void nativeInit(Context context) throws Exception;

    /**
     * Initializes GStreamer for the application; throws if it cannot be initialized.
     */
    public static void init(Context context) throws Exception
    {
        nativeInit(context);
    }
}
