package com.zaldania.aeryonconnect.managers;

import android.net.Network;

import com.zaldania.aeryonconnect.managers.basestationparsing.CloseStreamParsing;
import com.zaldania.aeryonconnect.managers.basestationparsing.ProtocolCreationParsing;
import com.zaldania.aeryonconnect.managers.basestationparsing.SchemaDataParsing;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.fc.object.FCBoolean;

import java.io.InputStream;
import java.net.InetAddress;

/**
 * Ties the three parts together. Raw payloads go from the socket connection into the broker, and
 * the parser consumes them on its own thread. Subclasses override the onHandle* hooks; every hook
 * except onHandleSocketConnected is called on the parser thread.
 */
public class BaseStationConnection {
    // the socket connection produces raw payloads into the broker, the parser consumes them on its own thread
    private BaseStationDataBroker mBaseDataBroker;
    private BaseStationSocketConnection mBaseSocketConnection;
    private BaseStationDataParser mBaseDataParser;

    public BaseStationConnection() {
        // The broker is created first because the socket connection and the parser must share this
        // same instance.
        mBaseDataBroker = new BaseStationDataBroker();
        mBaseSocketConnection = new BaseStationSocketConnection(mBaseDataBroker) {
            @Override
            protected void onSocketConnected() {
                onHandleSocketConnected();
            }
        };
        // The parser's constructor starts its consuming thread at once, so parsing begins as soon
        // as this object exists.
        mBaseDataParser = new BaseStationDataParser(mBaseDataBroker) {
            @Override
            protected void handleSourceCreation(AircraftSource sourceCreation) {
                onHandleBaseSourceCreation(sourceCreation);
            }
            @Override
            protected void handleProtocolCreation(ProtocolCreationParsing protocolCreation) {
                onHandleBaseProtocolCreation(protocolCreation);
            }
            @Override
            protected void handleCloseStream(CloseStreamParsing closeStream) {
                onHandleBaseStreamClose(closeStream);
            }
            @Override
            protected void handleEvents(SchemaDataParsing eventsData) {
                onHandleBaseEvents(eventsData);
            }
            @Override
            protected void handleManifest(SchemaDataParsing eventsData) {
                onHandleBaseManifest(eventsData);
            }
            @Override
            protected void handleTelemetry(SchemaDataParsing telemetryData) {
                onHandleBaseTelemetry(telemetryData);
            }
        };
    }

    public InetAddress getSocketLocalAddress() {
        return mBaseSocketConnection.getSocketLocalAddress();
    }

    /**
     * Asks the socket connection whether data was read within the given time
     * @param timeOutMS the time window in milliseconds
     * @return the socket connection's answer
     */
    public boolean readLastIn(long timeOutMS) {
        return mBaseSocketConnection.readLastIn(timeOutMS);
    }

    /**
     * Hands the base station connection settings to the socket connection.
     *
     * @param stream the input stream of bytes
     * @param network  the network or null we are using to communicate with the physical connection
     */
    public void setBaseConnection(InputStream stream, final String streamJsonDelimValue, Network network) {
        mBaseSocketConnection.setBaseConnection(stream, streamJsonDelimValue, network);
    }

    /**
     * Calls {@link BaseStationSocketConnection#restart()}
     */
    public void restartBaseConnection() {
        mBaseSocketConnection.restart();
    }

    public boolean hasBaseConnection() {
        return mBaseSocketConnection.hasBaseConnection();
    }

    public FCBoolean getIsConnectedProperty() {
        // Returns the socket connection's own property object, not a snapshot, so anything bound
        // to it follows the live connection state.
        return mBaseSocketConnection.isConnected;
    }

    /**
     * All hooks are empty by default; only the ones a subclass overrides have any effect.
     */
    protected void onHandleSocketConnected() {}

    protected void onHandleBaseSourceCreation(AircraftSource sourceCreation) {}
    protected void onHandleBaseProtocolCreation(ProtocolCreationParsing protocolCreation) {}
    protected void onHandleBaseStreamClose(CloseStreamParsing closeStream) {}
    protected void onHandleBaseEvents(SchemaDataParsing eventsData) {}
    protected void onHandleBaseManifest(SchemaDataParsing manifestData) {}
    protected void onHandleBaseTelemetry(SchemaDataParsing telemetryData) {}
}
