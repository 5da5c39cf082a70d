/*
 * Pairs an avatar id with its raw bytes, both public.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.UUID;

public class UserAvatar {
    public UUID id;
    public byte[] bytes;
}
