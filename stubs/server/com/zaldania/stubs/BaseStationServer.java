// Stand-in for the base station the app finds on its Wi-Fi: it answers snap discovery over UDP,
// streams its aircraft over the TLS data link on port 81 (length-prefixed JSON frames) and serves
// its HTTP API on port 80; its cameras are RTSP streams of an RtspServer. All on loopback.
package com.zaldania.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The base has a loopback address of its own ({@link #address()}), so that test runs side by side
 * do not share ports 80 and 81.
 * <p>
 * Discovery: a datagram "SNAP_DISCOVER" to {@link #discoveryPort()} of that address is answered
 * with the base's name; the answer comes from that address, which the app takes as the base
 * address.
 * <p>
 * Data link: on every connection the base sends each aircraft's sourceCreation and one
 * protocolCreation per stream, then the telemetry pushed by the test, and a keep-alive frame
 * whenever nothing else went out for 2 s (the app reconnects after 10 s of silence).
 * <p>
 * HTTP: the calls of BaseApi and BaseRemoteUser; every request is kept for tests.
 */
public final class BaseStationServer implements Closeable {

    public static final String NAME = "Stand-in Base Station";
    public static final String AIRCRAFT_STATE = "com.zaldania.ads.aircraft_telemetry.aircraft_state";

    private static final String KEY_STORE = "stubs/keys/base_station.p12";
    private static final char[] KEY_STORE_PASSWORD = "password".toCharArray();
    private static final int DATA_PORT = 81;
    private static final int HTTP_PORT = 80;
    private static final int KEEP_ALIVE_MS = 2000;
    private static final String DISCOVER = "SNAP_DISCOVER";
    /** A message of no type, which the app drops silently; any frame keeps the link open. */
    private static final byte[] KEEP_ALIVE = "{}".getBytes(StandardCharsets.UTF_8);

    /** An aircraft the base reports, with the ids of its streams. */
    public static final class Aircraft {
        public final String serial;
        public final String name;
        public final String ip;
        public final List<String> cameraNames;
        final String baseSourceId = UUID.randomUUID().toString();
        final String telemetryStreamId = UUID.randomUUID().toString();
        final String eventsStreamId = UUID.randomUUID().toString();

        Aircraft(String serial, String name, String ip, List<String> cameraNames) {
            this.serial = serial;
            this.name = name;
            this.ip = ip;
            this.cameraNames = cameraNames;
        }
    }

    private final Gson gson = new Gson();
    private final InetAddress loopback = InetAddress.getByName(processLoopback(1));
    private final DatagramSocket discovery;
    private final SSLServerSocket dataServer;
    private final MockWebServer http = new MockWebServer();
    private final RtspServer rtsp = new RtspServer();
    private final List<Aircraft> aircraft = new CopyOnWriteArrayList<>();
    private final List<BlockingQueue<byte[]>> links = new CopyOnWriteArrayList<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public BaseStationServer() throws Exception {
        discovery = new DatagramSocket(0, loopback);
        start("BaseStationDiscovery", this::discoveryLoop);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(kmf.getKeyManagers(), null, null);
        dataServer = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket(DATA_PORT, 50, loopback);
        dataServer.setEnabledProtocols(new String[] {"TLSv1.2"});
        start("BaseStationDataAccept", this::acceptLoop);

        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer(request);
            }
        });
        http.start(loopback, HTTP_PORT);
    }

    /**
     * An address of this process's own in 127.net.0.0/16 (Linux routes all of 127/8 to the
     * loopback interface).
     */
    public static String processLoopback(int net) {
        long pid = ProcessHandle.current().pid();
        return "127." + net + "." + (pid / 250 % 250 + 1) + "." + (pid % 250 + 1);
    }

    /** The base's address, which the app's snap.discovery.address setting must name. */
    public String address() {
        return loopback.getHostAddress();
    }

    /** The UDP port the app's snap.discovery.port setting must name. */
    public int discoveryPort() {
        return discovery.getLocalPort();
    }

    /** The RTSP server that carries the cameras. */
    public RtspServer rtsp() {
        return rtsp;
    }

    /**
     * Reports a new aircraft on every open link (and on later ones) and lists its cameras in
     * getVideoStreams.
     */
    public Aircraft addAircraft(String serial, String name, String ip, String... cameraNames) {
        Aircraft a = new Aircraft(serial, name, ip, List.of(cameraNames));
        aircraft.add(a);
        for (BlockingQueue<byte[]> link : links) {
            link.addAll(headers(a));
        }
        return a;
    }

    /** The rtsp_link of an aircraft's camera. */
    public String cameraUrl(Aircraft a, String cameraName) {
        return rtsp.uri(a.serial + "/" + cameraName);
    }

    /** Sends one aircraft_state message on every open link; degrees and metres. */
    public void pushAircraftState(Aircraft a, double latDeg, double lonDeg, double height, double yawDeg) {
        JsonObject estimate = new JsonObject();
        estimate.addProperty("lat", Math.toRadians(latDeg));
        estimate.addProperty("lon", Math.toRadians(lonDeg));
        estimate.addProperty("height", height);
        JsonObject state = new JsonObject();
        state.add("position", wrap("estimate", estimate));
        state.add("altitude", wrap("estimate", gson.toJsonTree(height)));
        JsonObject orientation = new JsonObject();
        orientation.addProperty("yaw", Math.toRadians(yawDeg));
        state.add("orientation", wrap("estimate", orientation));
        JsonObject velocity = new JsonObject();
        // The velocity is always zero east and north, whatever positions the test pushes, so
        // unlike telemetry from an aircraft in flight, a moving aircraft still reports no speed.
        velocity.addProperty("east", 0.0);
        velocity.addProperty("north", 0.0);
        state.add("velocity", wrap("estimate", velocity));

        JsonObject message = new JsonObject();
        message.addProperty("type", "telemetryData");
        message.addProperty("baseStreamId", a.telemetryStreamId);
        message.addProperty("schema", AIRCRAFT_STATE);
        message.add("schemaData", state);
        byte[] frame = frame(message);
        for (BlockingQueue<byte[]> link : links) {
            link.add(frame);
        }
    }

    /** Sends one message, as given, on every open link after those already queued. */
    public void send(String json) {
        byte[] frame = json.getBytes(StandardCharsets.UTF_8);
        for (BlockingQueue<byte[]> link : links) {
            link.add(frame);
        }
    }

    /** The HTTP requests the app made, oldest first. */
    public List<RecordedRequest> requests() {
        return requests;
    }

    /** How many data links are open. */
    public int linkCount() {
        return links.size();
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        if (request.getMethod().equals("GET") && path.startsWith("/api/getVideoStreams")) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(videoStreams().toString());
        }
        if (request.getMethod().equals("POST") && (path.equals("/ads-proxy/startTelemetryStreaming")
                || path.equals("/ads-proxy/sendFlyerHeaders")
                || path.equals("/ads-proxy/setCurrentStreamingCamera")
                || path.startsWith("/remoteuser/marker"))) {
            return new MockResponse();
        }
        return new MockResponse().setResponseCode(404);
    }

    /** One entry per camera of every aircraft, the first camera of each being its default. */
    private JsonArray videoStreams() {
        JsonArray streams = new JsonArray();
        int streamId = 0;
        for (Aircraft a : aircraft) {
            for (int i = 0; i < a.cameraNames.size(); ++i) {
                String cameraName = a.cameraNames.get(i);
                JsonObject stream = new JsonObject();
                stream.addProperty("flyer_serial", a.serial);
                stream.addProperty("flyer_name", a.name);
                stream.addProperty("camera_name", cameraName);
                stream.addProperty("type", cameraName);
                // board type: 12 is an IR board, 1 an EO one
                stream.addProperty("type_num", cameraName.contains("IR") ? 12 : 1);
                stream.addProperty("rtsp_link", cameraUrl(a, cameraName));
                stream.addProperty("stream_id", streamId++);
                stream.addProperty("pipeline_id", i);
                stream.addProperty("payload_slot", i);
                stream.addProperty("default", i == 0);
                stream.addProperty("quality", "high");
                streams.add(stream);
            }
        }
        return streams;
    }

    /** sourceCreation, then one protocolCreation per stream. */
    private List<byte[]> headers(Aircraft a) {
        JsonObject source = new JsonObject();
        source.addProperty("type", "sourceCreation");
        source.addProperty("sourceName", a.serial);
        source.addProperty("baseSourceId", a.baseSourceId);
        // Every aircraft is reported with this one fixed source type, whatever the test passes to
        // addAircraft.
        source.addProperty("sourceType", "R80D");
        source.addProperty("sourceIp", a.ip);
        JsonObject tag = new JsonObject();
        tag.addProperty("name", "flyerName");
        tag.addProperty("value", a.name);
        JsonArray tags = new JsonArray();
        tags.add(tag);
        source.add("tags", tags);
        JsonArray streams = new JsonArray();
        streams.add(stream(a.telemetryStreamId, "telemetry"));
        streams.add(stream(a.eventsStreamId, "events"));
        source.add("streams", streams);

        List<byte[]> frames = new ArrayList<>();
        frames.add(frame(source));
        frames.add(frame(protocol(a.telemetryStreamId, AIRCRAFT_STATE)));
        frames.add(frame(protocol(a.eventsStreamId, "com.zaldania.ads.aircraft_events")));
        return frames;
    }

    private static JsonObject stream(String id, String format) {
        JsonObject stream = new JsonObject();
        stream.addProperty("id", id);
        stream.addProperty("format", format);
        return stream;
    }

    private static JsonObject protocol(String streamId, String schema) {
        JsonObject data = new JsonObject();
        data.addProperty("encoding", "json");
        data.addProperty("schema", schema);
        JsonObject message = new JsonObject();
        message.addProperty("type", "protocolCreation");
        message.addProperty("baseStreamId", streamId);
        message.add("data", data);
        return message;
    }

    private static JsonObject wrap(String name, com.google.gson.JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** The JSON text; the 4-byte length is written when the frame goes out. */
    private static byte[] frame(JsonObject message) {
        return message.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void discoveryLoop() {
        byte[] buffer = new byte[512];
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        while (!discovery.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                discovery.receive(request);
                if (new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).equals(DISCOVER)) {
                    discovery.send(new DatagramPacket(name, name.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void acceptLoop() {
        while (!dataServer.isClosed()) {
            try {
                Socket socket = dataServer.accept();
                start("BaseStationDataLink", () -> serveLink(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Writes until the app goes away or the server closes. */
    private void serveLink(Socket socket) {
        BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        for (Aircraft a : aircraft) {
            queue.addAll(headers(a));
        }
        links.add(queue);
        try (Socket s = socket) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (!dataServer.isClosed()) {
                byte[] frame = queue.poll(KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    frame = KEEP_ALIVE;
                }
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link
        } finally {
            links.remove(queue);
        }
    }

    private static void start(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        discovery.close();
        dataServer.close();
        http.shutdown();
        rtsp.close();
    }
}
