/*
 * Stores a Custom server choice in PreferencesManager, then calls AdsApiManager.init and reads the
 * singleton's ADS url and sign-in config. Each start call overwrites the stored url and JSON
 * before init, so every manager reflects the values it was just given.
 */
package com.zaldania.aeryonconnect.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;

/**
 * The checks AdsApiManager makes on a stored Custom server (as the custom host screen leaves it)
 * when it takes its sign-in settings: the issuer must be https and the client id non-empty, or
 * there is no sign-in config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomServerConfigRulesTest {

    private static final String ADS_URL = "https://127.0.0.1:8443/";

    /** The settings are bound once a process, as the app does at its start. */
    private static boolean preferencesBound;

    @Test
    public void customServerGivesItsUrlAndSignInConfig() throws Exception {
        AdsApiManager manager = start("custom-client", "https://127.0.0.1:8444/oauth2/default");
        assertEquals(ADS_URL, manager.getAdsUrl());
        assertEquals("custom-client", manager.getOIDCConfig().getClientId());
        assertEquals("https://127.0.0.1:8444/oauth2/default/.well-known/openid-configuration",
                manager.getOIDCConfig().getDiscoveryUri().toString());
    }

    @Test
    public void plainHttpIssuerOrEmptyClientIdGivesNoSignInConfig() throws Exception {
        // Each case changes one rule: an http issuer, then an empty client id; either one gives a
        // null config.
        assertNull(start("custom-client", "http://127.0.0.1:8444/oauth2/default").getOIDCConfig());
        assertNull(start("", "https://127.0.0.1:8444/oauth2/default").getOIDCConfig());
    }

    /** The stored Custom choice, then the manager as the app starts it. */
    private static AdsApiManager start(String clientId, String issuer) throws Exception {
        // The PreferencesManager singleton outlives a single test, hence the static flag that
        // binds it only once.
        PreferencesManager preferences = PreferencesManager.getInstance();
        if (!preferencesBound) {
            preferences.init(RuntimeEnvironment.getApplication());
            preferencesBound = true;
        }
        preferences.customServerUrl.setValue(ADS_URL);
        // Same keys, client_id and issuer_uri, as the stored JSON the manager reads.
        preferences.customServerJson.setValue(new JSONObject().put("client_id", clientId).put("issuer_uri", issuer).toString());
        // The server type is stored after the url and JSON, and init comes last, so the manager
        // reads a complete Custom entry.
        preferences.setServerType(ServerAddressType.Custom.name());
        AdsApiManager.init(RuntimeEnvironment.getApplication(), new OkHttpClient());
        return AdsApiManager.getInstance();
    }
}
