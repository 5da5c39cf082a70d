/*
 * Holds a name and a value fixed at construction, read directly through public final fields with
 * no getters.
 */
package com.zaldania.aeryonconnect.managers.entities;

/**
 * An immutable name/value pair describing a mission, source or stream.
 */
public class Tag {
    public final String name;
    public final String value;

    public Tag(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
