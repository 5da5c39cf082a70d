package com.fc.properties.validated;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * ValidatedInteger is a integer wrapper that is capable of using validation on itself.
 */
public class ValidatedInteger extends ValidatedProperty<Integer> 
{	
	/**
	 * Uses Integer.compareTo for plain numeric order. A null argument throws NullPointerException.
	 */
	private static final Comparator<Integer> DEFAULT_COMPARATOR = new Comparator<Integer>()
	{
		@Override
		public int compare(Integer o1, Integer o2)
		{
			return o1.compareTo(o2);
		}
	};
	
	/** Defines the integer as null by default */
	public ValidatedInteger()
	{

	}
	
	/** Defines the integer to be the given value */
	public ValidatedInteger(Integer value)
	{
		super(value);
	}
	
	/** Defines the integer value with a set validation criteria */
	public ValidatedInteger(String minimumValueEquation, String maximumValueEquation, String acceptableValuesEquation, Object defaultValue)
	{
		super(minimumValueEquation, maximumValueEquation, acceptableValuesEquation,defaultValue);
	}
	
	@Override
	protected Comparator<Integer> createValidationComparator()
	{
		return DEFAULT_COMPARATOR;
	}
	
	/**
	 * Returns a new empty list on every call, so instances never share their acceptable values.
	 */
	@Override
	protected ArrayList<Integer> createAcceptableValues() 
	{
		return new ArrayList<Integer>();
	}
	
}
