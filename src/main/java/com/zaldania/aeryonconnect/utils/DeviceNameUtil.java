/*
 * Builds readable device names. One is made from Build's manufacturer and model with
 * capitalization; the other is the user-set name in global settings.
 */
package com.zaldania.aeryonconnect.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceNameUtil {

    public static String getDeviceManufacturerModel() {
        String manufacturer =  Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive and avoids repeating the manufacturer. For example,
        // manufacturer "acme" with model "acme X1" gives "Acme X1", while "acme" with "X1" gives
        // "Acme X1" too.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getDeviceName(Context context) {
        try {
            // Yields null when the setting is unset or when the lookup throws any runtime
            // exception.
            return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Uppercases the first letter after the start or after whitespace and leaves all other
     * characters as they are. The pending capital skips past non-letters, so "my phone 2x" becomes
     * "My Phone 2X". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }
}
