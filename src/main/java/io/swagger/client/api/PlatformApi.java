/*
 * Retrofit declaration of one call that returns every platform as a list.
 */
package io.swagger.client.api;

import io.swagger.client.model.Platform;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PlatformApi {
  
  @GET("platform")
  Call<List<Platform>> getAllPlatforms();

}
