/*
 * Connects one syncable property to one SharedPreferences key. Values stored under the key reach
 * the property through processIncomingChange, and values requested on the property are written
 * back in sendOutgoingChange. The conversion is picked by the property's runtime type: FCBoolean,
 * FCInteger, FCDouble and FCString map to native preference types, and FCObject is stored as Gson
 * JSON. monitorIncomingValueChange must be called first, since both directions do nothing until a
 * property is attached, and unBind removes the preference listener.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldania.android.appdef.AndroidAppDef;
import com.fc.object.FCBoolean;
import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.syncable.SyncProvider;
import com.fc.properties.syncable.SyncableProperty;
import com.google.gson.Gson;

public class PreferencesSyncProvider<T> implements SyncProvider
{
    private static final String PREF_NAME = "com.zaldania.aeryonconnect.SharedPreferences";

    private String key;
    private T defaultValue;
    private SyncableProperty<T> prop;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Takes its Context from AndroidAppDef instead of a caller-supplied one.
     */
    public PreferencesSyncProvider(String key, T defaultValue)
    {
        this(key, defaultValue, AndroidAppDef.getAppDef().getContext());
    }

    public PreferencesSyncProvider(String key, T defaultValue, Context context)
    {
        this.key = key;
        this.defaultValue = defaultValue;

        // Shares one preferences file with PreferencesManager, so this listener also hears writes
        // to unrelated keys.
        prefs = context.getSharedPreferences(PREF_NAME, 0);

        // The listener fires for every key in the file, so it reacts only to this provider's key,
        // or to a null key, which reports that the whole file was cleared.
        prefsListener = (preferences, changedKey) ->
        {
            if (changedKey == null || changedKey.equals(this.key))
            {
                updateValue();
            }
        };

        // strong listener reference because we unregister it in unBind(), and we'll
        // also get a garbage-collected weak reference problem otherwise.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    private void updateValue()
    {
        // Change notifications that arrive before monitorIncomingValueChange are dropped.
        if(prop == null) return;

        // defaultValue must match the property type, for example a Boolean for an FCBoolean, or
        // the cast throws ClassCastException.
        if (prop instanceof FCBoolean)
        {
            prop.processIncomingChange(prefs.getBoolean(key, (Boolean) defaultValue));
        }
        else if (prop instanceof FCInteger)
        {
            prop.processIncomingChange(prefs.getInt(key, (Integer) defaultValue));
        }
        else if (prop instanceof FCDouble)
        {
            // Doubles are stored as floats, so 0.1 reads back as 0.10000000149011612.
            prop.processIncomingChange((double) prefs.getFloat(key, ((Double)defaultValue).floatValue()));
        }
        else if (prop instanceof FCString)
        {
            prop.processIncomingChange(prefs.getString(key, (String) defaultValue));
        }
        else if (prop instanceof FCObject)
        {
            // A missing key is read as an empty string; decode turns a null Gson result into
            // defaultValue.
            T value = decode(prefs.getString(key, ""));
            prop.processIncomingChange(value);
        }
    }

    @Override
    public void sendOutgoingChange(SyncableProperty property)
    {
        // Dispatches on the attached prop, not the parameter, so nothing is written before
        // monitorIncomingValueChange. Each write fires this provider's own listener, which reads
        // the stored value back in through updateValue.
        if (prop instanceof FCBoolean)
        {
            prefs.edit().putBoolean(key, (boolean) property.getRequestedValue().getValue()).apply();
        }
        else if (prop instanceof FCInteger)
        {
            prefs.edit().putInt(key, (int) property.getRequestedValue().getValue()).apply();
        }
        else if (prop instanceof FCDouble)
        {
            prefs.edit().putFloat(key, ((Double)property.getRequestedValue().getValue()).floatValue()).apply();
        }
        else if (prop instanceof FCString)
        {
            prefs.edit().putString(key, (String) property.getRequestedValue().getValue()).apply();
        }
        else if (prop instanceof FCObject)
        {
            String json = encode((T) property.getRequestedValue().getValue());
            prefs.edit().putString(key, json).apply();
        }
    }

    @Override
    public void monitorIncomingValueChange(SyncableProperty prop)
    {
        // Pushes the currently stored value, or the default, into the property right away.
        this.prop = prop;
        updateValue();
    }

    @Override
    public void unmonitorIncomingValueChange(SyncableProperty property) {
        //No need to implement
    }

    private String encode(T value)
    {
        String json = "";
        Gson gson = new Gson();

        try
        {
            // On failure the empty string is stored.
            json = gson.toJson(value);
        }
        catch (Exception e)
        {
            Log.e("PreferencesSyncProvider", "could not serialize property of type " + value.getClass().getName() + " to string"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return json;
    }

    private T decode(String json)
    {
        T value = null;
        Gson gson = new Gson();

        try
        {
            // defaultValue must be non-null here, and its runtime class alone chooses the target
            // type, so generic type arguments are not restored.
            value = (T) gson.fromJson(json, defaultValue.getClass());

            if (value == null)
            {
                // A null parse result becomes the default, while a parse exception leaves null to
                // be returned.
                value = defaultValue;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("PreferencesSyncProvider", "could not deserialize string to " + defaultValue.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return value;
    }

    @Override
    public void cancelSync(SyncableProperty property, String reason)
    {
        // Marks the send as failed and keeps the value the attached property already holds.
        prop.updateSyncState(SyncableProperty.SyncState.SEND_FAILED, reason, prop.peekValue());
    }

    @Override
    public void unBind()
    {
        // strong listener reference because we unregister it in unBind(), and we'll
        // also get a garbage-collected weak reference problem otherwise.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }
}
