/*
 * Retrofit declaration of the notification endpoints: count, list, single fetch, create, delete
 * and read. readNotification sends a bodiless POST to the same path that getNotificationById
 * fetches and deleteNotification deletes, so only the HTTP method tells these three apart. Create,
 * delete and read each parse a Boolean from the reply body.
 */
package io.swagger.client.api;

import io.swagger.client.model.Notification;

import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NotificationApi {
  
  @GET("notification/count")
  Call<Long> getNotificationCount(
    @Query("userId") UUID userId
  );

  
  @GET("notification/list")
  Call<List<Notification>> getNotificationList();

  
  @GET("notification/{notificationId}")
  Call<Notification> getNotificationById(
    @Path("notificationId") UUID notificationId
  );

  
  @POST("notification")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Boolean> createNotification(
    @retrofit2.http.Body Notification body
  );

  
  @DELETE("notification/{notificationId}")
  Call<Boolean> deleteNotification(
    @Path("notificationId") UUID notificationId
  );

  
  @POST("notification/{notificationId}")
  Call<Boolean> readNotification(
    @Path("notificationId") UUID notificationId
  );

}
