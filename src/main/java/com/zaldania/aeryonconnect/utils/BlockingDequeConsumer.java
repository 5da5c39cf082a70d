/*
 * Thread that takes items from the head of a blocking deque one at a time and passes each to
 * handle. Subclasses override handle, because the base version does nothing. shutdown ends the
 * thread only after the deque is drained.
 */
package com.zaldania.aeryonconnect.utils;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.TimeUnit;

public class BlockingDequeConsumer<E> extends Thread {
    private final BlockingDeque<E> queue;
    private volatile boolean running = true;

    public BlockingDequeConsumer(String name, final BlockingDeque<E> queue) {
        super(name);
        this.queue = queue;
    }

    @Override
    public void run() {
        for (;;) {
            // Exceptions from handle are swallowed, and so is the interrupt from shutdown, and the
            // loop continues. The thread exits only once running is false and a poll comes back
            // empty, so items still queued get handled first.
            try {
                // The 5-second timeout returns null, so the running flag is rechecked even when
                // the deque stays empty.
                E item = queue.poll(5, TimeUnit.SECONDS);

                if (item == null) {
                    if (running) {
                        continue;
                    } else {
                        break;
                    }
                }

                handle(item);
            } catch (Throwable ignored) {
            }
        }
    }

    public void shutdown() {
        running = false;
        interrupt();
    }

    protected void handle(E item) {
    }
}
