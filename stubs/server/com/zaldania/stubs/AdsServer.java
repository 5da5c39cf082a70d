// Stand-in for the ADS data service (REST and websockets) that the app reaches through
// com.zaldania.ads.api.*, io.swagger.client.api.EulaApi and AdsWebSocketConnection: users, the EULA
// flag, missions, sources, streams, SRTP info, data uploads, telemetry and WebRTC signalling sockets,
// over HTTPS/WSS on 127.0.0.1 with the StandInTls certificate. Bearer tokens come from SignInServer.
package com.zaldania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.swagger.client.api.EulaApi;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;
import retrofit2.Retrofit;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * All state is kept in memory under this object's lock. A user appears on first sign-in (or
 * {@link #addUser}) with acceptedEula false; only POST eula/accept sets it ({@link #acceptEula}).
 * Until then the user gets 403 on every route but GET user/current and the eula routes.
 */
public class AdsServer implements Closeable {

    private final SignInServer signIn;
    private final MockWebServer server = new MockWebServer();
    /** Where SRTP info points video senders; counts what arrives. */
    private final DatagramSocket mediaSocket;
    private final AtomicLong mediaBytes = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    private final UUID orgId = UUID.randomUUID();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<UUID, Mission> missions = new LinkedHashMap<>();
    private final Map<UUID, Source> sources = new LinkedHashMap<>();
    private final Map<UUID, Stream> streams = new LinkedHashMap<>();
    /** Open telemetry sockets and the last subscribe message each sent. */
    private final Map<WebSocket, JsonObject> telemetrySockets = new LinkedHashMap<>();
    /** Every telemetry message, in order, for subscribers asking for the past. */
    private final List<Telemetry> telemetryHistory = new ArrayList<>();
    private final Map<WebSocket, UUID> videoSockets = new LinkedHashMap<>();
    /** The next SRTP requests answered with srtpFailureCode instead of the info. */
    private int srtpFailures;
    private int srtpFailureCode;

    private static class User {
        UUID id;
        String username;
        String firstName;
        String lastName;
        boolean acceptedEula;
        byte[] image;
    }

    private static class Mission {
        UUID id;
        String name;
        JsonElement tags;
        String createdDate;
        UUID createdUserId;
        boolean active = true;
        List<Source> sources = new ArrayList<>();
    }

    private static class Source {
        UUID id;
        String name;
        UUID missionId;
        UUID createdUserId;
        JsonElement tags;
        List<Stream> streams = new ArrayList<>();
    }

    private static class Stream {
        UUID id;
        UUID sourceId;
        UUID createdUserId;
        String format;
        JsonElement tags;
        boolean active = true;
        String protocol;
        JsonObject srtp;
        List<JsonData> jsonData = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        List<String> videoSignals = new ArrayList<>();
    }

    private static class Telemetry {
        long timeMs;
        UUID streamId;
        String schemaName;
        String message;
    }

    /** A JSON upload as received: the body and the schemaName query. */
    public static class JsonData {
        public final String schemaName;
        public final String body;

        JsonData(String schemaName, String body) {
            this.schemaName = schemaName;
            this.body = body;
        }
    }

    /** An image upload as received: the fileName and generateThumbnail queries and the "data" part. */
    public static class Image {
        public final String fileName;
        public final String generateThumbnail;
        public final byte[] data;

        Image(String fileName, String generateThumbnail, byte[] data) {
            this.fileName = fileName;
            this.generateThumbnail = generateThumbnail;
            this.data = data;
        }
    }

    public AdsServer(SignInServer signIn) throws IOException {
        this.signIn = signIn;
        mediaSocket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread mediaReader = new Thread(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            try {
                while (true) {
                    mediaSocket.receive(packet);
                    mediaBytes.addAndGet(packet.getLength());
                }
            } catch (IOException e) {
                // closed
            }
        }, "AdsServer media");
        mediaReader.setDaemon(true);
        mediaReader.start();
        StandInTls.serveHttps(server, this::handle);
    }

    /** The base URL for the app's custom server URL setting, ending in "/". */
    public String getUrl() {
        return "https://127.0.0.1:" + server.getPort() + "/";
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            for (WebSocket socket : new ArrayList<>(telemetrySockets.keySet())) {
                socket.close(1001, "server closing");
            }
            for (WebSocket socket : new ArrayList<>(videoSockets.keySet())) {
                socket.close(1001, "server closing");
            }
        }
        mediaSocket.close();
        server.shutdown();
    }

//==================================================================================================
// For tests: users and the EULA
//==================================================================================================

    /** Adds a user (or renames one) and returns its id; a new user has not accepted the EULA. */
    public synchronized UUID addUser(String username, String firstName, String lastName) {
        User user = user(username);
        user.firstName = firstName;
        user.lastName = lastName;
        return user.id;
    }

    /** Gives the user a generated PNG avatar, or none (GET user/image answers 404). */
    public synchronized void setUserImage(String username, boolean present) {
        user(username).image = present ? png(user(username).id) : null;
    }

    public synchronized boolean hasAcceptedEula(String username) {
        return user(username).acceptedEula;
    }

    /**
     * Accepts the EULA the way a user does outside the app: POST eula/accept through the project's
     * EulaApi with the user's access token. Returns the HTTP status.
     */
    public int acceptEula(String accessToken) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(StandInTls.clientCertificates().sslSocketFactory(),
                        StandInTls.clientCertificates().trustManager())
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + accessToken).build()))
                .build();
        EulaApi eulaApi = new Retrofit.Builder().baseUrl(getUrl()).client(client).build().create(EulaApi.class);
        return eulaApi.acceptEula().execute().code();
    }

//==================================================================================================
// For tests: other participants and what the app sent
//==================================================================================================

    /** Creates a mission as the given user (a remote participant); null if the name is taken. */
    public synchronized UUID addMission(String username, String name) {
        Mission mission = createMission(user(username), name, null);
        return mission == null ? null : mission.id;
    }

    /** Adds a source of the given user to a mission, with one active stream per format. */
    public synchronized UUID addSource(UUID missionId, String username, String name, String... formats) {
        JsonArray streamsJson = new JsonArray();
        for (String format : formats) {
            JsonObject stream = new JsonObject();
            stream.addProperty("format", format);
            streamsJson.add(stream);
        }
        return createSource(user(username), missions.get(missionId), name, null, streamsJson).id;
    }

    /** The ids of a source's streams with the given format, in creation order. */
    public synchronized List<UUID> getStreamIds(UUID sourceId, String format) {
        List<UUID> ids = new ArrayList<>();
        for (Stream stream : sources.get(sourceId).streams) {
            if (stream.format.equals(format)) {
                ids.add(stream.id);
            }
        }
        return ids;
    }

    /** Marks the mission inactive and closes its streams. */
    public synchronized void deactivateMission(UUID missionId) {
        Mission mission = missions.get(missionId);
        mission.active = false;
        for (Source source : mission.sources) {
            for (Stream stream : source.streams) {
                stream.active = false;
            }
        }
    }

    /** The id of the mission with this name, or null. */
    public synchronized UUID getMissionId(String name) {
        Mission mission = missionByName(name);
        return mission == null ? null : mission.id;
    }

    /** The mission as GET mission/{id} serves it (sources and streams included), or null. */
    public synchronized JsonObject getMission(UUID missionId) {
        Mission mission = missions.get(missionId);
        return mission == null ? null : missionJson(mission);
    }

    public synchronized String getProtocol(UUID streamId) {
        return streams.get(streamId).protocol;
    }

    public synchronized List<JsonData> getJsonData(UUID streamId) {
        return new ArrayList<>(streams.get(streamId).jsonData);
    }

    public synchronized List<Image> getImages(UUID streamId) {
        return new ArrayList<>(streams.get(streamId).images);
    }

    /** The next {@code count} SRTP info requests are answered with the HTTP status {@code code}. */
    public synchronized void failSrtpRequests(int code, int count) {
        srtpFailureCode = code;
        srtpFailures = count;
    }

    /** Bytes received so far on the UDP port that SRTP info names. */
    public long getMediaBytesReceived() {
        return mediaBytes.get();
    }

    /**
     * Pushes an aircraft_state / mobile_device_state message for a stream to its subscribers.
     * Angles in radians, altitude in metres, velocity east/north.
     */
    public synchronized void pushTelemetry(UUID streamId, String schemaName, double lat, double lon,
            double altitude, double yaw, double east, double north) {
        JsonObject state = new JsonObject();
        state.add("position", estimate(latLon(lat, lon)));
        state.add("altitude", estimate(new JsonPrimitive(altitude)));
        JsonObject orientation = new JsonObject();
        orientation.addProperty("yaw", yaw);
        state.add("orientation", estimate(orientation));
        JsonObject velocity = new JsonObject();
        velocity.addProperty("east", east);
        velocity.addProperty("north", north);
        state.add("velocity", estimate(velocity));
        publish(streams.get(streamId), schemaName, state);
    }

    /** True once some telemetry socket has subscribed to the stream. */
    public synchronized boolean isSubscribed(UUID streamId) {
        for (JsonObject subscription : telemetrySockets.values()) {
            if (subscription != null && subscription.getAsJsonArray("streamIds").contains(new JsonPrimitive(streamId.toString()))) {
                return true;
            }
        }
        return false;
    }

    /** Signalling messages the app sent on mission/stream/video/{streamId}, in order. */
    public synchronized List<String> getVideoSignals(UUID streamId) {
        return new ArrayList<>(streams.get(streamId).videoSignals);
    }

    /** Sends a signalling message (as the stream's publisher) to every socket open on the stream. */
    public synchronized void sendVideoSignal(UUID streamId, String message) {
        for (Map.Entry<WebSocket, UUID> entry : videoSockets.entrySet()) {
            if (entry.getValue().equals(streamId)) {
                entry.getKey().send(message);
            }
        }
    }

//==================================================================================================
// HTTP
//==================================================================================================

    private MockResponse handle(RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        String username = auth != null && auth.startsWith("Bearer ") ? signIn.userForAccessToken(auth.substring(7)) : null;
        if (username == null) {
            return new MockResponse().setResponseCode(401);
        }
        List<String> path = request.getRequestUrl().pathSegments();
        String method = request.getMethod();
        synchronized (this) {
            User user = user(username);
            String route = method + " " + String.join("/", path);
            // A user who has not accepted the EULA learns that state and may accept it; nothing else.
            if (!user.acceptedEula && !route.equals("GET user/current") && !path.get(0).equals("eula")) {
                return new MockResponse().setResponseCode(403);
            }
            try {
                if (route.equals("GET telemetry/stream/getdata/v1")) {
                    return new MockResponse().withWebSocketUpgrade(telemetryListener());
                } else if (route.matches("GET mission/stream/video/[^/]+")) {
                    Stream stream = streams.get(UUID.fromString(path.get(3)));
                    return stream == null ? notFound() : new MockResponse().withWebSocketUpgrade(videoListener(stream));
                } else if (route.equals("GET user/current")) {
                    return json(userJson(user));
                } else if (route.matches("GET user/image/[^/]+")) {
                    User owner = userById(UUID.fromString(path.get(2)));
                    return owner == null || owner.image == null ? notFound()
                            : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(owner.image));
                } else if (route.matches("GET user/username/[^/]+")) {
                    User named = users.get(path.get(2));
                    return named == null ? notFound() : json(userJson(named));
                } else if (route.matches("GET user/[^/]+")) {
                    User owner = userById(UUID.fromString(path.get(1)));
                    return owner == null ? notFound() : json(userJson(owner));
                } else if (route.equals("POST eula/accept")) {
                    user.acceptedEula = true;
                    return new MockResponse();
                } else if (route.equals("GET mission") || route.equals("GET mission/missions")) {
                    boolean includeInactive = "true".equals(request.getRequestUrl().queryParameter("includeInactive"));
                    JsonArray list = new JsonArray();
                    for (Mission mission : missions.values()) {
                        if (mission.active || includeInactive) {
                            list.add(missionJson(mission));
                        }
                    }
                    return json(list);
                } else if (route.matches("GET mission/name/[^/]+")) {
                    Mission mission = missionByName(path.get(2));
                    return mission == null ? notFound() : json(missionJson(mission));
                } else if (route.matches("GET mission/sources/[^/]+")) {
                    Mission mission = missions.get(UUID.fromString(path.get(2)));
                    if (mission == null) {
                        return notFound();
                    }
                    JsonArray list = new JsonArray();
                    for (Source source : mission.sources) {
                        list.add(sourceJson(source));
                    }
                    return json(list);
                } else if (route.matches("GET mission/streams/[^/]+")) {
                    Source source = sources.get(UUID.fromString(path.get(2)));
                    if (source == null) {
                        return notFound();
                    }
                    JsonArray list = new JsonArray();
                    for (Stream stream : source.streams) {
                        list.add(streamJson(stream));
                    }
                    return json(list);
                } else if (route.matches("GET mission/video/strp/stream/[^/]+")) {
                    Stream stream = streams.get(UUID.fromString(path.get(4)));
                    if (stream == null || !stream.format.equals("VIDEO_STREAMING")) {
                        return notFound();
                    }
                    if (srtpFailures > 0) {
                        srtpFailures--;
                        return new MockResponse().setResponseCode(srtpFailureCode);
                    }
                    if (stream.srtp == null) {
                        stream.srtp = newSrtp();
                    }
                    return json(stream.srtp);
                } else if (route.matches("GET mission/[^/]+")) {
                    // An ended mission is gone, like from the list, unless inactive ones are asked for.
                    Mission mission = missions.get(UUID.fromString(path.get(1)));
                    boolean includeInactive = "true".equals(request.getRequestUrl().queryParameter("includeInactive"));
                    return mission == null || !(mission.active || includeInactive) ? notFound() : json(missionJson(mission));
                } else if (route.equals("POST mission")) {
                    JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                    if (!body.has("name") || body.get("name").getAsString().trim().isEmpty()) {
                        return new MockResponse().setResponseCode(400);
                    }
                    Mission mission = createMission(user, body.get("name").getAsString(), body.get("tags"));
                    return mission == null ? new MockResponse().setResponseCode(409) : json(missionJson(mission));
                } else if (route.equals("POST mission/source")) {
                    JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                    Mission mission = body.has("missionId") ? missions.get(UUID.fromString(body.get("missionId").getAsString())) : null;
                    if (mission == null || !mission.active) {
                        return notFound();
                    }
                    String name = body.has("name") ? body.get("name").getAsString() : null;
                    return json(sourceJson(createSource(user, mission, name, body.get("tags"), body.getAsJsonArray("streams"))));
                } else if (route.equals("POST mission/stream")) {
                    JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                    Source source = body.has("sourceId") ? sources.get(UUID.fromString(body.get("sourceId").getAsString())) : null;
                    if (source == null || !body.has("format")) {
                        return notFound();
                    }
                    return json(streamJson(createStream(user, source, body.get("format").getAsString(), body.get("tags"))));
                } else if (route.matches("PUT mission/mission/source/[^/]+/protocol")) {
                    Stream stream = streams.get(UUID.fromString(path.get(3)));
                    if (stream == null) {
                        return notFound();
                    }
                    stream.protocol = request.getBody().readUtf8();
                    return new MockResponse();
                } else if (route.matches("PUT mission/stream/close/[^/]+")) {
                    Stream stream = streams.get(UUID.fromString(path.get(3)));
                    if (stream == null) {
                        return notFound();
                    }
                    stream.active = false;
                    return new MockResponse();
                } else if (route.matches("POST mission/stream/data/jsonstreaming/[^/]+")) {
                    Stream stream = streams.get(UUID.fromString(path.get(4)));
                    if (stream == null || !stream.active) {
                        return notFound();
                    }
                    String schemaName = request.getRequestUrl().queryParameter("schemaName");
                    String body = request.getBody().readUtf8();
                    stream.jsonData.add(new JsonData(schemaName, body));
                    // What a participant streams is what the others receive on the telemetry socket.
                    JsonElement data = parseOrNull(body);
                    if (schemaName != null && data != null && data.isJsonObject()) {
                        publish(stream, schemaName, data);
                    }
                    return new MockResponse();
                } else if (route.matches("POST mission/stream/data/image/[^/]+")) {
                    Stream stream = streams.get(UUID.fromString(path.get(4)));
                    if (stream == null || !stream.active) {
                        return notFound();
                    }
                    byte[] data = multipartPart(request.getHeader("Content-Type"), request.getBody(), "data");
                    if (data == null) {
                        return new MockResponse().setResponseCode(400);
                    }
                    stream.images.add(new Image(request.getRequestUrl().queryParameter("fileName"),
                            request.getRequestUrl().queryParameter("generateThumbnail"), data));
                    return new MockResponse();
                }
                return notFound();
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                // A malformed UUID, JSON or multipart body.
                return new MockResponse().setResponseCode(400);
            }
        }
    }

    private Mission createMission(User user, String name, JsonElement tags) {
        if (missionByName(name) != null) {
            return null;
        }
        Mission mission = new Mission();
        mission.id = UUID.randomUUID();
        mission.name = name;
        mission.tags = tags;
        mission.createdUserId = user.id;
        mission.createdDate = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.now(ZoneOffset.UTC));
        missions.put(mission.id, mission);
        return mission;
    }

    private Source createSource(User user, Mission mission, String name, JsonElement tags, JsonArray streamsJson) {
        Source source = new Source();
        source.id = UUID.randomUUID();
        source.name = name;
        source.missionId = mission.id;
        source.createdUserId = user.id;
        source.tags = tags;
        mission.sources.add(source);
        sources.put(source.id, source);
        if (streamsJson != null) {
            for (JsonElement element : streamsJson) {
                JsonObject stream = element.getAsJsonObject();
                createStream(user, source, stream.get("format").getAsString(), stream.get("tags"));
            }
        }
        return source;
    }

    private Stream createStream(User user, Source source, String format, JsonElement tags) {
        Stream stream = new Stream();
        stream.id = UUID.randomUUID();
        stream.sourceId = source.id;
        stream.createdUserId = user.id;
        stream.format = format;
        stream.tags = tags;
        source.streams.add(stream);
        streams.put(stream.id, stream);
        return stream;
    }

    private Mission missionByName(String name) {
        for (Mission mission : missions.values()) {
            if (mission.name.equals(name)) {
                return mission;
            }
        }
        return null;
    }

    /** SRTP parameters for one sender: a 32-bit ssrc, an AES-CM-128 key + salt (30 bytes) in hex. */
    private JsonObject newSrtp() {
        byte[] key = new byte[30];
        random.nextBytes(key);
        JsonObject srtp = new JsonObject();
        srtp.addProperty("ssrc", Long.toString(random.nextInt() & 0xffffffffL));
        srtp.addProperty("srtpKey", ByteString.of(key).hex());
        srtp.addProperty("srtpCipher", "AES_CM_128");
        srtp.addProperty("srtpAuth", "HMAC_SHA1_80");
        srtp.addProperty("host", "127.0.0.1");
        srtp.addProperty("port", mediaSocket.getLocalPort());
        return srtp;
    }

//==================================================================================================
// Websockets
//==================================================================================================

    private WebSocketListener telemetryListener() {
        return new SocketListener<>(telemetrySockets, null) {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (AdsServer.this) {
                    JsonElement parsed = parseOrNull(text);
                    if (parsed == null || !parsed.isJsonObject() || !parsed.getAsJsonObject().has("streamIds")) {
                        return;
                    }
                    JsonObject subscription = parsed.getAsJsonObject();
                    telemetrySockets.put(webSocket, subscription);
                    long from = subscription.has("fromTimestampMsUtc") ? subscription.get("fromTimestampMsUtc").getAsLong() : -1;
                    if (from >= 0) {
                        for (Telemetry telemetry : telemetryHistory) {
                            if (telemetry.timeMs >= from && wants(subscription, telemetry)) {
                                webSocket.send(telemetry.message);
                            }
                        }
                    }
                }
            }
        };
    }

    /** Relays signalling between the sockets open on one stream, and keeps what they sent. */
    private WebSocketListener videoListener(Stream stream) {
        return new SocketListener<>(videoSockets, stream.id) {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (AdsServer.this) {
                    stream.videoSignals.add(text);
                    for (Map.Entry<WebSocket, UUID> entry : videoSockets.entrySet()) {
                        if (entry.getKey() != webSocket && entry.getValue().equals(stream.id)) {
                            entry.getKey().send(text);
                        }
                    }
                }
            }
        };
    }

    /** Keeps each open socket in sockets (with the given value) until it closes; closes when asked. */
    private abstract class SocketListener<V> extends WebSocketListener {
        private final Map<WebSocket, V> sockets;
        private final V value;

        SocketListener(Map<WebSocket, V> sockets, V value) {
            this.sockets = sockets;
            this.value = value;
        }

        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            synchronized (AdsServer.this) {
                sockets.put(webSocket, value);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (AdsServer.this) {
                sockets.remove(webSocket);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
            onClosed(webSocket, 1006, null);
        }
    }

    /** Keeps the message and sends it to every socket subscribed to the stream and schema. */
    private void publish(Stream stream, String schemaName, JsonElement state) {
        JsonObject data = new JsonObject();
        data.addProperty("schemaName", schemaName);
        data.add("data", state);
        JsonObject message = new JsonObject();
        message.addProperty("streamId", stream.id.toString());
        message.addProperty("sourceId", stream.sourceId.toString());
        message.addProperty("pilotId", stream.createdUserId.toString());
        message.add("data", data);
        Telemetry telemetry = new Telemetry();
        telemetry.timeMs = System.currentTimeMillis();
        telemetry.streamId = stream.id;
        telemetry.schemaName = schemaName;
        telemetry.message = message.toString();
        telemetryHistory.add(telemetry);
        for (Map.Entry<WebSocket, JsonObject> entry : telemetrySockets.entrySet()) {
            if (entry.getValue() != null && wants(entry.getValue(), telemetry)) {
                entry.getKey().send(telemetry.message);
            }
        }
    }

    private static boolean wants(JsonObject subscription, Telemetry telemetry) {
        JsonArray schemaNames = subscription.getAsJsonArray("schemaNames");
        return subscription.getAsJsonArray("streamIds").contains(new JsonPrimitive(telemetry.streamId.toString()))
                && (schemaNames == null || schemaNames.size() == 0
                || schemaNames.contains(new JsonPrimitive(telemetry.schemaName)));
    }

//==================================================================================================
// JSON and helpers
//==================================================================================================

    /** The user record, made on first sight: names from the user name, EULA not accepted. */
    private User user(String username) {
        User user = users.get(username);
        if (user == null) {
            user = new User();
            user.id = UUID.randomUUID();
            user.username = username;
            user.firstName = username;
            user.lastName = "";
            user.image = png(user.id);
            users.put(username, user);
        }
        return user;
    }

    private User userById(UUID id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id.toString());
        json.addProperty("orgId", orgId.toString());
        json.addProperty("username", user.username);
        json.addProperty("firstName", user.firstName);
        json.addProperty("lastName", user.lastName);
        json.addProperty("displayName", (user.firstName + " " + user.lastName).trim());
        json.addProperty("acceptedEula", user.acceptedEula);
        return json;
    }

    private JsonObject missionJson(Mission mission) {
        JsonObject json = new JsonObject();
        json.addProperty("id", mission.id.toString());
        json.addProperty("name", mission.name);
        json.add("tags", mission.tags);
        json.addProperty("createdDate", mission.createdDate);
        json.addProperty("createdUserId", mission.createdUserId.toString());
        json.addProperty("isActive", mission.active);
        JsonArray list = new JsonArray();
        for (Source source : mission.sources) {
            list.add(sourceJson(source));
        }
        json.add("sources", list);
        return json;
    }

    private JsonObject sourceJson(Source source) {
        JsonObject json = new JsonObject();
        json.addProperty("id", source.id.toString());
        json.addProperty("name", source.name);
        json.addProperty("missionId", source.missionId.toString());
        json.addProperty("createdUserId", source.createdUserId.toString());
        json.add("tags", source.tags);
        JsonArray list = new JsonArray();
        for (Stream stream : source.streams) {
            list.add(streamJson(stream));
        }
        json.add("streams", list);
        return json;
    }

    private JsonObject streamJson(Stream stream) {
        JsonObject json = new JsonObject();
        json.addProperty("id", stream.id.toString());
        json.addProperty("sourceId", stream.sourceId.toString());
        json.addProperty("createdUserId", stream.createdUserId.toString());
        json.addProperty("isActive", stream.active);
        json.addProperty("format", stream.format);
        json.add("tags", stream.tags);
        return json;
    }

    private static JsonObject estimate(JsonElement value) {
        JsonObject json = new JsonObject();
        json.add("estimate", value);
        return json;
    }

    private static JsonObject latLon(double lat, double lon) {
        JsonObject json = new JsonObject();
        json.addProperty("lat", lat);
        json.addProperty("lon", lon);
        return json;
    }

    private static JsonElement parseOrNull(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static MockResponse json(JsonElement body) {
        return SignInServer.json(200, body);
    }

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404);
    }

    /** A 32x32 PNG in a colour taken from the user id. */
    private static byte[] png(UUID id) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color((int) id.getLeastSignificantBits() & 0xffffff).getRGB();
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The content of the named part of a multipart/form-data body, or null. */
    private static byte[] multipartPart(String contentType, Buffer body, String name) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        ByteString delimiter = ByteString.encodeUtf8("\r\n--" + boundary);
        // Prefixing CRLF lets the first delimiter be found like the others.
        Buffer buffer = new Buffer().writeUtf8("\r\n").write(body.readByteString());
        long start = buffer.indexOf(delimiter);
        while (start >= 0) {
            long partStart = start + delimiter.size() + 2;
            long next = buffer.indexOf(delimiter, partStart);
            if (next < 0) {
                return null;
            }
            Buffer part = new Buffer();
            buffer.copyTo(part, partStart, next - partStart);
            long headersEnd = part.indexOf(ByteString.encodeUtf8("\r\n\r\n"));
            if (headersEnd >= 0) {
                String headers = part.readUtf8(headersEnd);
                part.skip(4);
                if (headers.contains("name=\"" + name + "\"")) {
                    return part.readByteArray();
                }
            }
            start = next;
        }
        return null;
    }
}
