/*
 * Retrofit declaration of the EULA calls; acceptEula is a bodiless POST, and a null eulaType is
 * left out of the query string.
 */
package io.swagger.client.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EulaApi {
  
  @POST("eula/accept")
  Call<Void> acceptEula();

  
  @GET("eula")
  Call<String> getEula(
    @Query("eulaType") String eulaType
  );

  
  @PUT("eula/unaccept/{username}")
  Call<Void> unAcceptEula(
    @Path("username") String username
  );

}
