/*
 * Finds devices on the local network by sending one UDP discovery request and collecting replies
 * for a fixed window. pollSnapDevices reads the target from system properties, sends from a fresh
 * socket, then receives until the window ends. It hands each reply to the listener at once as a
 * SnapDevice. Any I/O failure ends the sweep with onSnapPollFailed; devices already reported stay
 * reported.
 */
package com.zaldania.snap;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * One discovery sweep per call: a UDP request goes to the discovery address, and every reply that
 * arrives within the reply window is reported as a device found at the reply's source address.
 * The reply payload is the device name (UTF-8).
 * <p>
 * The discovery address is a setting: the system properties snap.discovery.address (default the
 * local broadcast address) and snap.discovery.port.
 */
public class SnapDevicePoll
{
    public static final String DISCOVERY_ADDRESS_PROPERTY = "snap.discovery.address";
    public static final String DISCOVERY_PORT_PROPERTY = "snap.discovery.port";

    /** The request could not be sent or the replies could not be read. */
    public static final int ERROR_IO = 1;

    private static final String DEFAULT_DISCOVERY_ADDRESS = "255.255.255.255";
    private static final int DEFAULT_DISCOVERY_PORT = 9155;
    /**
     * Measured from the moment the request is sent, not per reply.
     */
    private static final int REPLY_WINDOW_MS = 1000;
    private static final byte[] REQUEST = "SNAP_DISCOVER".getBytes(StandardCharsets.UTF_8);

    private final SnapDevicePollListener listener;

    public SnapDevicePoll(SnapDevicePollListener listener)
    {
        this.listener = listener;
    }

    /**
     * Blocks for the reply window (about a second).
     */
    public void pollSnapDevices()
    {
        // The properties are read on every call, so a changed setting applies to the next sweep.
        // Integer.getInteger falls back to the default when the port property is absent or not a
        // number.
        InetSocketAddress target = new InetSocketAddress(
                System.getProperty(DISCOVERY_ADDRESS_PROPERTY, DEFAULT_DISCOVERY_ADDRESS),
                Integer.getInteger(DISCOVERY_PORT_PROPERTY, DEFAULT_DISCOVERY_PORT));

        // Binds an ephemeral local port, which receives the replies; try-with-resources closes it
        // however the sweep ends.
        try (DatagramSocket socket = new DatagramSocket())
        {
            // Without SO_BROADCAST, sending to the broadcast address is refused.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(REQUEST, REQUEST.length, target));

            // The deadline is fixed once, so a steady stream of replies cannot stretch the sweep
            // beyond the window.
            long deadline = System.currentTimeMillis() + REPLY_WINDOW_MS;
            // Reused for every reply; a datagram longer than 512 bytes is cut to the buffer size.
            byte[] buffer = new byte[512];
            long remaining;
            while ((remaining = deadline - System.currentTimeMillis()) > 0)
            {
                // The timeout shrinks as time passes: after 300 ms it is 700. The loop condition
                // keeps it above zero, which matters because a timeout of 0 would block forever.
                socket.setSoTimeout((int) remaining);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try
                {
                    socket.receive(reply);
                }
                catch (SocketTimeoutException e)
                {
                    // Window over with no further reply: normal end of the sweep, not a failure.
                    break;
                }
                // getLength, not the buffer size, bounds the text, because the shared buffer may
                // still hold bytes from a longer earlier reply.
                String name = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim();
                // No duplicate check: a device that answers twice is reported twice.
                listener.onSnapDeviceFound(new SnapDevice(reply.getAddress().getHostAddress(), name));
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            // IllegalArgumentException: the port setting is out of range
            listener.onSnapPollFailed(ERROR_IO);
        }
    }
}
