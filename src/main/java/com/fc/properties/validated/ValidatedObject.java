package com.fc.properties.validated;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * ValidatedObject is a Object wrapper that is capable of using validation on itself.
 */
public class ValidatedObject<T> extends ValidatedProperty<T> 
{	
	/** Creates the object with null value */
	public ValidatedObject()
	{

	}
	
	/**
	 * Stores the given value as is.
	 */
	public ValidatedObject(T value)
	{
		super(value);
	}

	/** Defines the object with the given validation equations and default value */
	public ValidatedObject(String minimumValueEquation, String maximumValueEquation, String acceptableValuesEquation,Object defaultValue) 
	{
		super(minimumValueEquation, maximumValueEquation, acceptableValuesEquation,defaultValue);
	}
	
	

	@Override
	protected ArrayList<T> createAcceptableValues() 
	{
		return new ArrayList<>();
	}


	/**
	 * Every pair compares equal, including nulls. Ordering therefore tells no two values of this
	 * type apart.
	 */
	@Override
	protected Comparator<T> createValidationComparator() 
	{
		return new Comparator<T>()
		{
			@Override
			public int compare(T o1, T o2) 
			{
				return 0;
			}
		};
	}
}
