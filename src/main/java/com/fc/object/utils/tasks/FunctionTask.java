/*
 * Task that executes an FCFunction and finishes when the function reports a state through the
 * listener given to execute; only SUCCEEDED counts as success. On failure finished stores the
 * function's last fail reason as status, then marks the task complete, notifies the optional
 * listener and advances the execution.
 */
package com.fc.object.utils.tasks;

import com.fc.functions.observable.ObservableFunction;
import com.fc.object.FCFunction;
import com.fc.object.FCObject;
import com.fc.object.utils.FCExecute;
import com.fc.properties.observable.ValueChangeListener;

public class FunctionTask extends FCExecuteTask
{
	public FCObject<FCFunction> funcRef;

	protected FunctionExecutionListener execListener;

	public FunctionTask(FCExecute exec,FCFunction function)
	{
		super(exec);
		this.funcRef.setValue(function);
		this._description.setValue("Execute: "+function.getNameLocalized());
	}

	public void setFuncExecListener(FunctionExecutionListener funcExecListener)
	{
		this.execListener = funcExecListener;
	}

	@Override
	public void start()
	{
		started.setValue(true);

		funcRef.getValue().execute(new ValueChangeListener<ObservableFunction.FunctionState>()
		{
			@Override
			public void valueChanged()
			{
				boolean success = false;

				if(sourceProp.getValue() == ObservableFunction.FunctionState.SUCCEEDED)
				{
					success = true;
				}

				finished(success);
			}
		});
	}

	@Override
	public void cancel()
	{
		// If the cancel also reaches the state listener, finished ignores the second call because
		// complete is already true.
		funcRef.getValue().cancel("Execution Canceled");

		finished(false);
	}

	public void finished(boolean success)
	{
		if(!complete.getValue())
		{
			if(!success)
			{
				String reason = funcRef.getValue().lastFailReason.getValue();
				// A null reason is stored as an empty status.
				if(reason == null)
				{
					reason = "";
				}
				this.status.setValue(reason);
				addToErrorList();
			}


			complete.setValue(true);

			if(execListener != null)
			{
				execListener.executed(success,funcRef.getValue());
			}

			incrementTasksCompleted();
			executeNextTask();
		}
	}

	@Override
	public Object getExecutionObject()
	{
		return funcRef.getValue();
	}

	public interface FunctionExecutionListener
	{
		public void executed(boolean completed,FCFunction function);
	}

}
