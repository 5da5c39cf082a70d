package com.zaldania.ads.api;

import io.reactivex.Observable;
import io.swagger.client.model.Mission;
import io.swagger.client.model.MissionSource;
import io.swagger.client.model.MissionStream;
import io.swagger.client.model.VideoSrtp;

import java.util.List;
import java.util.UUID;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Mission API.
 */
public interface MissionApi {

    /**
     * Get the video SRTP for a specific stream.
     * @param streamId StreamId as a string form (see Java UUID.toString())
     * @return VideoSrtp
     */
    @GET("mission/video/strp/stream/{streamId}")
    Observable<VideoSrtp> getVideoSrtpByStreamId(@Path("streamId") UUID streamId);

    /**
     * Closes the stream.
     *
     * @param streamId StreamId as a string form (see Java UUID.toString())
     * @return Status code of the REST call
     */
    @PUT("mission/stream/close/{streamId}")
    Observable<Response<Void>> closeStream(@Path("streamId") UUID streamId);

    /**
     * Streams binary data.
     *
     * @param streamId        StreamId as a string form (see Java UUID.toString())
     * @param data            Binary data, a.k.a. image
     * @param fileName        Desired filename for the data
     * @param generateThumbnails if true, generate thumbnails
     * @return Status code of the REST call
     */
    @Multipart
    @POST("mission/stream/data/image/{streamId}")
    Observable<Response<Void>> streamImageData(@Path("streamId") UUID streamId,
                                               @Part("data\"; filename=\"data") RequestBody data,
                                               @Query("fileName") String fileName,
                                               @Query("generateThumbnail") Boolean generateThumbnails);

    /**
     * Stream a json.
     *
     * @param streamId StreamId as a string form (see Java UUID.toString())
     * @param data     A valid json object
     * @param fileName Schema name of the data
     * @return Status code of the REST call
     */
    @POST("mission/stream/data/jsonstreaming/{streamId}")
    @Headers("Content-Type:application/json")
    Observable<Response<Void>> streamJsonData(@Path("streamId") UUID streamId,
                                              @Body String data,
                                              @Query("schemaName") String fileName);



    /**
     * Gives all the streams for a given source
     *
     * @param sourceId SourceId as a string form (see Java UUID.toString())
     * @return All the streams for a given source
     */
    @GET("mission/streams/{sourceId}")
    Observable<List<MissionStream>> getMissionStreamsBySourceId(@Path("sourceId") UUID sourceId);

    /**
     * Gives all the sources for a given mission
     *
     * @param missionId MissionId as a string form (see Java UUID.toString())
     * @return All the sources for a given missionId
     */
    @GET("mission/sources/{missionId}")
    Observable<List<MissionSource>> getMissionSourcesByMissionId(@Path("missionId") UUID missionId);


    /**
     * Saves a stream
     *
     * @return The saved MissionStream
     */
    @POST("mission/stream")
    @Headers("Content-Type:application/json")
    Observable<MissionStream> saveStream(@Body MissionStream missionStream);

    /**
     * Saves a source
     *
     * @return The saved MissionSource
     */
    @POST("mission/source")
    @Headers("Content-Type:application/json")
    Observable<MissionSource> saveSource(@Body MissionSource mission);

    /**
     * Set the stream type
     *
     * @param streamId StreamId as a string form (see Java UUID.toString())
     * @param protocol Desired stream protocol
     * @return Status code of the REST call
     */
    @PUT("mission/mission/source/{streamId}/protocol")
    @Headers("Content-Type:application/json")
    Observable<Response<Void>> saveStreamProtocol(@Path("streamId") UUID streamId,
                                                  @Body String protocol);


    /**
     * Get the mission by name
     *
     * @param name Desired mission name
     * @return Mission
     */
    @GET("mission/name/{missionName}")
    Observable<Mission> getMissionByName(@Path("missionName") String name);


    /**
     * Get all the missions
     *
     * @param excludeNoneMission if the None mission must be included in the list
     * @return The list of missions. Could be empty.
     */
    @GET("mission/missions")
    Observable<List<Mission>> getMissions(@Query("noneMissions") Boolean excludeNoneMission,
                                          @Query("excludeFlightLogJsonStreams") Boolean excludeFlightLogJsonStreams,
                                          @Query("excludeSourcesNoTelemetry") Boolean excludeSourcesNoTelemetry);

    @GET("mission")
    Observable<List<Mission>> getOnlyMissions(@Query("includeInactive") Boolean onlyMissions, @Query("noneMissions") Boolean excludeNoneMission);

    /**
     * Get the mission by id
     *
     * @param missionId MissionId as a string form (see Java UUID.toString())
     * @return Mission
     */
    @GET("mission/{missionId}")
    Observable<Mission> getMissionById(@Path("missionId") UUID missionId);

    /**
     * Saves the mission
     *
     * @param mission missionObject
     * @return The saved mission
     */
    @Headers("Content-Type:application/json")
    @POST("mission")
    Observable<Mission> saveMission(@Body Mission mission);

}
