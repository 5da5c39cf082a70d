// Stand-in for an RTSP video source (a base station's camera streams or another RTSP device): it
// answers the RTSP requests the native player stand-in (stubs/native/gstplayer.c) makes with an SDP
// that carries the picture size; it serves no media.
package com.zaldania.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 (any free port). Every request gets "200 OK"; a DESCRIBE gets an H.264 SDP
 * with a=framesize. The URIs described are kept for tests.
 */
public final class RtspServer implements Closeable {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    private final ServerSocket serverSocket;
    private final List<String> described = new CopyOnWriteArrayList<>();

    public RtspServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptLoop, "RtspServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** An rtsp:// URI on this server for the given path (no leading slash). */
    public String uri(String path) {
        return "rtsp://127.0.0.1:" + serverSocket.getLocalPort() + "/" + path;
    }

    /** The URIs of the DESCRIBE requests received, oldest first. */
    public List<String> described() {
        return described;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    /** One request per connection, as the player makes it. */
    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        String cseq = "0";
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.regionMatches(true, 0, "CSeq:", 0, 5)) {
                cseq = line.substring(5).trim();
            }
        }
        String[] parts = requestLine.split(" ");
        String body = "";
        String headers = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n";
        if (parts.length > 1 && parts[0].equals("DESCRIBE")) {
            // Only this DESCRIBE carries a body. Every other method, including SETUP and PLAY,
            // gets a bare 200 with no Session or Transport header, and no RTP ever follows. A real
            // RTSP server would assign a session and stream media.
            described.add(parts[1]);
            body = "v=0\r\n"
                    + "o=- 0 0 IN IP4 127.0.0.1\r\n"
                    + "s=Stand-in camera\r\n"
                    + "c=IN IP4 0.0.0.0\r\n"
                    + "t=0 0\r\n"
                    + "m=video 0 RTP/AVP 96\r\n"
                    + "a=rtpmap:96 H264/90000\r\n"
                    + "a=framesize:96 " + WIDTH + "-" + HEIGHT + "\r\n";
            headers += "Content-Base: " + parts[1] + "/\r\nContent-Type: application/sdp\r\n";
        }
        byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write((headers + "Content-Length: " + bodyBytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bodyBytes);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes the blocked accept throw, so the loop in acceptLoop ends.
        serverSocket.close();
    }
}
