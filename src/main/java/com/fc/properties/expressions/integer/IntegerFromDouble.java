/*
 * Converter that presents a Double source as an Integer value. A raw Double is wrapped into an
 * observable source by createFromWrapper, and convert copies the source's value into this
 * property.
 */
package com.fc.properties.expressions.integer;

import com.fc.properties.expressions.TypeConverter;
import com.fc.properties.observable.ObservableProperty;

public class IntegerFromDouble extends TypeConverter<Integer, Double>  {

    public IntegerFromDouble(Double wrapper) {
        super(wrapper);
    }

    public IntegerFromDouble(ObservableProperty<Double> wrapper) {
        super(wrapper);
    }

    @Override
    protected ObservableProperty<Double> createFromWrapper(Double wrapper) {
        // The trailing {} creates an anonymous subclass of ObservableProperty around the raw
        // Double.
        return new ObservableProperty<Double>(wrapper){};
    }

    @Override
    protected void convert() {
        // An empty source yields null; otherwise intValue truncates toward zero, so 2.9 becomes 2,
        // -2.9 becomes -2 and NaN becomes 0.
        if(from.hasValue()) {
            setValue(from.getValue().intValue());
        } else {
            setValue(null);
        }
    }

    @Override
    public boolean isBooleanValue() {
        return false;
    }

    @Override
    public boolean isDoubleValue() {
        return false;
    }

    @Override
    public boolean isIntegerValue() {
        return true;
    }

    @Override
    public boolean isListValue() {
        return false;
    }

    @Override
    public boolean isStringValue() {
        return false;
    }
}
