/*
 * Signs in as "ada" with one mission listed, then adds "Taken" on the server only. Through the "+"
 * dialog it checks the enabling of the Create button for blank, 51-character and 50-character
 * names. It then sends the duplicate name and checks the snackbar, the closed dialog and the
 * unchanged list. Finally it sends a new name and checks that it heads the list and exists on ADS.
 * openCreateDialog reaches the dialog through its fragment tag.
 */
package com.zaldania.aeryonconnect.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.SignedInHost;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/**
 * Job: create a mission from the toolbar "+". A blank name or one over 50 characters can't be
 * sent; a name the server already has comes back as 409 and the "already exists" snackbar; a new
 * name is created on ADS and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMissionTest {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void createMissionRefusesBadNamesAndDuplicatesAndListsANewOne() throws Exception {
        SignedInHost host = SignedInHost.start();
        host.acceptEula("ada");
        host.ads.addMission("bob", "Alpha");
        MissionsActivity missions = host.signIn("ada");
        // Waits for exactly ["Alpha"], so the list has loaded before "Taken" is added.
        SignedInHost.waitFor("the list", () -> MissionScreens.rowNames(missions).equals(Collections.singletonList("Alpha")));
        // Created after the app's list was loaded: only the server knows it.
        host.ads.addMission("bob", "Taken");

        AlertDialog dialog = openCreateDialog(missions);
        EditText name = dialog.findViewById(R.id.edtTxtMissionName);
        Button create = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // Three spaces count as blank, so Create stays disabled.
        name.setText("   ");
        assertFalse(create.isEnabled());
        name.setText(repeat('x', 51));
        assertFalse(create.isEnabled());
        // 50 characters is the largest length accepted, one below the refused 51.
        name.setText(repeat('x', 50));
        assertTrue(create.isEnabled());

        name.setText("Taken");
        create.performClick();
        String alreadyExists = missions.getString(R.string.message_mission_already_exists);
        SignedInHost.waitFor("the already-exists snackbar", () -> MissionScreens.showsText(missions, alreadyExists));
        // The dialog closes even on the 409, and nothing is added to the list.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("Alpha"), MissionScreens.rowNames(missions));

        dialog = openCreateDialog(missions);
        ((EditText) dialog.findViewById(R.id.edtTxtMissionName)).setText("Delta");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedInHost.waitFor("Delta in the list", () -> MissionScreens.rowNames(missions).contains("Delta"));
        // The new mission comes first, newest first, ahead of "Alpha".
        assertEquals(Arrays.asList("Delta", "Alpha"), MissionScreens.rowNames(missions));
        assertNotNull(host.ads.getMissionId("Delta"));
        assertFalse(dialog.isShowing());
    }

    private static AlertDialog openCreateDialog(MissionsActivity missions) {
        missions.findViewById(R.id.createMission).performClick();
        // Idling the main looper commits the dialog fragment's transaction, so it can be found by
        // its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) missions.getSupportFragmentManager().findFragmentByTag("CREATE_MISSION_DIALOG");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Builds a string of count copies of c, such as 51 'x' characters.
     */
    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
