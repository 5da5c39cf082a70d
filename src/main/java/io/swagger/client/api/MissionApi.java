/*
 * Retrofit declaration of the mission endpoints, covering the hierarchy of missions, segments,
 * sources and streams, plus uploading data into streams and downloading it back out. Sources are
 * listed per mission and streams per source, so walking down the tree needs those calls in that
 * order, each taking an id from the level above. Data goes in through the multipart image, file,
 * bulk and Avro calls or through streamJsonData. Boolean query flags are boxed, so a null leaves
 * the flag out of the URL.
 */
package io.swagger.client.api;

import io.swagger.client.model.AvroProtocol;
import io.swagger.client.model.Mission;
import io.swagger.client.model.MissionSegment;
import io.swagger.client.model.MissionSource;
import io.swagger.client.model.MissionStream;
import io.swagger.client.model.VideoSrtp;

import java.util.List;
import java.util.UUID;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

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

public interface MissionApi {
  
  /**
   * This DELETE has no body, so the JSON Content-Type is added as a plain header, and the reply is
   * parsed as a Mission.
   */
  @DELETE("mission/{missionId}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Mission> deleteMission(
    @Path("missionId") UUID missionId
  );

  
  @PUT("mission")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> updateMission(
    @retrofit2.http.Body Mission body
  );

  
  /**
   * A null noDefaultCommunicationStream omits the flag entirely, which is not the same request as
   * sending false.
   */
  @POST("mission")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Mission> saveMission(
    @retrofit2.http.Body Mission body, @Query("noDefaultCommunicationStream") Boolean noDefaultCommunicationStream
  );

  
  @GET("mission/{missionId}")
  Call<Mission> getMissionById(
    @Path("missionId") UUID missionId
  );

  
  /**
   * The three flags are independent optional query parameters, and any left null is omitted from
   * the URL.
   */
  @GET("mission/missions")
  Call<List<Mission>> getAllMissions(
    @Query("noneMissions") Boolean noneMissions, @Query("excludeFlightLogJsonStreams") Boolean excludeFlightLogJsonStreams, @Query("excludeSourcesNoTelemetry") Boolean excludeSourcesNoTelemetry
  );

  
  @GET("mission")
  Call<List<Mission>> getOnlyMissions(
    @Query("includeInactive") Boolean includeInactive, @Query("noneMissions") Boolean noneMissions
  );

  
  @GET("mission/name/{missionName}")
  Call<Mission> getMissionByName(
    @Path("missionName") String missionName
  );

  
  @POST("mission/segment")
  @Headers({
    "Content-Type:application/json"
  })
  Call<MissionSegment> saveSegment(
    @retrofit2.http.Body MissionSegment body
  );

  
  @PUT("mission/segment")
  @Headers({
    "Content-Type:application/json"
  })
  Call<MissionSegment> updateSegment(
    @retrofit2.http.Body MissionSegment body, @Query("deleteSubSegments") Boolean deleteSubSegments
  );

  
  @GET("mission/segments/{missionId}")
  Call<List<MissionSegment>> getAllSegmentsByMission(
    @Path("missionId") UUID missionId
  );

  
  @GET("mission/segments/by-external-identifier/{externalIdentifier}")
  Call<List<MissionSegment>> getAllSegmentsByExternalIdentifier(
    @Path("externalIdentifier") String externalIdentifier
  );

  
  /**
   * The Long is written in decimal into the path; for example, 86400 becomes
   * containing-timestamp/86400.
   */
  @GET("mission/segments/containing-timestamp/{epochTimeSeconds}")
  Call<List<MissionSegment>> getAllSegmentsContainingTimeStamp(
    @Path("epochTimeSeconds") Long epochTimeSeconds
  );

  
  @GET("mission/segments/by-component/{componentId}")
  Call<List<MissionSegment>> getAllSegmentsForComponent(
    @Path("componentId") UUID componentId
  );

  
  /**
   * recursive is optional, and null drops it from the query string.
   */
  @GET("mission/segment/subsegments/{segmentId}")
  Call<List<MissionSegment>> getAllSubSegments(
    @Path("segmentId") UUID segmentId, @Query("recursive") Boolean recursive
  );

  
  /**
   * Both ids are path segments and the PUT has no body; the Void result reports the outcome only
   * through the HTTP status.
   */
  @PUT("mission/segment/link-component/{segmentId}/{componentId}")
  Call<Void> linkComponentToSegment(
    @Path("segmentId") UUID segmentId, @Path("componentId") UUID componentId
  );

  
  @GET("mission/segments/by-user/{userId}")
  Call<List<MissionSegment>> getAllSegmentsForUser(
    @Path("userId") UUID userId
  );

  
  @PUT("mission/segment/link-user/{segmentId}/{userId}")
  Call<Void> linkUserToSegment(
    @Path("segmentId") UUID segmentId, @Path("userId") UUID userId
  );

  
  @GET("mission/source/{sourceId}")
  Call<MissionSource> getSourceById(
    @Path("sourceId") UUID sourceId
  );

  
  @POST("mission/source")
  @Headers({
    "Content-Type:application/json"
  })
  Call<MissionSource> saveSource(
    @retrofit2.http.Body MissionSource body
  );

  
  @GET("mission/sources/{missionId}")
  Call<List<MissionSource>> getAllSourcesByMission(
    @Path("missionId") UUID missionId
  );

  
  /**
   * The protocol is a String body sent under the JSON Content-Type, so its exact wire form depends
   * on how the configured converter writes a String.
   */
  @PUT("mission/mission/source/{streamId}/protocol")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> saveStreamProtocol(
    @Path("streamId") UUID streamId, @retrofit2.http.Body String body
  );

  
  @GET("mission/stream/{streamId}")
  Call<MissionStream> getStreamById(
    @Path("streamId") UUID streamId
  );

  
  @POST("mission/stream")
  @Headers({
    "Content-Type:application/json"
  })
  Call<MissionStream> saveStream(
    @retrofit2.http.Body MissionStream body
  );

  
  @GET("mission/streams/{sourceId}")
  Call<List<MissionStream>> getAllStreamsBySource(
    @Path("sourceId") UUID sourceId
  );

  
  /**
   * The stream ids to move form a JSON list body, and the target mission goes in the path.
   */
  @POST("mission/move/streams/{destinationMissionId}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<MissionSegment> moveStreams(
    @Path("destinationMissionId") UUID destinationMissionId, @retrofit2.http.Body List<UUID> body
  );

  
  /**
   * The bytes go as a file-style multipart part named data, while fileName and generateThumbnail
   * go in the query string, each omitted when null.
   */
  @Multipart
  @POST("mission/stream/data/image/{streamId}")
  Call<Void> streamImageData(
    @Path("streamId") UUID streamId, @Part("data\"; filename=\"data") RequestBody data, @Query("fileName") String fileName, @Query("generateThumbnail") Boolean generateThumbnail
  );

  
  /**
   * fileName is URL-encoded into a single path segment, so a slash in it is sent as %2F.
   */
  @GET("mission/stream/data/image/{streamId}/{fileName}")
  Call<ResponseBody> downloadImageData(
    @Path("streamId") UUID streamId, @Path("fileName") String fileName
  );

  
  /**
   * Uses the same upload shape as streamImageData, without the thumbnail flag.
   */
  @Multipart
  @POST("mission/stream/data/file/{streamId}")
  Call<Void> streamFileData(
    @Path("streamId") UUID streamId, @Part("data\"; filename=\"data") RequestBody data, @Query("fileName") String fileName
  );

  
  @GET("mission/stream/data/file/{streamId}/{fileName}")
  Call<ResponseBody> downloadFileData(
    @Path("streamId") UUID streamId, @Path("fileName") String fileName
  );

  
  @GET("mission/stream/data/file/list/{streamId}")
  Call<List<String>> listAllFilesInStream(
    @Path("streamId") UUID streamId
  );

  
  @Multipart
  @POST("mission/stream/data/videobulk/{streamId}")
  Call<Void> streamVideoBulkData(
    @Path("streamId") UUID streamId, @Part("data\"; filename=\"data") RequestBody data
  );

  
  @Multipart
  @POST("mission/stream/data/asciibulk/{streamId}")
  Call<Void> streamAsciiBulkData(
    @Path("streamId") UUID streamId, @Part("data\"; filename=\"data") RequestBody data
  );

  
  /**
   * Uses the same data part layout as the bulk uploads, with schemaName as an optional query
   * parameter.
   */
  @Multipart
  @POST("mission/stream/data/avrostreaming/{streamId}")
  Call<Void> streamAvroData(
    @Path("streamId") UUID streamId, @Part("data\"; filename=\"data") RequestBody data, @Query("schemaName") String schemaName
  );

  
  /**
   * Unlike the multipart uploads, the payload here is a String body sent with the JSON
   * Content-Type, and schemaName is optional.
   */
  @POST("mission/stream/data/jsonstreaming/{streamId}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<Void> streamJsonData(
    @Path("streamId") UUID streamId, @retrofit2.http.Body String body, @Query("schemaName") String schemaName
  );

  
  @PUT("mission/stream/close/{streamId}")
  Call<Void> closeStream(
    @Path("streamId") UUID streamId
  );

  
  /**
   * The protocol id is an Integer, not a UUID, and a null value is rejected when the request is
   * built.
   */
  @GET("mission/protocol/{protocolId}")
  Call<AvroProtocol> getProtocolById(
    @Path("protocolId") Integer protocolId
  );

  
  @GET("mission/video/strp/stream/{streamId}")
  Call<VideoSrtp> getVideoSrtpByStreamId(
    @Path("streamId") UUID streamId
  );

}
