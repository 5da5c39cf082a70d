/*
 * Extends SyncableObject for any value type, adding only pass-through constructors.
 */
package com.fc.object;

import com.fc.properties.syncable.SyncableObject;

public class FCObject<T> extends SyncableObject<T>
{
    public FCObject()
    {
    }

    public FCObject(T val)
    {
        super(val);
    }

    public FCObject(String id, String name, String description, Object o)
    {
        super(id, name, description, o);
    }
}
