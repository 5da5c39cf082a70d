/*
 * Specializes the syncable property for an arbitrary object type by supplying its factories. These
 * are a ValidatedObject for the held and requested values, a BindableObject for bounds, an empty
 * acceptable-values list and plain bindable conditions. No expression support is offered, because
 * createNewExpression throws.
 */
package com.fc.properties.syncable;

import com.fc.properties.bindable.BindableConditions;
import com.fc.properties.bindable.BindableObject;
import com.fc.properties.bindable.BindableProperty;
import com.fc.properties.expressions.Expression;
import com.fc.properties.validated.ValidatedObject;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class SyncableObject<T> extends SyncableProperty<T>
{
    public SyncableObject()
    {
        super();
    }

    public SyncableObject(T value)
    {
        super(value);
    }

    public SyncableObject(String id, String name, String description, Object belongsTo)
    {
        super(id, name, description, belongsTo);
    }

    /**
     * Delegates to bind with the flag set to true; the result is cast to the raw SyncableObject
     * type.
     */
    public SyncableObject bindBidirectional(SyncableObject BindTo)
    {
        return (SyncableObject)super.bind(BindTo,true);
    }

    @Override
    protected Comparator<T> createValidationComparator()
    {
        // Every pair compares as 0, so values have no ordering and minimum or maximum bounds
        // cannot rank one object above another.
        Comparator<T> comp = new Comparator<T>()
        {
            @Override
            public int compare(T o1, T o2)
            {
                return 0;
            }
        };

        return comp;
    }

    @Override
    protected ArrayList<T> createAcceptableValues()
    {
        return new ArrayList<T>();
    }

    @Override
    protected BindableConditions<T> createBindableConditions()
    {
        return new BindableConditions<T>(this)
        {
        };
    }

    @Override
    protected Expression createNewExpression()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected ValidatedProperty<T> createObservableProperty(T newValue)
    {
        ValidatedProperty<T> prop = new ValidatedObject<T>(newValue);

        return prop;
    }
    
    @Override
    protected ValidatedProperty createRequestedValueObject()
    {
        ValidatedObject<T> prop = new ValidatedObject<T>();
        
        return prop;
    }
 
    @Override
    protected BindableProperty<T> createMinMaxValueObject(T newValue)
    {
        BindableProperty<T> prop = new BindableObject<T>(newValue)
        {
        };
        
        return prop;
    }
}
