/*
 * Double expression whose only term holds base raised to power and stays current as the operands
 * change. The raw-Double constructors wrap their values and call the property constructor. That
 * constructor registers one shared listener on base and power, computes the value once, then
 * installs calculated as the first term.
 */
package com.fc.properties.expressions.doubles;

import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedDouble;
import com.fc.properties.validated.ValidatedProperty;

public class Power extends DoubleExpression {

    protected ValidatedDouble calculated;
    protected ValidatedProperty<Double> base;
    protected ValidatedProperty<Double> power;
    protected ValueChangeListener<Double> listener;

    public Power(Double base, Double power) {
        this(new ValidatedDouble(base), new ValidatedDouble(power));
    }

    public Power(ValidatedProperty<Double> base, Double power) {
        this(base, new ValidatedDouble(power));
    }

    public Power(Double base, ValidatedProperty<Double> power) {
        this(new ValidatedDouble(base), power);
    }

    public Power(ValidatedProperty<Double> base, ValidatedProperty<Double> power) {
        calculated = new ValidatedDouble();
        calculated.setNotNullValidation();
        this.base = base;
        this.power = power;
        listener = new ValueChangeListener<Double>() {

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
        // A missing base or power sets calculated to null; otherwise Math.pow applies, e.g. base
        // 2.0 and power 0.5 give about 1.414.
        if(base.hasValue() && power.hasValue()) {
            calculated.setValue(Math.pow(base.getValue(), power.getValue()));
        } else {
            calculated.setValue(null);
        }
    }
}
