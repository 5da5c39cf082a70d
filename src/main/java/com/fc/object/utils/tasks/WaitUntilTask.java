/*
 * Waits until a boolean observable becomes true, as a step in a task sequence. The condition is
 * either given directly or parsed from expression text against a context object on first start and
 * cached in conditionRef. start succeeds at once if the condition is already true; otherwise it
 * registers conditionListener and, if the timeout is positive, schedules a failure. finished acts
 * once per run, removes the listener, records the status and errors, notifies the listener and
 * starts the next task.
 */
package com.fc.object.utils.tasks;

import com.fc.app.AppDef;
import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.fc.object.utils.FCExecute;
import com.fc.object.utils.FCExpressionParser;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;

public class WaitUntilTask extends FCExecuteTask {

	public interface WaitExecutionListener {

		public void executed(boolean succeeded,
				ObservableProperty<Boolean> aProperty);
	}

	public FCObject<ObservableProperty<Boolean>> conditionRef;

	protected long timeout = 0;
	protected WaitExecutionListener waitExeclistener;

	/**
	 * Finishes successfully on any change notification without re-reading the condition's value.
	 */
	protected ValueChangeListener<Boolean> conditionListener = new ValueChangeListener<Boolean>() {
		public void valueChanged() {
			if (!complete.getValue())
				finished(true, "");
		}
	};

	/**
	 * Context for parsing the expression; used only when conditionRef is empty.
	 */
	public FCObject<? extends FCClass> contextRef;

	public String expression;

	public WaitUntilTask(FCExecute fcExec, ObservableProperty<Boolean> value,
			long timeout) {
		super(fcExec);

		this.conditionRef.setValue(value);
		this.timeout = timeout;

		if (value.getNameLocalized() != null)
			_description.setValue("Waiting for: " + value.getNameLocalized()
					+ " : " + value.toString());
		else
			_description.setValue("Waiting for: " + value.toString());
	}

	public WaitUntilTask(FCExecute fcExec, String expression,
			FCObject<? extends FCClass> listContextRef, long timeout) {
		super(fcExec);

		this.contextRef = listContextRef;
		this.expression = expression;
		_description.setValue("Waiting for: " + expression);
		this.timeout = timeout;
	}

	public void setWaitExecListener(WaitExecutionListener listener) {

		waitExeclistener = listener;
	}

	public void start() {
		started.setValue(true);

		// Parse errors end the task as failed, using the exception message as the status.
		if (!conditionRef.hasValue()) {
			FCExpressionParser exprParser = new FCExpressionParser(contextRef
					.getValue());
			try {
				BooleanExpression booleanExpr = exprParser
						.parseBoolean(expression);
				this.conditionRef.setValue(booleanExpr);

			} catch (Exception e) {
				finished(false, e.getMessage());
				return;
			}
		}

		if (conditionRef.getValue().getValue()) {
			finished(true, "");
		} else {
			status.setValue("waiting for condition...");

			// A timeout of zero or less waits with no limit. The scheduled check is never
			// canceled; it relies on the complete flag to do nothing after an earlier finish.
			if (timeout > 0) {
				AppDef.invokeLater(new Runnable() {
					public void run() {
						if (!complete.getValue())
							finished(false, "timed out waiting for condition");
					}
				}, (int) timeout);
			}

			conditionRef.getValue().addValueChangeListener(conditionListener);
		}
	}

	protected void finished(boolean succeeded, String _status) {
		if (!complete.getValue()) {

			// The listener is removed so later condition changes cannot fire into a finished task.
			if (conditionRef.hasValue())
				conditionRef.getValue().removeValueChangeListener(conditionListener);

			complete.setValue(true);

			this.status.setValue(_status);

			if (!succeeded) {
				addToErrorList();
			}

			if (waitExeclistener != null)
				waitExeclistener.executed(succeeded, conditionRef.getValue());

			incrementTasksCompleted();
			executeNextTask();
		}
	}

	public void cancel() {

		finished(false, "Canceled");
	}

	/**
	 * The parsed condition is cleared only when a context exists, so the expression is parsed
	 * again on the next start while a condition given directly is kept.
	 */
	public void reset() {
		super.reset();

		if (contextRef.hasValue())
			conditionRef.setValue(null);
	}

	/**
	 * Returns the reference holder itself rather than the condition it holds.
	 */
	public Object getExecutionObject() {
		return conditionRef;
	}
}
