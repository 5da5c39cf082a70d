package com.fc.properties.expressions.bool;

import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedBoolean;

/**
 * <b>Not</b>
 * <br/>
 * The not operator will return the opposite of the the stored boolean.
 * It extends {@link ValidatedBoolean} meaning that it's value can be updated, however the not opperator is set up to only:
 *      1: set the intial values
 *      2: update if the observable property that it links to changes value
 * </br>
 */
public class Not extends ValidatedBoolean {

    /**
     * Recomputes this value on every change to the target.
     */
    protected ValueChangeListener<Boolean> changeListener = new ValueChangeListener<Boolean>() {
        @Override
        public void valueChanged() {
            Not.this.updateValue();
        }
    };

    protected ObservableProperty<Boolean> target;

    /**
     * Sets the orignal target,
     * listens for updates to the target
     * and applies the operator to it to set the value
     * @param target the target to link to
     */
    public Not(ObservableProperty<Boolean> target) {
        this.target = target;
        // The listener is registered before the first update so no later change is missed.
        this.target.addValueChangeListener(changeListener);
        updateValue();
    }

    /**
     * Simple constructor to create a not with a non observable target.
     * The value is wrapped in an observable property and not-null validation is set.
     * @param target the target to link this not to.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Not(final boolean target) {
        // The primitive is wrapped in an anonymous ObservableProperty subclass; nothing else holds
        // it, so this value stays fixed.
        this(new ObservableProperty<Boolean>(target){});
        // Runs after the delegated constructor has already set the negated value.
        setNotNullValidation();
    }

    /**
     * An unset target yields null rather than true, so "no value" is preserved through negation.
     */
    protected void updateValue() {
        if (target.hasValue()) {
            setValue(! target.getValue().booleanValue());
        } else {
            setValue(null);
        }
    }

    @Override
    public String toString() {
        return "!(" + target.toString() + ")";
    }

    /**
     * Always boolean-typed, whatever the target holds.
     */
    public boolean isBooleanValue() {
        return true;
    }
}
