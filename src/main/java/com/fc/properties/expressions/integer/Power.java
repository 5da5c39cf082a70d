/*
 * Integer expression whose only term holds base raised to power and stays current as the operands
 * change. The raw-Integer constructors wrap their values and call the property constructor. That
 * constructor registers one shared listener on base and power, computes the value once, then
 * installs calculated as the first term.
 */
package com.fc.properties.expressions.integer;

import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;

public class Power extends IntegerExpression {

    protected ValidatedInteger calculated;
    protected ValidatedProperty<Integer> base;
    protected ValidatedProperty<Integer> power;
    protected ValueChangeListener<Integer> listener;

    public Power(Integer base, Integer power) {
        this(new ValidatedInteger(base), new ValidatedInteger(power));
    }

    public Power(ValidatedProperty<Integer> base, Integer power) {
        this(base, new ValidatedInteger(power));
    }

    public Power(Integer base, ValidatedProperty<Integer> power) {
        this(new ValidatedInteger(base), power);
    }

    public Power(ValidatedProperty<Integer> base, ValidatedProperty<Integer> power) {
        calculated = new ValidatedInteger();
        calculated.setNotNullValidation();
        this.base = base;
        this.power = power;
        listener = new ValueChangeListener<Integer>() {

            @Override
            public void valueChanged() {
                updatePowerValue();
            }
        };
        // A change to either operand recomputes calculated; the explicit call below fills it
        // before it becomes the first term.
        base.addValueChangeListener(listener);
        power.addValueChangeListener(listener);
        updatePowerValue();
        setFirstTerm(calculated);
    }

    public void updatePowerValue() {
        // A missing base or power sets calculated to null; otherwise the int cast truncates toward
        // zero, so 2 to the power -1 gives 0, and results beyond int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE.
        if(base.hasValue() && power.hasValue()) {
            calculated.setValue((int)Math.pow(base.getValue(), power.getValue()));
        } else {
            calculated.setValue(null);
        }
    }
}
