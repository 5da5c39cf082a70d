package com.zaldania.aeryonconnect.utils;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    // The time in which 2 clicks must be performed in order to perform a double click
    private static final long DOUBLE_CLICK_TIME_DELTA = 300; //milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Every click updates lastClickTime, so three clicks within 300 ms each fire onDoubleClick
        // twice.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
        }
        lastClickTime = clickTime;
    }

    public abstract void onDoubleClick(View view);
}
