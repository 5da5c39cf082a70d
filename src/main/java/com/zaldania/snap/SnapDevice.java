/*
 * An immutable record of one discovery reply, built by SnapDevicePoll from the reply's source
 * address and payload.
 */
package com.zaldania.snap;

/**
 * A device that answered a discovery poll: the address it answered from and the name it gave.
 */
public class SnapDevice
{
    /**
     * Set from InetAddress.getHostAddress, so an IPv4 reply gives dotted text.
     */
    private final String address;
    private final String name;

    public SnapDevice(String address, String name)
    {
        this.address = address;
        // The trimmed payload text; it can be empty if the reply carried only whitespace.
        this.name = name;
    }

    /**
     * The bare host address, without scheme or port.
     */
    public String getAddress()
    {
        return address;
    }

    public String getName()
    {
        return name;
    }
}
