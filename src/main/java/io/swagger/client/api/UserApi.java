/*
 * Retrofit declaration of the user endpoints: create, update, lookup by id, name or organization,
 * the current user and their organization, display name, deletion, impersonation reset, and user
 * images including a default and named presets. Most paths address a user by UUID, but deleteUser
 * and getUserByUsername take a name, so callers need both keys.
 */
package io.swagger.client.api;

import io.swagger.client.model.OrgUserRequest;
import io.swagger.client.model.User;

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

public interface UserApi {
  
  @POST("user")
  Call<UUID> createUser(
    @retrofit2.http.Body User body
  );

  
  @PUT("user")
  Call<Void> updateUser(
    @retrofit2.http.Body User body
  );

  
  @GET("user/{userId}")
  Call<User> getUserById(
    @Path("userId") UUID userId
  );

  
  /**
   * Paging and the include flag are optional, and each null argument is dropped from the query
   * string; for example, startPosition 20 with maxResults null sends only startPosition=20 plus
   * any flag that is set.
   */
  @GET("user")
  Call<List<User>> getAllUsers(
    @Query("startPosition") Integer startPosition, @Query("maxResults") Integer maxResults, @Query("includeDeletedOrDeactivated") Boolean includeDeletedOrDeactivated
  );

  
  @GET("user/organization/{orgId}")
  Call<List<User>> findByOrgId(
    @Path("orgId") UUID orgId, @Query("startPosition") Integer startPosition, @Query("maxResults") Integer maxResults, @Query("includeDeletedOrDeactivated") Boolean includeDeletedOrDeactivated
  );

  
  @GET("user/username/{userName}")
  Call<User> getUserByUsername(
    @Path("userName") String userName, @Query("includeDeactivated") Boolean includeDeactivated
  );

  
  @GET("user/current")
  Call<User> getCurrentuser();

  
  @GET("user/currentUserOrg")
  Call<OrgUserRequest> getCurrentuserOrg();

  
  /**
   * The new display name is the raw String body with no declared Content-Type, so its encoding
   * follows the converter.
   */
  @PUT("user/displayName")
  Call<Void> updateUserDisplayName(
    @retrofit2.http.Body String body
  );

  
  @DELETE("user/{username}")
  Call<Void> deleteUser(
    @Path("username") String username
  );

  
  /**
   * Also takes a bare String body; unlike updateOrgImpersonation, it carries text rather than a
   * Boolean.
   */
  @PUT("user/unimpersonate")
  Call<Void> unImpersonateUser(
    @retrofit2.http.Body String body
  );

  
  @DELETE("user/image/{userId}")
  Call<byte[]> deleteUserImage(
    @Path("userId") UUID userId
  );

  
  @GET("user/image/{userId}")
  Call<byte[]> getUserImage(
    @Path("userId") UUID userId
  );

  
  /**
   * Image bytes go as the file-style multipart part named data, and the default and preset setters
   * use the same layout.
   */
  @Multipart
  @PUT("user/image/{userId}")
  Call<Void> setUserImage(
    @Path("userId") UUID userId, @Part("data\"; filename=\"data") RequestBody data
  );

  
  @DELETE("user/image/default")
  Call<byte[]> deleteDefaultUserImage();

  
  @GET("user/image/default")
  Call<byte[]> getDefaultUserImage();

  
  @Multipart
  @PUT("user/image/default")
  Call<Void> setDefaultUserImage(
    @Part("data\"; filename=\"data") RequestBody data
  );

  
  @GET("user/image/presets")
  Call<List<String>> listPresetUserImages();

  
  @DELETE("user/image/presets/{presetName}")
  Call<byte[]> deletePresetUserImage(
    @Path("presetName") String presetName
  );

  
  @GET("user/image/presets/{presetName}")
  Call<byte[]> getPresetUserImage(
    @Path("presetName") String presetName
  );

  
  @Multipart
  @PUT("user/image/presets/{presetName}")
  Call<Void> setPresetUserImage(
    @Path("presetName") String presetName, @Part("data\"; filename=\"data") RequestBody data
  );

}
