// Stand-in for the Mapbox Maps SDK telemetry switch (the real SDK's renderer cannot load on a JVM).
package com.mapbox.mapboxsdk.maps;

public interface TelemetryDefinition {
    void setUserTelemetryRequestState(boolean enabled);
}
