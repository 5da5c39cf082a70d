/*
 * Stand-in for libgstreamer_android.so, the GStreamer Android SDK runtime, which cannot be had for
 * a desktop JVM. CommandApplication loads it by name; it provides the native half of the
 * org.freedesktop.gstreamer.GStreamer stand-in. There is no real GStreamer here: init only checks
 * its argument, as the players (libgstplayer stand-in) need no global GStreamer state.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_org_freedesktop_gstreamer_GStreamer_nativeInit(JNIEnv *env, jclass klass, jobject context)
{
    (void) klass;
    if (context == NULL) {
        jclass exception = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (exception != NULL)
            (*env)->ThrowNew(env, exception, "GStreamer.init: no context");
    }
}
