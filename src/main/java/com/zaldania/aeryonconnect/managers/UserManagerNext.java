/*
 * Supplies user records and avatar images through the UsersDataSource interface, using a Retrofit
 * UserApi built from the shared AdsApiManager client. The constructor registers two listeners on
 * AdsApiManager: a change of the API path rebuilds the UserApi, and a change of token state
 * rebuilds it and flips the isActive flag. Each query maps the generated swagger User model into
 * the app's own User entity and runs on the io scheduler. Avatar bytes are read from the raw
 * response body into memory.
 */
package com.zaldania.aeryonconnect.managers;

import android.util.Log;

import com.zaldania.ads.api.UserApi;
import com.zaldania.aeryonconnect.datasources.UsersDataSource;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.utils.RetryOkHttpInterceptor;
import com.fc.object.FCBoolean;
import com.fc.properties.observable.ValueChangeListener;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class UserManagerNext implements UsersDataSource {

    private static final String LOG_TAG = "SqVw-UserManager";

    /**
     * Both go to the RetryOkHttpInterceptor that createService adds to every client it builds.
     */
    private static final int RETRY_TIME_MS = 1500;
    private static final int RETRY_COUNT = 3;

    /**
     * Exposed by isActive(); starts from whether a token is already stored, then follows token
     * states 1 (true) and 0 (false).
     */
    private FCBoolean isActive = new FCBoolean(false);

    /**
     * Replaced whenever a listener fires, so later calls use the new client; an Observable already
     * returned stays bound to the instance that made it.
     */
    private UserApi mUserApi;

    /**
     * Both listeners are registered in the constructor, and nothing in this class removes them.
     */
    private ValueChangeListener<Integer> mAccessTokenChangeListener;
    private ValueChangeListener<String> mAdsPathChangeListener;


    public UserManagerNext() {
        Log.i(LOG_TAG, "Initializing UserManager");
        mAccessTokenChangeListener = new ValueChangeListener<Integer>() {
            @Override
            public void valueChanged() {
                // 1: token valid, 0: token uninitialized
                if (newValue == 1) {
                    Log.i(LOG_TAG, "Token Valid");
                    ApiClient apiClient = AdsApiManager.getInstance().getApiClient();
                    // The service is rebuilt before isActive turns true, so anything reacting to
                    // true already sees the new mUserApi.
                    mUserApi = createService(apiClient, UserApi.class);
                    isActive.setValue(true);
                } else if (newValue == 0) {
                    Log.i(LOG_TAG, "Token Uninitialized");
                    isActive.setValue(false);
                }
            }
        };

        mAdsPathChangeListener = new ValueChangeListener<String>() {
            @Override
            public void valueChanged() {
                Log.i(LOG_TAG, "Ads Path Update");
                ApiClient apiClient = AdsApiManager.getInstance().getApiClient();
                // Only the service is rebuilt here; isActive keeps its value.
                mUserApi = createService(apiClient, UserApi.class);
            }
        };

        AdsApiManager amm = AdsApiManager.getInstance();
        amm.adsApiPath.addValueChangeListener(mAdsPathChangeListener);
        amm.accessTokenState.addValueChangeListener(mAccessTokenChangeListener);
        // Sets mUserApi before any query method can run, without waiting for a listener to fire.
        mUserApi =  createService(amm.getApiClient(), UserApi.class);
        isActive.setValue(amm.accessToken.hasValue());

    }

    protected <S> S createService(ApiClient apiClient, Class<S> serviceClass) {
        OkHttpClient.Builder okBuilder = apiClient.getOkBuilder();
        Retrofit.Builder retrofitBuilder = apiClient.getAdapterBuilder();

        // Building and then calling newBuilder gives an independent copy, so the timeouts and
        // interceptor added below don't pile up on the builder apiClient owns across repeated
        // rebuilds.
        okBuilder = okBuilder.build().newBuilder();
        okBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okBuilder.readTimeout(60, TimeUnit.SECONDS);
        okBuilder.writeTimeout(10, TimeUnit.SECONDS);

        okBuilder.addInterceptor(new RetryOkHttpInterceptor(RETRY_COUNT, RETRY_TIME_MS));

        retrofitBuilder.client(okBuilder.build());
        // The RxJava2 adapter lets UserApi methods return Observable, which the query methods
        // chain with map and subscribeOn.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        Retrofit retrofit = retrofitBuilder.build();
        return retrofit.create(serviceClass);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // UsersDataSource
    ///////////////////////////////////////////////////////////////////////////////////////////

    private User createUser(io.swagger.client.model.User user) {
        User userItem = new User();
        userItem.firstName = user.getFirstName();
        userItem.lastName = user.getLastName();
        userItem.userName = user.getUsername();
        userItem.displayName = user.getDisplayName();
        userItem.id = user.getId();
        userItem.orgId = user.getOrgId();
        // isAcceptedEula maps to acceptEula and getUsername to userName; every other field keeps
        // its name.
        userItem.acceptEula = user.isAcceptedEula();
        return userItem;
    }

    @Override
    public FCBoolean isActive() {
        return isActive;
    }

    @Override
    public Observable<User> getCurrentUser() {
        // Nothing runs until subscription; the request and the mapping then run on an io thread,
        // and results arrive there unless the caller adds observeOn.
        return mUserApi.getCurrentuser().map(this::createUser).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<User> getUser(UUID userId) {
        return mUserApi.getUser(userId).map(this::createUser).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<User> getUserByUsername(String username) {
        return mUserApi.getUserByUsername(username).map(this::createUser).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<byte[]> getUserAvatar(UUID userId) {
        // If getImage returns null, Observable.just throws NullPointerException inside flatMap, so
        // a failed read reaches the subscriber as an error.
        return mUserApi.getUserImage(userId).flatMap(
                responseBody -> Observable.just(getImage(responseBody))).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the whole body as bytes, or null for a null body or any IOException while reading or
     * closing.
     */
    protected byte[] getImage(ResponseBody response) {
        if (response == null) return null;
        InputStream in = null;
        ByteArrayOutputStream out;
        try {
            in = response.byteStream();
            out = new ByteArrayOutputStream();
            byte[] read = new byte[4096];
            // read returns -1 at end of stream; i is the count filled on this pass, so only those
            // bytes are copied.
            for (int i; (i = in.read(read)) != -1; ) {
                out.write(read, 0, i);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // A return inside finally replaces the normal result, so a close failure discards
                // bytes already read.
                return null;
            }
        }
        return out.toByteArray();
    }
}
