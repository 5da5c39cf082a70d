/*
 * Turns any broadcast it receives into a BroadcastStopEvent posted on the default EventBus,
 * ignoring the context and intent contents; subscribers registered on that bus handle it.
 */
package com.zaldania.aeryonconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastStopEvent;

import org.greenrobot.eventbus.EventBus;

public class StopBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        sendStopBroadcastEvent();
    }

    private void sendStopBroadcastEvent() {
        BroadcastStopEvent info = new BroadcastStopEvent();
        EventBus.getDefault().post(info);
    }
}
