/*
 * Retrofit declaration of the component endpoints: a Retrofit instance generates the
 * implementation and resolves each relative path against its base URL. Calling a method only
 * builds a Call, and nothing is sent until execute or enqueue runs it. The calls cover components,
 * their statuses, component types, categories, and both type images and per-category default
 * images. UUID arguments are written into paths with toString, and a null path or body argument is
 * rejected with IllegalArgumentException when the request is built.
 */
package io.swagger.client.api;

import io.swagger.client.model.Category;
import io.swagger.client.model.Component;
import io.swagger.client.model.ComponentDetails;
import io.swagger.client.model.ComponentStatus;
import io.swagger.client.model.ComponentType;

import java.util.List;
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

public interface ComponentApi {
  
  @GET("component/{componentId}")
  Call<Component> getComponentById(
    @Path("componentId") UUID componentId
  );

  
  @DELETE("component/{componentId}")
  Call<Component> deleteComponent(
    @Path("componentId") UUID componentId
  );

  
  /**
   * The header forces application/json onto the serialized body, overriding the media type the
   * converter reports.
   */
  @PUT("component")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Component> updateComponent(
    @retrofit2.http.Body Component body
  );

  
  @POST("component")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Component> saveComponent(
    @retrofit2.http.Body Component body
  );

  
  @GET("component/status/{statusId}")
  Call<ComponentStatus> getComponentStatusById(
    @Path("statusId") UUID statusId
  );

  
  /**
   * The ids travel as the request body with no declared Content-Type, so the converter alone sets
   * the body's media type.
   */
  @POST("component/currentStatus")
  Call<List<ComponentStatus>> getComponentStatuses(
    @retrofit2.http.Body List<UUID> body
  );

  
  @POST("component/status")
  @Headers({
    "Content-Type:application/json"
  })
  Call<ComponentStatus> saveComponentStatus(
    @retrofit2.http.Body ComponentStatus body
  );

  
  @GET("component/types/{identifier}")
  Call<ComponentType> getComponentType(
    @Path("identifier") UUID identifier
  );

  
  /**
   * This DELETE has no body, so the Content-Type entry is sent as an ordinary request header.
   */
  @DELETE("component/type/{identifier}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<ComponentType> deleteComponentType(
    @Path("identifier") UUID identifier
  );

  
  /**
   * Each string is URL-encoded into its own path segment.
   */
  @GET("component/type/manufacturer/{manufacturer}/part/{partNumber}")
  Call<ComponentType> getComponentTypeByPartNumber(
    @Path("manufacturer") String manufacturer, @Path("partNumber") String partNumber
  );

  
  @PUT("component/type")
  @Headers({
    "Content-Type:application/json"
  })
  Call<ComponentType> updateComponentType(
    @retrofit2.http.Body ComponentType body
  );

  
  @POST("component/type")
  @Headers({
    "Content-Type:application/json"
  })
  Call<ComponentType> saveComponentType(
    @retrofit2.http.Body ComponentType body
  );

  
  @GET("component/type/{componentTypeId}/components")
  Call<List<ComponentDetails>> getComponentsByType(
    @Path("componentTypeId") UUID componentTypeId
  );

  
  @GET("component/categories")
  Call<List<Category>> getAllCategories();

  
  @GET("component/category/{category}")
  Call<List<ComponentDetails>> getComponentsCategory(
    @Path("category") String category
  );

  
  @GET("component/default/component/types")
  Call<List<ComponentType>> getDefaultComponentTypes();

  
  /**
   * Void means any success reply body is discarded and the Call yields null.
   */
  @PUT("component/default/component/types")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> saveDefaultComponentTypes(
    @retrofit2.http.Body List<ComponentType> body
  );

  
  @DELETE("component/image/{identifier}")
  Call<byte[]> deleteComponentTypeImage(
    @Path("identifier") String identifier
  );

  
  @GET("component/image/{identifier}")
  Call<byte[]> getComponentTypeImage(
    @Path("identifier") String identifier
  );

  
  /**
   * The part name embeds a filename, yielding Content-Disposition form-data; name="imagefile";
   * filename="imagefile", so the server sees a file upload. The RequestBody's media type becomes
   * the part's Content-Type, and a null RequestBody leaves the part out.
   */
  @Multipart
  @PUT("component/image/{identifier}")
  Call<Void> setComponentTypeImage(
    @Path("identifier") String identifier, @Part("imagefile\"; filename=\"imagefile") RequestBody imagefile
  );

  
  @DELETE("component/image/default/{category}")
  Call<byte[]> deleteDefaultComponentTypeImage(
    @Path("category") String category
  );

  
  @GET("component/image/default/{category}")
  Call<byte[]> getDefaultCategoryImage(
    @Path("category") String category
  );

  
  /**
   * Uses the same file-style part as setComponentTypeImage, but the part is named data.
   */
  @Multipart
  @PUT("component/image/default/{category}")
  Call<Void> setDefaultCategoryImage(
    @Path("category") String category, @Part("data\"; filename=\"data") RequestBody data
  );

}
