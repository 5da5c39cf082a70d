/*
 * A process-wide singleton that turns an Aircraft's ip into a Retrofit MediaApi. Every API it
 * builds shares the one OkHttpClient given to init and one Gson setup. Each call builds a new
 * Retrofit instance, so nothing is cached per aircraft.
 */
package com.zaldania.aircraft.api;

import android.content.Context;

import com.zaldania.aeryonconnect.datasources.AircraftApiProvider;
import com.zaldania.aeryonconnect.managers.entities.Aircraft;

import io.swagger.client.GsonCustomConverterFactory;
import io.swagger.client.JSON;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit APIs of an aircraft, addressed by its ip as the base station reports it.
 */
public class AircraftApiManager implements AircraftApiProvider {

    /**
     * Built eagerly; init must run before any create method, because Retrofit rejects a null
     * client.
     */
    private static final AircraftApiManager sApiManager = new AircraftApiManager();

    private OkHttpClient mOkHttpClient;

    private JSON json = new JSON();

    private AircraftApiManager() {
    }

    public static AircraftApiManager getInstance() {
        return sApiManager;
    }

    public void init(Context context, OkHttpClient okHttpClient) {
        // The context is not kept; only the client is stored, and calling init again replaces it
        // for APIs created afterwards.
        mOkHttpClient = okHttpClient;
    }

    @Override
    public MediaApi createMediaApi(Aircraft entry) {
        // Always plain HTTP on the aircraft's own address
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl("http://" + entry.ip.getValue() + "/").
                addConverterFactory(GsonCustomConverterFactory.create(json.getGson()));

        // Shares the client's connection pool and interceptors with every API created here.
        builder.client(mOkHttpClient);

        return builder.build().create(MediaApi.class);
    }
}
