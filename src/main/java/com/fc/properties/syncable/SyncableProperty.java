package com.fc.properties.syncable;

import com.fc.app.AppDef;
import com.fc.object.utils.FCExecute;
import com.fc.properties.bindable.BindableBoolean;
import com.fc.properties.bindable.BindableProperty;
import com.fc.properties.bindable.BindableString;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedList;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValidityListener;
import com.fc.properties.validated.ValueProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A synchronizable property that is coupled to a given sync provider
 * for any one of various strategies specified. This property also allows the
 * developer to make sure that a sent message has truly come back from the
 * server by providing an implementation of
 * SyncablePropertySyncStateEvaluator for the processIncomingChangeCheckSendSuccess
 * function. Collision is handled either by dropping the "this" input value and
 * accepting the value provided via the sync provider, or by holding the requested
 * value internally and continuing to wait for the expected value.
 *
 * @param <T> the type of value that this property should be for
 */
public abstract class SyncableProperty<T> extends BindableProperty<T> {
	///////////////////////////////
	// The different states of a syncable property.
	public enum SyncState {
		/** When nothing is currently happening with its value */
		IDLE ,
		/** Send was corrected but the propagation of the value was cancelled, so the intended value was never really sent
		 * This condition is only encountered when dealing with incorrect values and a sync provider */
		SEND_CANCELED_VALUE_CORRECTION_FAILED ,
		/** When a value change request is outstanding */
		SENDING ,
		/** When the value is updated through receipt of new value */
		RECEIVED ,
		/** The requested incoming value has been successfully received from the server */
		SEND_SUCCESS ,
		/** When the request has failed */
		SEND_FAILED ,
		/** When the request has timed out */
		SEND_TIMED_OUT ,
		/** A collision occurred with a new mutation after a send request and the old value the server intended
		 * has not yet come through */
		COLLISION ,
	}
	///////////////////////////////
	/*
	 * The strategy for synchronizing the property.
	 */
	protected enum SyncStrategy {
		NONE /* There will be no syncing to/from the property */ ,
		OUTGOING /* The latest value in the property is sent from the property */ ,
		INCOMING /* The latest value in the property is received to the property */ ,
        BIDIRECTIONAL   /* The latest value first goes out of the property, is sent to the server, the server sends
		the value back (exact or corrected value) and the property has this new value as is. */
	}

    /**
     * The method of collision resolution to use when an incoming change message comes in while the property is currently
     * in the process of a sync change going out. Can take the incoming and throw away the "this" value or ignore the
     * incoming and keep waiting for the expected value
     */
	public enum CollisionStrategy {
		INCOMING_WINS /* The incoming change wins collisions always */,
		WAIT_FOR_EXPECTED /* Keep sending and wait for the expected value */
	}

	/*
	 * The strategy used to resolve collisions
	 */
	protected CollisionStrategy collisionStrategy =
			CollisionStrategy.WAIT_FOR_EXPECTED;

    /**
     * Set while the sync state is being reset to idle, so that clearing the requested value does not start a new send
     */
    protected boolean resettingSyncToIdle = false;

	/**
	 * The method of synchronization that should be used with the property
	 */
	protected SyncStrategy syncStrategy = SyncStrategy.NONE;

	/*
	 * The current state of the syncable property.
	 */
	protected SyncState syncState = SyncState.IDLE;

	/*
	 * The sync provider from which we
	 * import/export changes
	 */
	protected SyncProvider syncProvider;

	/**
	 * A listener for validation state of
	 * value that is being sent to server
	 */
	protected ValidityListener requestedValidityListener;

	/**
     * The timer that runs to timeout the send attempt
	 */
	protected Timer timeoutTimer;

	/*
	 * Contains a list of sync listeners notified on every sync state change
	 */
	private ArrayList<SyncListener<T>> syncListeners;

	/**
	 * Contains a list of next sync listeners that will know only
	 * the next time a sync update occurs.
	 */
	private ArrayList<SyncListener<T>> nextSyncListeners;

	/**
	 * Whether sync debugging is enabled
	 */
	protected boolean debugSync = false;

	/**
	 * Set whether sync debugging is enabled
	 *
	 * @param debugSync true to enable sync debugging
	 */
	public void setDebugSync(boolean debugSync) {
		this.debugSync = debugSync;
	}

	/**
     * Provides a way to check the responses to give us a SEND_SUCCESS, or a collision
	 * Will properly use the expected outgoing value
	 * to check against the incoming value.
	 */
	public interface SyncablePropertySyncStateEvaluator<T> {

        /**
         * Can be called by the user of the property, or by higher
         * level libraries, to check whether an incoming value
         * will cause a collision, given our requestedValue that
         * was provided to the server to change to
         *
         * @param incoming the incoming value from the sync provider
         * @param requestedValue the value we are trying to send off to the server
         *
         * @return whether there will be a send success
         */
        boolean processIncomingChangeCheckSendSuccess(T incoming, T requestedValue);

		/**
		 * Can be called by the user of the property, or by higher
		 * level libraries, to check whether an incoming value
		 * is stale
		 *
		 * The default implementation is whether the incoming value
		 * is equal to the value stored
		 *
		 * @param incoming the incoming value from the sync provider
		 * @param current the value we currently are displaying which exists inside the sync model
		 *
		 * @return whether that value is stale
		 */
		boolean processIncomingChangeCheckStale(T incoming, T current);
	}

	/**
	 * Set the sync provider that should be utilized for synchronization
	 *
	 * @param syncProvider the provider that can be used for synchronizing
	 * the property
	 */
	public void setSyncProvider(SyncProvider syncProvider) {
		this.syncProvider = syncProvider;
		// Registration happens here only for incoming or bidirectional strategies, so syncProvider
		// must not be null for them. The validity listener is created only once. It sends through
		// whatever syncProvider holds at the time of the send.
		if (this.isSyncIncoming() || this.isSyncBidirectional()) {
			this.syncProvider.monitorIncomingValueChange(this);
		}
		if (this.isSyncOutgoing() || this.isSyncBidirectional()) {
			if (requestedValidityListener == null) {
				createRequestedValidityListener();
				this.requestedValue.addValidityListener(requestedValidityListener);
			}
		}
	}

    /**
     * Get the currently set sync provider
     *
     * @return the currently set sync provider, or null if none has been given
     */
	public SyncProvider getSyncProvider() {
		return this.syncProvider;
	}

	@Override
    public void unBind() {
        if (debugSync) {
        }

        // Incoming monitoring stops first, so no provider update arrives while the property is
        // being reset.
        if (null != syncProvider) {
		    syncProvider.unmonitorIncomingValueChange(this);
        }

        if (null != requestedValidityListener) {
            requestedValue.removeValidityListener(requestedValidityListener);
            requestedValidityListener = null;
        }

        // This runs after the validity listener is removed, so clearing requestedValue cannot
        // start a send.
        resetSyncToIdle();
        super.unBind();
    }

	/**
	 * The internal representation of the value
	 * being sent for synchronization
	 */
	protected ValidatedProperty<T> requestedValue;

	public ValidatedProperty<T> getRequestedValue() {
		return requestedValue;
	}

	public void createRequestedValidityListener() {
		requestedValidityListener = new ValidityListener() {

			@Override
			public void validityChanged(ValidatedProperty property, Object oldValue,
			                            ValidationState oldState, ValidationState newState) {

				// The owner is this property, set in initMembers through
				// requestedValue.setOwner(this).
				SyncableProperty owner = (SyncableProperty) property.getOwner();

				// Go no further if we are attaining an invalid
				// state.  This is kept client side almost
				// entirely unless we can't correct to a valid
				// state in convert or limited modes
				if ((ValidationState.VALID != newState) && (!owner.isNoCorrection())) {
					// Only provider-based correction failures are reported. Other invalid states
					// stop here silently and nothing is sent. With no correction this check is
					// skipped, so an invalid value still goes on to the send below.
					if (newState == ValidationState.PROVIDER_CANCELED || newState == ValidationState.PROVIDER_NO_PROVIDER) {
						owner.updateSyncState(SyncState.SEND_CANCELED_VALUE_CORRECTION_FAILED ,
								"Unable to correct an invalid value so sync was cancelled" , (T)oldValue);
					}

					return;
				}

				/*
				 * With no sync provider, we do not update the real value as
				 * a sync provider is responsible for that mechanism.
				 */
				if (hasSyncProvider() && resettingSyncToIdle == false) {
					// This is cleared here because updateSyncState only overwrites lastSyncError
					// with a non-empty message, so an old error would otherwise outlive the new
					// send.
					lastSyncError.setValue("");
					// The state becomes SENDING before the provider is called. A provider that
					// answers synchronously with the echoed value therefore finds the property
					// sending and produces SEND_SUCCESS rather than RECEIVED.
					updateSyncState(SyncState.SENDING , null, (T)oldValue);
					syncProvider.sendOutgoingChange(owner);
				}
			}
		};
	}

	/**
	 * Get whether the property is currently enabled
	 * for updates (setting)
	 *
	 * @return whether the property is enabled
	 */
	public boolean isEnabled() {
		return enabled.getValue();
	}

	public boolean isSyncIdle() {
		return syncState == SyncState.IDLE;
	}

	public boolean isSyncSendCanceledValueCorrectionFailed() {
		return syncState == SyncState.SEND_CANCELED_VALUE_CORRECTION_FAILED;
	}

	public boolean isSyncSending() {
		return syncState == SyncState.SENDING;
	}

	public boolean isSyncReceived() {
		return syncState == SyncState.RECEIVED;
	}

	public boolean isSyncSendSuccess() {
		return syncState == SyncState.SEND_SUCCESS;
	}

	public boolean isSyncSendFailed() {
		return syncState == SyncState.SEND_FAILED;
	}

	public boolean isSyncSendTimedOut() {
		return syncState == SyncState.SEND_TIMED_OUT;
	}

	public boolean isSyncCollision() {
		return syncState == SyncState.COLLISION;
	}

	/*
	 * The syncable property can be set to be
	 * outgoing only, incoming only, or...
	 */
	public void setNonSyncing() {

		this.syncStrategy = SyncStrategy.NONE;

		// Only the outgoing listener is removed; incoming monitoring registered earlier stays in
		// place.
		if (syncProvider != null) {
			if (requestedValidityListener != null) {
				requestedValue.removeValidityListener(requestedValidityListener);
				requestedValidityListener = null;
			}
		}
	}

	public void setSyncOutgoing() {

		this.syncStrategy = SyncStrategy.OUTGOING;

		if (syncProvider != null) {
			if (requestedValidityListener == null) {
				createRequestedValidityListener();
				this.requestedValue.addValidityListener(requestedValidityListener);
			}
		}
	}

	public void setSyncIncoming() {

		this.syncStrategy = SyncStrategy.INCOMING;

		if (syncProvider != null) {
			this.syncProvider.monitorIncomingValueChange(this);
		}
	}

	public void setSyncBidirectional() {

		this.syncStrategy = SyncStrategy.BIDIRECTIONAL;

		if (syncProvider != null) {
			this.syncProvider.monitorIncomingValueChange(this);
			if (requestedValidityListener == null) {
				createRequestedValidityListener();
                requestedValue.addValidityListener(requestedValidityListener);
			}
		}
	}

	public void setOnCollisionIncomingWins() {
		this.collisionStrategy = CollisionStrategy.INCOMING_WINS;
	}

	public void setOnCollisionWaitForExpected() {
		this.collisionStrategy = CollisionStrategy.WAIT_FOR_EXPECTED;
	}

	public boolean isOnCollisionIncomingWins() {
		return collisionStrategy == CollisionStrategy.INCOMING_WINS;
	}

	public boolean isOnCollisionWaitForExpected() {
		return collisionStrategy == CollisionStrategy.WAIT_FOR_EXPECTED;
	}

	public boolean isSyncingProperty() {
		return syncStrategy != SyncStrategy.NONE;
	}

	public boolean isNonSyncingProperty() {
		return syncStrategy == SyncStrategy.NONE;
	}

	public boolean isSyncOutgoing() {
		return syncStrategy == SyncStrategy.OUTGOING;
	}

	public boolean isSyncIncoming() {
		return syncStrategy == SyncStrategy.INCOMING;
	}

	public boolean isSyncBidirectional() {
		return syncStrategy == SyncStrategy.BIDIRECTIONAL;
	}

	public boolean hasSyncProvider() {
		return syncProvider != null;
	}

	/**
	 * When a sync request is outstanding,
	 * we need to cancel it.  Normally this
	 * is invoked if we are disabled (and with a
	 * proper cancelOnDisable flag) without the
	 * reason being set.
	 */
	public void cancelSync() {
		cancelSync("");
	}

	/**
	 * When a sync request is outstanding,
	 * we need to cancel it.  Normally this
	 * is invoked if we are disabled (and with a
	 * proper cancelOnDisable flag)
	 *
	 * @param reason gives a reason for why the operation was cancelled
	 */
	public void cancelSync(String reason) {
		// This does nothing unless a send is pending. It leaves the sync state unchanged; the
		// outcome comes back through updateSyncState.
		if (isSyncSending()) {
			if (debugSync) {
			}
			syncProvider.cancelSync(this, reason);
		}
	}

	/*
	 * Requests a new value.  Syncing properties route the value
	 * through the requested value, non-syncing properties set it
	 * directly.
	 */
	@Override
	public void setValue(T value) {

		// If we are sending, update only if we have a new value
		if (isSyncSending() && (!requestedValue.isDifferent(value))) {
			if (debugSync) {
			}
			return;
		}

		// If we are not sending, update only if we have a new value
		if (!isSyncSending() && (!isDifferent(value))) {
			if (debugSync) {
			}
			return;
		}

		// Send out the commit request through the provider
		// to switch the value
		if (isSyncingProperty() && hasSyncProvider()) {

			// A disabled property drops the request with no notice; the value and the sync state
			// stay as they are.
			if (isEnabled()) {
				if (debugSync) {
				}
				// This only sets the request. The validity listener starts the send, and the
				// committed value changes only when the provider's answer reaches updateSyncState.
				requestedValue.setValue(value);
			}

			/*
			 * Normal properties enter this state if NO sync strategy is specified
			 * and set their internal value directly.
			 */
		} else if (isNonSyncingProperty()) {
			// Syncing properties never reach this branch, so without a provider a setValue on them
			// changes nothing.
			if (debugSync) {
			}
			super.setValue(value);
		}
	}

    /**
     * Sets the value and attaches a sync state change listener that applies
     * to ONLY the next sync state change after this function invocation.
     *
     * @param value the value to be set in the property.
     * @param behavior the one time behavior to execute at the next sync
     * state change event.  This occurs no matter the state for example
     * when the send succeeds/fails or times out.
     */
    public void setValue(T value, SyncListener behavior) {

        // Add the specified listener upon the sync listeners list
        addNextSyncListener(behavior);

        // Perform the normal sync request handling
        setValue(value);
    }

    /*
     * A synchronous setValue that sets the value
     * in the property and then immediately transfers
     * that setting through the incoming procedures and
     * callbacks.
     *
     * @param value the value to be set in the property.
     */
    public void setValueImmediately(T value) {
        // For a syncing property this sets the request and then feeds the same value back as if
        // the server echoed it, which gives SEND_SUCCESS. For a non-syncing property, or a value
        // equal to the current one, the value is committed as RECEIVED.
        setValue(value);
        processIncomingChange(value);
    }

    /*
     * The setValue function can take a timeout specified in milliseconds.
     * If the timeout elapses while still sending, the send is marked as
     * timed out.
     */
    public void setValue(T value, int timeout, SyncListener behavior) {
        // A zero or negative timeout neither starts nor stops a timer, so any running timeout
        // stays in place.
        if (timeout > 0) {
            startTimeoutTimer(timeout);
        }
        setValue(value, behavior);
    }

    /*
     * Synchronize the start of the timeout timer
     */
    private synchronized void startTimeoutTimer(int timeoutDelay) {
        // Only one timer runs per property; a new timeout replaces the previous one.
        if (null != timeoutTimer) {
            stopTimeoutTimer();
        }

        if (null == timeoutTimer) {

            // Create a timer that we check if we are stuck
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                    // The Timer fires on its own thread, so the state check and the update are
                    // handed to AppDef rather than run on the timer thread.
                    AppDef.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // This is checked when the task runs, not when the timer expired. A
                            // send that finished in between is left alone.
                            if (isSyncSending()) {
                                AppDef.invokeLater(() -> updateSyncState(SyncState.SEND_TIMED_OUT ,
                                        firstClass.getString("EXECUTION TIMED OUT") , peekValue()));
                            }

                            // The timer is single-use, so it is discarded after firing whether or
                            // not the send had finished.
                            stopTimeoutTimer();
                        }
                    });
                }

            }, timeoutDelay);
        }
    }

    /*
     * Synchronize the removing of all timers
     */
    private synchronized void stopTimeoutTimer() {
        if (null != timeoutTimer) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

	/**
	 * Add a behavior to the property
	 * that is executed at every sync state update
	 *
	 * @param behavior - the sync listener object to add
	 */
	public synchronized void addSyncListener(SyncListener behavior) {
		if (behavior == null)
			return;
		if (syncListeners == null) {
			// Copy on write: every change builds a new list, so notifiers can iterate the list
			// they captured without holding the lock. The same listener may be added twice and is
			// then called twice.
			syncListeners = new ArrayList(3);
		} else {
			syncListeners = new ArrayList(syncListeners);
		}
		syncListeners.add(behavior);
	}

	/**
	 * Remove a specified sync state update behavior from the property
	 *
	 * @param behavior - the behavior object to remove
	 */
	public synchronized void removeSyncListener(SyncListener behavior) {
		if (behavior == null)
			return;
		if (syncListeners == null)
			return;
		// The list is copied rather than edited in place, for the same reason as in
		// addSyncListener.
		syncListeners = new ArrayList(syncListeners);
		syncListeners.remove(behavior);
	}

	/**
	 * Add a behavior to the property that will be
	 * executed once at the next sync state update
	 *
	 * @param behavior the value change listener to execute
	 * at the next update
	 */
	public synchronized void addNextSyncListener(SyncListener behavior) {

		if (behavior == null)
			return;
		if (nextSyncListeners == null) {
			nextSyncListeners = new ArrayList(3);
		} else {
			// The list is copied for the same reason as in addSyncListener. A listener added while
			// the one-shot listeners are being notified waits for the next outcome.
			nextSyncListeners = new ArrayList(nextSyncListeners);
		}
        nextSyncListeners.add(behavior);
	}

	/**
	 * Remove a behavior from the property that will normally
	 * be executed next at the next sync state change
	 *
	 * @param behavior the value change listener to remove from
	 * the next listener list
	 */
	public synchronized void removeNextSyncListener(SyncListener behavior) {
		if (behavior == null)
			return;
		if (nextSyncListeners == null)
			return;

		nextSyncListeners = new ArrayList(nextSyncListeners);
		nextSyncListeners.remove(behavior);
	}

	/*
	 * Process a value coming in from the sync provider.
	 * If an incoming value is received instead of
	 * a send success the collision must
	 * be dealt with.
	 *
	 * @param value the new value coming into the property
	 */
	public void processIncomingChange(Object value) {

		// The value that is currently requested to be sent
		T currentValue = (T)getRequestedValue().peekValue();

		if (debugSync) {
			if (null == currentValue) {
			}
			else {
			}
		}

		// If there is no requested value
		// then we are receiving the latest value from the server,
		// simply set our property to the incoming value
		if (null == currentValue) {

			// Updates the value in the property and
			// immediately goes to "received" state
			updateSyncState(SyncState.RECEIVED , null, (T)value);
		}

		// The state is ok for updates
		else if (syncState == SyncState.IDLE) {
			if (debugSync) {
			}

			// A requested value can be present while IDLE, for instance when validation stopped
			// its send. The incoming value is committed and the reset that follows clears the
			// request.
			updateSyncState(SyncState.RECEIVED, null, (T)value);

		} else {

			// If the incoming value is the one we requested, the send succeeded
			if (processIncomingChangeCheckSendSuccess((T)value, currentValue)) {
				if (debugSync) {
				}

				// Success is tested against the requested value before staleness is tested against
				// the committed value. Example: committed 3, requested 5. Incoming 5 gives
				// SEND_SUCCESS, incoming 3 is ignored as stale, and incoming 7 gives COLLISION.
				updateSyncState(SyncState.SEND_SUCCESS , null , (T)value);
			} else if (processIncomingChangeCheckStale((T)value, getValue())) {
				// Stale incoming values are ignored
				if (debugSync) {
				}
			} else {

				if (debugSync) {
				}

				updateSyncState(SyncState.COLLISION , null , (T)value);
			}
		}
	}

	/*
	 * Optional evaluator that decides whether an incoming value
	 * means a send success or is stale
	 */
	private SyncablePropertySyncStateEvaluator<T> syncStateEvaluator;

	/**
	 * Used to set a custom syncStateEvaluator
	 *
	 * @param syncStateEvaluator the state evaluator that checks
	 * whether a send was successful, stale, or a collision
	 */
	public void setSendSuccessEvaluator(SyncablePropertySyncStateEvaluator<T> syncStateEvaluator) {
		this.syncStateEvaluator = syncStateEvaluator;
	}

	/*
	 * Check the send success, defaulting to whether the received value matches the
	 * requested value
	 */
	protected boolean processIncomingChangeCheckSendSuccess(T value, T requestedValue) {
		if (syncStateEvaluator != null) {
			return syncStateEvaluator.processIncomingChangeCheckSendSuccess(value, requestedValue);
		} else /* Do the default action of checking whether the value just returned is equal to the requested pending value */ {
			// With no evaluator, both checks use areValuesEqual. Setting an evaluator replaces
			// both checks at once.
			return this.areValuesEqual(value, requestedValue);
		}
	}

	/*
	 * Check whether the value is stale, defaulting to whether the received value matches the
	 * stored value
	 */
	protected boolean processIncomingChangeCheckStale(T value, T storedValue) {
		if (syncStateEvaluator != null) {
			return syncStateEvaluator.processIncomingChangeCheckStale(value, storedValue);
		} else /* Do the default action of checking whether the value just returned is equal to the stored value */ {
			return this.areValuesEqual(value, storedValue);
		}
	}

	/**
	 * Check whether the provided value matches
	 * our internally stored value.
	 *
	 * @param value the value to check for equality
	 * @return whether their values are equal
	 */
	public boolean isValueEqual(T value) {
		return areValuesEqual((T)peekValue(), value);
	}

	/*
	 * Update the sync state of the property based upon the collision result
	 * and the strategy chosen.
	 *
	 * @param syncState the state that is being updated to
	 *
	 * @param error the error message to store for the state (if any)
	 *
	 * @param value the new value associated with the state having gone through the set event
	 */
	public synchronized void updateSyncState(SyncState syncState , String error, T value) {

		// The whole transition holds this object's monitor, so listeners are called with it held.
		// For any state other than RECEIVED, SEND_SUCCESS, SENDING, COLLISION, SEND_FAILED,
		// SEND_TIMED_OUT or SEND_CANCELED_VALUE_CORRECTION_FAILED, only the error is recorded and
		// syncState is left as it was.
		if (debugSync) {
		}

		// Set the last error
		if ((error != null) && (!error.isEmpty())) {
			// A null or empty error keeps the previous message. Only the validity listener clears
			// it, when a new send starts.
			lastSyncError.setValue(error);
		}

		// Received values and successful sends are committed to the property
		if ((syncState == SyncState.RECEIVED) || (syncState == SyncState.SEND_SUCCESS)) {

			// The state is set before the value is committed and before listeners run, so they see
			// RECEIVED or SEND_SUCCESS. super.setValue is used because this class's setValue would
			// route the value back through requestedValue.
			this.syncState = syncState;

			// Pass the incoming value to update here as the committed value
			// within the property
			super.setValue(value);

			// Notify the listeners that were present on this call
			if (debugSync) {
			}
			notifySyncListeners(value , error);
            // One-shot listeners fire only on outcomes: here, on an incoming-wins collision, and
            // on failure or timeout. They never fire on SENDING.
            notifyNextSyncListeners(value , error);

			updateIsSyncSending();

			// Resetting clears requestedValue and notifies the permanent listeners a second time,
			// now with IDLE and the committed value.
			resetSyncToIdle();
		} else if (syncState == SyncState.SENDING) {

			this.syncState = syncState;

			notifySyncListeners(value , null);

			updateIsSyncSending();
		} else if (syncState == SyncState.COLLISION) {

			this.syncState = syncState;

			if (debugSync) {
			}
			// Listeners first see COLLISION with the incoming value, then a second call with the
			// resolved state.
			notifySyncListeners(value , error);

			// Change the internal property value to the new value on the model
			if (isOnCollisionIncomingWins()) {
				this.syncState = SyncState.RECEIVED;
				super.setValue(value);
				notifySyncListeners(value , error);
	            notifyNextSyncListeners(value , error);
				resetSyncToIdle();
			} else /* Otherwise wait for the expected value and let the sending continue
                         with the internal requested value */ {
				// When waiting, the request stays pending and listeners are told SENDING with the
				// requested value. One-shot listeners keep waiting for the real outcome.
				this.syncState = SyncState.SENDING;
				notifySyncListeners(getRequestedValue().getValue(), error);
			}

			updateIsSyncSending();
		} else /* If the new state is a failed state we must reset to idle */

		if ((syncState == SyncState.SEND_FAILED) || (syncState == SyncState.SEND_TIMED_OUT)
				|| (syncState == SyncState.SEND_CANCELED_VALUE_CORRECTION_FAILED)) {

			this.syncState = syncState;

			// Notify the listeners we have a failed new state
			if (debugSync) {
			}
			// Listeners get the requested value before resetSyncToIdle sets it to null.
			notifySyncListeners(getRequestedValue().getValue(), error);
            notifyNextSyncListeners(getRequestedValue().getValue(), error);
			updateIsSyncSending();

			// Because we failed, we will not have processed an incoming request
			// and therefore we need to properly reset our new request to idle
			// so that requests can continue to the server
			resetSyncToIdle();
		}
	}

	/**
	 * Reset the sync object to idle and clear
	 * the pending sync
	 */
	protected void resetSyncToIdle() {
		if (debugSync) {
			if (value == null) {
			} else {
			}
		}

        // Flag the reset so that clearing the requested value does not
        // start a new send through the requested value validity listener
        resettingSyncToIdle = true;
        // Before the requested value is cleared, one-shot listeners are dropped, so they never
        // fire for the reset itself. Any that the preceding outcome did not call are discarded
        // here.
        synchronized(this) {
            nextSyncListeners = null;
        }

		// Set the internal property state
		syncState = SyncState.IDLE;

		// Set the internal requested value to null
		requestedValue.setValue(null);

		// Force the notification to go to all sync listeners except nextSyncListeners
		notifySyncListeners(getValue(), null);

		updateIsSyncSending();

		// Every return to idle cancels a pending timeout, so a timer left from a finished send
		// only matters if its task was already handed to AppDef.
		stopTimeoutTimer();

        // This is cleared only after requestedValue is null. Nothing here is in a finally block,
        // so if an earlier step throws, the flag stays true and later validity changes will not
        // send.
        resettingSyncToIdle = false;
	}

	/**
	 * Convenience function for sync state that indicates
	 * the sync state has become sending
	 */
	protected void updateIsSyncSending() {
		// updateSyncState and resetSyncToIdle call this after each change, in addition to the
		// first sync listener, which updates the same flag.
		isSyncSending.setValue(syncState == SyncState.SENDING);
	}

	/*
	 * Notify the permanent sync listeners
	 */
	protected void notifySyncListeners(T value, String error) {
        List syncListenersClone = null;
        synchronized(this) {
			if (syncListeners == null) {
                return;
            }
            // Only the reference is taken under the lock. Lists are never changed in place, so the
            // loop needs no copy, and listeners may add or remove listeners while it runs.
            syncListenersClone = this.syncListeners;
        }

		// Notify all of the listeners
		for (SyncListener behavior : (List<SyncListener>)syncListenersClone) {
			try {
				// A failing listener is logged and does not stop the remaining ones.
				behavior.syncUpdated(this , syncState , value , error);
			} catch (Exception e) {
				System.err.println("Error while notifying sync listener on property: \"" + name + "\" having value: " + this.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Notify all of the preset one time listeners and reset them to null
	 */
	protected void notifyNextSyncListeners(T value, String error) {
        List nextSyncListenersClone = null;
        synchronized(this) {
            // Take the next sync listeners list and reset it.
            // The old list is kept local so that it can be
            // iterated without a concurrent modification exception
            if (nextSyncListeners == null) {
                return;
            }
            nextSyncListenersClone = this.nextSyncListeners;
            // Taking and clearing the list in one locked step makes each one-shot listener run at
            // most once.
            nextSyncListeners = null;
        }

		// Notify all of the sync listeners
		for (SyncListener behavior : (List<SyncListener>)nextSyncListenersClone) {
			try {
				behavior.syncUpdated(this , syncState , value , error);
			} catch (Exception e) {
				System.err.println("Error while notifying sync listener on property: \"" + name + "\" having value: " + this.toString());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setNoCorrection() {
		// Each correction setting is mirrored on requestedValue, so a request is corrected the
		// same way as the committed value.
		super.setNoCorrection();
		requestedValue.setNoCorrection();
	}

	@Override
	public void setCorrectByAskingValueProvider() {
		super.setCorrectByAskingValueProvider();
		requestedValue.setCorrectByAskingValueProvider();
	}

	@Override
	public void setAlwaysAskProvider() {
		super.setAlwaysAskProvider();
		requestedValue.setAlwaysAskProvider();
	}

	@Override
	public void setCorrectWithDefault() {
		super.setCorrectWithDefault();
		requestedValue.setCorrectWithDefault();
	}

	@Override
	public void setCorrectWithValid() {
		super.setCorrectWithValid();
		requestedValue.setCorrectWithValid();
	}

	@Override
	public void setDefaultValue(T defaultValue) {
		super.setDefaultValue(defaultValue);
		requestedValue.setDefaultValue(defaultValue);
	}

	@Override
	public void setDefaultValue(ObservableProperty<T> defaultValue) {
		super.setDefaultValue(defaultValue);
		requestedValue.setDefaultValue(defaultValue);
	}

	@Override
	public void setValueProvider(ValueProvider<T> provider) {
		super.setValueProvider(provider);
		requestedValue.setValueProvider(provider);
	}

	@Override
	public FCExecute getScheduler() {
		// A new FCExecute is returned on every call; nothing is shared between callers.
		return new FCExecute();
	}

	/*
	 * It is possible that upon a change to any of these values
	 * by a mutation (aka via setXXX) that the corrected value
	 * that comes out will cause the actual request to go out
	 * over the wire with the new corrected value
	 */
	protected void syncCorrectedValue(T oldValue, T newValue) {

		// Only intercept properties that are syncable
		// If a simple property we go nowhere past normal bindable property logic
		if (this.isSyncingProperty() && this.hasSyncProvider()) {

			// If the values are different (aka corrected) we handle it
			if (!areValuesEqual(oldValue, newValue)) {

				// Since we do not check for validity (it is done inside)
				// we simply immediately send the request
				if (this.isEnabled()) {
					if (debugSync) {
					}
					requestedValue.setValue(newValue);
				}
			}
		}
	}

	@Override
	public void setMinimumValue(T minimum) {
		// Example: the value is 10 and the new maximum is 5. If validation corrects the value to
		// 5, syncCorrectedValue sends 5 as a new request.
		T oldValue = this.value;
		// minimum's own change listener already runs updateValidation here under the previous
		// strategy. The call below repeats it with MIN.
		this.minimum.setValue(minimum);
		this.validationStrategy = ValidationStrategy.MIN;
		updateValidation();
		syncCorrectedValue(oldValue, this.value);
	}

	@Override
	public T getMinimumValue() {
		return this.minimum.getValue();
	}

	@Override
	public void setMaximumValue(T maximum) {
		T oldValue = this.value;
		// As with the minimum, validation runs once from the listener and once below with MAX.
		this.maximum.setValue(maximum);
		this.validationStrategy = ValidationStrategy.MAX;
		updateValidation();
		syncCorrectedValue(oldValue, this.value);
	}

	@Override
	public T getMaximumValue() {
		return this.maximum.getValue();
	}

	@Override
	public void setMinAndMaxValues(T minimum, T maximum) {
		T oldValue = this.value;
		this.minimum.setValue(minimum);
		this.maximum.setValue(maximum);
		this.validationStrategy = ValidationStrategy.MIN_MAX;
		updateValidation();
		syncCorrectedValue(oldValue, this.value);
	}

	@Override
	public void addAcceptableValue(T value) {
		T oldValue = this.value;
		super.addAcceptableValue(value);
		acceptable.setValue(getAcceptableValues());
		syncCorrectedValue(oldValue, this.value);
	}

	@Override
	public void removeAcceptableValue(T value) {
		T oldValue = this.value;
		super.removeAcceptableValue(value);
		acceptable.setValue(getAcceptableValues());
		syncCorrectedValue(oldValue, this.value);
	}

	@Override
	public void clearAcceptableValues() {
		T oldValue = this.value;
		super.clearAcceptableValues();
		acceptable.setValue(getAcceptableValues());
		syncCorrectedValue(oldValue, this.value);
	}

	///////////////////////////////
	// Sync state objects
	public BindableProperty<Boolean> enabled;
	public BindableProperty<Boolean> isSyncSending;
	public BindableProperty<Boolean> isSyncTrigger;
	public BindableProperty<String> lastSyncError;
	protected boolean cancelOnDisable = true;

	/**
	 * Set whether, upon being disabled, if there is
	 * a sync request is pending that it should be
	 * immediately cancelled (defaults to on)
	 *
	 * @param cancelOnDisable if true, then cancel
	 * when disabled.
	 */
	public void setCancelOnDisable(boolean cancelOnDisable) {
		this.cancelOnDisable = cancelOnDisable;
	}

	///////////////////////////////
	// Public objects
	public BindableProperty<T> minimum;
	public BindableProperty<T> maximum;
	public ValidatedList<T> acceptable;

	protected abstract BindableProperty<T> createMinMaxValueObject(T minimum);

	protected abstract ValidatedProperty<T> createRequestedValueObject();

	/**
	 * Create a new empty variable and set the error messages to be null
	 */
	public SyncableProperty() {
		super();
		// initMembers runs from every constructor after super() and calls the abstract factories,
		// so those run before any subclass field initializers.
		initMembers();
	}

	/**
	 * Create a new empty variable and set the error messages to be null
	 */
	public SyncableProperty(String id, String name, String description,
	                        Object owner) {
		super(id, name, description, owner);
		initMembers();
	}

	/**
	 * Create a new variable object with the given value
	 * and set error message to be null
	 */
	public SyncableProperty(T value) {
		super(value);
		initMembers();
	}

	/**
	 * Initialize the common members of both constructors
	 */
	final protected void initMembers() {
		// Save whether the property is currently enabled
		enabled = new BindableBoolean("enabled", "Enabled",
				"Whether the property should be enabled for modification", this);
		// This is set before the listener is added, so the initial value cannot trigger a cancel.
		enabled.setValue(true);
		enabled.addValueChangeListener(new ValueChangeListener<Boolean>() {

			@Override
			public void valueChanged() {
				// Disabling while a send is pending cancels it unless cancelOnDisable was turned
				// off. Enabling has no effect on syncing.
				if (newValue == false) {

					// Cancel if pending sync and cancelable
					if (isSyncSending() && cancelOnDisable) {
						enabled.isBoundToExpression();
						cancelSync();
					}
				}
			}
		});

		isSyncSending = new BindableBoolean("isSyncSending",
				"Is Sync Sending",
				"Whether the property is currently sending a syncronization",
				this);
		isSyncSending.setValue(false);

		/*
		 * Listen to sync updates so we can notify the bindable that something has changed
		 */
		this.addSyncListener(new SyncListener() {
			@Override
			public void syncUpdated(SyncableProperty prop, SyncState syncState, Object value, String error) {
				// This listener is registered first, so isSyncSending is updated before any
				// listener added later runs.
				isSyncSending.setValue(syncState == SyncState.SENDING);
			}
		});

		isSyncTrigger = new BindableBoolean("isSyncTrigger",
				"Is a Sync Trigger",
				"Whether the property causes the synchronization of other properties",
				this);
		isSyncTrigger.setValue(false);

		lastSyncError = new BindableString("lastSyncError",
				"Last Sync Error",
				"The last Synchronization error to occur",
				this);
		lastSyncError.setValue("");

		// Always report the acceptable list as changed
		acceptable = new ValidatedList<T>("acceptable",
				"Acceptable Values",
				"A dynamic list of acceptable values",
				this) {
			@Override
			public boolean isDifferent(ArrayList<T> newList) {
				// This always reports a change, so acceptable.setValue notifies observers even
				// when handed a list equal to the current one.
				return true;
			}
		};

		// The value requested to be sent to the sync provider
		requestedValue = createRequestedValueObject();
		// The validity listener finds this property through requestedValue's owner.
		requestedValue.setOwner(this);

		// The minimum accepted value, only used if that is the
		// specified restriction strategy
		minimum = createMinMaxValueObject(minimumValue);
		minimum.setID("minimum");
		minimum.setName("Minimum");
		minimum.setDescription("The minimum value this property should be assigned");
		minimum.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged() {
				updateValidation();
			}
		});

		// The maximum accepted value, only used if that is the
		// specified restriction strategy
		maximum = createMinMaxValueObject(maximumValue);
		maximum.setID("maximum");
		maximum.setName("Maximum");
		maximum.setDescription("The maximum value this property should be assigned");
		maximum.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged() {
				updateValidation();
			}
		});
	}

	/*
	 * Resource bundle for localized messages
	 */
	private static final ResourceBundle firstClass = ResourceBundle.getBundle("FirstClass");
}
