/*
 * Runs the app for a look rather than a check, so it asserts nothing. The BeforeClass hook calls
 * SignedInHost.trustStandIns once for the class. The test then brings up the sign-in and ADS host,
 * the base station and its Wi-Fi, and opens the launcher activity. It prints the hosts' addresses
 * and every shown text in that activity's window.
 */
package com.zaldania.aeryonconnect;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README: {@code mvn -B test -Dtest=Start}): starts the stand-ins of stubs/ on
 * this machine (sign-in, ADS, base station), points the app at them through its own settings,
 * opens the manifest's launcher activity under Robolectric and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void start() throws Exception {
        // The hosts, the base station and the Wi-Fi join all come before startLauncher, so the
        // screen it returns is built while they are already up.
        SignedInHost host = SignedInHost.start();
        LocalDevicesHost.startBaseStation();
        LocalDevicesHost.joinBaseWifi();
        Activity screen = SignedInHost.startLauncher();
        System.out.println("ADS " + host.ads.getUrl() + ", sign-in " + host.signIn.getIssuer());
        System.out.println(screen.getClass().getName() + " shows:");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk from the decor view. A TextView, or a subclass such as Button, is printed
     * only if isShown, which needs it and every ancestor visible and attached. A hidden ViewGroup
     * is still walked, but nothing under it prints.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        // The instanceof test sits in the loop condition, so a leaf view never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
