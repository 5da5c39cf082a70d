/*
 * Sets one property to a value as a step in a task sequence and reports how that went. The target
 * property is either given directly or found from a root object by path on first use, then cached
 * in propRef. start picks a strategy from the property's state: finish at once if the value
 * already matches, wait for the property to be enabled (with a 10-second timer), wait for a sync
 * result, wait for validation, wait for the change, or finish right away when not waiting.
 * Outcomes go through finished, which acts only once per run because it checks the complete flag,
 * then notifies the listener and moves on to the next task.
 */
package com.fc.object.utils.tasks;

import com.fc.app.AppDef;
import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.fc.object.utils.FCExecute;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.syncable.SyncListener;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.syncable.SyncableProperty.SyncState;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValidatedProperty.ValidationState;
import com.fc.properties.validated.ValidityListener;

import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

public class PropertyTask extends FCExecuteTask {

	/**
	 * Callback run from finished with the outcome, the target property and the value involved.
	 */
	public interface PropertyExecutionListener {

		public void executed(boolean succeeded, SyncableProperty prop,
				Object value);
	}

	/**
	 * Localized status and error texts, looked up by keys such as "EXECUTION ERROR" and "STOPPED".
	 */
	private static final ResourceBundle firstClass = ResourceBundle
			.getBundle("FirstClass");

	/**
	 * Cache of the target property; getProperty fills it from propRootRef and propPath when it is
	 * empty.
	 */
	public FCObject<SyncableProperty> propRef;

	/**
	 * Raw value to set; if it is itself a SyncableProperty, getValue reads that property's current
	 * value when the task runs.
	 */
	private Object value;

	private String propPath;

	/**
	 * start fails with "No value provided" while this is false; a null value passed to setValue
	 * still counts as provided.
	 */
	private boolean valueProvided;

	/**
	 * When false, the plain set path reports success right after setting, and the description gets
	 * an " (async)" suffix.
	 */
	private boolean waitForComplete = true;

	private PropertyExecutionListener execListener;

	/**
	 * Set by the enable listener so the timer callback skips reporting a timeout.
	 */
	private boolean becameEnabled;
	private Timer enableTimer;
	private boolean didTimeout;
	/**
	 * Milliseconds handed to the syncing set; hasSetTimeout treats 0 as no timeout.
	 */
	private int timeout = 0;

	private boolean valueSetComplete;

	public FCObject<? extends FCClass> propRootRef;

	/**
	 * The property is not resolved here; getProperty looks up propPath under propRoot when start
	 * first needs it.
	 */
	public PropertyTask(FCExecute fcExec, FCObject<? extends FCClass> propRoot,
			String propPath, Object value, boolean waitForComplete) {
		super(fcExec);

		this.propRootRef = propRoot;
		this.propPath = propPath;
		this.waitForComplete = waitForComplete;

		setValue(value);

		updateDescription(propPath, value);
	}

	public PropertyTask(FCExecute fcExec, SyncableProperty prop, Object value,
			boolean waitForComplete) {
		super(fcExec);

		this.propRef.setValue(prop);
		this.waitForComplete = waitForComplete;

		setValue(value);

		updateDescription(prop.getNameLocalized(), value);
	}

	/**
	 * Example: name "Speed", value 5 and waitForComplete false give "Speed = 5 (async)".
	 */
	protected void updateDescription(String name, Object value) {

		String descInfo = getValueDesc(value);

		_description.setValue(name + " = " + descInfo
				+ (waitForComplete ? "" : " (async)"));
	}

	/**
	 * Named objects and properties show their localized name, anything else its toString; a null
	 * value yields null, which the description prints as "null".
	 */
	protected String getValueDesc(Object value) {

		if (value instanceof FCClass)
			return ((FCClass) value).getNameLocalized();

		if (value instanceof SyncableProperty)
			return ((SyncableProperty) value).getNameLocalized();

		return value != null ? value.toString() : null;
	}

	/**
	 * Also clears didTimeout so a flag left from an earlier run does not carry over.
	 */
	public void setTimeout(int milliseconds) {
		timeout = milliseconds;
		didTimeout = false;
	}

	public void setPropExecListener(PropertyExecutionListener listener) {
		execListener = listener;
	}

	public boolean didTimeout() {
		return didTimeout;
	}

	public boolean hasSetTimeout() {
		return timeout != 0;
	}

	public boolean becameEnabled() {
		return becameEnabled;
	}

	public boolean isValueSetComplete() {
		return valueSetComplete;
	}

	/**
	 * The path lookup can return null, which is cached and then reported by start as a missing
	 * property.
	 */
	private SyncableProperty getProperty() {

		if (propRef.hasValue())
			return propRef.getValue();

		// Resolve the property value if needed...
		SyncableProperty prop = (SyncableProperty) propRootRef.getValue()
				.getPropertyRecursive(propPath);
		propRef.setValue(prop);
		return prop;
	}

	/**
	 * Unwrapping happens at call time, so a property given as the value contributes its value from
	 * when the task runs, not from when the task was built.
	 */
	private Object getValue() {

		Object validatedValue = value;

		if (validatedValue instanceof SyncableProperty) {
			SyncableProperty vProp = (SyncableProperty) validatedValue;
			validatedValue = vProp.getValue();
		}
		return validatedValue;
	}

	protected final void setValue(Object value) {

		this.value = value;
		this.valueProvided = true;
	}

	/**
	 * Lets subclasses mark the value as missing so start fails until setValue is called.
	 */
	protected final void setValueProvided(boolean b) {

		valueProvided = b;
	}

	protected final boolean isValueProvided() {

		return valueProvided;
	}

	@Override
	public void start() {

		if (!valueProvided) {
			finished(false, null, "No value provided");
			return;
		}

		// Read before the try block so the catch handler can report the value.
		final Object aValue = getValue();
		try {
			final SyncableProperty aProperty = getProperty();

			if (aProperty == null) {

				if (propPath != null) {
					finished(false, aValue, "Could not find property: "
							+ propPath);
				} else
					finished(false, aValue, "No property provided");
				return;
			}

			// Cleared on each call because start runs again when the property becomes enabled.
			valueSetComplete = false;
			didTimeout = false;
			started.setValue(true);

			// Nothing to set when the property already holds an equal value, so this counts as
			// success.
			if (aProperty.isValueEqual(aValue)) {
				valueSetComplete = true;
				finished(true, aValue, "");
				return;
			}

			// If the property is disabled, wait for it to be enabled.
			if (!aProperty.isEnabled()) {

				setStatus("Waiting for property to be enabled...");
				becameEnabled = false;

				// When the enabled flag changes, the timer is stopped and start runs again, which
				// re-checks isEnabled; nothing happens if the task has already completed, for
				// example after a timeout.
				aProperty.enabled
						.addNextChangeListener(new ValueChangeListener<Boolean>() {
							public void valueChanged() {
								if (complete.getValue())
									return;
								becameEnabled = true;
								stopEnableTimer();
								start();
							}
						});

				// Gives up after 10 seconds if no enabled change arrives.
				startEnableTimer(aProperty, aValue);
			}

			// If the property is set to be syncing to an outside source, we
			// don't know when the value has been set. Send a value change event
			// to the server and when the server responds, the task will
			// complete.
			else if (aProperty.isSyncingProperty()) {

				// The timeout is handed to the property's sync; sync states not listed below are
				// ignored, leaving the task waiting for a later update.
				aProperty.setValue(aValue, timeout, new SyncListener() {
					public void syncUpdated(SyncableProperty prop,
							SyncState state, Object value, String message) {

						switch (state) {
						case SEND_FAILED:
						case SEND_CANCELED_VALUE_CORRECTION_FAILED:
							finished(false, aValue, message);
							break;
						case SEND_TIMED_OUT:
							didTimeout = true;
							finished(false, aValue, message);
							break;
						// On a collision the task succeeds only if the property lets the incoming
						// value win.
						case COLLISION:
							if (prop.isOnCollisionIncomingWins()) {
								valueSetComplete = true;
								finished(true, aValue, message);
							} else
								finished(false, aValue, message);
							break;
						case SEND_SUCCESS:
							valueSetComplete = true;
							finished(true, aValue, message);

							break;
						default:
							break;
						}
					}

				});
			}

			// If the was any validation or correction needed, we need to wait
			// for the process to complete. Register a listener that tells us
			// whether the validation failed or succeeded.
			else if (aProperty.isCorrecting() || aProperty.isValidating()) {
				aProperty.setValue(aValue, new ValidityListener() {
					public void validityChanged(ValidatedProperty prop,
							Object value, ValidationState oldState,
							ValidationState newState) {

						// Reports the value the validator passes back rather than aValue, and
						// counts the set as complete even when it is invalid.
						boolean valueSet = newState == ValidationState.VALID;
						valueSetComplete = true;
						finished(valueSet, value, valueSet ? ""
								: firstClass.getString("INVALID VALUE")
										+ ": " + value);
					}
				});
			}

			// Otherwise, if we're waiting for the change to complete, register
			// a change listener to wait for the value to be set.
			else if (waitForComplete) {
				aProperty.setValue(aValue, new ValueChangeListener() {
					public void valueChanged() {
						valueSetComplete = true;
						// Reports the listener's newValue rather than aValue.
						finished(true, newValue, "");
					}
				});
			}

			// We're not waiting for the set to complete. Just exit with a
			// successful status...
			else if (!waitForComplete) {
				aProperty.setValue(aValue);
				finished(true, aValue, "");
			}

		} catch (Exception e) {
			// Any exception during lookup or setting ends the task as failed with a localized
			// execution error.
			finished(false, aValue, firstClass.getString("EXECUTION ERROR"));
		}
	}

	/**
	 * The complete check makes repeated calls harmless, such as a timer and a listener both
	 * firing. The status is only written on failure. Then the listener is notified, the task is
	 * counted and the next task starts.
	 */
	protected void finished(boolean succeeded,
			final Object value, String status) {

		if (!complete.getValue()) {

			if (!succeeded) {
				this.status.setValue(status == null ? "" : status);
				addToErrorList();
			}

			complete.setValue(true);

			if (execListener != null)
				execListener.executed(succeeded, getProperty(), value);

			incrementTasksCompleted();
			executeNextTask();
		}
	}

	/**
	 * Stops the enable timer and cancels any pending sync before finishing as stopped; if the task
	 * is already complete, finished does nothing, but cancelSync still runs.
	 */
	public void cancel() {

		stopEnableTimer();

		SyncableProperty prop = getProperty();

		// Reset any pending values...
		if (prop != null)
			prop.cancelSync("");

		finished(false, getValue(), firstClass.getString("STOPPED"));
	}

	/**
	 * The cached property is cleared only when a root is set, so a path target is looked up again
	 * on the next start while a property given directly is kept.
	 */
	public void reset() {
		super.reset();

		if (this.propRootRef.hasValue())
			propRef.setValue(null);
	}

	public Object getExecutionObject() {
		return getProperty();
	}

	/**
	 * Synchronized with stopEnableTimer because the timer runs on its own thread. At most one
	 * timer exists at a time, and its work is passed through AppDef.invokeLater.
	 */
	private synchronized void startEnableTimer(final SyncableProperty aProperty,
			final Object aValue) {

		if (enableTimer == null) {
			enableTimer = new Timer();
			enableTimer.schedule(new TimerTask() {
				public void run() {

					// Need to invoke the timeout tasks on the event dispatch
					// thread.
					AppDef.invokeLater(new Runnable() {
						public void run() {

							// If the task becames enabled, then we would have
							// canceled the timer.
							if (!becameEnabled) {

								aProperty.enabled.isBoundToExpression();

								String errorMsg = firstClass
										.getString("EXECUTION TIMED OUT");

								// Marks the timeout and fails the task; if the task had already
								// completed, finished ignores this.
								didTimeout = true;
								finished(false, aValue, errorMsg);
							}
							// Runs in both branches so the timer thread is released.
							stopEnableTimer();
						}
					});

				}
			}, 10000);
		}
	}

	private synchronized void stopEnableTimer() {

		if (enableTimer != null) {
			enableTimer.cancel();
			enableTimer = null;
		}
	}

}
