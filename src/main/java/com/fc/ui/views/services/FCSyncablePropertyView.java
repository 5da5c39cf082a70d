/*
 * Sync-state displays that FCSyncablePropertyController picks from; failed and timed-out sends
 * both use updateUIToFailed.
 */
package com.fc.ui.views.services;

public interface FCSyncablePropertyView extends FCValidatedPropertyView {
	public void updateUIToCollision ();
	public void updateUIToSending ();
	public void updateUIToSendSuccess ();
	public void updateUIToSendCanceledDueToValueCorrectionFail ();
	public void updateUIToIdle ();
	public void updateUIToFailed ();
	public void updateUIToReceived ();
}
