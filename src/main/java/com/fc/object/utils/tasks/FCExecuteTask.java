/*
 * Base for tasks managed by an FCExecute, holding started, complete and status as class
 * properties. The helpers report back through execRef: the subclasses shown set complete, call
 * addToErrorList on failure, then incrementTasksCompleted and finally executeNextTask, which asks
 * the execution to update.
 */
package com.fc.object.utils.tasks;

import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.object.utils.FCExecute;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.validated.annotations.DefaultValue;

public abstract class FCExecuteTask extends FCClass
{
	@Identity(name="Started",desc="If the Task has been started")
	@DefaultValue(boolVal=false)
	public FCBoolean started;

	@Identity(name="Complete",desc="If the Task has been completed")
	@DefaultValue(boolVal=false)
	public FCBoolean complete;

	@Identity(name="Exec Ref",desc="The FCExecution the task is managed by")
	public FCObject<FCExecute> execRef;

	@Identity(name="User Safe Description",desc="A description of the task that can be shown to to the user")
	@DefaultValue(stringVal="")
	public FCString userSafeDescription;

	@Identity(name="Status",desc="Status information for the task")
	@DefaultValue(stringVal="")
	public FCString status;

	/**
	 * Every helper below dereferences execRef, so it must hold the execution before any of them
	 * run.
	 */
	public FCExecuteTask(FCExecute exec)
	{
		this.execRef.setValue(exec);
	}


	abstract public void start();

	abstract public Object getExecutionObject();

	abstract public void cancel();

	public void addToErrorList()
	{
		this.execRef.getValue().addToErrorList(this);
	}

	public void incrementTasksCompleted()
	{
		this.execRef.getValue().tasksCompleted.increment(1);
	}

	public void executeNextTask()
	{
		execRef.getValue().updateExecution();
	}

	/**
	 * Unlike assigning status directly, this also refreshes the execution's model.
	 */
	protected void setStatus(String status)
	{
		this.status.setValue(status);
		execRef.getValue().updateModel();
	}

	public void reset()
	{
		complete.setValue(false);
		started.setValue(false);
		status.setValue("");
	}

	/**
	 * An empty userSafeDescription falls back to the internal description.
	 */
	public String getUserSafeDescription()
	{
		if(userSafeDescription.getValue().isEmpty())
		{
			return _description.getValue();
		}
		else return userSafeDescription.getValue();
	}
}
