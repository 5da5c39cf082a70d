package com.fc.functions.validated;

import com.fc.object.FCList;
import com.fc.properties.syncable.SyncableProperty;

/**
 * Inteface definition for something needing to provide parameters to a function.
 *
 */
public interface ParameterProvider
{
	/**
	 * Provide the parameters to the function. If enabled state is set by the time execution is completed, execution will take place.
	 * @param parameters -- full parameter set for function function.
	 */
	public void provideParameters(ValidatedFunction function, FCList<SyncableProperty> parameters);
}
