/*
 * Looks up users, either the current one, by id or by username, and a user's avatar as bytes. Each
 * lookup is returned as an Observable, and isActive exposes a state flag.
 */
package com.zaldania.aeryonconnect.datasources;

import com.zaldania.aeryonconnect.managers.entities.User;
import com.fc.object.FCBoolean;

import io.reactivex.Observable;

import java.util.UUID;

public interface UsersDataSource {
    FCBoolean isActive();

    Observable<User> getCurrentUser();
    Observable<User> getUser(UUID id);
    Observable<byte[]> getUserAvatar(UUID id);
    Observable<User> getUserByUsername(String username);
}
