// Stand-in for the Mapbox Maps SDK style (the real SDK's renderer cannot load on a JVM).
package com.mapbox.mapboxsdk.maps;

public class Style {
    /**
     * The stand-in map draws no tiles, so the style URL is not kept.
     */
    public static class Builder {
        public Builder fromUrl(String url) {
            return this;
        }
    }
}
