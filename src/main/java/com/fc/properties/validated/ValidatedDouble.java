package com.fc.properties.validated;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * ValidatedDouble is a double wrapper that is capable of using validation on itself.
 */
public class ValidatedDouble extends ValidatedProperty<Double> 
{	
	/**
	 * Uses Double.compareTo: NaN sorts above every number, and -0.0 sorts below 0.0. A null
	 * argument throws NullPointerException.
	 */
	private static final Comparator<Double> DEFAULT_COMPARATOR = new Comparator<Double>()
	{
		@Override
		public int compare(Double o1, Double o2)
		{
			return o1.compareTo(o2);
		}
	};
	
	/** Defines the double as null by default */
	public ValidatedDouble()
	{

	}
	
	/** Defines the double to be the given value */
	public ValidatedDouble(Double value)
	{
		super(value);
	}
	
	/** Defines the double value with a set validation criteria */
	public ValidatedDouble(String minimumValueEquation, String maximumValueEquation, String acceptableValuesEquation, Object defaultValue)
	{
		super(minimumValueEquation, maximumValueEquation, acceptableValuesEquation,defaultValue);
	}
	
	@Override
	protected Comparator<Double> createValidationComparator()
	{
		return DEFAULT_COMPARATOR;
	}
	/**
	 * Returns a new empty list on every call, so instances never share their acceptable values.
	 */
	@Override
	protected ArrayList<Double> createAcceptableValues() 
	{
		return new ArrayList<Double>();
	}
}
