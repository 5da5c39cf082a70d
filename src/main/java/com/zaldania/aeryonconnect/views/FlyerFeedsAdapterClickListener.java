/*
 * Callback for a tap on a camera feed, giving the flyer's list index and the feed's index.
 */
package com.zaldania.aeryonconnect.views;

import android.view.ViewGroup;

public interface FlyerFeedsAdapterClickListener {
    void onFlyerFeedClicked(ViewGroup parent, int flyerPosition, int feedPosition);
}
