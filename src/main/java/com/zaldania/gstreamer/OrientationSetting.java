/*
 * Enumerates nine orientation options: identity, rotations, flips and automatic.
 */
package com.zaldania.gstreamer;

public enum OrientationSetting {
    ORIENTATION_IDENTITY,
    ORIENTATION_90R,
    ORIENTATION_180,
    ORIENTATION_90L,
    ORIENTATION_HORIZ,
    ORIENTATION_VERT,
    ORIENTATION_UL_LR,
    ORIENTATION_UR_LL,
    ORIENTATION_AUTO
}
