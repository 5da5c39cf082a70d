/*
 * Converts an integer, either fixed or taken from an observable property, into its string form for
 * use in string expressions. A fixed value is wrapped in a property first.
 */
package com.fc.properties.expressions.string;

import com.fc.properties.expressions.TypeConverter;
import com.fc.properties.observable.ObservableProperty;

public class StringFromInteger extends TypeConverter<String, Integer> {
	public StringFromInteger(Integer value) {
		super(value);
	}
	
	public StringFromInteger(ObservableProperty<Integer> from) {
		super(from);
	}

	@Override
	protected ObservableProperty<Integer> createFromWrapper(Integer value) {
		return new ObservableProperty<Integer>(value)  { };
	}

	@Override
	protected void convert() {
		// Uses Integer.toString, so -42 becomes "-42".
		setValue(from.getValue().toString());
	}
}
