/*
 * Lists the kinds of stream a Stream can carry as its type.
 */
package com.zaldania.aeryonconnect.managers.entities;

public enum StreamType {
    JSON_STREAMING,
    AVRO_STREAMING,
    VIDEO_BULK,
    VIDEO_STREAMING,
    FILE,
    IMAGE,
    ASCII_BULK
}
