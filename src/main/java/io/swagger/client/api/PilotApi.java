/*
 * Retrofit declaration of one call that lists pilots as PilotResponse objects.
 */
package io.swagger.client.api;

import io.swagger.client.model.PilotResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PilotApi {
  
  @GET("pilot/list")
  Call<List<PilotResponse>> getAllPilotsForOrg();

}
