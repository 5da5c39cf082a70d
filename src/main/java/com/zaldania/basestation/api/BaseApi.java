/*
 * Declares the base station's HTTP endpoints as Retrofit calls; BaseApiManager builds an
 * implementation bound to one base station address. Each method returns an unexecuted Call that
 * the caller runs synchronously or enqueues, and paths are resolved relative to that address.
 */
package com.zaldania.basestation.api;

import com.zaldania.basestation.model.CurrentStreamingCamera;
import com.zaldania.basestation.model.CurrentStreamingCameras;
import com.zaldania.basestation.model.DeviceIp;
import com.zaldania.basestation.model.VideoStream;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit API for base station
 */

public interface BaseApi {

    /**
     * String results are read as the raw response text by the scalars converter, which the manager
     * registers ahead of Gson.
     */
    @GET("ads-proxy/getMCSPilot")
    Call<String> getMCSPilot();

    @GET("ads-proxy/getADKPilot")
    Call<String> getADKPilot();

    @GET("ads-proxy/getCurrentStreamingCameras")
    Call<CurrentStreamingCameras> getCurrentStreamingCameras();

    /**
     * The query parameter is fixed in the path, and Gson parses the JSON array into VideoStream
     * objects.
     */
    @GET("api/getVideoStreams?include_navcam=1")
    Call<List<VideoStream>> getVideoStreams();

    /**
     * Void calls discard any response body, so only the HTTP status tells success from failure.
     */
    @POST("ads-proxy/startTelemetryStreaming")
    Call<Void> postStartTelemetryStreaming(@Body DeviceIp deviceIp);

    @GET("ads-proxy/getManifest")
    Call<String> getManifest();

    @POST("ads-proxy/sendFlyerHeaders")
    Call<Void> postSendFlyerHeaders();

    @POST("ads-proxy/setCurrentStreamingCamera")
    Call<Void> setCurrentStreamingCamera(@Body CurrentStreamingCamera currentStreamingCamera);

    @POST("ads-proxy/removeCurrentStreamingCamera")
    Call<Void> removeCurrentStreamingCamera(@Body CurrentStreamingCamera currentStreamingCamera);
}
