/*
 * Extends SyncableInteger with three constructors that pass their arguments straight to the
 * superclass.
 */
package com.fc.object;

import com.fc.properties.syncable.SyncableInteger;

public class FCInteger extends SyncableInteger
{
    public FCInteger()
    {
    }

    public FCInteger(Integer val)
    {
        super(val);
    }

    public FCInteger(String id, String name, String description, Object o)
    {
        super(id, name, description, o);
    }
}
