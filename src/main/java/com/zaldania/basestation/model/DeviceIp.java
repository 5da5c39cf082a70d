package com.zaldania.basestation.model;

/**
 * Model for device ips sent to base station
 */

public class DeviceIp {

    /**
     * With no SerializedName, Gson reads and writes this field under the key ip.
     */
    public String ip;

    public String getDeviceIp() {
        return ip;
    }

    public void setDeviceIp(String deviceIp) {
        this.ip = deviceIp;
    }
}
