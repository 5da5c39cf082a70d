/*
 * Extends SyncableDouble with pass-through constructors and adds a static tolerance comparison for
 * doubles.
 */
package com.fc.object;

import com.fc.properties.syncable.SyncableDouble;

public class FCDouble extends SyncableDouble
{
    public FCDouble()
    {
    }

    public FCDouble(Double val)
    {
        super(val);
    }

    public FCDouble(String id, String name, String description, Object o)
    {
        super(id, name, description, o);
    }

    /**
     * The comparison is inclusive: 2.0 and 2.5 with epsilon 0.5 give |−0.5| = 0.5 ≤ 0.5, so the
     * result is true.
     */
    public static boolean withinEpsilon(double val1, double val2, double epsilon)
    {
        return(Math.abs(val1-val2) <= epsilon);
    }
}
