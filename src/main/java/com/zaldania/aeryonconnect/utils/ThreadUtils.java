/*
 * The returned factory gives every thread it creates the same name and daemon flag. Daemon threads
 * do not keep the JVM alive.
 */
package com.zaldania.aeryonconnect.utils;

import java.util.concurrent.ThreadFactory;

public class ThreadUtils {
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return r -> {
            final Thread t = new Thread(r, name);
            t.setDaemon(daemon);
            return t;
        };
    }
}
