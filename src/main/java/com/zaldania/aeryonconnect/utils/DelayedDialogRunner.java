/*
 * Shows a dialog on the main thread after a delay unless it is dismissed first. dismiss both
 * closes a dialog already shown and cancels a show still pending.
 */
package com.zaldania.aeryonconnect.utils;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Use this class when you want to wait before displaying a Dialog.
 */
public class DelayedDialogRunner {

    private Dialog dialog;
    private Handler handler;
    private Runnable runnable;


    public DelayedDialogRunner(Dialog dialog) {
        this.dialog = dialog;
        this.handler = new Handler(Looper.getMainLooper());
        this.runnable = () -> dialog.show();
    }

    public void show(long delay) {
        // Every call posts the same runnable, so one removeCallbacks in dismiss cancels all
        // pending shows.
        handler.postDelayed(runnable, delay);
    }

    public void dismiss() {
        dialog.dismiss();
        handler.removeCallbacks(runnable);
    }
}
