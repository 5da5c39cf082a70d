/*
 * Keeps one process-wide AdsConnectionManager that passes host lookups and connection creation on
 * to the factory given at setup. createInstance must run before getInstance, which returns null
 * until then. Each later createInstance call replaces the held instance, so callers that cached
 * the old one keep using the old factory.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.datasources.AdsConnectionFactory;
import com.zaldania.aeryonconnect.datasources.AdsStreamConnection;
import com.zaldania.aeryonconnect.datasources.AdsVideoSignalConnection;

import java.util.List;

public class AdsConnectionManager {
    private static AdsConnectionManager INSTANCE;

    private final AdsConnectionFactory factory;

    public static AdsConnectionManager getInstance() {
        return INSTANCE;
    }

    private AdsConnectionManager(AdsConnectionFactory factory) {
        this.factory = factory;
    }

    public static void createInstance(AdsConnectionFactory factory) {
        INSTANCE = new AdsConnectionManager(factory);
    }

    public String getHost() {
        return factory.getHost();
    }

    public AdsVideoSignalConnection createVideoSignalConnection(String streamId) {
        return factory.createVideoSignalConnection(streamId);
    }

    /**
     * The arguments go to the factory unchanged, and nothing is checked or copied at this level.
     */
    public AdsStreamConnection createStreamConnection(long fromUtcMs, List<String> streams, List<String> schemas) {
        return factory.createStreamConnection(fromUtcMs, streams, schemas);
    }
}
