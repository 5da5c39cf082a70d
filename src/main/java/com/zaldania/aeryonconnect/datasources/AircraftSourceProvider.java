/*
 * Exposes the current aircraft sources as an FCList. It lets callers register for two kinds of
 * events: parsed schema data arriving from a source, and a change in a source's camera list. Each
 * listener type has its own add and remove methods.
 */
package com.zaldania.aeryonconnect.datasources;

import com.zaldania.aeryonconnect.managers.basestationparsing.SchemaDataParsing;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.fc.object.FCList;

public interface AircraftSourceProvider {
    /**
     * Receives the source along with its data, so one listener can serve every source.
     */
    interface SchemaDataListener {
        void onSchemaData(AircraftSource source, SchemaDataParsing data);
    }

    interface CameraListChangedListener {
        void onCameraListChanged(AircraftSource source);
    }

    FCList<AircraftSource> getSources();

    void addSchemaDataListener(SchemaDataListener listener);
    void removeSchemaDataListener(SchemaDataListener listener);
    void addCameraListChangedListener(CameraListChangedListener listener);
    void removeCameraListChangedListener(CameraListChangedListener listener);
}
