/*
 * Three camera request modes, each printed as its constant name.
 */
package com.zaldania.aeryonconnect.managers;

public enum CameraRequestsType {
    AUTOMATIC,
    PROMPT,
    IGNORE;

    @Override
    public String toString() {
        return name();
    }
}
