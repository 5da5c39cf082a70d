package com.zaldania.aeryonconnect.datamodel.imagemanagement;

/**
 * URL helpers for images served by an aircraft.
 */
public class ImageUtil {
    /**
     * Plain HTTP, like the other aircraft and base station calls. The address is a host with an
     * optional ":port" and the path is absolute on the aircraft, so it already starts with "/".
     */
    public static String getImageUrl(String address, String path) {
        return "http://" + address + path;
    }
}
