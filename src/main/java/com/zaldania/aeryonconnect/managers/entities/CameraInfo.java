/*
 * Integer type codes that Camera.typeNum is compared against in its capability checks. They must
 * be compile-time constants because Camera.getFixedResolution uses them as switch case labels,
 * which also requires the values used there to be distinct; declaration order here doesn't follow
 * numeric order.
 */
package com.zaldania.aeryonconnect.managers.entities;

public class CameraInfo {

    public static final int FLIR_QUARK_640 = 12;
    public static final int MT9F002_SUNEX = 13;
    public static final int KEII_MC1 = 19;
    public static final int FLIR_QUARK_640_14MM = 20;
    public static final int FLIR_TAU_640_T60 = 27;
    public static final int SONY_QX = 16;
    public static final int SONY_QX_PTP_USB = 22;
    public static final int SONY_MA_130 = 30;
    public static final int SONY_MA_132 = 32;
    public static final int FLIR_TAU2_640_13MM = 33;
    public static final int FLIR_TAU2_640_19MM = 34;
    public static final int OXCART_NAV_4X = 36;
    public static final int OXCART_IRIS = 37;
    public static final int SONY_S3CA = 39;
    public static final int FLIR_BOSON_MAPLE = 40;
    public static final int OXCART_HD40XV = 54;
    public static final int SONY_IMX412 = 57;
    public static final int FLIR_BOSON_FRONT = 58;
    public static final int FLIR_BOSON_15MM = 52;
    public static final int FLIR_BOSON_75MM = 53;
}
