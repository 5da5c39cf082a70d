/*
 * Starts a sign-in server and an ADS server that depends on it, and lets the Robolectric app sign
 * in against them. start writes the custom URL and OIDC JSON into PreferencesManager,
 * installBrowser registers a Custom Tabs service for Okta, and an in-memory AndroidKeyStore
 * provider lets Okta create and read RSA keys. signIn and endSession walk the launcher, Okta's
 * activities and the browser page in Android's order, handing intents and results between shadows,
 * while waitFor drives the main looper between polls. The provider's classes share one static key
 * map: Generator writes it, Store reads and deletes it.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.support.customtabs.ICustomTabsService;

import com.okta.oidc.OktaAuthenticationActivity;
import com.okta.oidc.OktaRedirectActivity;
import com.zaldania.aeryonconnect.managers.PreferencesManager;
import com.zaldania.aeryonconnect.managers.ServerAddressType;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AdsServer;
import com.zaldania.stubs.SignInServer;
import com.zaldania.stubs.StandInTls;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import okhttp3.tls.HeldCertificate;

/**
 * The host side of the account tests: the sign-in and ADS stand-ins, the app pointed at them
 * through its own server settings, and what Android provides for sign-in (a browser with Custom
 * Tabs, the AndroidKeyStore).
 */
public final class SignedInHost {

    /**
     * The sign-in server is created with this client id, and start writes the same id into the
     * app's OIDC JSON, so both sides agree.
     */
    public static final String CLIENT_ID = "aeryonconnect-test-client";
    /**
     * The package under which the Custom Tabs service is registered; the service class name is
     * this value plus ".CustomTabsService".
     */
    private static final String BROWSER = "com.android.chrome";
    /**
     * Used by waitFor; with its 100 ms pauses this allows about 200 polls.
     */
    private static final long TIMEOUT_MS = 20000;

    /**
     * The JVM trusts the stand-ins' CA. Call it from the test class's {@code @BeforeClass}, which
     * runs before the app starts and builds its HTTP clients.
     */
    public static void trustStandIns() {
        StandInTls.install();
    }

    public final SignInServer signIn;
    public final AdsServer ads;

    private SignedInHost() throws IOException {
        // The sign-in server is created first because the ADS server takes it as a constructor
        // argument.
        signIn = new SignInServer(CLIENT_ID);
        ads = new AdsServer(signIn);
    }

    /**
     * Starts the stand-ins and points the running app at them as a user does in Settings: the
     * custom URL and OIDC settings, then the server type Custom.
     */
    public static SignedInHost start() throws Exception {
        SignedInHost host = startStandIns();
        PreferencesManager prefs = PreferencesManager.getInstance();
        prefs.customServerUrl.setValue(host.ads.getUrl());
        // The OIDC JSON holds only client_id and issuer_uri, e.g.
        // {"client_id":"aeryonconnect-test-client","issuer_uri":"<issuer of signIn>"}.
        prefs.customServerJson.setValue(new JSONObject()
                .put("client_id", CLIENT_ID).put("issuer_uri", host.signIn.getIssuer()).toString());
        // The server type is switched last, after the URL and JSON it refers to are already
        // stored.
        prefs.setServerType(ServerAddressType.Custom.name());
        return host;
    }

    /** Starts the stand-ins and installs the browser and the AndroidKeyStore; the app is not pointed at them. */
    public static SignedInHost startStandIns() throws Exception {
        // The provider is added once per JVM and found by name on later calls, so hosts created in
        // the same run share the static key map.
        if (Security.getProvider(AndroidKeyStore.NAME) == null) {
            Security.addProvider(new AndroidKeyStore());
        }
        // Runs on every call; addServiceIfNotPresent keeps the service from being registered
        // twice.
        installBrowser();
        return new SignedInHost();
    }

    /**
     * The user accepts the EULA outside the app (the web portal), through POST eula/accept;
     * returns the access token the user signed in with there.
     */
    public String acceptEula(String username) throws IOException {
        // Signs in without the app and uses that token for the EULA call, so the user's EULA state
        // is set before the app signs in.
        String token = signIn.signInDirectly(username);
        ads.acceptEula(token);
        return token;
    }

    /** Ada Lovelace's user id and the id of Bob's mission "Alpha", which is listed for her. */
    public record AdaAndAlpha(UUID ada, UUID alpha) {
    }

    /** Ada Lovelace, who has accepted the EULA, and Bob's mission "Alpha" on ADS. */
    public AdaAndAlpha addAdaAndAlpha() throws IOException {
        UUID ada = ads.addUser("ada", "Ada", "Lovelace");
        acceptEula("ada");
        // The mission is owned by a user that is not created here; addBobsPhone adds that user.
        return new AdaAndAlpha(ada, ads.addMission("bob", "Alpha"));
    }

    /** Bob Builder and his phone in the mission, a source with a JSON stream; returns that stream's id. */
    public UUID addBobsPhone(UUID missionId) {
        ads.addUser("bob", "Bob", "Builder");
        // Takes the first JSON_STREAMING stream id of the newly added source; a source with no
        // such stream makes get(0) throw.
        return ads.getStreamIds(ads.addSource(missionId, "bob", "bob-phone", "JSON_STREAMING"), "JSON_STREAMING").get(0);
    }

    /**
     * From the launcher: Login, the user signs in at the browser step, and the app opens its
     * missions screen; returns that screen, created and resumed.
     */
    public MissionsActivity signIn(String username) throws Exception {
        Activity login = startLauncher();
        login.findViewById(R.id.btnLogin).performClick();
        authorize(login, username);
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line returns
        // that same intent.
        waitFor("the missions screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MissionsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The activities the manifest offers Android's launcher. */
    public static List<ResolveInfo> launcherActivities() {
        // Matches ACTION_MAIN with CATEGORY_LAUNCHER, limited to the app's own package.
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcherIntent(), 0);
    }

    /** The user opens the app from Android's launcher; returns its first screen, created and resumed. */
    public static Activity startLauncher() throws Exception {
        // The first match is taken; an empty result throws IndexOutOfBoundsException.
        ActivityInfo found = launcherActivities().get(0).activityInfo;
        Intent launcher = launcherIntent().setComponent(found.getComponentName());
        // The class is loaded by the name the manifest gives; asSubclass throws ClassCastException
        // if that class is not an Activity.
        return Robolectric.buildActivity(Class.forName(found.name).asSubclass(Activity.class), launcher).setup().get();
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The browser step of a sign-in the activity started: the user signs in at the authorize page. */
    public void authorize(Activity activity, String username) throws InterruptedException {
        // The page function receives the authorize URL the Custom Tab was opened with and returns
        // the redirect URL after signing the user in.
        browse(activity, url -> signIn.authorize(url, username));
    }

    /** The browser step of a sign-out the activity started: the end-session page redirects back. */
    public void endSession(Activity activity) throws InterruptedException {
        browse(activity, signIn::endSession);
    }

    /**
     * What Android does around the browser: starts Okta's activity that the app asked for, which
     * opens the page in a Custom Tab; the page answers with a redirect to the app's scheme, which
     * Android hands to Okta's redirect activity; the result goes back to the app's activity.
     */
    private static void browse(Activity activity, UnaryOperator<String> page) throws InterruptedException {
        // waitFor idles the looper, so work queued by the triggering click gets the chance to
        // start Okta's activity.
        waitFor("the sign-in activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // setup() creates, starts and resumes Okta's activity, which then asks for the Custom Tab.
        ActivityController<OktaAuthenticationActivity> auth = Robolectric.buildActivity(OktaAuthenticationActivity.class, request).setup();
        waitFor("the Custom Tab", () -> shadowOf(auth.get()).peekNextStartedActivity() != null);
        // The Custom Tab intent's data is the page URL, and page returns the redirect URL that the
        // sign-in server answers with.
        String redirect = page.apply(shadowOf(auth.get()).getNextStartedActivity().getData().toString());
        // The redirect activity is only created, which is enough for it to forward the redirect as
        // a new started intent.
        Activity redirected = Robolectric.buildActivity(OktaRedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create().get();
        // Delivering that forwarded intent to the still-open Okta activity is what sets its result
        // code and result intent.
        auth.newIntent(shadowOf(redirected).getNextStartedActivity());
        // The result is read only after newIntent. It is passed back with the original request
        // intent, so the app's activity can match it to its own request.
        shadowOf(activity).receiveResult(request, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
        // Destroyed only after its result has been copied to the app's activity.
        auth.destroy();
    }

    /** A browser package with a Custom Tabs service that opens every page it is given. */
    private static void installBrowser() {
        ComponentName service = new ComponentName(BROWSER, BROWSER + ".CustomTabsService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        // The intent filter with the Custom Tabs action is what lets a service query for that
        // action find this browser package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        Binder binder = new Binder();
        // The binder serves a default ICustomTabsService implementation under the AIDL descriptor,
        // so binding succeeds with no real browser behind it.
        binder.attachInterface(new ICustomTabsService.Default(), "android.support.customtabs.ICustomTabsService");
        // Any bindService call for this component name is answered with that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, binder);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Example: with 20000 ms the loop idles, checks, sleeps 100 ms and repeats. The condition
        // is always checked at least once.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idling runs everything queued on the main looper, so main-thread callbacks the
            // condition depends on have run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that becomes true on the last poll still
            // passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    /**
     * Android's key store, in memory: the RSA key pairs its generator makes (for the alias its
     * KeyGenParameterSpec names) are kept with a self-signed certificate.
     */
    private static final class AndroidKeyStore extends Provider {
        /**
         * The provider name, the key store type, and the name startStandIns looks up all use this
         * string.
         */
        static final String NAME = "AndroidKeyStore";
        /**
         * Shared by all Generator and Store instances and keyed by the alias taken from the
         * KeyGenParameterSpec.
         */
        static final Map<String, HeldCertificate> KEYS = new ConcurrentHashMap<>();

        AndroidKeyStore() {
            super(NAME, "1.0", "in-memory AndroidKeyStore of the test host");
            // Each service overrides newInstance to construct its class directly instead of
            // leaving Provider.Service to create it by class name.
            putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store();
                }
            });
            // Only RSA is offered for KeyPairGenerator and KeyFactory, and the KeyFactory is
            // served by Info, which only reads key specs.
            putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator();
                }
            });
            putService(new Service(this, "KeyFactory", "RSA", Info.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Info();
                }
            });
        }
    }

    private static final class Generator extends KeyPairGeneratorSpi {
        /**
         * Set by the spec-based initialize and used by generateKeyPair, so initialize must come
         * first: ConcurrentHashMap rejects a null key.
         */
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Only the spec form is supported, because the alias comes from the
            // KeyGenParameterSpec.
            throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // A spec of any other class throws ClassCastException here.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            // Each call makes a new 2048-bit RSA key with a self-signed certificate; a repeated
            // alias replaces the earlier key.
            HeldCertificate key = new HeldCertificate.Builder().rsa2048().build();
            AndroidKeyStore.KEYS.put(alias, key);
            return key.keyPair();
        }
    }

    /** A phone's key store keeps its keys inside secure hardware, as Okta requires by default. */
    private static final class Info extends KeyFactorySpi {
        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) {
            // The key argument is ignored, so every key gets the same KeyInfo: 2048-bit,
            // generated, at trusted-environment security level, with no usage-count limit. A
            // keySpec class other than KeyInfo makes cast throw.
            return keySpec.cast(new KeyInfo(null, true, KeyProperties.ORIGIN_GENERATED, 2048, null, null, null, 0,
                    null, null, null, null, false, 0, 0, false, false, false, false, false, false,
                    KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT, KeyProperties.UNRESTRICTED_USAGE_COUNT));
        }

        /**
         * Only reading a key's spec is supported; generating or translating keys throws.
         */
        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Key engineTranslateKey(Key key) {
            throw new UnsupportedOperationException();
        }
    }

    private static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns null for an unknown alias, as every lookup in this store does.
            HeldCertificate key = AndroidKeyStore.KEYS.get(alias);
            return key == null ? null : key.keyPair().getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            HeldCertificate key = AndroidKeyStore.KEYS.get(alias);
            return key == null ? null : new Certificate[] {key.certificate()};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            HeldCertificate key = AndroidKeyStore.KEYS.get(alias);
            return key == null ? null : key.certificate();
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            HeldCertificate key = AndroidKeyStore.KEYS.get(alias);
            // Entries are always private-key entries whose chain is the single self-signed
            // certificate.
            return key == null ? null : new KeyStore.PrivateKeyEntry(key.keyPair().getPrivate(), new Certificate[] {key.certificate()});
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation dates are kept.
            return null;
        }

        /**
         * Keys enter only through Generator, so every set operation here throws.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Removing an unknown alias changes nothing.
            AndroidKeyStore.KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the shared map's key set as it stands during iteration.
            return Collections.enumeration(AndroidKeyStore.KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return AndroidKeyStore.KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return AndroidKeyStore.KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every stored alias is a key entry, so this agrees with containsAlias, and
            // certificate entries never exist.
            return AndroidKeyStore.KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * Accepts any stream and password and does nothing, so KeyStore.load succeeds and leaves
         * the shared map as it is.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
