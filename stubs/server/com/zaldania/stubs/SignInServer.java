// Stand-in for the OIDC sign-in provider (an Okta authorization server) that okta-oidc-android 1.3.4
// talks to: discovery, authorize (the browser step, done by the test), token with PKCE and refresh,
// revocation and end session, over HTTPS on 127.0.0.1 with the StandInTls certificate.
package com.zaldania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Any user name signs in (there is no password step); AdsServer asks {@link #userForAccessToken}
 * which user a bearer token belongs to. Access tokens live {@link #setAccessTokenLifetime} seconds.
 */
public class SignInServer implements Closeable {

    private static final String BASE = "/oauth2/default";
    private static final String KEY_ID = "stand-in-key";

    private final MockWebServer server = new MockWebServer();
    private final String clientId;
    private final KeyPair signingKey;
    private final SecureRandom random = new SecureRandom();

    /**
     * Authorization code → what the authorize step granted. A code leaves this map only when a
     * token request presents it, so codes here never expire. A real provider makes them
     * short-lived.
     */
    private final Map<String, Authorization> codes = new ConcurrentHashMap<>();
    /** Access token → user name and expiry. */
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
    /** Refresh token → user name. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private volatile long accessTokenLifetimeSec = 3600;
    private volatile boolean refreshFails;

    /** What the authorize step granted, until the code is exchanged. */
    private static class Authorization {
        String username;
        String redirectUri;
        String codeChallenge;
        String codeChallengeMethod;
        String nonce;
        String scope;
    }

    private static class AccessToken {
        String username;
        long expiresAtMs;
    }

    public SignInServer(String clientId) throws IOException {
        this.clientId = clientId;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        StandInTls.serveHttps(server, this::handle);
    }

    /** The issuer_uri for the app's custom server settings. */
    public String getIssuer() {
        return "https://127.0.0.1:" + server.getPort() + BASE;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The browser step: signs the user in at the authorize URL the app opened and returns the
     * redirect the browser would follow, {@code <redirect_uri>?code=..&state=..}.
     */
    public String authorize(String authorizeUrl, String username) {
        HttpUrl url = HttpUrl.get(authorizeUrl);
        // Only client_id, response_type=code, redirect_uri and code_challenge are checked. Any
        // user name is accepted with no password or consent step, and the redirect_uri is not
        // matched against a registered list as Okta would.
        if (!clientId.equals(url.queryParameter("client_id")) || !"code".equals(url.queryParameter("response_type"))
                || url.queryParameter("redirect_uri") == null || url.queryParameter("code_challenge") == null) {
            throw new IllegalArgumentException("not an authorization code request for this client: " + authorizeUrl);
        }
        Authorization authorization = new Authorization();
        authorization.username = username;
        authorization.redirectUri = url.queryParameter("redirect_uri");
        authorization.codeChallenge = url.queryParameter("code_challenge");
        authorization.codeChallengeMethod = url.queryParameter("code_challenge_method");
        authorization.nonce = url.queryParameter("nonce");
        authorization.scope = url.queryParameter("scope");
        String code = newToken();
        codes.put(code, authorization);
        return authorization.redirectUri + "?code=" + encode(code) + "&state=" + encode(url.queryParameter("state"));
    }

    /** The browser step of sign out: returns the redirect to post_logout_redirect_uri with the state. */
    public String endSession(String endSessionUrl) {
        HttpUrl url = HttpUrl.get(endSessionUrl);
        String redirect = url.queryParameter("post_logout_redirect_uri");
        if (redirect == null) {
            throw new IllegalArgumentException("no post_logout_redirect_uri: " + endSessionUrl);
        }
        String state = url.queryParameter("state");
        return state == null ? redirect : redirect + "?state=" + encode(state);
    }

    /** Signs the user in outside the app (as a web portal would) and returns an access token. */
    public String signInDirectly(String username) {
        return issueAccessToken(username);
    }

    /** The user name a valid access token was issued to; null for an unknown or expired token. */
    public String userForAccessToken(String token) {
        AccessToken accessToken = token == null ? null : accessTokens.get(token);
        if (accessToken == null || System.currentTimeMillis() >= accessToken.expiresAtMs) {
            return null;
        }
        return accessToken.username;
    }

    /** Lifetime of access tokens issued from now on. */
    public void setAccessTokenLifetime(long seconds) {
        accessTokenLifetimeSec = seconds;
    }

    /** Makes every access token issued so far expire now. */
    public void expireAccessTokens() {
        for (AccessToken accessToken : accessTokens.values()) {
            accessToken.expiresAtMs = System.currentTimeMillis();
        }
    }

    /** While true, refresh_token grants are refused with invalid_grant. */
    public void setRefreshFails(boolean refreshFails) {
        this.refreshFails = refreshFails;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        switch (path) {
            case BASE + "/.well-known/openid-configuration":
                return json(200, discovery());
            case BASE + "/v1/authorize": {
                // A browser that comes here directly names its user with login_hint.
                String username = request.getRequestUrl().queryParameter("login_hint");
                if (username == null) {
                    return new MockResponse().setResponseCode(401).setBody("sign in required");
                }
                return new MockResponse().setResponseCode(302)
                        .setHeader("Location", authorize(request.getRequestUrl().toString(), username));
            }
            case BASE + "/v1/token":
                return token(form(request));
            case BASE + "/v1/revoke": {
                String token = form(request).queryParameter("token");
                if (token != null) {
                    accessTokens.remove(token);
                    refreshTokens.remove(token);
                }
                return new MockResponse().setResponseCode(200);
            }
            // Okta requires id_token_hint on logout. Here it is neither required nor checked, and
            // only post_logout_redirect_uri and state are used.
            case BASE + "/v1/logout":
                return new MockResponse().setResponseCode(302)
                        .setHeader("Location", endSession(request.getRequestUrl().toString()));
            case BASE + "/v1/keys":
                return json(200, keys());
            case BASE + "/v1/userinfo": {
                String auth = request.getHeader("Authorization");
                String username = auth == null ? null : userForAccessToken(auth.replaceFirst("^Bearer ", ""));
                if (username == null) {
                    return new MockResponse().setResponseCode(401);
                }
                JsonObject info = new JsonObject();
                info.addProperty("sub", username);
                info.addProperty("preferred_username", username);
                return json(200, info);
            }
            // No client authentication is checked here. Only the "active" flag is returned, with
            // none of the other fields a real introspection response would hold.
            case BASE + "/v1/introspect": {
                JsonObject result = new JsonObject();
                result.addProperty("active", userForAccessToken(form(request).queryParameter("token")) != null);
                return json(200, result);
            }
            default:
                // The registration_endpoint advertised in discovery (/v1/clients) lands here as a
                // 404, so dynamic client registration is not supported.
                return new MockResponse().setResponseCode(404);
        }
    }

    private JsonObject discovery() {
        String issuer = getIssuer();
        JsonObject config = new JsonObject();
        config.addProperty("issuer", issuer);
        config.addProperty("authorization_endpoint", issuer + "/v1/authorize");
        config.addProperty("token_endpoint", issuer + "/v1/token");
        config.addProperty("userinfo_endpoint", issuer + "/v1/userinfo");
        config.addProperty("jwks_uri", issuer + "/v1/keys");
        config.addProperty("revocation_endpoint", issuer + "/v1/revoke");
        config.addProperty("introspection_endpoint", issuer + "/v1/introspect");
        config.addProperty("end_session_endpoint", issuer + "/v1/logout");
        config.addProperty("registration_endpoint", issuer + "/v1/clients");
        return config;
    }

    private JsonObject keys() {
        RSAPublicKey publicKey = (RSAPublicKey) signingKey.getPublic();
        JsonObject key = new JsonObject();
        key.addProperty("kty", "RSA");
        key.addProperty("alg", "RS256");
        key.addProperty("use", "sig");
        key.addProperty("kid", KEY_ID);
        key.addProperty("n", base64Url(unsigned(publicKey.getModulus())));
        key.addProperty("e", base64Url(unsigned(publicKey.getPublicExponent())));
        JsonArray keys = new JsonArray();
        keys.add(key);
        JsonObject set = new JsonObject();
        set.add("keys", keys);
        return set;
    }

    private MockResponse token(HttpUrl form) {
        // Only client_id is compared. No client secret or other client authentication is asked for
        // on any grant.
        if (!clientId.equals(form.queryParameter("client_id"))) {
            return error(401, "invalid_client");
        }
        String grantType = form.queryParameter("grant_type");
        if ("authorization_code".equals(grantType)) {
            String code = form.queryParameter("code");
            Authorization authorization = code == null ? null : codes.remove(code);
            if (authorization == null || !authorization.redirectUri.equals(form.queryParameter("redirect_uri"))
                    || !verifierMatches(authorization, form.queryParameter("code_verifier"))) {
                return error(400, "invalid_grant");
            }
            String refreshToken = null;
            // A refresh token is issued only when the authorized scope contains offline_access. A
            // test that wants refreshes must request that scope in the app's settings.
            if (authorization.scope != null && authorization.scope.contains("offline_access")) {
                refreshToken = newToken();
                refreshTokens.put(refreshToken, authorization.username);
            }
            return tokens(authorization.username, refreshToken, authorization.scope, authorization.nonce);
        } else if ("refresh_token".equals(grantType)) {
            String refreshToken = form.queryParameter("refresh_token");
            String username = refreshToken == null ? null : refreshTokens.get(refreshToken);
            if (refreshFails || username == null) {
                return error(400, "invalid_grant");
            }
            // The same refresh token is handed back each time rather than a rotated one, and it
            // stays valid until it is revoked. The requested scope is echoed without any check
            // against the original grant.
            return tokens(username, refreshToken, form.queryParameter("scope"), null);
        }
        return error(400, "unsupported_grant_type");
    }

    private boolean verifierMatches(Authorization authorization, String verifier) {
        if (verifier == null) {
            return false;
        }
        // Any method other than "plain" is treated as S256, including a missing
        // code_challenge_method.
        if ("plain".equals(authorization.codeChallengeMethod)) {
            return verifier.equals(authorization.codeChallenge);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return base64Url(digest).equals(authorization.codeChallenge);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private MockResponse tokens(String username, String refreshToken, String scope, String nonce) {
        JsonObject body = new JsonObject();
        body.addProperty("access_token", issueAccessToken(username));
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", accessTokenLifetimeSec);
        body.addProperty("scope", scope);
        if (refreshToken != null) {
            body.addProperty("refresh_token", refreshToken);
        }
        body.addProperty("id_token", idToken(username, nonce));
        return json(200, body);
    }

    private String issueAccessToken(String username) {
        AccessToken accessToken = new AccessToken();
        accessToken.username = username;
        accessToken.expiresAtMs = System.currentTimeMillis() + accessTokenLifetimeSec * 1000;
        String token = newToken();
        accessTokens.put(token, accessToken);
        return token;
    }

    /** An RS256 JWT signed with this server's key (published at jwks_uri). */
    private String idToken(String username, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "RS256");
        header.addProperty("kid", KEY_ID);
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", getIssuer());
        claims.addProperty("sub", username);
        claims.addProperty("aud", clientId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.addProperty("auth_time", now);
        claims.addProperty("preferred_username", username);
        if (nonce != null) {
            claims.addProperty("nonce", nonce);
        }
        String signed = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(signed.getBytes(StandardCharsets.US_ASCII));
            return signed + "." + base64Url(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form body parsed as a query string. */
    private static HttpUrl form(RecordedRequest request) {
        return HttpUrl.get("http://form/?" + request.getBody().readUtf8());
    }

    private static MockResponse error(int code, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return json(code, body);
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
