/*
 * Retries a request once with a newer bearer token after a 401 or 403 response. When renewal is
 * enabled it works under a lock shared with its subclass. If another thread has already installed
 * a different valid token, the request is resent with that token. Otherwise a refresh is started
 * through the abstract hook, and the thread waits while the state reads refreshing, then resends
 * if a different valid token is present. Subclasses supply the state and token and record the
 * refresh outcome; they are expected to notify the lock, or waiters recheck only every 10 seconds.
 */
package com.zaldania.aeryonconnect.managers;

import android.util.Log;

import com.okta.oidc.RequestCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.util.AuthorizationException;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

abstract class AdsApiAccessTokenRefreshInterceptor implements Interceptor {

    public class NoClientException extends Exception {};

    private static final String LOG_TAG = "SqVw-TokenRefIntercept";

    /**
     * Starts false, so 401/403 responses pass through unchanged until a subclass owner enables
     * renewal.
     */
    private boolean renewTokenOnForbidden;

    /**
     * Same object the subclass synchronizes on and notifies when the token state changes; the wait
     * loop below sleeps on it.
     */
    private final Object accessTokenRefreshLock;

    AdsApiAccessTokenRefreshInterceptor(Object accessTokenRefreshLock) {
        this.renewTokenOnForbidden = false;
        this.accessTokenRefreshLock = accessTokenRefreshLock;
    }

    void setRenewTokenOnForbidden(boolean renewTokenOnForbidden) {
        this.renewTokenOnForbidden = renewTokenOnForbidden;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int code = response.code();
        // Unauthorized and forbidden are handled the same way; every other status is returned
        // as-is.
        if(code == 401 || code == 403) {
            return handleForbiddenResponse(request, response, chain);
        }
        return response;
    }

    private Response handleForbiddenResponse(Request request, Response response, Interceptor.Chain chain) throws IOException {
        if(!renewTokenOnForbidden) {
            // We should not try to renew the token for this request
            return response;
        }

        synchronized (accessTokenRefreshLock) {
            // A valid state plus a mismatched header means another thread already refreshed. For
            // example, a request sent with "Bearer A" while the current token is B is resent with
            // "Bearer B" and no new refresh is started.
            if(getAccessTokenState() == AdsApiManager.TOKEN_STATE_VALID) {
                String requestToken = request.header("Authorization");
                String currentToken = "Bearer " + getCurrentAccessToken();
                if(!Objects.equals(requestToken, currentToken)) {
                    Request newRequest = request.newBuilder()
                            .header("Authorization", currentToken)
                            .build();
                    // The failed response is closed before the chain proceeds a second time,
                    // because OkHttp rejects a new call while the previous response is still open.
                    response.close();
                    return chain.proceed(newRequest);
                }

                // Reaching here means the current token itself was rejected, so a refresh is
                // requested; its callback may arrive later, which the wait loop covers.
                try {
                    doRefreshAccessToken(new RequestCallback<Tokens, AuthorizationException>() {
                        @Override
                        public void onSuccess(Tokens result) {
                            refreshAccessToken(result.getAccessToken());
                        }

                        @Override
                        public void onError(String error, AuthorizationException exception) {
                            Log.w(LOG_TAG, "Token failure: " + error + " - " + exception.errorDescription);
                            refreshAccessTokenError();
                        }});
                } catch(NoClientException e) {
                    Log.w(LOG_TAG, "Cannot refresh tokens, no client");
                    refreshAccessTokenError();
                } catch(Exception e) {
                    Log.w(LOG_TAG, "Unexpected exception when refreshing access token", e);
                    refreshAccessTokenError();
                }
            }

            // wait releases the lock so the refresh callback can update the state. The 10-second
            // timeout forces a recheck, and interrupts are ignored, so the loop only ends when the
            // state leaves refreshing.
            while(getAccessTokenState() == AdsApiManager.TOKEN_STATE_REFRESHING) {
                try {
                    accessTokenRefreshLock.wait(10000);
                } catch(InterruptedException ignored) {
                }
            }

            // The request is resent only if refreshing produced a token different from the one it
            // carried; a failed refresh or the same token falls through.
            if(getAccessTokenState() == AdsApiManager.TOKEN_STATE_VALID) {
                String requestToken = request.header("Authorization");
                String currentToken = "Bearer " + getCurrentAccessToken();
                if(!Objects.equals(requestToken, currentToken)) {
                    Request newRequest = request.newBuilder()
                            .header("Authorization", currentToken)
                            .build();
                    response.close();
                    return chain.proceed(newRequest);
                }
            }

            // The original 401/403 is returned when no newer valid token is available.
            return response;
        }
    }

    /**
     * Implementations set the state to refreshing before starting the refresh, or the wait loop
     * would not wait; they throw NoClientException when no auth client exists.
     */
    abstract void doRefreshAccessToken(RequestCallback<Tokens, AuthorizationException> callback) throws NoClientException;

    protected abstract int getAccessTokenState();

    protected abstract  String getCurrentAccessToken();

    protected abstract void refreshAccessToken(String accessToken);

    protected abstract void refreshAccessTokenError();
}
