package com.zaldania.aeryonconnect.datasources;

import okhttp3.Response;

public interface AdsConnection {
    /**
     * Each method receives the connection that raised the event, so one Callback can serve several
     * connections.
     */
    public interface Callback {
        void onOpen(AdsConnection connection);
        void onClosed(AdsConnection connection, int code, String reason);
        /**
         * A failure carries both the Throwable and the okhttp3 Response that came with it.
         */
        void onFailure(AdsConnection connection, Throwable t, Response response);
        void onMessage(AdsConnection connection, String message);
    }

    /**
     * Sets a callback that will be notified if events occur with the connection.
     *
     * @param callback The callback to unregister existing callback and/or set the
     *                 new one.
     */
    void setCallback(Callback callback);

    /**
     * Starts connecting to the server.
     */
    void connect();

    /**
     * Send a message to the server.
     * @param msg The text message to be sent.
     */
    void send(String msg);

    /**
     * Close the connection with the server.
     */
    void close();
}
