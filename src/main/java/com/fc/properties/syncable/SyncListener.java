package com.fc.properties.syncable;

/**
 * Receives each sync state change together with the outgoing value and hiddenData.
 */
public interface SyncListener<T extends Object> {
	/**
	 * The {@link SyncableProperty} {@link SyncableProperty.SyncState} was updated.
	 *
	 * @param property
	 *            the {@link SyncableProperty} that triggered this method
	 */
	public void syncUpdated(SyncableProperty<T> property,
			SyncableProperty.SyncState newValue, T outgoingValue,
			String hiddenData);
}
