/*
 * A mutable holder for one address string, set and read through a plain setter and getter pair.
 */
package com.zaldania.aeryonconnect.managers.events;

/**
 * The base station's address; null while no base station is known.
 */
public class BaseStationAddressEvent {
    private String addr;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
