/*
 * Defers a stop request that arrives while a foreground service is still starting. startService
 * marks a start in progress, and stopService then either stops the service at once or records the
 * request. The service's onCreate must call onServiceCreated, which stops it then if a stop was
 * recorded. All three methods synchronize on the launcher.
 */
package com.zaldania.aeryonconnect.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class ForegroundServiceLauncher {

    private final Class serviceClass;
    private boolean isStarting;
    private boolean shouldStop;

    public ForegroundServiceLauncher(Class serviceClass) {
        this.serviceClass = serviceClass;
    }

    public synchronized void startService(Context context) {
        isStarting = true;
        // Clears a stop recorded by an earlier call, so a start issued after a stop wins.
        shouldStop = false;
        ContextCompat.startForegroundService(context, new Intent(context, serviceClass));
    }

    public synchronized void stopService(Context context) {
        if (this.isStarting) {
            shouldStop = true;
        } else {
            context.stopService(new Intent(context, serviceClass));
        }
    }

    public synchronized void onServiceCreated(Service service) {
        isStarting = false;
        if (shouldStop) {
            shouldStop = false;
            service.stopSelf();
        }
    }
}
