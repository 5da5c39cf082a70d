/*
 * Retrofit declaration of the flight plan endpoints: metadata, listing by organization, multipart
 * create and update of plan data, and thumbnail upload and download. The InputStream return type
 * is the model-package class, so the configured converter turns those replies into that model
 * rather than exposing a raw byte stream.
 */
package io.swagger.client.api;

import io.swagger.client.model.FlightPlan;
import io.swagger.client.model.InputStream;

import java.util.List;
import java.util.UUID;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FlightPlanApi {
  
  @GET("flightplan/meta/{flightPlanId}")
  Call<FlightPlan> getFlightPlanMeta(
    @Path("flightPlanId") UUID flightPlanId
  );

  
  @DELETE("flightplan/{flightPlanId}")
  Call<Void> deleteFlightPlan(
    @Path("flightPlanId") UUID flightPlanId
  );

  
  /**
   * Elements come back as untyped Object, so each entry's structure is left to the converter.
   */
  @GET("flightplan/list/{orgId}")
  Call<List<Object>> listFlightPlans(
    @Path("orgId") UUID orgId
  );

  
  @Multipart
  @PUT("flightplan/update/{flightPlanId}")
  Call<Void> updateFlightPlan(
    @Path("flightPlanId") UUID flightPlanId, @Part("data\"; filename=\"data") RequestBody data
  );

  
  /**
   * flightPlanName goes in the query string and is dropped when null, while the plan data is sent
   * as a file-style multipart part named data.
   */
  @Multipart
  @POST("flightplan/{orgId}")
  Call<FlightPlan> createFlightPlan(
    @Path("orgId") UUID orgId, @Query("flightPlanName") String flightPlanName, @Part("data\"; filename=\"data") RequestBody data
  );

  
  @Multipart
  @POST("flightplan/thumbnail/{flightPlanId}")
  Call<Void> uploadFlightPlanThumbnail(
    @Path("flightPlanId") UUID flightPlanId, @Part("data\"; filename=\"data") RequestBody data
  );

  
  @GET("flightplan/thumbnail/{flightPlanId}")
  Call<InputStream> getFlightPlanThumbnail(
    @Path("flightPlanId") UUID flightPlanId
  );

  
  @GET("flightplan/{flightPlanId}")
  Call<InputStream> getFlightPlanJson(
    @Path("flightPlanId") UUID flightPlanId
  );

}
