/*
 * Keeps a syncable property's view showing the property's sync state, on top of the inherited
 * validity handling. bind attaches a listener and polls the property once so the view starts out
 * correct. Later sync events go through the listener to the three-argument updateSyncState.
 * setView must receive the view before bind, because every sync update is sent to syncableView.
 */
package com.fc.ui.controllers.services;

import com.fc.properties.syncable.SyncListener;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.ui.views.services.FCSyncablePropertyView;
import com.fc.ui.views.services.FCValidatedPropertyView;

public abstract class FCSyncablePropertyController extends FCValidatedPropertyController {
	protected FCSyncablePropertyView syncableView;				// shortcut convenience: same as view but appropriate class
	
	public FCSyncablePropertyController () {
	}
	
	/**
	 * Stores the typed reference, then passes the same object to the validated overload, which
	 * stores its own copy and continues up the chain.
	 */
	public void setView (FCSyncablePropertyView view) {
		syncableView = view;
		
		// call super
		setView((FCValidatedPropertyView)view);
	}
	
	@Override
	public void bind () {
		super.bind();
		
		if (null != prop) {
			prop.addSyncListener(syncListener);
		
			// get up and running
			updateSyncState();
		}
	}
	
	@Override
	public void unBind () {
		super.unBind();
		
		if (null != prop) {
			prop.removeSyncListener(syncListener);
		}
	}
	
	/**
	 * Convenience for updating the visual presentation based on the current sync state
	 */
	public void updateSyncState () {
		// The first true predicate wins. Failed and timed out both show as failed, and when none
		// holds the view is left untouched. Unlike the event path, a failure found here does not
		// reset the shown value.
		if (prop.isSyncIdle()) {
			syncableView.updateUIToIdle();
		} else if (prop.isSyncSending()) {
			syncableView.updateUIToSending();
		} else if (prop.isSyncSendSuccess()) {
			syncableView.updateUIToSendSuccess();
		} else if (prop.isSyncSendCanceledValueCorrectionFailed()) {
			syncableView.updateUIToSendCanceledDueToValueCorrectionFail();
		} else if (prop.isSyncSendFailed()) {
			syncableView.updateUIToFailed();
		} else if (prop.isSyncSendTimedOut()) {
			syncableView.updateUIToFailed();
		} else if (prop.isSyncReceived()) {
			syncableView.updateUIToReceived();
		} else if (prop.isSyncCollision()) {
			syncableView.updateUIToCollision();
		}
	}
	
	/**
	 * Controller specific
	 */
	protected void updateSyncState (SyncableProperty.SyncState syncState,
															  Object parameter,
															  String failedNotificationMessage) {
		switch (syncState) {
			case SEND_CANCELED_VALUE_CORRECTION_FAILED:
				syncableView.updateUIToSendCanceledDueToValueCorrectionFail();
				break;
			case SEND_FAILED:
			case SEND_TIMED_OUT:
				syncableView.updateUIToFailed();
				syncableView.setUIValue(getUIValue());		// reset the UI back to the property's value
				break;
			case IDLE:
				syncableView.updateUIToIdle();
				break;
			case SENDING:
				syncableView.updateUIToSending();
				break;
			case SEND_SUCCESS:
				syncableView.updateUIToSendSuccess();
				break;
			case RECEIVED:
				syncableView.updateUIToReceived();
				break;
			case COLLISION:
				syncableView.updateUIToCollision();
				break;
		}
	}
	
	/**
	 * One instance per controller, so unBind removes exactly the listener that bind added.
	 */
	protected SyncListener syncListener = new SyncListener() {
		@Override
		public void syncUpdated (SyncableProperty prop,
											  SyncableProperty.SyncState syncState,
											  Object parameter,
											  String failedNotificationMessage) {
			updateSyncState(syncState,
											parameter,
											failedNotificationMessage);
		}
	};
}
