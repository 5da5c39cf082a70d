/*
 * An AdsConnection bound to one video stream, returned by getStream.
 */
package com.zaldania.aeryonconnect.datasources;

public interface AdsVideoSignalConnection extends AdsConnection {
    String getStream();
}
