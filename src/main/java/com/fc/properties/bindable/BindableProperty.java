package com.fc.properties.bindable;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.Operator;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValidityListener;

/**
 * A validated property whose value can follow another property one way, write through to it both
 * ways, or be computed by an expression, with optional conditional bindings on top.
 */
public abstract class BindableProperty<T> extends ValidatedProperty<T> {

    /**
     * NOT_BOUND allows direct setValue, BOUND rejects it, and BIDIRECTIONAL forwards it to the
     * bound property.
     */
    protected enum BoundState {
        NOT_BOUND, BOUND, BIDIRECTIONAL
    }

    protected ValidatedProperty<T> boundProperty;
    protected BoundState boundState;
    protected BindableConditions<T> bindableConditions;
    public ValidatedProperty<Boolean> valid;
    public ValidatedProperty<Boolean> hasValue;

    /**
     * Default Constructor
     */
    public BindableProperty() {
        super();
        boundState = BoundState.NOT_BOUND;
        initValidProperty();
        initHasValueProperty();
    }

    /**
     * Constructor accepting an initial valid value
     *
     * @param value Initial valid value
     */
    public BindableProperty(T value) {
        super(value);
        boundState = BoundState.NOT_BOUND;
        initValidProperty();
        initHasValueProperty();
    }

    /**
     * Constructor containing metadata values
     *
     * @param id          The string id
     * @param name        The string name
     * @param description The string description
     * @param parentClass The class that this property belongs to
     */
    public BindableProperty(String id, String name, String description, Object parentClass) {
        super(id, name, description, parentClass);
        boundState = BoundState.NOT_BOUND;
        initValidProperty();
        initHasValueProperty();
    }

    /**
     * Helper method, called in constructor to create a property indicating the validity of the value
     */
    protected void initValidProperty() {
        valid = new ValidatedBoolean("valid", "Valid", "Weather the property value should be considered valid or not", this);
        ValidityListener<T> listener = new ValidityListener<T>() {
            @Override
            public void validityChanged(ValidatedProperty<T> boundObservableProperty, T value, ValidationState oldState, ValidationState newState) {
                updateValidProperty();
            }
        };
        addValidityListener(listener);
        // The listener fires only on later validity changes, so sync valid once now with the state
        // left by the super constructor.
        updateValidProperty();
    }

    /**
     * Helper method, updates the valid property if the validationState changes
     */
    protected void updateValidProperty() {
        valid.setValue(validationState == ValidationState.VALID);
    }

    /**
     * Helper method, called in constructor to create a property indicating if the value is set or not
     */
    protected void initHasValueProperty() {
        hasValue = new ValidatedBoolean("Has Value", "Has Value", "Weather the property has a value or not", this);
        ValueChangeListener<T> listener = new ValueChangeListener<T>() {
            @Override
            public void valueChanged() {
                updateHasValueProperty();
            }
        };
        addValueChangeListener(listener);
        // Same as for valid: the listener covers later changes only, so hasValue is synced once
        // here.
        updateHasValueProperty();
    }

    /**
     * Helper method, updates the hasValue property if the value changes
     */
    protected void updateHasValueProperty() {
        hasValue.setValue(hasValue());
    }

    /**
     * Weather the property is bound to an expression or not
     *
     * @return True if the property is bound to an expression otherwise false
     */
    public boolean isBoundToExpression() {
        // Checks only the type of boundProperty, not boundState; after unBind it is null, so this
        // returns false.
        return boundProperty != null && boundProperty instanceof Expression;
    }

    /**
     * Weather the property is bound to anything or not
     *
     * @return True if property can not be set by the user otherwise false
     */
    public boolean isBound() {
        return (boundState == BoundState.BOUND || boundState == BoundState.BIDIRECTIONAL);
    }

    /**
     * Weather the property is bound bidirectionally or not
     * @return True, if the property is bound bidirectionally otherwise false
     */
    public boolean isBoundBidirectional() {
        return boundState == BoundState.BIDIRECTIONAL;
    }

    /**
     * @{InheritDoc}
     * @throws UnsupportedOperationException If the property is bound, a value can not be set on it
     */
    @Override
    public void setValue(T value) {
        // In BIDIRECTIONAL mode this property's own value is not written here; it changes only
        // when the bound property reports the change to boundPropertyListener.
        if (boundState == BoundState.BOUND) {
            throw new UnsupportedOperationException("Can not set a bound property.  ID: " + id);
        } else if (boundState == BoundState.BIDIRECTIONAL) {
            if (isBoundToExpression()) {
                throw new UnsupportedOperationException("Can not set a bound expression value.  ID: " + id);
            } else {
                if (boundProperty == null) {
                    throw new UnsupportedOperationException("Can not set value when bound property is null.  ID: " + id);
                } else {
                    boundProperty.setValue(value);
                }
            }
        } else {
            super.setValue(value);
        }
    }

    /**
     * Binds the property to the one passed
     *
     * @param boundProperty The property to bind this one to
     */
    public BindableProperty<T> bind(ValidatedProperty<T> boundProperty) {
        return bind(boundProperty, false);
    }

    /**
     * Binds the property to the one passed bidirectionally
     *
     * @param boundProperty The property to bind this one to
     */
    public BindableProperty<T> bindBidirectional(ValidatedProperty<T> boundProperty) {
        return bind(boundProperty, true);
    }

    /**
     * Base bind method
     *
     * @param boundProperty The property to bind this one to
     * @param bidirectional Weather the binding is bidirectional
     */
    protected BindableProperty<T> bind(ValidatedProperty<T> boundProperty, boolean bidirectional) {
        // Unbind first so the setValue below takes the NOT_BOUND branch instead of throwing or
        // writing into the previous bound property. A null argument fails at peekValue after the
        // old binding is already dropped.
        unBind();
        setValue(boundProperty.peekValue());
        this.boundProperty = boundProperty;
        if (bidirectional) {
            boundState = BoundState.BIDIRECTIONAL;
        } else {
            boundState = BoundState.BOUND;
        }
        // The listener is attached only after the state is set; from now on changes in the bound
        // property are copied in through superSetValue.
        this.boundProperty.addValueChangeListener(boundPropertyListener);
        return this;
    }

    /**
     * Removes any binding to this property
     */
    public void unBind() {
        // Safe to call when not bound; it only resets the state. The current value is kept.
        if (boundProperty != null) {
            boundProperty.removeValueChangeListener(boundPropertyListener);
            // Must run before boundProperty is nulled, since getBoundExpression reads it.
            Expression expression = getBoundExpression();
            if (expression != null) {
                expression.unBind();
            }
            boundProperty = null;
        }
        boundState = BoundState.NOT_BOUND;
    }

    /**
     * Returns the bound expression if any
     *
     * @return The bound expression if bound to expression otherwise null
     */
    public Expression getBoundExpression() {
        if (isBound() && isBoundToExpression()) {
            return (Expression) boundProperty;
        }
        return null;
    }

    /**
     * Returns the bound property if any
     *
     * @return The bound property if bound otherwise null
     */
    public ObservableProperty<T> getBoundProperty() {
        if (isBound()) {
            return boundProperty;
        }
        return null;
    }

    /**
     * Binds the property to the one passed if the value parameter is true
     *
     * @param value         The value that if true will lead to binding this property to the one passed
     * @param boundProperty The property to bind this one to
     */
    public BindableProperty<T> ifBind(
            ValidatedProperty<Boolean> value, T boundProperty) {
        return ifBind(value, createObservableProperty(boundProperty));
    }

    /**
     * Binds the property to the one passed if the value parameter is true
     *
     * @param value         The value that if true will lead to binding this property to the one passed
     * @param boundProperty The property to bind this one to
     */
    public BindableProperty<T> ifBind(ValidatedProperty<Boolean> value, ValidatedProperty<T> boundProperty) {
        // Created lazily on the first conditional bind.
        if (bindableConditions == null) {
            bindableConditions = createBindableConditions();
        }
        bindableConditions.ifBind(value, boundProperty);
        return this;
    }

    /**
     * Binds the property to the one passed if the passed value parameter is true, otherwise don't
     * bind
     *
     * @param value         The value that if true will lead to binding this property to the one passed
     * @param boundProperty The property to bind this one to
     */
    public BindableProperty<T> elseIfBind(
            ValidatedProperty<Boolean> value, T boundProperty) {
        return elseIfBind(value, createObservableProperty(boundProperty));
    }

    /**
     * Binds the property to the one passed if the passed value parameter is true, otherwise don't
     * bind
     *
     * @param value         The value that if true will lead to binding this property to the one passed
     * @param boundProperty The property to bind this one to
     */
    public BindableProperty<T> elseIfBind(ValidatedProperty<Boolean> value, ValidatedProperty<T> boundProperty) {
        // Registers the condition exactly as ifBind does.
        return ifBind(value, boundProperty);
    }

    /**
     * Binds the property to the one passed if no other condition is true
     *
     * @param boundProperty The property to bind this one to
     */
    public void elseBind(T boundProperty) {
        elseBind(createObservableProperty(boundProperty));
    }

    /**
     * Binds the property to the one passed if no other condition is true
     *
     * @param boundProperty The property to bind this one to
     */
    public void elseBind(ValidatedProperty<T> boundProperty) {
        if (bindableConditions == null) {
            bindableConditions = createBindableConditions();
        }
        bindableConditions.elseBind(boundProperty);
    }

    /**
     * Clears all conditional bindings set previously
     */
    public void clearConditionalBind() {
        // No-op if no conditional binding was ever added.
        if (bindableConditions != null) {
            bindableConditions.clear();
        }
    }

    /**
     * Adds a term to an expression, and if the property was bound, it first unbinds it and the creates an expression
     * using the current term value and the term that has been passed.  Then binds it
     *
     * @param operator The operation to perform
     * @param property The term to add to the expression
     * @return The expression for this binding
     */
    public Expression addTerm(Operator operator, ValidatedProperty<T> property) {
        // Three cases. Bound to an expression: the term is added in place. Bound to a plain
        // property: that property becomes the first term of a new expression, which is then bound.
        // Unbound with a value: a detached expression is returned.
        if (isBound() && isBoundToExpression()) {
            Expression expression = getBoundExpression();
            expression.addTerm(operator, property);
        } else {
            if (isBound()) {
                // Keep the reference, because unBind nulls boundProperty.
                ValidatedProperty<T> tempBound = boundProperty;
                unBind();
                Expression expression = createNewExpression();
                expression.setFirstTerm(tempBound);
                expression.addTerm(operator, property);
                // This is always a one-way bind, so a previous bidirectional binding becomes
                // BOUND.
                bind(expression);
            } else {
                // This property stays unbound here; the caller receives an expression that reads
                // from it.
                if (hasValue()) {
                    Expression expression = createNewExpression();
                    expression.setFirstTerm(this);
                    expression.addTerm(operator, property);
                    return expression; // do not call super set value as we do not change the value of this property
                } else {
                    throw new UnsupportedOperationException("Attempting to add a term to expression with no inital value.  ID: " + id);
                }
            }
        }
        // The expression just modified or just bound.
        return getBoundExpression();
    }

    /**
     * @{InheritDoc} If bound to an expression, includes the bound expression's toString as well
     */
    @Override
    public String toString() {
        if (isBoundToExpression()) {
            if (id != null) {
                return "(" + id + " : ( " + getValue() + " : " + getBoundExpression().toString() + " ) )";
            } else {
                return "( " + getValue() + " : " + getBoundExpression().toString() + " )";
            }
        } else {
            return super.toString();
        }
    }

    /**
     * Just call super set value, this is needed for subclasses in other packages
     *
     * @param value The value you wish to set the property to
     */
    protected void superSetValue(T value) {
        // Bypasses the bound-state checks in setValue; boundPropertyListener relies on this to
        // push values into a bound property.
        super.setValue(value);
    }

    protected abstract ValidatedProperty<T> createObservableProperty(T value);

    protected abstract Expression createNewExpression();

    protected abstract BindableConditions<T> createBindableConditions();

    // OBSERVABLE PROPERTY CHANGE LISTENER
    protected ValueChangeListener<T> boundPropertyListener = new ValueChangeListener<T>() {
        @Override
        public void valueChanged() {
            // Goes through superSetValue because setValue would throw while in BOUND state.
            superSetValue(newValue);
        }
    };
}
