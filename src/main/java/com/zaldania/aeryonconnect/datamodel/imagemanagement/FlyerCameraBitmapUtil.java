/*
 * Builds a flyer camera bitmap URL with lowercased, space-free names, so "Flyer One" becomes
 * "flyerone".
 */
package com.zaldania.aeryonconnect.datamodel.imagemanagement;

public class FlyerCameraBitmapUtil {

    public static String getFlyerCameraBitmapUrl(String flyerName, String cameraName) {
        return "http://flyer/" + flyerName.toLowerCase().replace(" ", "") + "/camera/" + cameraName.toLowerCase().replace(" ", "");
    }
}
