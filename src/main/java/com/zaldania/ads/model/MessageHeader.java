package com.zaldania.ads.model;

/**
 * Header of an ADS message such as AvailableCameras. Nothing reads its fields, so it holds none:
 * Gson reads the header object into an empty instance.
 */
public class MessageHeader {
}
