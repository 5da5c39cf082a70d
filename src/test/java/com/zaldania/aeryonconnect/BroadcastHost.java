/*
 * Helpers for the broadcast tests, each a step the user or the phone takes. joinMobileData
 * registers a validated cellular network. enterMission grants the camera, signs in, joins mobile
 * data, opens the mission and gives the video view a surface. The sheet and dialog helpers act on
 * that MissionsActivity, so a mission must be entered first. Every wait goes through
 * SignedInHost.waitFor, which polls UI work that happens asynchronously instead of assuming it is
 * done.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AdsServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * The host side of the broadcast tests: the phone's mobile data (the validated network the app
 * talks to ADS over), a signed-in user who opens a mission from the list, and what the user sees
 * of the mission screen's sheets and snackbars.
 */
final class BroadcastHost {

    static final String USER = "ada";
    private static final int MOBILE_NET_ID = 102;

    private BroadcastHost() {
    }

    /**
     * The phone's mobile data comes up with internet and is validated, as ConnectivityManager
     * reports it to the app's NetworkManager; like a phone's network it resolves names and opens
     * sockets.
     */
    static void joinMobileData() {
        // The overrides resolve names and open sockets through the JVM's own resolver and default
        // socket factory. Traffic the app sends over this Network therefore reaches the test
        // servers.
        Network mobile = new Network(MOBILE_NET_ID) {
            @Override
            public InetAddress[] getAllByName(String host) throws UnknownHostException {
                return InetAddress.getAllByName(host);
            }

            @Override
            public SocketFactory getSocketFactory() {
                return SocketFactory.getDefault();
            }
        };
        // Cellular transport with both the INTERNET and VALIDATED capabilities is what a working
        // mobile connection reports. Android sets VALIDATED only once internet access has been
        // verified.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        LocalDevicesHost.connect(mobile, ConnectivityManager.TYPE_MOBILE, capabilities);
    }

    /**
     * The user signs in from the launcher, taps the mission in the list, and the mission's video
     * view gets its surface.
     */
    static MissionsActivity enterMission(SignedInHost host, String missionName) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MissionsActivity missions = host.signIn(USER);
        joinMobileData();
        MissionScreens.selectMission(missions, missionName);
        LocalDevicesHost.createSurface(missions.findViewById(R.id.surfaceViewRenderer));
        return missions;
    }

    /** The user, who has accepted the EULA, creates the mission on ADS and enters it (see {@link #enterMission}). */
    static MissionsActivity enterOwnMission(SignedInHost host, String missionName) throws Exception {
        // The EULA is accepted and the mission created on ADS before sign-in, so the mission list
        // already contains it when the user opens it.
        host.acceptEula(USER);
        host.ads.addMission(USER, missionName);
        return enterMission(host, missionName);
    }

    /** The video view's local-devices chip shows the base station once its aircraft are found. */
    static void waitForBaseStationChip(MissionsActivity missions) throws InterruptedException {
        ImageView chip = missions.findViewById(R.id.chipImage);
        // Compares the drawable's source resource id, because the chip's image shows
        // chip_base_station only once aircraft are found.
        SignedInHost.waitFor("the base station chip",
                () -> shadowOf(chip.getDrawable()).getCreatedFromResId() == R.drawable.chip_base_station);
    }

    /** Taps the row of the sheet (dialog) shown under the tag, once it shows. */
    static void tapSheetRow(MissionsActivity missions, String tag, int rowId) throws InterruptedException {
        // The dialog is looked up again after the wait because the lambda only answers the
        // condition. A null row means the sheet lacks that row and fails the assert.
        SignedInHost.waitFor(tag, () -> MissionScreens.shownDialog(missions, tag) != null);
        View row = MissionScreens.shownDialog(missions, tag).findViewById(rowId);
        assertNotNull(row);
        // A row can exist while hidden, so the click waits until it is VISIBLE.
        SignedInHost.waitFor("the row", () -> row.getVisibility() == View.VISIBLE);
        row.performClick();
    }

    /**
     * The user adds the phone from the mission actions and picks it as the video source; its
     * camera (Android lets the app use it) previews. Returns the broadcast button once shown.
     */
    static View showPhoneCamera(MissionsActivity missions) throws InterruptedException {
        missions.findViewById(R.id.localParticipantsControl).performClick();
        // The phone is added first so that it is listed as a participant under USER when the
        // source is switched.
        tapSheetRow(missions, "missionActionPhoneSelect", R.id.add_remove);
        switchVideoSource(missions, missions.getString(R.string.param_local, USER));
        View button = missions.findViewById(R.id.cameraBroadcastControl);
        SignedInHost.waitFor("the broadcast button", () -> button.getVisibility() == View.VISIBLE);
        return button;
    }

    /** Picks the video source by its label in the participants switch dialog. */
    static void switchVideoSource(MissionsActivity missions, String label) throws InterruptedException {
        // The control opens the dialog once it lists participants.
        SignedInHost.waitFor("the switch dialog", () -> {
            if (missions.getSupportFragmentManager().findFragmentByTag("missionSwitchSelect") != null) {
                return true;
            }
            // Each poll that finds no dialog clicks the control again, because a click before
            // participants are listed does not open it.
            missions.findViewById(R.id.participantsControl).performClick();
            return false;
        });
        View dialog = ((DialogFragment) missions.getSupportFragmentManager().findFragmentByTag("missionSwitchSelect")).requireView();
        // Waits for the label because entries may appear after the dialog has opened.
        SignedInHost.waitFor(label, () -> MissionScreens.findText(dialog, label) != null);
        MissionScreens.findText(dialog, label).performClick();
    }

    /** The stand-in ADS gets no more video: what arrives after a moment stays as it is. */
    static void assertNoMoreMedia(AdsServer ads) throws InterruptedException {
        // The first pause lets in-flight packets land. The count taken then must still hold 500 ms
        // later, or video is still being sent.
        Thread.sleep(200);
        long received = ads.getMediaBytesReceived();
        Thread.sleep(500);
        assertEquals(received, ads.getMediaBytesReceived());
    }
}
