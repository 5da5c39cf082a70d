/*
 * Retrofit declaration of one call that fetches all flights as a list.
 */
package io.swagger.client.api;

import io.swagger.client.model.Flight;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FlightApi {
  
  @GET("flight/list")
  Call<List<Flight>> getAllFlights();

}
