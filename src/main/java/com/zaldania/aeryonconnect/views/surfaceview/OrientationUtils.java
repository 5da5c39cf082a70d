/*
 * Converts a display rotation constant to degrees and combines it with the camera's mounting angle
 * to get the rotation its image needs.
 */
package com.zaldania.aeryonconnect.views.surfaceview;

import android.hardware.Camera;
import android.view.Surface;

public class OrientationUtils {

    /**
     * Degrees (0, 90, 180 or 270) the camera image must turn clockwise to stand upright on the
     * screen, for a display rotation given as Surface.ROTATION_*. A front camera is mirrored, so it
     * turns the other way. For example, a back camera mounted at 90 on a phone at ROTATION_90 gives
     * 0.
     */
    public static int getDeviceCameraOrientation(Camera.CameraInfo info, int phoneRotation) {
        int degrees = 0;
        // Any value other than the three constants handled here, including ROTATION_0, counts as 0
        // degrees.
        switch (phoneRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front camera at 270 with ROTATION_90 gives (270 + 90) % 360 = 0, then
            // (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps the result non-negative: a camera at 90 with ROTATION_270 gives 90 -
        // 270 + 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
