/*
 * Lists the roles a user may take.
 */
package com.zaldania.aeryonconnect.managers.entities;

public enum UserRole {
    BROADCAST,
    BLUEFORCE,
    OBSERVER
}
