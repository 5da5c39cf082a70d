/*
 * Immutable pair of a base stream id and a protocol data string, both fixed at construction.
 */
package com.zaldania.aeryonconnect.managers.basestationparsing;

public class ProtocolCreationParsing {

    public final String baseStreamId;
    public final String protocolData;


    public ProtocolCreationParsing(String baseStreamId, String protocolData) {
        this.baseStreamId = baseStreamId;
        this.protocolData = protocolData;
    }

}
