/*
 * Process-wide singleton that turns a base station address into Retrofit service proxies for
 * BaseApi and BaseRemoteUser. init must run before either create method, because createService
 * passes the stored OkHttpClient to every builder. Each create call builds a fresh Retrofit
 * instance over plain http, and the Gson held in json is shared by all of them.
 */
package com.zaldania.basestation.api;

import android.content.Context;

import com.zaldania.aeryonconnect.datasources.BaseApiProvider;

import io.swagger.client.GsonCustomConverterFactory;
import io.swagger.client.JSON;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BaseApiManager implements BaseApiProvider {

    private static final BaseApiManager sApiManager = new BaseApiManager();

    private Context mContext;
    private OkHttpClient mOkHttpClient;

    private JSON json = new JSON();

    private BaseApiManager() {
    }

    public static BaseApiManager getInstance() {
        return sApiManager;
    }

    public void init(Context context, OkHttpClient okHttpClient) {
        mContext = context;
        mOkHttpClient = okHttpClient;
    }

    private <S> S createService(String baseUrl, Class<S> serviceClass) {
        // Order matters: scalars comes first so String bodies are read raw, and every other type
        // falls through to Gson.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).
                addConverterFactory(ScalarsConverterFactory.create()).
                addConverterFactory(GsonCustomConverterFactory.create(json.getGson()));

        // Retrofit rejects a null client, so this fails if init was never called.
        builder.client(mOkHttpClient);

        return builder.build().create(serviceClass);
    }

    @Override
    public BaseApi createBaseApi(String baseStationAddress) {
        String baseUrl = "http://" + baseStationAddress;
        return createService(baseUrl, BaseApi.class);
    }

    @Override
    public BaseRemoteUser createRemoteUserApi(String baseStationAddress) {
        String baseUrl = "http://" + baseStationAddress;
        return createService(baseUrl, BaseRemoteUser.class);
    }

}
