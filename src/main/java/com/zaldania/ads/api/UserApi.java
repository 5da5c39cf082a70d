package com.zaldania.ads.api;

import io.reactivex.Observable;
import io.swagger.client.model.User;

import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * User API.
 */
public interface UserApi {
    /**
     * Get the current logged-in user.
     *
     * @return User
     */
    @GET("user/current")
    Observable<User> getCurrentuser();

    /**
     * Get a user by its username.
     *
     * @param userName Username
     * @return User
     */
    @GET("user/username/{userName}")
    Observable<User> getUserByUsername(@Path("userName") String userName);

    /**
     * Get user information.
     *
     * @param userId User id
     * @return User
     */
    @GET("user/{userId}")
    Observable<User> getUser(@Path("userId") UUID userId);

    /**
     * Get the user image.
     *
     * @param userId User id
     * @return ResponseBody
     */
    @GET("user/image/{userId}")
    Observable<ResponseBody> getUserImage(@Path("userId") UUID userId);
}
