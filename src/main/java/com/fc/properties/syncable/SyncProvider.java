package com.fc.properties.syncable;

/**
 * This class will do the actual work for the synchronization of values.
 *
 */
public interface SyncProvider {
	/**
	 * Sends the outgoing change of the given property.
	 *
	 * @param property
	 *            the property whose change is sent
	 */
	public void sendOutgoingChange(SyncableProperty property);

	/**
	 * Requests that the provider no longer pursue an update for the
	 * {@link SyncableProperty} instance.
	 *
	 * @param property
	 * @param reason
	 */
	public void cancelSync(SyncableProperty property,
			String reason);

	/**
	 * Removes bindings on providers side.
	 */
	public void unBind();

	/**
	 * Called when a property is bound to SyncProvider, and needs to be updated
	 * when the value changes on source side.
	 *
	 * @param property
	 */
	public void monitorIncomingValueChange(SyncableProperty property);

	/**
	 * Called when a property is unbound from SyncProvider, and no longer needs
	 * to be updated when the value changes on source side.
	 *
	 * @param property
	 */
	public void unmonitorIncomingValueChange(SyncableProperty property);
}
