package com.zaldania.aeryonconnect.managers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A data broker for base station data, so its parsing is not done in the base station connection
 */
class BaseStationDataBroker {
    /**
     * LinkedBlockingQueue with no capacity argument is unbounded, so put never waits for space.
     */
    private BlockingQueue<byte[]> queue;

    BaseStationDataBroker() {
        queue = new LinkedBlockingQueue<>();
    }

    /**
     * If interrupted, the payload is lost.
     */
    void produce(byte[] data) {
        try {
            queue.put(data);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    // returns null when interrupted while waiting
    byte[] consume() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            // ignored
        }
        return null;
    }
}
