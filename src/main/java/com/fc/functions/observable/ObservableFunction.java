package com.fc.functions.observable;

import com.fc.functions.identified.IdentifiedFunction;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.observable.ValueChangeListener;

/**
 * Represents a function that has more observability: i.e., an externally
 * watchable execution state, and reason for last failure.
 */
public abstract class ObservableFunction extends IdentifiedFunction
{

	public static enum FunctionState
	{
		IDLE, STARTED, IN_PROGRESS, SUCCEEDED, FAILED
	}

	@Identity(name = "Function State", desc = "The Execution State of the function")
	public FCObject<FunctionState> functionState;
	/**
	 * The last completion state (SUCCEEDED or FAILED) that we've entered. Reset
	 * to null when the function is executed.
	 */
	@Identity(name = "Last Completion State", desc = "The Last Completion State we've entered")
	public FCObject<FunctionState> lastCompletionState;

	/**
	 * The reason for a function failing. Will be null if passed.
	 */
	@Identity(name = "Last Fail Reason", desc = "The reason for the last function failure")
	public FCString lastFailReason;

	public ObservableFunction()
	{
		super();
		// functionState exists here because the super constructor instantiated null property
		// fields.
		functionState.setValue(FunctionState.IDLE);
		lastCompletionState.setValue(null);
	}

	protected void setFunctionFailed(String failReason)
	{
		lastFailReason.setValue(failReason);
		functionState.setValue(FunctionState.FAILED);
		lastCompletionState.setValue(FunctionState.FAILED);
		// FAILED is only transient: observers of functionState see it and then IDLE, while
		// lastCompletionState keeps the outcome. Reason and completion state are set first so
		// listeners reacting to the state change can read them.
		functionState.setValue(FunctionState.IDLE); // Don't stay in failed state
	}

	protected void setFunctionSucceeded()
	{
		functionState.setValue(FunctionState.SUCCEEDED);
		lastCompletionState.setValue(FunctionState.SUCCEEDED);
		// Same sequence as a failure: SUCCEEDED, then IDLE, with lastCompletionState set in
		// between.
		functionState.setValue(FunctionState.IDLE); // Don't stay in succeeded state
	}

	protected void setFunctionInProgress()
	{
		functionState.setValue(FunctionState.IN_PROGRESS);
	}

	protected void setFunctionSucceeded(Object result)
	{
		// The result is stored before success is signalled so completion listeners can read it.
		setResult(result);
		setFunctionSucceeded();
	}

	/**
	 * Cancels the function if it has been started.
	 */
	public void cancel(String cancelReason)
	{
		// Only cancel the function if it's in the STARTED state --note that sub-classes may only go into IN_PROGRESS state if they get async responses.
		if(functionState.getValue() == FunctionState.STARTED)
			this.setFunctionFailed(cancelReason);
	}

	/**
	 * Executes the function.
	 */
	@Override
	public void execute()
	{
		lastCompletionState.setValue(null);
		lastFailReason.setValue(null);
		result.setValue(null);
		// Outcome fields are cleared before STARTED so the new run never shows the previous run's
		// values.
		functionState.setValue(FunctionState.STARTED);
		functionBody();
		// Note that the function body may not automatically succeed -- it may
		// choose to succeed asynchronously by moving out of the "started" state.
		// So, we only mark success here if the status is still "started".
		if(functionState.getValue() == FunctionState.STARTED)
		{
			setFunctionSucceeded();
		}
	}

	/**
	 * Executes the function with a ValueChangeListener that is notified on the next change of the completion state.
	 */
	public void execute(ValueChangeListener<FunctionState> valueChangeListener)
	{
		lastCompletionState.setValue(null);
		// Registered after the reset. The call below dispatches to any override of execute(), so
		// the listener also covers that path.
		lastCompletionState.addNextChangeListener(valueChangeListener);
		this.execute();
	}

}
