/*
 * Retrofit endpoint that posts a marker string as a URL query parameter, with no request body.
 */
package com.zaldania.basestation.api;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BaseRemoteUser {

    @POST("remoteuser/marker")
    Call<Void> marker(@Query("marker") String marker);
}
