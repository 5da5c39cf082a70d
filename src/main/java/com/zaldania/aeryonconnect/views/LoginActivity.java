/*
 * Login screen that leads to MissionsActivity. The login button runs an FCExecute sequence that
 * sets loggedIn to true and moves on only on success; skip moves on without setting it, and a
 * logged-in state already present at creation passes straight through.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.fc.object.utils.FCExecute;

/**
 * A login screen.
 */
public class LoginActivity extends AuthenticatedActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setLayoutIds(R.layout.activity_login, R.id.coordinatorLayoutLogin);

        super.onCreate(savedInstanceState);

        Button btnLogin = findViewById(R.id.btnLogin);
        TextView txtBtnSkip = findViewById(R.id.txtBtnSkip);
        btnLogin.setOnClickListener((view) -> {
            maybeCancelPreviousAttempt();
            FCExecute exec = new FCExecute();
            // setStopOnError halts the serial run at a failing step, and only a successful run
            // navigates, so a failure leaves the user on this screen.
            exec.setStopOnError();
            exec

                    .setValue(loggedIn, true)

                    .executeInSerial((success, failingStep) -> {
                        if (success)
                            goToMissionsActivity(false);
                    });
        });
        txtBtnSkip.setOnClickListener((view) -> {
            goToMissionsActivity(false);
        });

        if (loggedIn.getValue())
            goToMissionsActivity(false);
    }

    /**
     * finish() takes this screen off the back stack after starting MissionsActivity; every call
     * here passes false as the Login extra.
     */
    private void goToMissionsActivity(boolean login) {
        Intent intent = MissionsActivity.getIntent(getApplicationContext());
        intent.putExtra("Login",login);
        startActivity(intent);
        finish();
    }

}
