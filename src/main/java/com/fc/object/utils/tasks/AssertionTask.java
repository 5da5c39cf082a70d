/*
 * Task that evaluates a boolean condition when started and completes with status "pass" or "fail".
 * The condition is either given directly or parsed from an expression string against the class in
 * contextRef; in the parsed case reset drops it so the next start parses again.
 */
package com.fc.object.utils.tasks;

import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.fc.object.utils.FCExecute;
import com.fc.object.utils.FCExpressionParser;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.observable.ObservableProperty;

public class AssertionTask extends FCExecuteTask
{

	public FCObject<? extends FCClass> contextRef;
	public FCObject<ObservableProperty<Boolean>> conditionRef;

	public String expression;

	public AssertionTask(FCExecute exec, String expression, FCObject<? extends FCClass> contextRef)
	{
		super(exec);

		this.contextRef = contextRef;
		this.expression = expression;
		this._description.setValue("Asserting: "+expression);
	}

	/**
	 * contextRef gets no value here, so reset keeps this condition.
	 */
	public AssertionTask(FCExecute exec, ObservableProperty<Boolean> expression)
	{
		super(exec);

		this.conditionRef.setValue(expression);

		if(expression.getNameLocalized() != null)
		{
			this._description.setValue("Asserting: "+expression.getNameLocalized()+" : "+expression.toString());
		}
		else
		{
			this._description.setValue("Asserting: "+expression.toString());
		}

	}

	@Override
	public void start()
	{
		started.setValue(true);

		FCExpressionParser parser = null;

		// Parsing happens only when no condition is held, i.e. on the first start of a
		// string-based task or after reset.
		if(!conditionRef.hasValue())
		{
			parser = new FCExpressionParser(contextRef.getValue());
			try
			{
				BooleanExpression expression = parser.parseBoolean(this.expression);
				conditionRef.setValue(expression);

			}
			catch (Exception e)
			{
				// A parse error fails the task with the exception message as status.
				complete(false, e.getMessage());
				return;
			}
		}

		 // The condition is read once; later changes to it do not alter the outcome.
		 boolean passed = conditionRef.getValue().getValue();
		 complete(passed, passed? "pass" : "fail");
	}

	protected void complete(boolean success, String status)
	{
		// Later calls are ignored, so the task is not counted or advanced twice.
		if(!complete.getValue())
		{
			complete.setValue(true);
			this.status.setValue(status);

			if(!success)
			{
				addToErrorList();
			}

			incrementTasksCompleted();

			executeNextTask();
		}
	}

	@Override
	public void cancel()
	{

	}

	@Override
	public Object getExecutionObject()
	{
		return conditionRef.getValue();
	}

	@Override
	public void reset()
	{
		super.reset();

		if(contextRef.hasValue())
		{
			conditionRef.setValue(null);
		}
	}


}
