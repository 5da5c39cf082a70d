/*
 * Property task whose value is not known when it is built: the superclass gets null, the value is
 * marked as not provided, and the description shows "?". Subclasses supply the value in
 * setValueOnStart, which runs before the superclass start.
 */
package com.fc.object.utils.tasks;

import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.fc.object.utils.FCExecute;
import com.fc.properties.syncable.SyncableProperty;

public abstract class DelayedValuePropertyTask extends PropertyTask
{
	public DelayedValuePropertyTask(FCExecute exec,FCObject<? extends FCClass> propertyContext, String propertyID, boolean force)
	{
		super(exec,propertyContext,propertyID,null,force);
		setValueProvided(false);
		this.updateDescription(propertyID, "?");
	}

	public DelayedValuePropertyTask(FCExecute exec,SyncableProperty propertyRef, boolean force)
	{
		super(exec,propertyRef,null,force);
		setValueProvided(false);
		this.updateDescription(propertyRef.getNameLocalized(), "?");
	}

	@Override
	public void start()
	{
		// Skipped when started is already true, so a repeated start keeps the value already set.
		if(!started.getValue())
		{
			setValueOnStart();
		}
		super.start();
	}

	protected abstract void setValueOnStart();

	@Override
	public void reset()
	{
		setValueProvided(false);

		super.reset();
	}
}
