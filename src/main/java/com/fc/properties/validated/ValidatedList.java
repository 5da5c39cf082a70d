package com.fc.properties.validated;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * ValidatedList is a list wrapper that is capable of using validation on itself.
 */
public abstract class ValidatedList<T> extends ValidatedProperty<ArrayList<T>> 
{	
	/** Defines the list as null by default */
	public ValidatedList()
	{

	}	

	/** Defines an observable list containing the given objects */
	public ValidatedList(ArrayList<T> list)
	{
		super(list);
	}
	
	/** Defines the array of objects to be valid if they meet the minimum / maximum sizes and other validation */
	public ValidatedList(String minimumValueEquation, String maximumValueEquation, String acceptableValuesEquation,Object defaultValue) 
	{
		super(minimumValueEquation, maximumValueEquation, acceptableValuesEquation,defaultValue);
	}
	
	/**
	 * Returns a shallow copy, so the stored list is never changed in place and every edit goes
	 * through setValue. A null value yields an empty list, so the first add starts from empty.
	 */
	protected ArrayList<T> cloneValue()
	{
		if(value!=null)
			return (ArrayList<T>)((ArrayList<T>)value).clone();
		else
			return new ArrayList<T>();
	}
	
	/** Adds the object to the list appending it */
	public void add(T object)
	{
		ArrayList<T> clonedValue = cloneValue();
		clonedValue.add(object);
		setValue(clonedValue);
	}
	
	/** Adds the object to the list at the given position */
	public void add(int position, T object)
	{
		ArrayList<T> clonedValue = cloneValue();
		clonedValue.add(position, object);
		setValue(clonedValue);
	}
	
	/** Removes the object from the list if it is contained */
	public void remove(T object)
	{
		ArrayList<T> clonedValue = cloneValue();
		// Removes only the first equal element. setValue is still called with the copy when
		// nothing matched.
		clonedValue.remove(object);
		setValue(clonedValue);
	}
	
	/** Removes the object from the given position */
	public void remove(int position)
	{
		ArrayList<T> clonedValue = cloneValue();
		// Removes by index; an out-of-range index throws IndexOutOfBoundsException before
		// setValue.
		clonedValue.remove(position);
		setValue(clonedValue);
	}
	
	/** Sets a new object in the given position */
	public void set(int position, T object)
	{
		ArrayList<T> clonedValue = cloneValue();
		clonedValue.set(position, object);
		setValue(clonedValue);
	}
	
	/** Gets the current size of the list */
	public int size()
	{
		if(value!=null)
			return value.size();
		else
			return 0;
	}
	
	/** Clears this list */
	public void clear()
	{
		// Stores an empty list rather than null, so the value is non-null afterwards.
		setValue(new ArrayList<T>());
	}
	
	/** Determines if the given object is in this list */
	public boolean contains(T object)
	{
		if(value!=null)
			return value.contains(object);
		else
			return false;
	}
	
	/** Gets an object at the given position in this list */
	public T get(int position)
	{
		// Unlike size, contains and isEmpty, this has no null guard, so it throws when the list is
		// unset.
		return value.get(position);
	}
	
	/** Determines if the list is empty */
	public boolean isEmpty()
	{
		if(value!=null)
			return value.isEmpty();
		else
			return true;
	}
	
	/** Sets the minimum size of the list (i.e. the minimum number of objects the list can hold) */
	public void setMinimumSize(int minimumSize)
	{
		// Bounds are stored as lists of nulls of the given length, because the comparator only
		// compares sizes. For example, 3 gives [null, null, null]. Zero or a negative size gives
		// an empty list.
		ArrayList<T> minSizeList = new ArrayList<T>();
		for(int i = 0; i < minimumSize;i++)
		{
			minSizeList.add(null);
		}
		setMinimumValue(minSizeList);	
	}
	
	/** Sets the maximum size of the list (i.e. the maximum number of objects the list can hold) */
	public void setMaximumSize(int maximumSize)
	{
		ArrayList<T> maxSizeList = new ArrayList<T>();
		for(int i = 0; i < maximumSize;i++)
		{
			maxSizeList.add(null);
		}
		setMaximumValue(maxSizeList);	
	}
	
	/** Sets the minimum / maximum size of the list (i.e. the minimum and maximum number of objects the list can hold) */
	public void setMinimumAndMaximumSize(int minimumSize, int maximumSize)
	{
		ArrayList<T> minSizeList = new ArrayList<T>();
		for(int i = 0; i < minimumSize;i++)
		{
			minSizeList.add(null);
		}
		ArrayList<T> maxSizeList = new ArrayList<T>();
		for(int i = 0; i < maximumSize;i++)
		{
			maxSizeList.add(null);
		}
		setMinAndMaxValues(minSizeList, maxSizeList);	
	}
	
	/**
	 * Sets an acceptable value for this list
	 * @param acceptableValue The new acceptable value to add to the acceptable value set.
	 */
	public void addAcceptableValue(T[] acceptableValue)
	{
		// Adds the whole array as one acceptable list, not each element separately. A null array
		// throws NullPointerException.
		ArrayList<T> objectList = new ArrayList<T>();
		for(T obj:acceptableValue)
			objectList.add(obj);
		addAcceptableValue(objectList);
	}
	
	/** Sets the default value to the given list */
	public void setDefaultValue(T[] defaultValues)
	{
		ArrayList<T> objectList = new ArrayList<T>();
		for(T obj:defaultValues)
			objectList.add(obj);
		setDefaultValue(objectList);
	}
	

	@Override
	protected ArrayList<ArrayList<T>> createAcceptableValues() 
	{
		return new ArrayList<ArrayList<T>>();
	}
	/**
	 * Orders by size only, and null sorts below any list. Lists of equal size compare equal
	 * whatever they hold. For example, [a, b] against [null, null] gives 0.
	 */
	@Override
	protected Comparator<ArrayList<T>> createValidationComparator() 
	{
		return new Comparator<ArrayList<T>>() 
		{
			@Override
			public int compare(ArrayList<T> o1, ArrayList<T> o2) 
			{
				if(o1 == null && o2 != null)
				{
					return -1;
				}
				else if(o1 != null && o2 == null)
				{
					return 1;
				}
				else if(o1==null && o2 == null)
				{
					return 0;
				}
				else if(o1.size() == o2.size())
				{
					return 0;
				}
				else if(o1.size() > o2.size())
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
		};
	}
}
