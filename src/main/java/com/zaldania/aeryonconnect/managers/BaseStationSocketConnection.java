/*
 * Keeps a TLS connection open to a base-station host and passes each length-prefixed message it
 * receives to a BaseStationDataBroker. setBaseConnection loads a BKS trust store from the given
 * stream and, when host or network changes, stops the old SocketReadThread and starts a new one.
 * That thread connects, reads frames until EOF, timeout or error, and then reconnects in a loop.
 * restart closes the current socket so the thread reconnects, and each received message stamps
 * lastReadTimeMs, which readLastIn checks against a time window.
 */
package com.zaldania.aeryonconnect.managers;

import android.net.Network;
import android.os.SystemClock;
import android.util.Log;

import com.zaldania.prioritytask.PriorityRunnable;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCString;
import com.fc.properties.validated.annotations.DefaultValue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BaseStationSocketConnection extends FCClass {

    /**
     * A read that waits this long with no data throws SocketTimeoutException, which ends the inner
     * read loop and reconnects at once.
     */
    private final static int    SOCKET_READ_TIMEOUT_MS  = 10000;
    private final static int    SOCKET_CONNECT_TIMEOUT_MS = 10000;
    /**
     * Passed to createSocket, where it is used as the remote port of connect, not as a local bind
     * port.
     */
    private final static int    DEFAULT_SOURCE_PORT     = 81;
    /**
     * Largest scratch buffer read allocates for one message; longer payloads are read in several
     * passes.
     */
    private final static int    READ_CHUNK_SIZE         = 8192;

    private final static String LOG_TAG = "SqVw-BSSocketConnection";

    /**
     * Owns the live socket and runs the connect, read and reconnect loop; other threads act on it
     * only by closing or reading the socket field.
     */
    private class SocketReadThread extends Thread {

        private final KeyStore keyStore;
        private final String host;
        private final Network network;
        private Socket socket;
        private volatile boolean running = true;
        /**
         * Set only when the peer ended the stream, so the next pass waits 5 seconds before
         * reconnecting; a timeout or other error leaves it false and reconnects at once.
         */
        private volatile boolean eof = false;

        public SocketReadThread(KeyStore keystore, String host, Network network) {
            super("SocketReadThread");
            this.keyStore = keystore;
            this.host = host;
            this.network = network;
        }

        @Override
        public void run() {
            // Built once per thread; if TLS setup fails the thread logs and ends without ever
            // connecting.
            SSLSocketFactory sslSocketFactory = null;
            try
            {
                Log.i(LOG_TAG, "Starting SocketReadThread");

                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);

                SSLContext sslContext = SSLContext.getInstance("TLS");
                // No key managers are given, so the client presents no certificate; server
                // certificates are checked against the loaded key store only.
                sslContext.init(null, tmf.getTrustManagers(), null);
                sslSocketFactory = sslContext.getSocketFactory();
            }
            catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e)
            {
                Log.w(LOG_TAG,"Unexpected exception", e);
                return;
            }

            while (running)
            {
                closeSocket();

                if (eof)
                {
                    // Wait before reconnecting after the remote end closed the connection
                    eof = false;
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }

                socket = createSocket(sslSocketFactory, host, DEFAULT_SOURCE_PORT, network);
                // Local copy, because reconnect or shutdown on another thread can set the field to
                // null at any moment.
                Socket currentSocket = socket;

                // createSocket returns null for a null host or any connect or handshake failure;
                // wait 5 seconds and try again while running.
                if (currentSocket == null)
                {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }

                    continue;
                }

                DataInputStream dataInputStream = null;
                try {
                    dataInputStream = new DataInputStream(currentSocket.getInputStream());
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Could not get DataInputStream", e);
                    // Goes straight to the next pass, which closes this socket and reconnects with
                    // no delay.
                    continue;
                }

                onSocketConnected();

                // Closing the socket from reconnect or shutdown makes a blocked read throw an
                // IOException and break out here; the outer loop then exits or reconnects
                // depending on running.
                while (running) {
                    try {
                        byte[] data = read(dataInputStream);
                        if (data == null) {
                            Log.i(LOG_TAG, "EOF reading DataInputStream");
                            eof = true;
                            break;
                        }

                        // Uses the same monotonic elapsed-realtime clock that readLastIn compares
                        // against, stamped before the data is passed on.
                        lastReadTimeMs = SystemClock.elapsedRealtime();

                        handle(data);
                    } catch (EOFException e) {
                        // Socket was closed remotely
                        Log.i(LOG_TAG, "EOF reading DataInputStream");
                        eof = true;
                        break;
                    } catch (SocketTimeoutException e) {
                        Log.i(LOG_TAG, "Socket timeout reading DataInputStream");
                        break;
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Unexpected error reading DataInputStream", e);
                        break;
                    }
                }
            }

            closeSocket();
            Log.i(LOG_TAG, "Stopped SocketReadThread");
        }

        /**
         * Drops a message that finishes arriving after shutdown has cleared running.
         */
        private void handle(byte[] data) {
            if (running)
            {
                mDataBroker.produce(data);
            }
        }

        /**
         * running is cleared before the close, so the read failure the close causes ends both
         * loops instead of reconnecting.
         */
        private void shutdown() {
            running = false;
            closeSocket();
        }

        /**
         * Leaves running true, so closing the socket only forces the run loop through a fresh
         * connection.
         */
        private void reconnect() { closeSocket();
        }

        private void closeSocket() {
            Socket oldSocket = socket;
            socket = null;
            if (oldSocket != null)
            {
                try {
                    oldSocket.close();
                } catch (IOException e) {
                }
            }
        }

        public InetAddress getSocketLocalAddress() {
            Socket currentSocket = socket;
            if (currentSocket != null) {
                return currentSocket.getLocalAddress();
            }
            else {
                return null;
            }
        }
    }

    public @DefaultValue(stringVal = "") FCString mHost;

    private BaseStationDataBroker mDataBroker;

    /**
     * Set true when a read thread is started and false when it is stopped, so it tracks whether a
     * thread exists, not whether a socket is open.
     */
    @DefaultValue(boolVal = false) public FCBoolean isConnected;

    private SocketReadThread mSocketThread;
    private KeyStore mKeyStore;
    private Network mNetwork;

    /**
     * Written by the read thread and read by other threads without locking.
     */
    private long lastReadTimeMs;

    BaseStationSocketConnection(BaseStationDataBroker dataBroker)
    {
        mDataBroker = dataBroker;
    }

    /**
     * Does nothing unless host or network differs from the current values. Otherwise it loads the
     * stream as a BKS key store, closes the stream, stops any running thread, and starts a new one
     * only if the key store loaded and the network is non-null; a null stream or a load failure
     * leaves no thread running.
     */
    public synchronized void setBaseConnection(InputStream pem,
                                               String host,
                                               Network network)
    {
        if (!Objects.equals(mHost, host) || !Objects.equals(mNetwork, network))
        {
            mHost.setValue(host);
            mNetwork = network;

            mKeyStore = null;
            if (pem != null) {
                try {
                    mKeyStore = KeyStore.getInstance("BKS");
                    mKeyStore.load(pem, "password".toCharArray());
                } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                    Log.w(LOG_TAG, "Could not load key store", e);
                    mKeyStore = null;
                }

                try {
                    pem.close();
                } catch (IOException e) {
                }
            }

            // Stop any previously running SocketReadThread
            stopThread();

            if (mKeyStore != null && mHost != null && mNetwork != null) {
                startThread(mKeyStore, mHost.getValue(), mNetwork);
            }
        }
    }

    /**
     * Reconnects the existing thread rather than replacing it; does nothing when no thread exists.
     */
    public synchronized void restart() {
        restartThread();
    }

    public long getLastReadTimeMs() {
        return lastReadTimeMs;
    }

    /**
     * Example: last read at 100000 ms, clock now 103000 ms, window 5000 ms gives delta 3000, so
     * true; with a 2000 ms window it is false.
     */
    public boolean readLastIn(long last_in_ms)
    {
        long delta = 0;
        if (lastReadTimeMs == -1)
        {
            return false;
        }

        delta = Math.abs(lastReadTimeMs - SystemClock.elapsedRealtime());
        return delta <= last_in_ms;
    }

    /**
     * Reports only that a read thread exists; its socket may still be connecting or waiting
     * between retries.
     */
    public synchronized boolean hasBaseConnection()
    {
        return mSocketThread != null;
    }

    public synchronized InetAddress getSocketLocalAddress() {
        return mSocketThread != null ? mSocketThread.getSocketLocalAddress() : null;
    }

    private void startThread(KeyStore keystore, String host, Network network)
    {
        mSocketThread = new SocketReadThread(keystore, host, network);
        mSocketThread.start();
        isConnected.setValue(true);
    }

    /**
     * Field and flag are cleared at once under the caller's lock, while shutdown runs later on
     * PriorityExecutor; until that task runs the old thread can still deliver messages.
     */
    private void stopThread()
    {
        final SocketReadThread aSocketThread = mSocketThread;
        mSocketThread = null;
        isConnected.setValue(false);
        if (aSocketThread != null)
        {
            Log.i(LOG_TAG, "Stopping SocketReadThread");
            PriorityExecutor.getInstance().submit(new PriorityRunnable() {
                @Override
                public void run() {
                    aSocketThread.shutdown();
                }
            });
        }
    }

    /**
     * Captures the thread reference so the queued task targets the thread current at call time,
     * even if setBaseConnection replaces it first.
     */
    private void restartThread()
    {
        SocketReadThread aSocketThread = mSocketThread;
        if (aSocketThread != null)
        {
            Log.i(LOG_TAG, "Reconnecting SocketReadThread");
            PriorityExecutor.getInstance().submit(new PriorityRunnable() {
                @Override
                public void run() {
                    aSocketThread.reconnect();
                }
            });
        }
    }


    protected void onSocketConnected()
    {
        // this is intended to be overridden by an inheriting class
        // it is called from the socket read thread
    }

    /**
     * Reads one frame: a four-byte big-endian length from readInt, then that many payload bytes. A
     * stream ending before the length makes readInt throw EOFException, and ending mid-payload
     * returns null; run treats both as EOF. A zero length returns an empty array. Example: length
     * 20000 uses an 8192-byte buffer and, if each read fills it, takes 8192, 8192 and 3616 bytes.
     */
    private static byte[] read(DataInputStream input) throws IOException
    {
        int len = input.readInt();       // size of message
        if (len < 0)
        {
            // A negative length is an IOException, so run drops this connection and reconnects at
            // once.
            throw new IOException("Invalid message length: " + len);
        }
        // Buffer grows with the data actually received rather than the announced size
        byte[] buffer = new byte[Math.min(len, READ_CHUNK_SIZE)];
        ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);
        while (len > 0)
        {
            int bytesRead = input.read(buffer, 0, Math.min(len, buffer.length));
            if (bytesRead == -1)
            {
                // Reached end of stream without reading everything.  Treat as EOF
                return null;
            }

            output.write(buffer, 0, bytesRead);
            len -= bytesRead;
        }
        return output.toByteArray();
    }

    /**
     * Returns a connected, handshaken socket, or null when host is null or any step throws
     * IOException, after closing the partly built socket.
     */
    private static Socket createSocket(SSLSocketFactory sslSocketFactory, String host, int sourcePort, Network network)
    {
        if (host == null)
        {
            return null;
        }

        SSLSocket sslSocket = null;
        try
        {
            sslSocket = (SSLSocket) sslSocketFactory.createSocket();
            if (network != null) {
                // bind before connecting
                network.bindSocket(sslSocket);
            }
            sslSocket.setSoTimeout(SOCKET_READ_TIMEOUT_MS);
            sslSocket.connect(new InetSocketAddress(host, sourcePort), SOCKET_CONNECT_TIMEOUT_MS);
            // Set after connect but before startHandshake, so the handshake offers TLS 1.2 only.
            sslSocket.setEnabledProtocols(new String[] {"TLSv1.2"} );
            sslSocket.startHandshake();    // Throws IOException to indicate no connection
            return sslSocket;
        }
        catch (IOException e)
        {
            if (sslSocket != null)
            {
                try {
                    sslSocket.close();
                } catch (IOException e2) {
                }
            }
            Log.w(LOG_TAG, "Could not create ssl socket to " + host, e);
            Log.w(LOG_TAG, e.getCause());
            return null;
        }
    }
}
