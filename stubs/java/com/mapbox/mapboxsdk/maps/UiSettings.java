// Stand-in for the Mapbox Maps SDK UI settings (the real SDK's renderer cannot load on a JVM). The
// stand-in map draws no compass, logo or attribution and never rotates, so these settings change
// nothing.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setLogoEnabled(boolean enabled) {
    }

    public void setAttributionEnabled(boolean enabled) {
    }
}
