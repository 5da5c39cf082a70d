/*
 * An AdsConnection that also reports the schemas and streams it covers.
 */
package com.zaldania.aeryonconnect.datasources;

import java.util.List;

public interface AdsStreamConnection extends AdsConnection {
    List<String> getSchemas();
    List<String> getStreams();
}
