/*
 * Caches users and avatars by id in front of a UsersDataSource. Each getter returns a cached entry
 * as a one-item observable when present; otherwise it fetches, stores the result and emits the
 * stored value. getFullUser fetches the user first, then blocks on the avatar fetch before pairing
 * both. The maps are plain HashMaps with no locking, and currentUser and currentUserAvatar are
 * bound to properties the caller supplies.
 */
package com.zaldania.aeryonconnect.repositories;

import androidx.core.util.Pair;

import com.zaldania.aeryonconnect.datasources.UsersDataSource;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.fc.properties.observable.ValueChangeListener;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class UsersRepository extends FCClass {
    private final UsersDataSource dataSource;

    private Map<UUID, User> userMap;
    private Map<UUID, UserAvatar> userAvatarMap;

    public FCObject<User> currentUser;
    public FCObject<UserAvatar> currentUserAvatar;

    public UsersRepository(UsersDataSource dataSource, FCObject<User> currentUser, FCObject<UserAvatar> currentUserAvatar) {
        userMap = new HashMap<>();
        userAvatarMap = new HashMap<>();

        this.dataSource = dataSource;
        dataSource.isActive().addValueChangeListener(new ValueChangeListener<Boolean>() {
            @Override
            public void valueChanged() {}
        });

        // bind makes this repository's properties follow the supplied currentUser and
        // currentUserAvatar.
        this.currentUser.bind(currentUser);
        this.currentUserAvatar.bind(currentUserAvatar);
    }

    public Observable<User> getUser(UUID userId) {
        // The cache is checked when the method is called, not when the observable is subscribed.
        User user = userMap.get(userId);
        if( user != null ) {
            return Observable.just(user);
        }

        return dataSource.getUser(userId)
                .map(item -> {
                    // Stored on each emission, replacing any earlier entry for this id.
                    userMap.put(userId, item);
                    return userMap.get(userId);
                });
    }

    public Observable<User> getUserByUsername(String username) {
        // Linear scan of cached users by userName; a hit skips the data-source lookup.
        for( User user : userMap.values() ) {
            if( Objects.equals(user.userName, username) ) {
                return Observable.just(user);
            }
        }

        return dataSource.getUserByUsername(username)
                .map(item -> {
                    // Stored under the id the data source returned, so later getUser calls for
                    // that id hit the cache.
                    userMap.put(item.id, item);
                    return userMap.get(item.id);
                });
    }

    public Observable<UserAvatar> getUserAvatar(UUID userId) {
        UserAvatar userAvatar = userAvatarMap.get(userId);
        if( userAvatar != null ) {
            return Observable.just(userAvatar);
        }

        return dataSource.getUserAvatar(userId)
            .map(bytes -> {
                // The raw bytes are wrapped in a new UserAvatar tagged with the requested id.
                UserAvatar u = new UserAvatar();
                u.id = userId;
                u.bytes = bytes;

                userAvatarMap.put(userId, u);
                return userAvatarMap.get(userId);
           });
    }

    public Observable<Pair<User, UserAvatar>> getFullUser(UUID userId) {
        User user = userMap.get(userId);
        UserAvatar userAvatar = userAvatarMap.get(userId);

        // The fast path needs both entries cached; with only one cached, getUser still runs but
        // returns its cached user.
        if( user != null && userAvatar != null ) {
            return Observable.just(new Pair<>(user, userAvatar));
        }

        return getUser(userId)
            .flatMap(observer -> {
                // The value is ignored: the blocking call only ensures the avatar is in
                // userAvatarMap before both maps are read back.
                getUserAvatar(userId).blockingSingle();
                User u = userMap.get(userId);
                UserAvatar a = userAvatarMap.get(userId);

                return Observable.just(new Pair<>(u, a));
            });
    }
}
