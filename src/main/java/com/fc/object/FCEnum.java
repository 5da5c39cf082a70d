/*
 * Builds a syncable property over an enum type that it reads from the subclass's generic
 * declaration. Every constructor calls setupPossibleValues after the superclass constructor, so
 * each instance registers all the enum's constants as acceptable values and caches them in
 * enumVals. The lookup methods then search that cache by ordinal, by toString text or by name().
 */
package com.fc.object;

import com.fc.properties.syncable.SyncableObject;

import java.lang.reflect.ParameterizedType;

public abstract class FCEnum<T extends Enum> extends SyncableObject<T>
{
    protected Class<T> clazz;
    protected Enum[] enumVals;

    public FCEnum()
    {
        setupPossibleValues();
    }

    public FCEnum(T o)
    {
        super(o);
        setupPossibleValues();
    }

    public FCEnum(String id, String name, String description, Object o)
    {
        super(id, name, description, o);
        setupPossibleValues();
    }

    protected void setupPossibleValues()
    {
        // Reads T from the direct generic superclass, so a concrete subclass must extend
        // FCEnum<SomeEnum> directly with a real enum type. If the superclass is not parameterized,
        // the cast fails.
        ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
        clazz = (Class)parameterizedType.getActualTypeArguments()[0];
        try
        {
            enumVals = clazz.getEnumConstants();
        }
        catch (Exception e)
        {
            System.out.println("could not instantiate enumerated type");
        }
        // Registers each constant, in declaration order, as an acceptable value of this property.
        for (Enum val : enumVals) {
            addAcceptableValue((T) val);
        }
    }

    public T getEnumForOrdinal(int ordinal)
    {
        // The ordinal indexes enumVals directly, so a value outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        return (T)enumVals[ordinal];
    }

    public T getEnumForString(String enumString)
    {
        // Matches on toString(), which can differ from name() when the enum overrides it. Returns
        // the first match, or null if none matches.
        for (Enum val : enumVals) {
            if (val.toString().equals(enumString)) {
                return (T)val;
            }
        }
        return null;
    }

    public T getEnumForName(String enumString)
    {
        // Matches on the declared constant name, with case significant, and returns null if
        // nothing matches.
        for (Enum val : enumVals) {
            if (val.name().equals(enumString)) {
                return (T)val;
            }
        }
        return null;
    }
}
