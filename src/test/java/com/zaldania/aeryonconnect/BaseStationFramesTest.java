/*
 * Links BaseStationData over TLS to a base station server and checks which sourceCreation messages
 * end up in aircraftSourceList. All tests share one server and one BaseStationData, so sources
 * published by earlier tests stay listed. Each negative test sends a uniquely named marker source
 * and its protocol after the message under test, then waits for the marker before asserting the
 * other is absent. This relies on frames being handled in the order sent.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zaldania.aeryonconnect.managers.BaseStationData;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.android.appdef.AndroidAppDef;
import com.zaldania.stubs.BaseStationServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The base-station link's rules: length-prefixed frames over TLS, the required fields of a
 * sourceCreation, and publishing a source only once every one of its streams has a protocol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseStationFramesTest {

    private static BaseStationServer base;
    private static BaseStationData data;

    @Before
    public void connect() throws Exception {
        // Only the first test's @Before builds the link; later tests reuse base and data until
        // close runs after the last test.
        if (base == null) {
            // the app's framework set-up, as at app start
            new AndroidAppDef(RuntimeEnvironment.getApplication());
            base = new BaseStationServer();
            LocalDevicesHost.provideBks();
            data = new BaseStationData();
            // The truststore in the app's raw resources checks the server's TLS certificate, and a
            // shadow Network instance is passed for the connection.
            data.setBaseConnection(new FileInputStream("src/main/res/raw/base_station_truststore.bks"), base.address(), ShadowNetwork.newInstance(1));
            SignedInHost.waitFor("the link", () -> base.linkCount() > 0);
        }
    }

    @AfterClass
    public static void close() throws Exception {
        base.close();
    }

    @Test
    public void sourceIsPublishedOnceEveryStreamHasAProtocol() throws Exception {
        // Alpha has two streams, but only a1 gets a protocol, so Alpha must stay unpublished.
        // Marker1 is complete after m1, which shows the frames before it were handled.
        base.send(source("Alpha", "a", "\"sourceIp\":\"127.0.0.2\",", "a1", "a2"));
        base.send(protocol("a1"));
        base.send(source("Marker1", "m1", "\"sourceIp\":\"127.0.0.2\",", "m1"));
        base.send(protocol("m1"));
        SignedInHost.waitFor("the marker", () -> published().contains("Marker1"));
        assertFalse(published().contains("Alpha"));

        base.send(protocol("a2"));
        SignedInHost.waitFor("Alpha", () -> published().contains("Alpha"));
    }

    @Test
    public void protocolBeforeItsSourceIsDropped() throws Exception {
        // The protocol for b1 arrives before Bravo exists and is not kept for later, so Bravo
        // never has every stream covered.
        base.send(protocol("b1"));
        base.send(source("Bravo", "b", "\"sourceIp\":\"127.0.0.2\",", "b1"));
        base.send(source("Marker2", "m2", "\"sourceIp\":\"127.0.0.2\",", "m2"));
        base.send(protocol("m2"));
        SignedInHost.waitFor("the marker", () -> published().contains("Marker2"));
        assertFalse(published().contains("Bravo"));
    }

    @Test
    public void sourceWithoutARequiredFieldIsDropped() throws Exception {
        // The empty ipField leaves sourceIp out of the JSON, so Charlie lacks a required field.
        base.send(source("Charlie", "c", "", "c1"));
        base.send(protocol("c1"));
        base.send(source("Marker3", "m3", "\"sourceIp\":\"127.0.0.2\",", "m3"));
        base.send(protocol("m3"));
        SignedInHost.waitFor("the marker", () -> published().contains("Marker3"));
        assertFalse(published().contains("Charlie"));
    }

    @Test
    public void frameLargerThanOneReadArrivesWhole() throws Exception {
        // Repeating "Delta" 4000 times makes a 20,000-character name. The frame then cannot arrive
        // in one read and has to be reassembled by its length prefix.
        String name = "Delta".repeat(4000);
        base.send(source(name, "d", "\"sourceIp\":\"127.0.0.2\",", "d1"));
        base.send(protocol("d1"));
        SignedInHost.waitFor("Delta", () -> published().contains(name));
        assertEquals(name, data.getLocalSourceByBaseSourceId("d").sourceName);
    }

    private static List<String> published() {
        List<String> names = new ArrayList<>();
        for (AircraftSource source : data.aircraftSourceList.getValue()) {
            names.add(source.sourceName);
        }
        return names;
    }

    /** A sourceCreation with the given streams; ipField is the sourceIp entry or "". */
    private static String source(String name, String id, String ipField, String... streamIds) {
        StringBuilder streams = new StringBuilder();
        for (String streamId : streamIds) {
            // The comma goes in only once the builder already holds a stream, so the streams come
            // out comma-joined, each with format telemetry.
            streams.append(streams.length() == 0 ? "" : ",").append("{\"id\":\"").append(streamId).append("\",\"format\":\"telemetry\"}");
        }
        return "{\"type\":\"sourceCreation\",\"sourceName\":\"" + name + "\",\"baseSourceId\":\"" + id + "\",\"sourceType\":\"R80D\","
                + ipField + "\"tags\":[{\"name\":\"flyerName\",\"value\":\"" + name + "\"}],\"streams\":[" + streams + "]}";
    }

    private static String protocol(String streamId) {
        return "{\"type\":\"protocolCreation\",\"baseStreamId\":\"" + streamId + "\",\"data\":{\"encoding\":\"json\"}}";
    }
}
