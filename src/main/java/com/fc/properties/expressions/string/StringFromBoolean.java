/*
 * Converts a boolean, either fixed or taken from an observable property, into its string form for
 * use in string expressions. A fixed value is wrapped in a property first.
 */
package com.fc.properties.expressions.string;

import com.fc.properties.expressions.TypeConverter;
import com.fc.properties.observable.ObservableProperty;

public class StringFromBoolean extends TypeConverter<String, Boolean> {
	public StringFromBoolean(Boolean value) {
		super(value);
	}
	
	public StringFromBoolean(ObservableProperty<Boolean> from) {
		super(from);
	}

	@Override
	protected ObservableProperty<Boolean> createFromWrapper(Boolean value) {
		return new ObservableProperty<Boolean>(value)  { };
	}

	@Override
	protected void convert() {
		// Uses Boolean.toString, so true becomes "true".
		setValue(from.getValue().toString());
	}
}
