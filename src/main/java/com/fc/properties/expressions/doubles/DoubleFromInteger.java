/*
 * Converter that presents an Integer source as a Double value. A raw Integer is wrapped into an
 * observable source by createFromWrapper, and convert copies the source's value into this
 * property.
 */
package com.fc.properties.expressions.doubles;

import com.fc.properties.expressions.TypeConverter;
import com.fc.properties.observable.ObservableProperty;

public class DoubleFromInteger extends TypeConverter<Double, Integer>  {

    public DoubleFromInteger(Integer wrapper) {
        super(wrapper);
    }

    public DoubleFromInteger(ObservableProperty<Integer> wrapper) {
        super(wrapper);
    }

    @Override
    protected ObservableProperty<Integer> createFromWrapper(Integer wrapper) {
        // The trailing {} creates an anonymous subclass of ObservableProperty around the raw
        // Integer.
        return new ObservableProperty<Integer>(wrapper){};
    }

    @Override
    protected void convert() {
        // An empty source yields null instead of calling doubleValue on a missing Integer;
        // otherwise the widening is exact, so 7 becomes 7.0.
        if(from.hasValue()) {
            setValue(from.getValue().doubleValue());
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
        return true;
    }

    @Override
    public boolean isIntegerValue() {
        return false;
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
