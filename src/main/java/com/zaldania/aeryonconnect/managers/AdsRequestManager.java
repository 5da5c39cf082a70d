/*
 * Reacts to events from the event bus in two ways. It posts point-of-interest markers to the base
 * station over HTTP, and it decides whether an incoming camera broadcast request starts at once,
 * is ignored, or waits for the user. A request that waits is queued in a pending list whose head
 * is published through activeBroadcastPromptEvent, and a 30-second delayed handler message carries
 * each queued prompt. An accept, a decline or the timeout removes the prompt and refreshes the
 * head. init must run exactly once before any of this, because it builds the handler and the list
 * and then registers with the bus.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaldania.aeryonconnect.datasources.BaseApiProvider;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.Marker;
import com.zaldania.aeryonconnect.managers.events.BaseStationAddressEvent;
import com.zaldania.aeryonconnect.managers.events.IncomingBroadcastRequestEvent;
import com.zaldania.aeryonconnect.managers.events.IncomingPOIRequestEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastChangedEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastIgnoredEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.request.BroadcastAcceptEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.request.BroadcastDeclineEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.request.BroadcastPromptEvent;
import com.zaldania.basestation.model.MarkerObj;
import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class AdsRequestManager extends FCClass {
    private static final String LOG_TAG = "SqVw-AdsRequestManager";
    /**
     * This is the what code of the delayed timeout message, whose obj is the prompt event itself.
     * Handler matches that obj by identity in hasMessages and removeMessages, so an accept or
     * decline token must be the very same prompt object.
     */
    private static final int MSG_DISMISS = 1;

    private Context mAppContext;
    private BaseApiProvider baseApiProvider;
    private String mBaseStationAddr;
    private TimeoutHandler mTimeoutHandler;
    private List<BroadcastPromptEvent> pendingBroadcastPromptList;
    /**
     * Created eagerly, but every field stays null until init runs.
     */
    private static AdsRequestManager sAdsRequestManager = new AdsRequestManager();

    /**
     * Holds the prompt currently shown. It is always either the first element of
     * pendingBroadcastPromptList or null.
     */
    public FCObject<BroadcastPromptEvent> activeBroadcastPromptEvent = new FCObject<BroadcastPromptEvent>();

    public static AdsRequestManager getInstance() {
        return sAdsRequestManager;
    }

    private AdsRequestManager() {
    }

    /**
     * A second call throws once mAppContext is set. TimeoutHandler uses the no-argument Handler
     * constructor, so it binds to the calling thread's Looper, and calling init from a thread
     * without one throws.
     */
    public void init(Context appContext, BaseApiProvider baseApiProvider) {
        if (mAppContext != null) {
            throw new IllegalStateException("Already init");
        }
        mAppContext = appContext;
        this.baseApiProvider = baseApiProvider;
        mTimeoutHandler = new TimeoutHandler();
        activeBroadcastPromptEvent.setValue(null);
        pendingBroadcastPromptList = new ArrayList<>();
        // Registration comes last so that no subscriber method runs before the fields above exist.
        // A sticky address event that was posted earlier is delivered right after this call.
        EventBus.getDefault().register(this);
    }

    /**
     * Sticky, so an address posted before init is still received. It runs on a background thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onBaseStationAddressEvent(BaseStationAddressEvent addressEvent) {
        mBaseStationAddr = addressEvent.getAddr();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onIncomingPOIRequestEvent(IncomingPOIRequestEvent request) {
        // The field is read once into a local so that a concurrent address update cannot change it
        // between the null check and its use. Until an address has arrived, marker requests are
        // silently dropped.
        String baseStationAddr = mBaseStationAddr;
        if (baseStationAddr == null) {
            return;
        }
        MarkerObj markerObj = new MarkerObj();
        Marker marker = request.marker;
        markerObj.setId(marker.key);
        markerObj.setLabel(marker.text);
        // Coordinates are packed in the order latitude, longitude, height.
        markerObj.setCoordinates(new double[]{marker.lat, marker.lon, marker.height});

        // The marker is serialized with Gson and sent asynchronously. The outcome is only logged,
        // and nothing retries.
        baseApiProvider.createRemoteUserApi(baseStationAddr).marker(new Gson().toJson(markerObj)).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response == null) {
                    Log.w(LOG_TAG, "Could not post marker, no response");
                    return;
                }

                if (!response.isSuccessful()) {
                    Log.w(LOG_TAG, "Could not post marker, response = " + response.code());
                    return;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * This handler runs on the main thread, as do the accept and decline handlers. The timeout
     * handler runs on whatever thread's Looper it bound to in init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIncomingBroadcastRequestEvent(IncomingBroadcastRequestEvent reqEvent) {
        // Requests that skip the settings start immediately as automatic. They bypass the
        // same-camera check and post no changed event.
        if (!reqEvent.isCheckSettings()) {
            DisplayBroadcastManager.getInstance().startOrSwitchBroadcast(reqEvent.getCamera(), createUserdata(true));
            return;
        }

        String cameraRequestSetting = PreferencesManager.getInstance().cameraRequestSetting.getValue();

        // Get the current camera in use (if any), compare with the new request. If it is the same, don't broadcast again.
        if (reqEvent.getCamera().url.getValue().equals(DisplayBroadcastManager.getInstance().rtspPlayer.getValue().getURI())) {
            return;
        }

        // Settings are matched as exact strings, and any unrecognised value falls through to the
        // prompt path.
        switch (cameraRequestSetting) {
            case "AUTOMATIC":
                // For automatic, the broadcast starts right away.
                sendChangedBroadcastEvent(reqEvent.getCamera(), true, null, reqEvent.getSender());
                DisplayBroadcastManager.getInstance().startOrSwitchBroadcast(reqEvent.getCamera(), createUserdata(true));
                break;
            case "IGNORE":
                // For ignore, mark this as ignored to inform the user.
                sendIgnoredBroadcastEvent(reqEvent.getCamera(), true, reqEvent.getSender());
                break;
            case "PROMPT":
            default:
                // For prompt (and any other setting), wait until the prompt response or the timeout.
                Message timeoutMsg = mTimeoutHandler.obtainMessage();
                final BroadcastPromptEvent broadcastPromptEvent = new BroadcastPromptEvent(reqEvent.getCamera(), System.currentTimeMillis(), reqEvent.getSender());
                timeoutMsg.what = MSG_DISMISS;
                timeoutMsg.obj = broadcastPromptEvent;
                mTimeoutHandler.sendMessageDelayed(timeoutMsg, 30000);
                addBroadcastPromptEvent(broadcastPromptEvent);
                break;
        }
    }

    /**
     * Passed to startOrSwitchBroadcast to record whether the switch happened without user
     * confirmation. It is true on the automatic and settings-bypass paths and false after an
     * accept.
     */
    private static class AdsRequestManagerUserdata {
        public boolean isAutomatic;
    }

    private AdsRequestManagerUserdata createUserdata(boolean isAutomatic) {
        AdsRequestManagerUserdata userdata = new AdsRequestManagerUserdata();
        userdata.isAutomatic = isAutomatic;
        return userdata;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastAcceptEvent(BroadcastAcceptEvent acceptEvent) {
        if (mTimeoutHandler.hasMessages(MSG_DISMISS, acceptEvent.getToken())) {
            // Only look at first occurrence: e.g. n double taps means it will only startOrSwitchBroadcast once
            mTimeoutHandler.removeMessages(MSG_DISMISS, acceptEvent.getToken());
            // The prompt is removed before the head is refreshed so that the next queued prompt,
            // if any, becomes active.
            pendingBroadcastPromptList.remove(acceptEvent.getToken());
            checkActiveBroadcastPromptEvent();

            sendChangedBroadcastEvent(acceptEvent.getCamera(), true, null, acceptEvent.getSender());
            DisplayBroadcastManager.getInstance().startOrSwitchBroadcast(acceptEvent.getCamera(), createUserdata(false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastDeclineEvent(BroadcastDeclineEvent declineEvent) {
        if (mTimeoutHandler.hasMessages(MSG_DISMISS, declineEvent.getToken())) {
            // Only look at first occurrence: e.g. n double taps means the decline is only handled once
            mTimeoutHandler.removeMessages(MSG_DISMISS, declineEvent.getToken());
            // A decline posts the same ignored event with automatic false as a timeout does, so
            // listeners cannot tell the two apart by that flag.
            sendIgnoredBroadcastEvent(declineEvent.getCamera(), false, declineEvent.getSender());
            pendingBroadcastPromptList.remove(declineEvent.getToken());
            checkActiveBroadcastPromptEvent();
        }
    }

    /**
     * Every caller in this class passes null for broadcastResponse.
     */
    private void sendChangedBroadcastEvent(Camera camera, boolean automatic, BroadcastResponse broadcastResponse, String sender) {
        BroadcastChangedEvent broadcastResultEvent = new BroadcastChangedEvent(camera, automatic, broadcastResponse, sender);
        EventBus.getDefault().post(broadcastResultEvent);
    }

    private void sendIgnoredBroadcastEvent(Camera camera, boolean automatic, String sender) {
        BroadcastIgnoredEvent broadcastResultEvent = new BroadcastIgnoredEvent(camera, automatic, sender);
        EventBus.getDefault().post(broadcastResultEvent);
    }

    /**
     * The first pending prompt becomes active, or null when the list is empty. For example, with
     * prompts A and B queued, accepting A makes B active.
     */
    private void checkActiveBroadcastPromptEvent() {
        if (pendingBroadcastPromptList.size() > 0) {
            activeBroadcastPromptEvent.setValue(pendingBroadcastPromptList.get(0));
        } else {
            activeBroadcastPromptEvent.setValue(null);
        }
    }

    private void addBroadcastPromptEvent(BroadcastPromptEvent event) {
        pendingBroadcastPromptList.add(event);
        checkActiveBroadcastPromptEvent();
    }

    /**
     * remove returns false when an accept or decline already took the prompt out, so an ignored
     * event is posted only for a prompt that was still pending. The head is refreshed either way.
     */
    private void timeoutBroadcastPromptEvent(BroadcastPromptEvent event) {
        if (pendingBroadcastPromptList.remove(event)) {
            sendIgnoredBroadcastEvent(event.getCamera(), false, event.getSender());
        }
        checkActiveBroadcastPromptEvent();
    }

    /**
     * Only MSG_DISMISS messages are acted on, and other what codes are ignored.
     */
    private class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS) {
                BroadcastPromptEvent broadcastPromptEvent = (BroadcastPromptEvent) msg.obj;
                timeoutBroadcastPromptEvent(broadcastPromptEvent);
            }
        }
    }

}
