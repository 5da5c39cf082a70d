/*
 * Holds a user's profile as public, mutable fields; the no-argument constructor leaves each at its
 * Java default.
 */
package com.zaldania.aeryonconnect.managers.entities;

import com.fc.object.FCClass;

import java.util.UUID;

public class User extends FCClass {
    public String displayName;
    public boolean acceptEula;
    public UUID    orgId;
    public UUID    id;
    public String  userName;
    public String  firstName;
    public String  lastName;

    public User() {}
}
