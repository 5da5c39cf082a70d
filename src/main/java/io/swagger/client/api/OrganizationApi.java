/*
 * Retrofit declaration of the organization endpoints. They cover the organization record, its
 * image and a shared default image, platform mappings, preferences, an impersonation switch, and a
 * per-organization file store addressed by org id plus file name. createOrg takes an
 * OrgUserRequest and returns a UUID, while the other calls take an org UUID in their paths.
 */
package io.swagger.client.api;

import io.swagger.client.model.InputStream;
import io.swagger.client.model.OrgPlatformMapping;
import io.swagger.client.model.OrgPreferences;
import io.swagger.client.model.OrgUserRequest;
import io.swagger.client.model.Organization;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OrganizationApi {
  
  @POST("organization")
  @Headers({
    "Content-Type:application/json"
  })
  Call<UUID> createOrg(
    @retrofit2.http.Body OrgUserRequest body
  );

  
  /**
   * No Content-Type header is declared, so the body's media type comes from the converter alone.
   */
  @PUT("organization")
  Call<Void> updateOrg(
    @retrofit2.http.Body Organization body
  );

  
  @GET("organization/{orgId}")
  Call<Organization> getOrgById(
    @Path("orgId") UUID orgId
  );

  
  @DELETE("organization/{orgId}")
  Call<Void> deactivateOrg(
    @Path("orgId") UUID orgId
  );

  
  @GET("organization")
  Call<List<Organization>> getAllOrgs();

  
  @DELETE("organization/image/{orgId}")
  Call<byte[]> deleteOrgImage(
    @Path("orgId") UUID orgId
  );

  
  @GET("organization/image/{orgId}")
  Call<byte[]> getOrgImage(
    @Path("orgId") UUID orgId
  );

  
  @Multipart
  @PUT("organization/image/{orgId}")
  Call<Void> setOrgImage(
    @Path("orgId") UUID orgId, @Part("data\"; filename=\"data") RequestBody data
  );

  
  @GET("organization/image/defaults")
  Call<byte[]> getDefaultOrgImage();

  
  @Multipart
  @PUT("organization/image/defaults")
  Call<Void> setDefaultOrgImage(
    @Part("data\"; filename=\"data") RequestBody data
  );

  
  @GET("organization/platforms/{orgId}")
  Call<List<OrgPlatformMapping>> getOrgPlatformsById(
    @Path("orgId") UUID orgId
  );

  
  /**
   * Sends the full mapping list as one JSON body for the org named in the path.
   */
  @PUT("organization/platforms/{orgId}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> updateOrgPlatformsById(
    @Path("orgId") UUID orgId, @retrofit2.http.Body List<OrgPlatformMapping> body
  );

  
  @GET("organization/preferences/{orgId}")
  Call<OrgPreferences> getOrgPreferences(
    @Path("orgId") UUID orgId
  );

  
  @PUT("organization/preferences")
  Call<Void> updateOrgPreferences(
    @retrofit2.http.Body OrgPreferences body
  );

  
  /**
   * The bare Boolean is the whole request body, and how it is written depends on the converter.
   */
  @PUT("organization/impersonate")
  Call<Void> updateOrgImpersonation(
    @retrofit2.http.Body Boolean body
  );

  
  @GET("organization/file/list/{orgId}")
  Call<List<Object>> getFileListForOrg(
    @Path("orgId") UUID orgId
  );

  
  /**
   * fileName is encoded as one path segment, and onConflictInput is an optional query parameter
   * left out when null; the file bytes go as the multipart part named data.
   */
  @Multipart
  @POST("organization/file/{orgId}/{fileName}")
  Call<Void> uploadFileForOrg(
    @Path("orgId") UUID orgId, @Path("fileName") String fileName, @Part("data\"; filename=\"data") RequestBody data, @Query("onConflictInput") String onConflictInput
  );

  
  /**
   * InputStream here is the model-package type, so the reply is converted into that model rather
   * than handed over as a raw stream.
   */
  @GET("organization/file/{orgId}/{fileName}")
  Call<InputStream> getFileForOrg(
    @Path("orgId") UUID orgId, @Path("fileName") String fileName
  );

  
  @DELETE("organization/file/{orgId}/{fileName}")
  Call<Void> deleteFileForOrg(
    @Path("orgId") UUID orgId, @Path("fileName") String fileName
  );

  
  /**
   * Tags come back as a string-keyed map whose values are untyped.
   */
  @GET("organization/file/get-tags/{orgId}/{fileName}")
  Call<Map<String, Object>> getTagsForFile(
    @Path("orgId") UUID orgId, @Path("fileName") String fileName
  );

}
