package com.zaldania.aeryonconnect.managers;

import android.net.Network;
import android.util.Log;

import com.zaldania.aeryonconnect.managers.basestationparsing.CloseStreamParsing;
import com.zaldania.aeryonconnect.managers.basestationparsing.ProtocolCreationParsing;
import com.zaldania.aeryonconnect.managers.basestationparsing.SchemaDataParsing;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.fc.object.FCClass;
import com.fc.object.FCList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps two lists. baseAircraftSourceList holds sources that have been accepted but are not yet
 * complete. aircraftSourceList is the bindable list that is published. A source moves into the
 * published list only once every one of its streams has a protocol.
 */
public class BaseStationData extends FCClass {
    private final static String LOG_TAG = "SqVw-BaseStationData";

    private BaseStationConnection connection;

    /**
     * The add path and the stale path replace this list with a new one rather than editing it in
     * place, so each change reaches bindings as a single value.
     */
    public FCList<AircraftSource> aircraftSourceList;

    // aircraft sources received from the base station, kept until all their stream protocols have arrived
    private List<AircraftSource> baseAircraftSourceList = new ArrayList<>();

    public BaseStationData() {
        // initialize to the empty aircraft source list
        aircraftSourceList.setValue(new ArrayList<AircraftSource>());

        connection = new BaseStationConnection() {
            @Override
            protected void onHandleSocketConnected() {
                onBaseConnected();
            }

            @Override
            protected void onHandleBaseSourceCreation(AircraftSource sourceCreation) {
                // onSourceCreated runs even when doHandleBaseSourceCreation rejected the source,
                // so overrides may see incomplete sources.
                doHandleBaseSourceCreation(sourceCreation);
                onSourceCreated(sourceCreation);
            }
            @Override
            protected void onHandleBaseProtocolCreation(ProtocolCreationParsing protocolCreation) {
                doHandleBaseProtocolCreation(protocolCreation);
            }
            @Override
            protected void onHandleBaseStreamClose(CloseStreamParsing closeStream) {
                doHandleBaseStreamClose(closeStream);
            }
            @Override
            protected void onHandleBaseEvents(SchemaDataParsing eventsData) {
                doHandleBaseEvents(eventsData);
            }
            @Override
            protected void onHandleBaseManifest(SchemaDataParsing eventsData) {
                doHandleBaseManifest(eventsData);
            }
            @Override
            protected void onHandleBaseTelemetry(SchemaDataParsing telemetryData) {
                doHandleBaseTelemetry(telemetryData);
            }
        };
    }

    public BaseStationConnection getBaseConnection() {
        return connection;
    }

    /**
     * Hands the base station connection settings to the connection.
     *
     * @param stream the input stream of bytes
     * @param network  the network or null we are using to communicate with the physical connection
     */
    public void setBaseConnection(InputStream stream, final String streamJsonDelimValue, Network network) {
        connection.setBaseConnection(stream,streamJsonDelimValue,network);
    }

    /**
     * Calls {@link BaseStationConnection#restartBaseConnection()}
     */
    public void restartBaseConnection() {
        connection.restartBaseConnection();
    }

    public boolean hasBaseConnection() {
        return connection.hasBaseConnection();
    }

    private void doHandleBaseSourceCreation(AircraftSource sourceCreation) {
        if (sourceCreation == null) {
            Log.w(LOG_TAG, "Could not handle source creation, no source");
            return;
        }
        Log.i(LOG_TAG,"Source Creation: " + sourceCreation.getBaseSourceId());

        // Assert required data
        if (sourceCreation.sourceName == null) {
            Log.w(LOG_TAG, "Could not handle source creation, no source name");
            return;
        }
        if (sourceCreation.getBaseSourceId() == null) {
            Log.w(LOG_TAG, "Could not handle source creation, no source id");
            return;
        }
        if (sourceCreation.streams == null) {
            Log.w(LOG_TAG, "Could not handle source creation, no streams");
            return;
        }
        // A single stream without an id rejects the entire source.
        for (Stream stream: sourceCreation.streams)
            if (stream.getBaseStreamId() == null) {
                Log.w(LOG_TAG, "Could not handle source creation, stream has no id");
                return;
            }

        // mark it as seen, so later data on its streams may add it
        sourceCreation.lastSeen();

        // we accept this as a base aircraft source and we can add it when the protocol creation arrives
        baseAircraftSourceList.add(sourceCreation);
    }

    /**
     * The protocol goes to the first pending stream with a matching id, and the search stops
     * there. A repeated protocolCreation for the same stream overwrites the earlier protocol.
     */
    private void doHandleBaseProtocolCreation(ProtocolCreationParsing protocolCreation) {
        Log.i(LOG_TAG,"Protocol Creation: " + protocolCreation.baseStreamId);

        AircraftSource baseSource = null;
        for (AircraftSource source: baseAircraftSourceList) {
            // check if we have an existing matching stream
            for (Stream stream: source.streams) {
                String baseStreamId = stream.getBaseStreamId();
                if (baseStreamId != null &&
                        baseStreamId.equals(protocolCreation.baseStreamId)) {
                    stream.setProtocol(protocolCreation.protocolData);
                    baseSource = source;
                    break;
                }
            }
            if (baseSource != null)
                break;
        }

        // The protocol is discarded rather than kept, so a sourceCreation that arrives later will
        // not pick it up.
        if (baseSource == null) {
            Log.w(LOG_TAG,"Protocol Creation on Unknown Stream: " + protocolCreation.baseStreamId);
            return;
        }

        // all streams must be set with their protocols or we wait for them (now or later)
        // to arrive before adding the aircraft source
        if (!streamProtocolsValid(baseSource))
            return;

        // If the source was already published under the same base source id, addAircraftSource
        // refuses it, so extra protocol messages do not duplicate it.
        addAircraftSource(baseSource);
    }

    /**
     * A source with no streams counts as valid.
     */
    private boolean streamProtocolsValid(AircraftSource source) {
        for (Stream stream: source.streams) {
            if (stream.getProtocol() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds an aircraft source received from the base station connection. It removes any local aircraft source
     * with the same source name if it exists.
     *
     * @param aircraftSource the aircraft source we got from the base station connection
     * @return true if the aircraft source is added, false otherwise
     */
    private boolean addAircraftSource(AircraftSource aircraftSource) {
        String baseSourceId = aircraftSource.getBaseSourceId();
        if (baseSourceId == null) {
            Log.w(LOG_TAG,"Add aircraft source IGNORED " + aircraftSource.sourceName + " no base source id");
            return false;
        }

        // create a list and add that to the bindable list later
        ArrayList<AircraftSource> newAircraftSourceList = new ArrayList<>();

        // Locks the same monitor as the synchronized getters (reentrant), so the duplicate check
        // and the copy of the list stay consistent with each other.
        synchronized (this) {
            if (getLocalSourceByBaseSourceId(baseSourceId) != null) {
                Log.i(LOG_TAG, "Add aircraft source IGNORED " + aircraftSource.sourceName + " base source id " + baseSourceId + " already exists");
                return false;
            }
            // A same-named source is replaced. For example, published [A(id1)] plus an incoming
            // A(id2) gives [A(id2)].
            AircraftSource sourceNameAlreadyExists = getLocalSourceBySourceName(aircraftSource.sourceName);

            Log.i(LOG_TAG, "Add aircraft source " + aircraftSource.sourceName + " base source id " + baseSourceId);

            newAircraftSourceList.addAll(aircraftSourceList.getValue());

            // add the aircraft source
            newAircraftSourceList.add(aircraftSource);

            if (sourceNameAlreadyExists != null) {
                Log.i(LOG_TAG, "Removing aircraft source " + sourceNameAlreadyExists.sourceName + " base source id " + sourceNameAlreadyExists.getBaseSourceId());
                newAircraftSourceList.remove(sourceNameAlreadyExists);
            }
        }

        // Publishes only when the contents changed, to avoid notifying bindings needlessly.
        if (!Objects.equals(newAircraftSourceList, aircraftSourceList.getValue())) {
            Log.i(LOG_TAG, "Updating aircraft list (add) " + aircraftListStr(newAircraftSourceList));

            // set the updated aircraft list
            aircraftSourceList.setValue(newAircraftSourceList);
        }
        return true;
    }

    /**
     * Removes any stale aircraft source from the aircraft source list
     *
     * @param timeAliveInMS time in milliseconds a source must have been seen within to be kept
     */
    public void clearStaleAircraftSources(int timeAliveInMS) {
        ArrayList<AircraftSource> cleanSourceList = new ArrayList<>();
        boolean listUpdate = false;

        // If nothing was read in the window, every published source is dropped. Otherwise each
        // source is judged on its own; for example, with 5000 ms, a source last seen 6 s ago is
        // removed.
        if (connection.readLastIn(timeAliveInMS)) {
            for (int i=aircraftSourceList.size() - 1; i >= 0; --i) {
                AircraftSource source = aircraftSourceList.get(i);
                if (!source.seenInLast(timeAliveInMS)) {
                    // we did not see this source within the last X milliseconds, we remove it
                    listUpdate = true;
                    continue;
                }
                cleanSourceList.add(0, source);
            }
        }
        else {
            // no data within the period, drop all sources
            if (aircraftSourceList.size() > 0) {
                listUpdate = true;
            }
        }

        if (listUpdate) {
            Log.i(LOG_TAG, "Updating aircraft list (stale) " + aircraftListStr(cleanSourceList));

            // The pending list is left untouched. A dropped source therefore stays there and is
            // published again on its next data message, since it has been seen and still has all
            // its protocols.
            aircraftSourceList.setValue(cleanSourceList);
        }
    }

    public void clear() {
        Log.i(LOG_TAG, "Updating aircraft list (clear)");

        // Empties both lists, so later data cannot bring a source back until a new sourceCreation
        // arrives.
        baseAircraftSourceList.clear();
        aircraftSourceList.clear();
    }

    /**
     * Joins source names with spaces: ["A", "B"] gives "[A B]", and an empty list gives "[]".
     */
    private static String aircraftListStr(List<AircraftSource> list) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        int len = list.size();
        for (int i=0; i < len; ++i) {
            sb.append(list.get(i).sourceName);
            if (i < len - 1)
                sb.append(' ');
        }
        sb.append(']');
        return sb.toString();
    }

    synchronized public AircraftSource getLocalSourceByBaseSourceId(String baseSourceId) {
        List<AircraftSource> list = aircraftSourceList.getValue();
        for (AircraftSource source: list) {
            String sourceBaseId = source.getBaseSourceId();
            if (sourceBaseId != null && sourceBaseId.equals(baseSourceId)) {
                return source;
            }
        }
        return null;
    }

    synchronized public AircraftSource getLocalSourceBySourceName(String sourceName) {
        List<AircraftSource> list = aircraftSourceList.getValue();
        for (AircraftSource source: list) {
            // A null sourceName argument matches nothing and returns null.
            if (source.sourceName.equals(sourceName)) {
                return source;
            }
        }
        return null;
    }

    synchronized public AircraftSource getLocalSourceByBaseStreamId(String baseStreamId) {
        List<AircraftSource> list = aircraftSourceList.getValue();
        for (AircraftSource source: list) {
            for (Stream stream: source.streams) {
                String streamBaseId = stream.getBaseStreamId();
                if (streamBaseId != null && streamBaseId.equals(baseStreamId))
                    return source;
            }
        }
        return null;
    }

    /**
     * Searches only the pending list and takes no lock.
     */
    private AircraftSource getBaseSourceByBaseStreamId(String baseStreamId) {
        for (AircraftSource source: baseAircraftSourceList) {
            for (Stream stream: source.streams) {
                String streamBaseId = stream.getBaseStreamId();
                if (streamBaseId != null && streamBaseId.equals(baseStreamId))
                    return source;
            }
        }
        return null;
    }

    /**
     * Looks in the published list first, then in the pending list. A pending source is promoted
     * only if it has been seen and all its protocols are set; otherwise the event is dropped
     * without a log.
     */
    private void doHandleBaseEvents(SchemaDataParsing eventsData) {
        if (eventsData.baseStreamId == null) {
            Log.w(LOG_TAG, "Could not handle events, no stream id");
            return;
        }

        AircraftSource hasAircraftSource = getLocalSourceByBaseStreamId(eventsData.baseStreamId);

        if (hasAircraftSource == null) {
            // it is possible to get data before the source was added,
            // so we attempt to find a matching source in the base sources
            AircraftSource possibleSource = getBaseSourceByBaseStreamId(eventsData.baseStreamId);
            if (possibleSource != null && possibleSource.beenSeen()) {
                if (streamProtocolsValid(possibleSource)) {
                    // it has a previous marked seen time and its protocols are valid
                    // we can add it to be available and stay

                    possibleSource.lastSeen();
                    hasAircraftSource = possibleSource;
                    // The result of the add is ignored, so the event is delivered to this source
                    // even if the add was refused.
                    addAircraftSource(hasAircraftSource);
                }
            }

            if (hasAircraftSource == null) {
                return;
            }
        } else
            hasAircraftSource.lastSeen();

        onBaseEvent(hasAircraftSource, eventsData);
    }

    /**
     * Same lookup and promotion rules as doHandleBaseEvents, applied to manifest data.
     */
    private void doHandleBaseManifest(SchemaDataParsing eventsData) {
        if (eventsData.baseStreamId == null) {
            Log.w(LOG_TAG, "Could not handle manifest, no stream id");
            return;
        }

        AircraftSource hasAircraftSource = getLocalSourceByBaseStreamId(eventsData.baseStreamId);

        if (hasAircraftSource == null) {
            AircraftSource possibleSource = getBaseSourceByBaseStreamId(eventsData.baseStreamId);
            if (possibleSource != null && possibleSource.beenSeen()) {
                if (streamProtocolsValid(possibleSource)) {
                    // it has a previous marked seen time and its protocols are valid
                    // we can add it to be available and stay

                    possibleSource.lastSeen();
                    hasAircraftSource = possibleSource;
                    addAircraftSource(hasAircraftSource);
                }
            }

            if (hasAircraftSource == null) {
                return;
            }
        } else
            hasAircraftSource.lastSeen();

        onBaseManifest(hasAircraftSource, eventsData);
    }

    /**
     * Same lookup and promotion rules as doHandleBaseEvents, applied to telemetry data.
     */
    private void doHandleBaseTelemetry(SchemaDataParsing telemetryData) {
        if (telemetryData.baseStreamId == null) {
            Log.w(LOG_TAG, "Could not handle telemetry, no stream id");
            return;
        }

        AircraftSource hasAircraftSource = getLocalSourceByBaseStreamId(telemetryData.baseStreamId);

        // try and find a base aircraft source that has been seen and is equipped
        // with all required protocols, so we can handle telemetry data
        // that was ignored until now (since it was not yet available)
        if (hasAircraftSource == null) {
            AircraftSource possibleSource = getBaseSourceByBaseStreamId(telemetryData.baseStreamId);
            if (possibleSource != null && possibleSource.beenSeen()) {
                if (streamProtocolsValid(possibleSource)) {
                    // it has a previous marked seen time and its protocols are valid
                    // we can add it to be available and stay

                    possibleSource.lastSeen();
                    hasAircraftSource = possibleSource;
                    addAircraftSource(hasAircraftSource);
                }
            }

            if (hasAircraftSource == null) {
                return;
            }
        } else // it is already added so this is the last time we saw it
            hasAircraftSource.lastSeen();

        onBaseTelemetry(hasAircraftSource, telemetryData);
    }

    private void doHandleBaseStreamClose(CloseStreamParsing closeStream) {
    }

    protected void onBaseConnected() {}

    protected void onSourceCreated(AircraftSource source) {}
    protected void onBaseEvent(AircraftSource source, SchemaDataParsing events) {}
    protected void onBaseManifest(AircraftSource source, SchemaDataParsing manifest) {}
    protected void onBaseTelemetry(AircraftSource source, SchemaDataParsing telemetry) {}
}
