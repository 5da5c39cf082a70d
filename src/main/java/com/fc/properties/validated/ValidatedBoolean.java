package com.fc.properties.validated;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * ValidatedBoolean is a boolean wrapper that is capable of using validation on itself.
 */
public class ValidatedBoolean extends ValidatedProperty<Boolean> 
{	
	/**
	 * Uses Boolean.compareTo, so false orders before true. A null argument throws
	 * NullPointerException.
	 */
	private static final Comparator<Boolean> DEFAULT_COMPARATOR = new Comparator<Boolean>()
	{
		@Override
		public int compare(Boolean o1, Boolean o2)
		{
			return o1.compareTo(o2);
		}
	};
	
	/** Defines the boolean as null by default */
	public ValidatedBoolean()
	{

	}
	
	/** Defines the boolean to be the given value */
	public ValidatedBoolean(Boolean value)
	{
		super(value);
	}
	
	/** Defines the boolean with the given validation equations and default value */
	public ValidatedBoolean(String minimumValueEquation, String maximumValueEquation, String acceptableValuesEquation, Object defaultValue)
	{
		super(minimumValueEquation, maximumValueEquation, acceptableValuesEquation,defaultValue);
	}
	
	@Override
	protected Comparator<Boolean> createValidationComparator()
	{
		return DEFAULT_COMPARATOR;
	}
	/**
	 * Returns a new empty list on every call, so instances never share their acceptable values.
	 */
	@Override
	protected ArrayList<Boolean> createAcceptableValues() 
	{
		return new ArrayList<Boolean>();
	}
}
