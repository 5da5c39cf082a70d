// Stand-in for the Mapbox Maps SDK HTTP hook (the real SDK's renderer cannot load on a JVM).
package com.mapbox.mapboxsdk.module.http;

import okhttp3.OkHttpClient;

public class HttpRequestUtil {
    /**
     * The real SDK fetches styles and tiles with this client. The stand-in map draws no tiles, so
     * it fetches nothing and keeps no client.
     */
    public static void setOkHttpClient(OkHttpClient client) {
    }
}
