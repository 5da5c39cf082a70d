/*
 * Creates connections to the host given by getHost. These are a general resource connection, a
 * stream connection limited to given schemas and streams with a millisecond offset, and a video
 * signal connection for one stream.
 */
package com.zaldania.aeryonconnect.datasources;

import java.util.List;

public abstract class AdsConnectionFactory {
    public abstract String getHost();
    public abstract AdsStreamConnection createStreamConnection(long millisFromStart,
                                                   List<String> dataSchemas,
                                                   List<String> streams);
    public abstract AdsVideoSignalConnection createVideoSignalConnection(String videoStream);
    public abstract AdsConnection createConnection(String resource);
}
