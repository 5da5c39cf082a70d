/*
 * Converts a double, either fixed or taken from an observable property, into its string form for
 * use in string expressions. A fixed value is wrapped in a property first.
 */
package com.fc.properties.expressions.string;

import com.fc.properties.expressions.TypeConverter;
import com.fc.properties.observable.ObservableProperty;

public class StringFromDouble extends TypeConverter<String, Double> {
	public StringFromDouble(Double value) {
		super(value);
	}
	
	public StringFromDouble(ObservableProperty<Double> from) {
		super(from);
	}

	@Override
	protected ObservableProperty<Double> createFromWrapper(Double value) {
		return new ObservableProperty<Double>(value)  { };
	}

	@Override
	protected void convert() {
		// Uses Double.toString, so 2.5 becomes "2.5" and 1 becomes "1.0".
		setValue(from.getValue().toString());
	}
}
