/*
 * Extends SyncableBoolean with three constructors, each passing its arguments straight to the
 * matching superclass constructor and adding no state of its own.
 */
package com.fc.object;

import com.fc.properties.syncable.SyncableBoolean;

public class FCBoolean extends SyncableBoolean
{
    public FCBoolean()
    {
    }

    public FCBoolean(Boolean value)
    {
        super(value);
    }

    public FCBoolean(String id, String name, String description, Object owner)
    {
        super(id, name, description, owner);
    }
}
