package com.zaldania.aircraft.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit API for an aircraft's captured media. The files themselves are fetched by Glide from
 * the paths the list gives.
 */
public interface MediaApi {

    /**
     * Lists the captured images by type and flight directory, in the form ListImagesParser reads:
     * {"JPG":{"100ALPHA":[{"createdDateTime":..,"path":"..","thumbnailPath":".."}]}}
     */
    @GET("media/listImages")
    Call<JsonObject> listImages();
}
