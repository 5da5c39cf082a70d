/*
 * Runs real OkHttp calls through AdsApiAccessTokenRefreshInterceptor against a MockWebServer. The
 * interceptor's hooks are overridden to read and write this test's fields: the token state, the
 * current token, and the token a refresh will yield. The refresh starts on its own thread, so the
 * interceptor has to wait on the shared lock until setState changes the state. Each test queues
 * the responses it needs and then checks the status code, the refresh count and the Authorization
 * headers the server received.
 */
package com.zaldania.aeryonconnect.managers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.okta.oidc.RequestCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.net.response.TokenResponse;
import com.okta.oidc.util.AuthorizationException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The branches of AdsApiAccessTokenRefreshInterceptor against a server: a 401/403 refreshes the
 * token and resends with the new one, a failed refresh gives back the rejection, a request sent
 * with a replaced token is resent without refreshing, other codes pass through. The refresher
 * does what AdsApiManager's does: REFRESHING, then the token service answers on another thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRefreshRulesTest {

    private final MockWebServer server = new MockWebServer();
    private final Object lock = new Object();
    /**
     * Moves from VALID to REFRESHING and then to VALID or EXPIRED; written under lock by setState.
     */
    private int state = AdsApiManager.TOKEN_STATE_VALID;
    private String token = "old";
    /**
     * Null makes the next refresh fail with invalid_grant; set it to a token for a refresh that
     * succeeds.
     */
    private String refreshedToken;
    private int refreshes;

    /**
     * Overrides the hooks the interceptor calls, so no sign-in service is involved.
     */
    private final AdsApiAccessTokenRefreshInterceptor interceptor = new AdsApiAccessTokenRefreshInterceptor(lock) {
        void doRefreshAccessToken(RequestCallback<Tokens, AuthorizationException> callback) {
            refreshes++;
            state = AdsApiManager.TOKEN_STATE_REFRESHING;
            // The answer arrives on another thread after REFRESHING is set. The interceptor's wait
            // on lock is what makes it see the new token.
            new Thread(() -> {
                if (refreshedToken != null) {
                    // The Tokens are restored from a token-response JSON with the new access token
                    // and an expiry of 3600.
                    callback.onSuccess(new Tokens(TokenResponse.RESTORE.restore(
                            "{\"access_token\":\"" + refreshedToken + "\",\"expires_in\":\"3600\"}")));
                } else {
                    callback.onError("invalid_grant", new AuthorizationException("refresh token expired", null));
                }
            }).start();
        }
        protected int getAccessTokenState() { return state; }
        protected String getCurrentAccessToken() { return token; }
        protected void refreshAccessToken(String accessToken) { setState(accessToken, AdsApiManager.TOKEN_STATE_VALID); }
        protected void refreshAccessTokenError() { setState(null, AdsApiManager.TOKEN_STATE_EXPIRED); }
    };

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void rejectedRequestIsResentOnceWithTheRefreshedToken() throws Exception {
        refreshedToken = "new";
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("ok"));
        // Trace: "Bearer old" gets 401, and the current token is still "old", so the interceptor
        // refreshes. The token becomes "new", the request is resent with "Bearer new", and the
        // response is 200.
        assertEquals(200, call("old", true).code());
        assertEquals(1, refreshes);
        assertEquals("Bearer old", server.takeRequest().getHeader("Authorization"));
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void failedRefreshGivesBackTheRejectionAndExpiresTheToken() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(403));
        // The refresh fails: the 403 comes back to the caller, nothing is resent, and the state
        // ends at EXPIRED.
        assertEquals(403, call("old", true).code());
        assertEquals(1, refreshes);
        assertEquals(1, server.getRequestCount());
        assertEquals(AdsApiManager.TOKEN_STATE_EXPIRED, state);
    }

    @Test
    public void requestWithAReplacedTokenIsResentWithoutRefreshing() throws Exception {
        // The current token already differs from the request's "old", so the rejected request is
        // resent with "newer" and no refresh is made.
        token = "newer";
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals(200, call("old", true).code());
        assertEquals(0, refreshes);
        server.takeRequest();
        assertEquals("Bearer newer", server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void otherCodesAndRejectionsWhileRenewalIsOffPassThrough() throws Exception {
        refreshedToken = "new";
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(401));
        // A 500 is not a rejection, and with renewal off the 401 comes back as well. Each call
        // makes exactly one request.
        assertEquals(500, call("old", true).code());
        assertEquals(401, call("old", false).code());
        assertEquals(0, refreshes);
        assertEquals(2, server.getRequestCount());
    }

    /**
     * A new client per call picks up the renew flag just set on the interceptor.
     */
    private Response call(String requestToken, boolean renew) throws Exception {
        interceptor.setRenewTokenOnForbidden(renew);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        Request request = new Request.Builder().url(server.url("/user/current"))
                .header("Authorization", "Bearer " + requestToken).build();
        // try-with-resources closes the body; the caller only reads code(), which still works
        // after close.
        try (Response response = client.newCall(request).execute()) {
            return response;
        }
    }

    /** As AdsApiManager does: the token first, then the state under the lock with notifyAll. */
    private void setState(String newToken, int newState) {
        // The token is written before the state changes and waiters are woken, so a woken waiter
        // already finds the new token.
        token = newToken;
        synchronized (lock) {
            state = newState;
            lock.notifyAll();
        }
    }
}
