/*
 * Settings screen that sets up a toolbar with an up arrow and, on first creation, places a
 * SettingsFragment in its container. The fragment gets the intent's "Login" boolean as an
 * argument. Pressing the up arrow behaves like a back press.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zaldania.aeryonconnect.R;

public class SettingsActivity extends AuthenticatedActivity {
    public static Intent getIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutIds(R.layout.activity_settings, R.id.rootLayoutSettings);
        super.onCreate(savedInstanceState);

        setSupportActionBar(findViewById(R.id.toolbarSettingsActivity));
        // Valid only after setSupportActionBar above has attached the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Toolbar myToolbar = findViewById(R.id.toolbarSettingsActivity);
        // The title is set on the toolbar before it is attached as the action bar again.
        myToolbar.setTitle(getResources().getString(R.string.settings));
        setSupportActionBar(myToolbar);

        // The Login extra is read only on first creation; after a state restore the restored
        // fragment keeps its own arguments.
        boolean launchFromLogin = false;
        if (savedInstanceState == null){
            launchFromLogin = getIntent().getBooleanExtra("Login", false);
        }


        // Runs on first creation only, so any restored settings fragment in the container is
        // kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settingFragmentContainer, getSettingsFragment(launchFromLogin))
                    .commit();
        }
    }

    /**
     * The argument key "Login" matches the intent extra; when the extra is absent or the state is
     * restored, false is stored.
     */
    private Fragment getSettingsFragment(boolean launchFromLogin) { //settings fragment
        SettingsFragment fragment = SettingsFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putBoolean("Login", launchFromLogin);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is handled as a back press and the event is reported as consumed.
            case android.R.id.home: //the back arrow pressed
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
