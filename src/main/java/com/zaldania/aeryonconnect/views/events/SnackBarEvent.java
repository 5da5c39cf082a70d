package com.zaldania.aeryonconnect.views.events;

import android.view.View;

/**
 * Event to notify others in the same activity/fragment to show a snackbar message
 *
 */
public class SnackBarEvent {

    public String text;
    public int length;
    public String actionText;
    public View.OnClickListener actionClickListener;

    /**
     * Length defaults to 0, and the action text and listener start null; set them afterwards
     * through the public fields.
     */
    public SnackBarEvent() {
        this(null);
    }

    public SnackBarEvent(String text) {
        this(text, 0);
    }

    public SnackBarEvent(String text, int length) {
        this.text = text;
        this.length = length;
        this.actionText = null;
        this.actionClickListener = null;
    }
}
