package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.aeryonconnect.views.OtherDeviceAddDialogFragment;
import com.zaldania.stubs.BaseStationServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;

/**
 * The host side of the local-devices tests: the base station stand-in on the phone's Wi-Fi, the app
 * started from its launcher, and the steps of the local-devices screens.
 */
final class LocalDevicesHost {

    /** The aircraft's own address (its HTTP server must be at port 80 of it). */
    static final String AIRCRAFT_IP = BaseStationServer.processLoopback(2);

    /**
     * The id of the fake Wi-Fi network; the same each time, so repeated joins in one test report
     * the same network.
     */
    private static final int WIFI_NET_ID = 101;

    private LocalDevicesHost() {
    }

    /** Starts the base station and points the app's discovery setting at it. */
    static BaseStationServer startBaseStation() throws Exception {
        BaseStationServer base = new BaseStationServer();
        // System properties are JVM-wide, so they hold for every later app start in the run until
        // another base station sets them again.
        System.setProperty("snap.discovery.address", base.address());
        System.setProperty("snap.discovery.port", String.valueOf(base.discoveryPort()));
        return base;
    }

    /**
     * The BKS key store type (BouncyCastle), which Android provides and the base link's trust
     * store needs.
     */
    static void provideBks() {
        try {
            // Only probes for the type; when the lookup fails BouncyCastle is registered, so later
            // calls find the type and the provider is not added twice.
            KeyStore.getInstance("BKS");
        } catch (KeyStoreException e) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** The phone joins the base's Wi-Fi, which has no internet access. */
    static void joinBaseWifi() {
        joinWifi(false);
    }

    /** The phone joins a Wi-Fi with internet access. */
    static void joinInternetWifi() {
        joinWifi(true);
    }

    /**
     * The Wi-Fi as ConnectivityManager reports it to the app's NetworkManager; like a phone's
     * network it resolves names.
     */
    private static void joinWifi(boolean internet) {
        // The key store type is provided before the network is reported, so it is there once the
        // app reacts to the network.
        provideBks();
        // getAllByName is overridden to use the JVM's own resolver.
        Network wifi = new Network(WIFI_NET_ID) {
            @Override
            public InetAddress[] getAllByName(String host) throws UnknownHostException {
                return InetAddress.getAllByName(host);
            }
        };
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Without INTERNET and VALIDATED the network has only the Wi-Fi transport, as the base's
        // Wi-Fi does; with them it looks like an ordinary Wi-Fi.
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        connect(wifi, ConnectivityManager.TYPE_WIFI, capabilities);
    }

    /** The network comes up, connected, as ConnectivityManager reports it to the app's NetworkManager. */
    static void connect(Network network, int type, NetworkCapabilities capabilities) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is registered and given its capabilities before any callback fires, so the
        // app finds both if it queries the manager from onAvailable.
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(network, capabilities);
        // Only callbacks already registered are told; a callback registered later is not called
        // for this network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
    }

    /** From the launcher: the login screen, then Skip. */
    static MissionsActivity skipLogin() throws Exception {
        Activity login = SignedInHost.startLauncher();
        login.findViewById(R.id.txtBtnSkip).performClick();
        // The Skip click's intent is caught by the login activity's shadow and the missions screen
        // is built from it, created and resumed.
        return Robolectric.buildActivity(MissionsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * From the launcher: Skip, the phone joins the base's Wi-Fi, and the user taps the banner of
     * found aircraft once it counts that many.
     */
    static MissionsActivity openLocalVehicles(int aircraftCount) throws Exception {
        MissionsActivity missions = skipLogin();
        joinBaseWifi();
        View found = missions.findViewById(R.id.localVehicleFoundBanner);
        // Waits for both the banner and its count, so a banner still showing fewer, say 1 of 2
        // aircraft, is not tapped.
        SignedInHost.waitFor(aircraftCount + " aircraft", () -> found.getVisibility() == View.VISIBLE
                && ((TextView) found.findViewById(R.id.chipText)).getText().toString().equals(String.valueOf(aircraftCount)));
        found.performClick();
        return missions;
    }

    /**
     * Signed in as a user who has accepted the EULA, in the mission "Alpha" she chose from the
     * list, on a Wi-Fi with internet access; the video view has its surface.
     */
    static MissionsActivity inMission(SignedInHost host) throws Exception {
        // Ada and Alpha are created first, so they exist when she signs in.
        host.addAdaAndAlpha();
        MissionsActivity missions = host.signIn("ada");
        MissionScreens.selectMission(missions, "Alpha");
        // Here the Wi-Fi joins after the mission is chosen, the reverse of
        // enterAlphaOnInternetWifi.
        joinInternetWifi();
        // The surface is given last, once the mission's video view exists.
        createSurface(missions.findViewById(R.id.surfaceViewRenderer));
        return missions;
    }

    /** Ada signs in from the launcher, the phone joins a Wi-Fi with internet access, and she taps "Alpha". */
    static MissionsActivity enterAlphaOnInternetWifi(SignedInHost host) throws Exception {
        MissionsActivity missions = host.signIn("ada");
        joinInternetWifi();
        MissionScreens.selectMission(missions, "Alpha");
        return missions;
    }

    /**
     * Once the app has the base station's one aircraft, the user adds all local devices from the
     * mission actions; returns the aircraft once its source is ready in the mission.
     */
    static AircraftSource addAllDevices(FragmentActivity activity) throws InterruptedException {
        // Waits for exactly one aircraft source, so get(0) below is the base station's aircraft.
        SignedInHost.waitFor("the aircraft", () -> SourceStreamManager.getInstance().getAircraftSourceProvider().getSources().getValue().size() == 1);
        AircraftSource aircraft = SourceStreamManager.getInstance().getAircraftSourceProvider().getSources().getValue().get(0);
        missionActions(activity).findViewById(R.id.add_all).performClick();
        // sourceReady is read on each poll, so the wait ends once the app marks the aircraft
        // ready.
        SignedInHost.waitFor("the aircraft in the mission", () -> aircraft.sourceReady.getValue());
        return aircraft;
    }

    /**
     * In the mission (see {@link #inMission}), the other device of that name and RTSP address is
     * added and watched.
     */
    static MissionsActivity watchOtherDevice(String name, String url) throws Exception {
        MissionsActivity missions = inMission(SignedInHost.start());
        addOtherDevice(missions, name, url);
        watch(missions, name);
        return missions;
    }

    /** Taps the local chip of the video view; returns the mission actions sheet that opens. */
    static View missionActions(FragmentActivity activity) throws InterruptedException {
        activity.findViewById(R.id.localParticipantsControl).performClick();
        // The sheet comes under one of two tags; either ends the wait, and the phone-select one is
        // returned when both show.
        SignedInHost.waitFor("the mission actions", () -> MissionScreens.shownDialog(activity, "missionActionPhoneSelect") != null
                || MissionScreens.shownDialog(activity, "missionActionSelect") != null);
        View actions = MissionScreens.shownDialog(activity, "missionActionPhoneSelect");
        return actions != null ? actions : MissionScreens.shownDialog(activity, "missionActionSelect");
    }

    /**
     * The participants control of the video view (shown in landscape), then the local participant
     * of that name in the list it opens.
     */
    static void watch(FragmentActivity activity, String name) throws InterruptedException {
        View participants = activity.findViewById(R.id.participantsControl);
        SignedInHost.waitFor("the participants shown", () -> participants.findViewById(R.id.participant1).isShown());
        participants.performClick();
        SignedInHost.waitFor("the participants list", () -> MissionScreens.shownDialog(activity, "missionSwitchSelect") != null);
        // The entry is found by the app's formatted label for a local participant of that name.
        MissionScreens.findText(MissionScreens.shownDialog(activity, "missionSwitchSelect"), activity.getString(R.string.param_local, name)).performClick();
    }

    /** Mission actions, "add other device", then the name and RTSP address typed in and Add. */
    static void addOtherDevice(FragmentActivity activity, String name, String url) throws InterruptedException {
        missionActions(activity).findViewById(R.id.add_other).performClick();
        typeOtherDevice(activity, name, url);
    }

    /** Mission actions, "edit" of the other device being watched; returns its menu. */
    static View otherDeviceMenu(FragmentActivity activity) throws InterruptedException {
        View edit = missionActions(activity).findViewById(R.id.edit_device);
        // The edit entry is shown only while an other device is watched; the assertion fails
        // otherwise.
        assertTrue(edit.isShown());
        edit.performClick();
        SignedInHost.waitFor("the device menu", () -> MissionScreens.shownDialog(activity, "ADD_OTHER_DEVICE_DIALOG") != null);
        return MissionScreens.shownDialog(activity, "ADD_OTHER_DEVICE_DIALOG");
    }

    /** Fills the open add / change-URL dialog (name null when it is fixed) and taps its button. */
    static void typeOtherDevice(FragmentActivity activity, String name, String url) throws InterruptedException {
        // Waits by tag and type, so the cast below does not meet a fragment of another class under
        // that tag.
        SignedInHost.waitFor("the device dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("ADD_OTHER_DEVICE_DIALOG") instanceof OtherDeviceAddDialogFragment);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADD_OTHER_DEVICE_DIALOG")).getDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.other_name)).setText(name);
        }
        ((EditText) dialog.findViewById(R.id.other_url)).setText(url);
        // The positive button submits the dialog with the fields as just filled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What the app saved of the other devices (JSON). */
    static String savedOtherDevices() {
        // Mode 0 is MODE_PRIVATE; an empty string comes back when nothing was saved under the key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.zaldania.aeryonconnect.SharedPreferences", 0)
                .getString("KnownOtherDevices", "");
    }

    /** The activity the app started last, created and resumed. */
    static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails naming the expected type both when nothing was started and when a different
        // activity was.
        assertTrue("no " + type.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The window system gives the view its surface. The phone has a back camera, whose
     * orientation the video view reads when its surface appears.
     */
    static void createSurface(SurfaceView view) {
        // The back camera's info is registered before the callbacks run, since the view reads its
        // orientation when the surface appears.
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        ShadowCamera.addCameraInfo(0, backCamera);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Each callback the view registered gets surfaceCreated with the same fake holder, as the
        // window system would call it.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
