/*
 * Collects the configuration that Retrofit API services are built from: an OkHttp builder, a
 * Retrofit builder and one API key interceptor per auth name. The constructor creates the
 * interceptors, sets up the converters and starts the OkHttp builder. setApiKey then changes the
 * key in the shared interceptor objects. Callers must configure the builders before building
 * clients from them; the client is not built here.
 */
package io.swagger.client;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the OkHttp and Retrofit builders that API services are created from, plus one interceptor
 * per auth name. Callers change the builders in place and build services from them.
 */
public class ApiClient {

    /**
     * Used until a caller sets its own base URL, so a service can always be built.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost/";

    /**
     * Insertion order sets the interceptor order; a name given twice keeps a single interceptor.
     */
    private final Map<String, Interceptor> apiAuthorizations = new LinkedHashMap<>();
    private OkHttpClient.Builder okBuilder;
    private Retrofit.Builder adapterBuilder;

    /**
     * Each auth name is an API key sent verbatim in the header of that name ("Authorization").
     */
    public ApiClient(String... authNames) {
        for (String authName : authNames) {
            // The auth name doubles as the header name.
            apiAuthorizations.put(authName, new ApiKeyAuth(authName));
        }
        // Retrofit asks converter factories in the order added, so the scalars factory gets first
        // say on String and primitive bodies and Gson handles the rest.
        adapterBuilder = new Retrofit.Builder()
                .baseUrl(DEFAULT_BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCustomConverterFactory.create(new JSON().getGson()));
        configureFromOkclient(new OkHttpClient());
    }

    /**
     * Starts a new OkHttp builder from the given client and adds the auth interceptors to it, so
     * interceptors added later run after them.
     */
    public void configureFromOkclient(OkHttpClient okClient) {
        // Replaces the previous builder, so changes made through an earlier getOkBuilder result
        // are not carried over.
        okBuilder = okClient.newBuilder();
        for (Interceptor interceptor : apiAuthorizations.values()) {
            // Added first, so interceptors a caller adds later to this builder run after them.
            okBuilder.addInterceptor(interceptor);
        }
    }

    public OkHttpClient.Builder getOkBuilder() {
        return okBuilder;
    }

    public Retrofit.Builder getAdapterBuilder() {
        return adapterBuilder;
    }

    public Map<String, Interceptor> getApiAuthorizations() {
        // The live map, not a copy.
        return apiAuthorizations;
    }

    /**
     * Sets the key of every API key auth; requests sent afterwards carry it.
     */
    public void setApiKey(String apiKey) {
        // The interceptor objects are shared, so clients already built from the builder pick up
        // the new key on their next request. Every name gets the same key.
        for (Interceptor interceptor : apiAuthorizations.values()) {
            ((ApiKeyAuth) interceptor).apiKey = apiKey;
        }
    }

    /**
     * Adds the key as the named header; a request without a key goes out unchanged.
     */
    private static class ApiKeyAuth implements Interceptor {
        private final String headerName;
        /**
         * Volatile because setApiKey may run on one thread while OkHttp's threads read the key.
         */
        private volatile String apiKey;

        private ApiKeyAuth(String headerName) {
            this.headerName = headerName;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read once, so the check and the header use the same value even if the key changes
            // meanwhile.
            String key = apiKey;
            if (key != null) {
                // header() replaces any existing header of that name.
                request = request.newBuilder().header(headerName, key).build();
            }
            return chain.proceed(request);
        }
    }
}
