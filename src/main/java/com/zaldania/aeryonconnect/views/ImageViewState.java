/*
 * Static single slot handing an ImageContainer to ImageActivity; each set replaces the previous
 * one.
 */
package com.zaldania.aeryonconnect.views;

public class ImageViewState {
    private static ImageContainer imageContainer;

    public static ImageContainer get() {
        return imageContainer;
    }

    public static void set(ImageContainer container) {
        imageContainer = container;
    }
}
