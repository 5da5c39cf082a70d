// Stand-in for an aircraft's own HTTP server, which the app reaches at http://<sourceIp>/ (the
// sourceIp the base station reports): it lists the captured images and serves them as small
// generated JPEG files.
package com.zaldania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Listens on port 80 of its own loopback address (e.g. 127.2.0.2; Linux routes all of 127/8 to
 * the loopback interface), since the app adds no port to the aircraft's address.
 * GET media/listImages gives {"JPG":{"<flightDir>":[{"createdDateTime","path","thumbnailPath"}]}};
 * GET of a listed path gives the JPEG.
 */
public final class AircraftServer implements Closeable {

    private static final String CAPTURED_DIR = "/mnt/storage/captured/JPG/";
    private static final int IMAGE_WIDTH = 640;
    private static final int IMAGE_HEIGHT = 480;
    private static final int THUMB_WIDTH = 160;
    private static final int THUMB_HEIGHT = 120;

    private final MockWebServer http = new MockWebServer();
    private final JsonObject flightDirs = new JsonObject();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private volatile long fileRate;

    public AircraftServer(String ip) throws IOException {
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer(request);
            }
        });
        http.start(InetAddress.getByName(ip), 80);
    }

    /**
     * Adds an image and its thumbnail to the list; returns the image's path on the aircraft.
     *
     * @param createdDateTime as the aircraft writes it, e.g. 202005181225270
     */
    public synchronized String addImage(String flightDir, String fileName, long createdDateTime) throws IOException {
        String path = CAPTURED_DIR + flightDir + "/" + fileName + ".jpg";
        String thumbnailPath = CAPTURED_DIR + flightDir + "/THUMB_" + fileName + ".jpg";
        // Every pixel of both the image and its thumbnail is the same grey, so unlike the pictures
        // an aircraft's camera captures, these files show nothing of what was flown over and
        // differ only in size.
        files.put(path, jpeg(IMAGE_WIDTH, IMAGE_HEIGHT));
        files.put(thumbnailPath, jpeg(THUMB_WIDTH, THUMB_HEIGHT));

        JsonObject image = new JsonObject();
        image.addProperty("createdDateTime", createdDateTime);
        image.addProperty("path", path);
        image.addProperty("thumbnailPath", thumbnailPath);
        if (!flightDirs.has(flightDir)) {
            flightDirs.add(flightDir, new JsonArray());
        }
        flightDirs.getAsJsonArray(flightDir).add(image);
        return path;
    }

    /** Serves the files at that many bytes per second from now on, as over a weak link; 0: at full speed. */
    public void setFileRate(long bytesPerSecond) {
        fileRate = bytesPerSecond;
    }

    /** The HTTP requests the app made, oldest first. */
    public List<RecordedRequest> requests() {
        return requests;
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        if (!request.getMethod().equals("GET")) {
            return new MockResponse().setResponseCode(405);
        }
        if (path.equals("/media/listImages")) {
            JsonObject list = new JsonObject();
            list.add("JPG", flightDirs);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(list.toString());
        }
        byte[] file = files.get(path);
        if (file != null) {
            MockResponse response = new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(file));
            return fileRate > 0 ? response.throttleBody(fileRate / 10, 100, TimeUnit.MILLISECONDS) : response;
        }
        return new MockResponse().setResponseCode(404);
    }

    /** A plain grey picture. */
    private static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                image.setRGB(x, y, Color.GRAY.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Override
    public void close() throws IOException {
        http.shutdown();
    }
}
