// Stand-in for the Mapbox Maps SDK entry point (com.mapbox.mapboxsdk.Mapbox): the real SDK starts a
// native renderer and file source that cannot load on a JVM. The map stand-in needs no token and
// sends no telemetry.
package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.TelemetryDefinition;

public final class Mapbox {
    private static Mapbox INSTANCE;

    // The stand-in map sends no telemetry, so the user's request has nothing to turn on or off.
    private static final TelemetryDefinition TELEMETRY = enabled -> {
    };

    private Mapbox() {
    }

    /**
     * Ignores the context and the token, unlike the real Mapbox, which keeps the token for its
     * requests.
     */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (INSTANCE == null) {
            INSTANCE = new Mapbox();
        }
        return INSTANCE;
    }

    public static TelemetryDefinition getTelemetry() {
        return TELEMETRY;
    }
}
