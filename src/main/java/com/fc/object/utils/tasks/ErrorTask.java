/*
 * Task that only carries an error message in its status; start and cancel do nothing, so it does
 * not complete by itself.
 */
package com.fc.object.utils.tasks;

import com.fc.object.utils.FCExecute;

public class ErrorTask extends FCExecuteTask
{

	public ErrorTask(FCExecute exec,String message)
	{
		super(exec);

		this._name.setValue("Error");
		this._description.setValue("Error");
		this.status.setValue(message);

	}

	@Override
	public void start()
	{
	}

	@Override
	public void cancel()
	{

	}

	@Override
	public Object getExecutionObject()
	{
		return null;
	}
}
