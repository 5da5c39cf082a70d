/*
 * Singleton that owns sign-in and data-service access. It picks the server URL and OIDC settings
 * from preferences, runs the browser login and logout steps, checks each new token by fetching the
 * current user, and publishes the token, token state, user and avatar as observable fields. The
 * constructor builds an ApiClient whose OkHttp builder carries a token-refresh interceptor bound
 * to this manager's state, plus a second OkHttp client with the ApiClient's authorization
 * interceptors. A login runs onLoginStart, then onLoginDone or onLoginLogoutFailure.
 * accessTokenRefreshLock guards state changes and wakes interceptor threads waiting on a refresh.
 * init must run before getInstance returns non-null.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zaldania.ads.api.UserApi;
import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.zaldania.auth.android.json.InvalidJsonDocumentException;
import com.zaldania.auth.android.json.JsonParser;
import com.zaldania.network.NetworkManager;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.annotations.DefaultValue;
import com.okta.oidc.OIDCConfig;
import com.okta.oidc.Okta;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.storage.OktaStorage;
import com.okta.oidc.util.AuthorizationException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class AdsApiManager extends FCClass {

//==================================================================================================
// Constants
//==================================================================================================

    public static String ADS_API_BETA_PATH = "https://beta.dataservice.example";
    public static String ADS_API_PROD_PATH = "https://dataservice.example";
    public static String ADS_API_DEV_PATH = "https://acs.dev.example:8441";

    private static final String LOG_TAG = "SqVw-AdsApiManager";

    /**
     * Uninitialized follows construction, logout and cancelled or empty logins; valid follows a
     * successful user check; refreshing covers login and token refresh; expired follows a failed
     * check or refresh; error is set only by setAccessTokenError.
     */
    public static final int TOKEN_STATE_UNINITIALIZED = 0;
    public static final int TOKEN_STATE_VALID = 1;
    public static final int TOKEN_STATE_REFRESHING = 2;
    public static final int TOKEN_STATE_EXPIRED = 3;
    public static final int TOKEN_STATE_ERROR = 4;

//==================================================================================================
// Static Members
//==================================================================================================

    private static AdsApiManager sAdsApiManager;

//==================================================================================================
// Dynamic Members
//==================================================================================================

    public FCString adsApiPath;
    public FCObject<User> user;
    public FCObject<UserAvatar> userAvatar;

    public FCInteger accessTokenState;
    public FCString accessToken;
    @DefaultValue(boolVal = false)
    public FCBoolean loggedIn; // reflects a logic operation: isLoggedIn().

    /**
     * Shared with mAccessTokenRefreshInterceptor; every state change below happens under it and
     * calls notifyAll so interceptor threads blocked in their wait loop recheck.
     */
    private final Object accessTokenRefreshLock;
    private AdsApiAccessTokenRefreshInterceptor mAccessTokenRefreshInterceptor;

    private WebAuthClient mAuthClient;
    private OIDCConfig mOIDCConfig;

    private Context mAppContext;
    private ApiClient mApiClient;
    private OkHttpClient mDefaultHttpClient;
    private OkHttpClient mAdsHttpClient;

    /**
     * The same object is passed to both the disable and the cancel calls on NetworkManager,
     * pairing the two.
     */
    private final Object disableWifiToken = new Object();

//==================================================================================================
// Construction / Destruction
//==================================================================================================

    private AdsApiManager(Context appContext, OkHttpClient defaultHttpClient) {
        mAppContext = appContext;
        mDefaultHttpClient = defaultHttpClient;

        accessTokenRefreshLock = new Object();

        // setup Retrofit
        OkHttpClient.Builder okBuilder = defaultHttpClient.newBuilder();
        mApiClient = new ApiClient("Authorization");
        mApiClient.configureFromOkclient(okBuilder.build());
        // Binds the interceptor's hooks to this manager. A refresh goes through
        // setAccessTokenState so loggedIn is recomputed, and its result is validated again through
        // onAccessToken before use.
        mAccessTokenRefreshInterceptor = new AdsApiAccessTokenRefreshInterceptor(accessTokenRefreshLock) {
            protected void doRefreshAccessToken(RequestCallback<Tokens, AuthorizationException> callback) throws NoClientException {
                if(mAuthClient == null) {
                    throw new NoClientException();
                }
                setAccessTokenState(TOKEN_STATE_REFRESHING);
                mAuthClient.getSessionClient().refreshToken(callback);
            }
            protected int getAccessTokenState() {
                return accessTokenState.getValue();
            }
            protected String getCurrentAccessToken() {
                return getAccessToken();
            }
            protected void refreshAccessToken(String accessToken) {
                // forRefreshOnly true means the validation call for a refreshed token will not
                // itself try another renewal.
                onAccessToken(accessToken, true);
            }
            protected void refreshAccessTokenError() {
                onAccessTokenError();
            }
        };
        // Services built later by createService from this builder include the interceptor.
        mApiClient.getOkBuilder().addInterceptor(mAccessTokenRefreshInterceptor);
        // Retrofit callbacks from this client run on one dedicated background thread.
        mApiClient.getAdapterBuilder().callbackExecutor (java.util.concurrent.Executors.newSingleThreadExecutor());

        // Gets the ApiClient's authorization interceptors but not the refresh interceptor.
        OkHttpClient.Builder httBuilder = defaultHttpClient.newBuilder();
        // Add any API Key Interceptors
        for(Interceptor interceptor : mApiClient.getApiAuthorizations().values()) {
            httBuilder.addInterceptor(interceptor);
        }
        mAdsHttpClient = httBuilder.build();

        // Reloads URL and OIDC settings whenever the server type preference changes.
        PreferencesManager.getInstance().serverType.addValueChangeListener(mServerTypeChangeListener);
        // Must follow mApiClient creation, since setAdsUrl writes into its Retrofit builder.
        setServerConfig();

        // setup default ADS path
        clearAccessToken(TOKEN_STATE_UNINITIALIZED);
    }

    private void setServerConfig() {
        String serverTypeString = PreferencesManager.getInstance().serverType.getValue();
        String adsPath = null;
        JSONObject config = null;
        try {
            // A null or empty preference counts as production.
            if(serverTypeString == null || serverTypeString.length() == 0 || serverTypeString.equals(ServerAddressType.Production.name())) {
                adsPath = ADS_API_PROD_PATH;
                InputStream inputStream = mAppContext.getResources().openRawResource(R.raw.prod_app_auth_config);
                config = this.fetchConfiguration(inputStream);
            } else if(serverTypeString.equals(ServerAddressType.Beta.name())) {
                adsPath = ADS_API_BETA_PATH;
                // Beta pairs its own URL with the production auth configuration.
                InputStream inputStream = mAppContext.getResources().openRawResource(R.raw.prod_app_auth_config);
                config = this.fetchConfiguration(inputStream);
            } else if(serverTypeString.equals(ServerAddressType.Development.name())) {
                adsPath = ADS_API_DEV_PATH;
                InputStream inputStream = mAppContext.getResources().openRawResource(R.raw.dev_app_auth_config);
                config = this.fetchConfiguration(inputStream);
            } else if(serverTypeString.equals(ServerAddressType.Custom.name())) {
                // Custom takes both the URL and the raw JSON configuration from preferences.
                adsPath = PreferencesManager.getInstance().customServerUrl.getValue();
                config = new JSONObject(PreferencesManager.getInstance().customServerJson.getValue());
            } else {
                // Shouldn't be able to get here
            }
            JsonParser jsonParser = JsonParser.forJson(config);
            Uri discoveryUri = jsonParser.getRequiredHttpsUri("issuer_uri")
                    .buildUpon()
                    .appendEncodedPath(".well-known/openid-configuration")
                    .build();
            mOIDCConfig = new OIDCConfig.Builder()
                    .clientId(jsonParser.getRequiredString("client_id"))
                    .discoveryUri(discoveryUri.toString())
                    .redirectUri("com.zaldania.aeryonconnect:/callback")
                    .endSessionRedirectUri("com.zaldania.aeryonconnect:/logout")
                    .scopes("openid", "profile", "offline_access")
                    .create();
        } catch(JSONException e) {
            // On a parse failure mOIDCConfig keeps its previous value, null on first run, and the
            // URL below is still applied.
            e.printStackTrace();
        } catch (InvalidJsonDocumentException e) {
            e.printStackTrace();
        }
        // setAdsUrl ignores null, so an unmatched server type leaves the previous URL in place.
        setAdsUrl(adsPath);
    }

    private JSONObject fetchConfiguration(InputStream inputStream) throws InvalidJsonDocumentException {
        // The whole stream is read and decoded as UTF-8. Both read and parse failures surface as
        // InvalidJsonDocumentException, which setServerConfig catches.
        BufferedSource source = Okio.buffer(Okio.source(inputStream));
        Buffer buffer = new Buffer();
        try {
            source.readAll(buffer);
            return new JSONObject(buffer.readString(Charset.forName("UTF-8")));
        } catch (IOException e) {
            throw new InvalidJsonDocumentException("Failed to read configuration: " + e.getMessage());
        } catch (JSONException e) {
            throw new InvalidJsonDocumentException("Unable to parse " + "configuration: " + e.getMessage());
        }
    }

//==================================================================================================
// Getters / Setters
//==================================================================================================

    public ApiClient getApiClient() {
        return mApiClient;
    }

    OkHttpClient getDefaultHttpClient() { return mDefaultHttpClient; }

    public OkHttpClient getAdsHttpClient() {
        return mAdsHttpClient;
    }

//==================================================================================================
// WebAuthClient Management
//==================================================================================================
    public WebAuthClient onLoginStart(boolean disableNetwork) {
        Log.i(LOG_TAG, "On Login Start");
        // Optionally asks NetworkManager to disable the active network that has not been
        // validated; the later done or failure calls cancel this with the same token.
        if(disableNetwork) {
            synchronized (disableWifiToken) {
                NetworkManager.getInstance().disableActiveNonValidatedNetwork(disableWifiToken);
            }
        }
        // Any earlier login in progress is cancelled before being replaced.
        if(mAuthClient != null) {
            mAuthClient.cancel();
        }
        mAuthClient = new Okta.WebAuthBuilder()
                .withConfig(mOIDCConfig)
                .withContext(mAppContext)
                .withStorage(new OktaStorage() {
                    @Override
                    public String get(String key) {
                        return null;
                    }

                    @Override
                    public void save(String key, String value) {
                    }

                    @Override
                    public void delete(String key) {
                    }
                    })
                .create();
        // State is written directly, so loggedIn is not recomputed here. Renewal is switched off,
        // so new 401/403 responses return at once, while threads already waiting keep waiting
        // until the login resolves.
        synchronized (accessTokenRefreshLock) {
            accessTokenState.setValue(TOKEN_STATE_REFRESHING);
            mAccessTokenRefreshInterceptor.setRenewTokenOnForbidden(false);
            accessTokenRefreshLock.notifyAll();
        }
        return mAuthClient;
    }

    /**
     * Only the network step happens here; the returned client may be null if no login has started.
     */
    public WebAuthClient onLogoutStart(boolean disableNetwork) {
        Log.i(LOG_TAG, "On Logout Start");
        if(disableNetwork) {
            synchronized (disableWifiToken) {
                NetworkManager.getInstance().disableActiveNonValidatedNetwork(disableWifiToken);
            }
        }
        return mAuthClient;
    }

    public OIDCConfig getOIDCConfig() {
        return this.mOIDCConfig;
    }

    public WebAuthClient getAuthClient() { return mAuthClient; }

    /**
     * Undoes the network change and clears the token to uninitialized; with no client there is
     * nothing to undo.
     */
    public void onLoginLogoutFailure() {
        if(mAuthClient == null) {
            Log.w(LOG_TAG, "On Login Cancelled with no client");
            return;
        }
        Log.i(LOG_TAG, "On Login Cancelled");
        synchronized (disableWifiToken) {
            NetworkManager.getInstance().cancelDisableActiveNonValidatedNetwork(disableWifiToken);
        }
        setAccessTokenCleared();
    }

    public void onLoginDone() {
        if(mAuthClient == null) {
            Log.w(LOG_TAG, "On Login Done with no client");
            return;
        }
        Log.i(LOG_TAG, "On Login Done");
        String accessToken = null;
        synchronized (disableWifiToken) {
            NetworkManager.getInstance().cancelDisableActiveNonValidatedNetwork(disableWifiToken);
        }
        try {
            // A missing session token or an AuthorizationException leaves accessToken null, which
            // leads to the cleared branch.
            accessToken = mAuthClient.getSessionClient().getTokens().getAccessToken();
        } catch (AuthorizationException e) {
            Log.w(LOG_TAG, e);
        }
        if(accessToken != null && accessToken.length() > 0) {
            // forRefreshOnly false lets the validation call renew the token once if the server
            // rejects it.
            onAccessToken(accessToken, false);
        } else {
            setAccessTokenCleared();
        }
    }

    public void onLogoutDone() {
        if(mAuthClient == null) {
            Log.w(LOG_TAG, "On Logout Done with no client");
            return;
        }
        Log.i(LOG_TAG, "On Logout Done");
        synchronized (disableWifiToken) {
            NetworkManager.getInstance().cancelDisableActiveNonValidatedNetwork(disableWifiToken);
        }
        setAccessTokenCleared();
    }


//==================================================================================================
// Singleton Management
//==================================================================================================

    public static void init(Context context, OkHttpClient httpClient) {
        // Replaces any existing instance.
        sAdsApiManager = new AdsApiManager(context, httpClient);
    }

    public static AdsApiManager getInstance() {
        // Null until init has run.
        return sAdsApiManager;
    }

//==================================================================================================
// API Access Management
//==================================================================================================

    public String getAdsUrl() {
        return adsApiPath.getValue();
    }

    private void setAdsUrl(String url) {
        // Null or unchanged URLs are ignored. Retrofit's baseUrl throws IllegalArgumentException
        // for a malformed URL, and then adsApiPath is stored as null instead.
        if (url != null && !url.equals(adsApiPath.getValue())) {
            Log.i(LOG_TAG, "Url available " + url);
            try {
                mApiClient.getAdapterBuilder().baseUrl(url);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "Url invalid");
                url = null;
            }
            this.adsApiPath.setValue(url);
        }
    }

    /**
     * A failed refresh is recorded as expired, not error.
     */
    private void onAccessTokenError() {
        setAccessTokenExpired();
    }

    /**
     * Checks a token before installing it. It builds a throwaway ApiClient from the default
     * client, with its own interceptor on a private lock, so a 401/403 during the check can
     * refresh without touching the shared state. On success, the interceptor's token, which may be
     * a refreshed one, is installed, and later renewal is enabled only if the user has accepted
     * the EULA. On failure the user is cleared and the state becomes expired. An empty token
     * throws.
     */
    private void onAccessToken(String token, boolean forRefreshOnly) {
        Log.i(LOG_TAG, "Checking access token");
        if(token == null || token.length() == 0) {
            throw new IllegalArgumentException("Not a valid access token");
        }
        // Check the API

        // Validate new token against call to Current User API
        Object capturedLock = new Object();
        OkHttpClient.Builder okBuilder = mDefaultHttpClient.newBuilder();
        ApiClient apiClient = new ApiClient("Authorization");
        apiClient.configureFromOkclient(okBuilder.build());
        UserRefreshAdsApiAccessTokenRefreshInterceptor refreshInterceptor = new UserRefreshAdsApiAccessTokenRefreshInterceptor(capturedLock, token);
        refreshInterceptor.setRenewTokenOnForbidden(!forRefreshOnly);
        apiClient.getOkBuilder().addInterceptor(refreshInterceptor);
        apiClient.getAdapterBuilder().baseUrl(getAdsUrl());
        apiClient.setApiKey("Bearer " + token);
        UserApi usersService = createService(apiClient, UserApi.class);
        // The request runs on the io scheduler and both outcomes are handled on the main thread.
        usersService.getCurrentuser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {setAccessToken(refreshInterceptor.getCurrentAccessToken(), user.isAcceptedEula()); setUser(user); }, e ->{
                    logError("get current user error", e);
                    clearUser();
                    setAccessTokenExpired();
                });
    }

    /**
     * The API key and token are set before the state turns valid, so woken interceptor threads
     * read the new token when they resend. setAccessTokenState re-enters the same lock, which Java
     * allows.
     */
    private void setAccessToken(String token, boolean renewOnForbidden) {
        Log.i(LOG_TAG, "Setting access token");
        mApiClient.setApiKey("Bearer " + token);
        this.accessToken.setValue(token);
        synchronized (accessTokenRefreshLock) {
            setAccessTokenState(TOKEN_STATE_VALID);
            mAccessTokenRefreshInterceptor.setRenewTokenOnForbidden(renewOnForbidden);
            accessTokenRefreshLock.notifyAll();
        }
    }

    private void setAccessTokenCleared() {
        clearAccessToken(TOKEN_STATE_UNINITIALIZED);
        // Dropping the client makes later refresh attempts throw NoClientException.
        mAuthClient = null;
    }

    private void setAccessTokenExpired() {
        clearAccessToken(TOKEN_STATE_EXPIRED);
    }

    private void setAccessTokenError() {
        clearAccessToken(TOKEN_STATE_ERROR);
    }

    private void clearAccessToken(int accessTokenState) {
        Log.i(LOG_TAG, "Clearing access token (" + accessTokenState + ")");
        // Leaves the header as "Bearer " with no token.
        mApiClient.setApiKey("Bearer ");
        this.accessToken.setValue(null);
        clearUser();
        synchronized (accessTokenRefreshLock) {
            // Written directly rather than through setAccessTokenState, so loggedIn is not
            // recomputed here. notifyAll lets waiting threads see a non-refreshing state and
            // return their original response.
            this.accessTokenState.setValue(accessTokenState);
            mAccessTokenRefreshInterceptor.setRenewTokenOnForbidden(false);
            accessTokenRefreshLock.notifyAll();
        }
    }

    private void setAccessTokenState(int accessTokenState) {
        synchronized (accessTokenRefreshLock) {
            this.accessTokenState.setValue(accessTokenState);
            // The only place in this class where loggedIn is written; it mirrors isLoggedIn for
            // the new state.
            this.loggedIn.setValue(isLoggedIn()); // a bit clunky, but works.
            accessTokenRefreshLock.notifyAll();
        }
    }

    private String getAccessToken() {
        return this.accessToken.getValue();
    }

    public boolean isLoggedIn() {
        int accessTokenState = this.accessTokenState.getValue();
        // Expired and error still count as logged in; only uninitialized and refreshing do not.
        return accessTokenState == TOKEN_STATE_VALID || accessTokenState == TOKEN_STATE_EXPIRED || accessTokenState == TOKEN_STATE_ERROR;
    }

    private ValueChangeListener<String> mServerTypeChangeListener = new ValueChangeListener<String>() {
        @Override
        public void valueChanged() {
            // re-set the server config, so credentials are updated
            setServerConfig();
        }
    };

//==================================================================================================
// API Management
//==================================================================================================

    protected <S> S createService(ApiClient apiClient, Class<S> serviceClass) {
        // Defaults to 30-second connect, read and write timeouts.
        return createService(apiClient, serviceClass, 30, 30, 30);
    }

    protected <S> S createService(ApiClient apiClient, Class<S> serviceClass, int connectTimeoutSec, int readTimeoutSec, int writeTimeoutSec) {
        OkHttpClient.Builder okBuilder = apiClient.getOkBuilder();
        Retrofit.Builder adapterBuilder = apiClient.getAdapterBuilder();
        /* create a new builder, so the timeouts don't change the standard builder */
        OkHttpClient.Builder builder = okBuilder.build().newBuilder();
        /* set raw timeout */
        builder.connectTimeout(connectTimeoutSec, TimeUnit.SECONDS);
        builder.readTimeout(readTimeoutSec, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeoutSec, TimeUnit.SECONDS);
        /* build client/adapter */
        OkHttpClient client = builder.build();
        Retrofit retrofit = adapterBuilder.client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        return retrofit.create(serviceClass);
    }

    public void clearUser() {
        Log.i(LOG_TAG, "clearUser");
        user.setValue(null);
        userAvatar.setValue(null);
    }

    /**
     * Copies the API model into the local User entity, publishes it, then starts the avatar
     * download for that user's id.
     */
    private void setUser(io.swagger.client.model.User apiUser) {
        Log.i(LOG_TAG, "Setting user (username: " + apiUser.getUsername() + " eula: " + apiUser.isAcceptedEula() + ")");
        User user = new User();
        user.firstName = apiUser.getFirstName();
        user.lastName = apiUser.getLastName();
        user.userName = apiUser.getUsername();
        user.displayName = apiUser.getDisplayName();
        user.id = apiUser.getId();
        user.orgId = apiUser.getOrgId();
        user.acceptEula = apiUser.isAcceptedEula();
        this.user.setValue(user);
        // Get the user avatar
        getCurrentUserAvatar(user.id);
    }

    private void getCurrentUserAvatar(UUID appUserId) {
        ApiClient apiClient = getApiClient();
        // Uses the main ApiClient with its refresh interceptor and a longer 60-second read
        // timeout. Without observeOn, setUserAvatar runs on the io thread.
        UserApi usersService = createService(apiClient, UserApi.class, 30, 60, 30);
        usersService.getUserImage(appUserId)
                .subscribeOn(Schedulers.io())
                .subscribe(responseBody -> setUserAvatar(appUserId, getImage(responseBody)), e -> {
                    logError("get current user avatar error", e);
                    this.userAvatar.setValue(null);
                });
    }

    private void setUserAvatar(UUID appUserId, byte[] avatarBytes) {
        // avatarBytes is null when getImage could not read the body; an avatar object is still
        // published.
        Log.i(LOG_TAG, "Setting avatar (avail: " + (avatarBytes != null) + ")");
        UserAvatar userAvatar = new UserAvatar();
        userAvatar.id = appUserId;
        userAvatar.bytes = avatarBytes;
        this.userAvatar.setValue(userAvatar);
    }

    private void logError(String message, Throwable e) {
        // Timeouts and HTTP errors get a one-line message; anything else is logged with its stack
        // trace.
        if (e instanceof SocketTimeoutException) {
            Log.w(LOG_TAG, message + " (socket timeout)");
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            Log.w(LOG_TAG, message + " (response code: " + httpException.code() + ")");
        } else {
            Log.w(LOG_TAG, message, e);
        }
    }

    /**
     * Reads the whole body in 4096-byte chunks, so a 10,000-byte image takes reads of 4096, 4096
     * and 1808 bytes before -1. A null body or a read error gives null.
     */
    private byte[] getImage(ResponseBody image) {
        if (image == null) {
            return null;
        }

        InputStream inputStream = null;

        try {
            inputStream = image.byteStream();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];

            while (true) {
                int bufferLength = inputStream.read(buffer);

                if (bufferLength == -1)
                    break;

                outputStream.write(buffer, 0, bufferLength);
            }

            return outputStream.toByteArray();
        } catch (IOException exception) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException exception) {
                // A return inside finally overrides the try's return, so a failed close discards
                // bytes that were already read.
                return null;
            }
        }
    }

//==================================================================================================
// Internal Types
//==================================================================================================

    private class UserRefreshAdsApiAccessTokenRefreshInterceptor extends AdsApiAccessTokenRefreshInterceptor {

        /**
         * Starts as the token under test; a refresh replaces it, and a failed refresh sets it to
         * "".
         */
        private String accessToken;
        /**
         * Kept local to this interceptor, so a check in progress never changes the manager's
         * published state.
         */
        private int accessTokenState;

        private final Object accessTokenLock;

        private UserRefreshAdsApiAccessTokenRefreshInterceptor(Object accessTokenLock, String accessToken) {
            super(accessTokenLock);
            this.accessTokenLock = accessTokenLock;
            this.accessToken = accessToken;
            this.accessTokenState = AdsApiManager.TOKEN_STATE_VALID;
        }

        /**
         * Refreshes through the manager's current auth client, and marks refreshing before
         * starting so the inherited wait loop blocks.
         */
        protected void doRefreshAccessToken(RequestCallback<Tokens, AuthorizationException> callback) throws NoClientException {
            if(mAuthClient == null) {
                throw new NoClientException();
            }
            this.accessTokenState = TOKEN_STATE_REFRESHING;
            mAuthClient.getSessionClient().refreshToken(callback);
        }
        protected int getAccessTokenState() {
            return this.accessTokenState;
        }
        protected String getCurrentAccessToken() {
            return this.accessToken;
        }
        /**
         * Notifies on the private lock so the thread waiting in handleForbiddenResponse resends
         * with the new token.
         */
        protected void refreshAccessToken(String accessToken) {
            this.accessToken = accessToken;
            synchronized (accessTokenLock) {
                this.accessTokenState = TOKEN_STATE_VALID;
                accessTokenLock.notifyAll();
            }
        }
        /**
         * After this the wait loop returns the original 401/403, the user request fails, and
         * onAccessToken marks the manager expired.
         */
        protected void refreshAccessTokenError() {
            this.accessToken = "";
            synchronized (accessTokenLock) {
                this.accessTokenState = TOKEN_STATE_EXPIRED;
            accessTokenLock.notifyAll();
            }
        }
    }
}
