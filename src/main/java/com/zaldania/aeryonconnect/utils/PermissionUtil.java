/*
 * Helpers that check that every listed permission is granted, show a rationale dialog that reports
 * the user's choice, and switch off the streaming preference.
 */
package com.zaldania.aeryonconnect.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.PreferencesManager;

public class PermissionUtil {

    public interface PermissionRationalResultListener {
        void onResult(boolean cancelled);
    }

    /**
     * Stops at the first permission not granted. An empty list returns true because the loop never
     * runs.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void showPermissionRational(
            Context context, String message, PermissionRationalResultListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                context, R.style.Theme_AppCompat_DayNight_Dialog).create();
        alertDialog.setTitle(context.getString(R.string.permission_request));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_button_cancel),
                (dialog, i) -> listener.onResult(true));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.dialog_button_ok),
                (dialog, i) -> listener.onResult(false));
        // Back presses and outside taps do not close the dialog, so the user has to choose a
        // button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sets streamingEnabled to false whenever it is currently true and otherwise leaves it
     * unchanged.
     */
    public static void checkStreamingEnabledAllowed(Context context) {
        if (PreferencesManager.getInstance().streamingEnabled.getValue()) {
            PreferencesManager.getInstance().streamingEnabled.setValue(false);
        }
    }

    /**
     * Both the read and the write permission must be granted.
     */
    public static boolean hasExternalStorageReadWritePermissions(Context context) {
        return hasPermission(context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Both fine and coarse location must be granted.
     */
    public static boolean hasLocationPermissions(Context context) {
        return hasPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
