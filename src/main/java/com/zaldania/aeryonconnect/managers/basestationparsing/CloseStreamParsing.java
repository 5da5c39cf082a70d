/*
 * Immutable holder for one base stream id, fixed at construction time.
 */
package com.zaldania.aeryonconnect.managers.basestationparsing;

public class CloseStreamParsing {

    public final String baseStreamId;

    public CloseStreamParsing(String baseStreamId) {
        this.baseStreamId = baseStreamId;
    }

}
