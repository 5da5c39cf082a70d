/*
 * Holds the app's persisted settings as one shared singleton of synced properties. init binds each
 * property to its own SharedPreferences key through a PreferencesSyncProvider, so property changes
 * are written to storage and stored changes flow back into the properties. It also reads or
 * creates a per-installation UUID and forces streaming on at every start. It tracks, in memory
 * only, whether the user turned location streaming off. init must run exactly once with a Context
 * before any property is read or written.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCString;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.syncable.annotations.SyncBidirectional;
import com.fc.properties.validated.annotations.DefaultValue;

import java.util.UUID;

public class PreferencesManager extends FCClass
{
    private static final boolean USE_DEVELOPMENT_SERVER = true;

    /**
     * The same file name is used by PreferencesSyncProvider, so the synced values and the
     * application UUID all live in one preferences file.
     */
    private static final String PREF_NAME = "com.zaldania.aeryonconnect.SharedPreferences";

    /**
     * Each key string is the name under which a value is stored on the device; changing a string
     * makes previously saved values unreachable and they fall back to their defaults.
     */
    private static final String STREAMING_ENABLED = "com.zaldania.aeryonconnect.SharedPreferences.STREAMING_ENABLED";
    private static final String BITRATE_SETTING = "com.zaldania.aeryonconnect.SharedPreferences.BITRATE_SETTING";
    private static final String CUSTOM_BITRATE_JSON = "com.zaldania.aeryonconnect.SharedPreferences.CUSTOM_BITRATE_JSON";
    private static final String CUSTOM_BITRATE_UNLOCKED = "com.zaldania.aeryonconnect.SharedPreferences.CUSTOM_BITRATE_UNLOCKED";
    private static final String NIGHT_MODE_THEME_ENABLED = "com.zaldania.aeryonconnect.SharedPreferences.NIGHT_MODE_THEME_ENABLED";

    /**
     * Not bound to a sync provider; it is read and written directly by getOrCreateApplicationUUID.
     */
    private static final String APPLICATION_UUID = "com.zaldania.aeryonconnect.SharedPreferences.APPLICATION_UUID";
    private static final String SERVER_TYPE = "com.zaldania.aeryonconnect.SharedPreferences.SERVER_TYPE";
    private static final String CUSTOM_SERVER_URL = "com.zaldania.aeryonconnect.SharedPreferences.CUSTOM_SERVER_URL";
    /**
     * The stored key ends in CUSTOM_SERVER_SETTINGS, not the constant's name, so that exact string
     * must be kept to keep reading existing data.
     */
    private static final String CUSTOM_SERVER_JSON = "com.zaldania.aeryonconnect.SharedPreferences.CUSTOM_SERVER_SETTINGS";
    private static final String CAMERA_REQUESTS_SETTING = "com.zaldania.aeryonconnect.SharedPreferences.CAMERA_REQUESTS_SETTING";

    private static final String HAVE_SEEN_CAMERA_STREAM_PERMISSION_REASON = "com.zaldania.aeryonconnect.SharedPreferences.HAVE_SEEN_CAMERA_STREAM_PERMISSION_REASON";

    private static final String HAVE_SEEN_INITIAL_LOCATION_PERMISSION_REASON = "com.zaldania.aeryonconnect.SharedPreferences.HAVE_SEEN_INITIAL_LOCATION_PERMISSION_REASON";

    private static final String HAVE_SEEN_INITIAL_STORAGE_PERMISSION_REASON = "com.zaldania.aeryonconnect.SharedPreferences.HAVE_SEEN_INITIAL_STORAGE_PERMISSION_REASON";

    // Whether location streaming should be enabled or not.
    private static final String LOCATION_STREAMING_ENABLED = "com.zaldania.aeryonconnect.SharedPreferences.LOCATION_STREAMING_ENABLED";

    private static final String FIRST_TIME = "com.zaldania.aeryonconnect.SharedPreferences.FIRST_TIME";

    private static final String SHOW_ADS_BITRATE = "com.zaldania.aeryonconnect.SharedPreferences.SHOW_ADS_BITRATE";

    /**
     * Created when the class loads, but its properties are bound to storage only after init.
     */
    private static PreferencesManager sPreferencesManager = new PreferencesManager();

    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferencesChangeListener;

    public FCString appUUID;
    private SharedPreferences mSharedPreferences;

    @Identity(name = "Streaming Enabled")
    @SyncBidirectional
    public FCBoolean streamingEnabled;

    @SyncBidirectional
    public FCString bitrateSetting;

    @SyncBidirectional
    public FCString customBitrateJson;

    @SyncBidirectional
    public FCBoolean customBitrateUnlocked;

    @SyncBidirectional
    public FCString cameraRequestSetting;

    @SyncBidirectional
    public FCBoolean seenInitialStoragePermission;

    @SyncBidirectional
    public FCBoolean seenInitialLocationPermission;

    @SyncBidirectional
    public FCBoolean seenCameraStreamPermission;

    @SyncBidirectional
    public FCBoolean locationStreamingEnabled;

    @SyncBidirectional
    public FCBoolean firstTime;

    @SyncBidirectional
    public FCBoolean nightModeThemeEnabled;

    @SyncBidirectional
    public FCString serverType;

    @SyncBidirectional
    public FCString customServerUrl;

    @SyncBidirectional
    public FCString customServerJson;

    @Identity(name = "Show ADS Bitrate")
    @SyncBidirectional
    @DefaultValue(boolVal = false)
    public FCBoolean showADSBitrate;

    /**
     * Starts false at every process start and is never persisted; only the listener registered in
     * init changes it.
     */
    private boolean userDisabledLocationStreaming = false;

    public static PreferencesManager getInstance()
    {
        return sPreferencesManager;
    }

    public void init(Context context)
    {
        // mSharedPreferences is assigned only inside init, so it doubles as the
        // already-initialised marker.
        if (mSharedPreferences != null)
        {
            throw new IllegalStateException("Already init");
        }

        // Each provider gets the key and a fallback used while the key is absent, for example
        // "LOW" for the bitrate or false for each permission-reason flag.
        streamingEnabled.setSyncProvider(new PreferencesSyncProvider<>(STREAMING_ENABLED, true, context));
        bitrateSetting.setSyncProvider(new PreferencesSyncProvider<>(BITRATE_SETTING, "LOW", context));
        customBitrateJson.setSyncProvider(new PreferencesSyncProvider<>(CUSTOM_BITRATE_JSON, "", context));
        customBitrateUnlocked.setSyncProvider(new PreferencesSyncProvider<>(CUSTOM_BITRATE_UNLOCKED, false, context));
        cameraRequestSetting.setSyncProvider(new PreferencesSyncProvider<>(CAMERA_REQUESTS_SETTING, "AUTOMATIC", context));
        seenInitialStoragePermission.setSyncProvider(new PreferencesSyncProvider<>(HAVE_SEEN_INITIAL_STORAGE_PERMISSION_REASON, false, context));
        seenInitialLocationPermission.setSyncProvider(new PreferencesSyncProvider<>(HAVE_SEEN_INITIAL_LOCATION_PERMISSION_REASON, false, context));
        seenCameraStreamPermission.setSyncProvider(new PreferencesSyncProvider<>(HAVE_SEEN_CAMERA_STREAM_PERMISSION_REASON, false, context));
        locationStreamingEnabled.setSyncProvider(new PreferencesSyncProvider<>(LOCATION_STREAMING_ENABLED, false, context));
        firstTime.setSyncProvider(new PreferencesSyncProvider<>(FIRST_TIME, false, context));
        nightModeThemeEnabled.setSyncProvider(new PreferencesSyncProvider<>(NIGHT_MODE_THEME_ENABLED, true, context));
        // The default is the enum constant's name, "Production", so the stored value is always a
        // plain enum name string.
        serverType.setSyncProvider(new PreferencesSyncProvider<>(SERVER_TYPE, ServerAddressType.Production.name(), context));
        customServerUrl.setSyncProvider(new PreferencesSyncProvider<>(CUSTOM_SERVER_URL, "", context));
        customServerJson.setSyncProvider(new PreferencesSyncProvider<>(CUSTOM_SERVER_JSON, "", context));
        showADSBitrate.setSyncProvider(new PreferencesSyncProvider<>(SHOW_ADS_BITRATE, false, context));

        // Forces streaming on at every init, whatever value was stored before.
        streamingEnabled.setValue(true);

        // Must come before getOrCreateApplicationUUID, which reads and writes through this field.
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, 0);

        appUUID.setValue(getOrCreateApplicationUUID());

        // Reads the value the provider loaded from storage, or "Production" if none, and passes it
        // back through setServerType.
        String value = serverType.getValue();
        setServerType(value);

        locationStreamingEnabled.addValueChangeListener(new ValueChangeListener<Boolean>()
        {
            @Override
            public void valueChanged()
            {
                // Stores the inverse of the new value, so switching location streaming off sets
                // the flag true and switching it on clears it.
                userDisabledLocationStreaming = !newValue;
            }
        });
    }

    public boolean getUserDisabledLocationStreaming()
    {
        return userDisabledLocationStreaming;
    }

    public void setServerType(String serverType)
    {
        this.serverType.setValue(serverType);
    }

    private String getOrCreateApplicationUUID()
    {
        String uuid;

        // A null default tells a missing key apart from a stored value.
        uuid = mSharedPreferences.getString(APPLICATION_UUID, null);
        if (uuid == null)
        {
            // Runs only on the first launch, or after the preferences are cleared; apply writes in
            // the background, but later reads in this process already see the new value.
            uuid = UUID.randomUUID().toString();
            mSharedPreferences.edit().putString(APPLICATION_UUID, uuid).apply();
        }
        return uuid;
    }

}
