/*
 * A string property that can be bound to other properties, converting integer, double and boolean
 * sources into string-producing expressions, and that builds concatenation, equality, inequality
 * and containment expressions from itself. The factory methods supply the StringExpression,
 * ValidatedString and conditions objects that the inherited binding and addTerm logic creates on
 * demand. Conversions are chosen from the runtime class of a property's current value at the
 * moment of the call, not from its declared type.
 */
package com.fc.properties.bindable;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.string.Contains;
import com.fc.properties.expressions.string.EQ;
import com.fc.properties.expressions.string.NEQ;
import com.fc.properties.expressions.string.Plus;
import com.fc.properties.expressions.string.StringExpression;
import com.fc.properties.expressions.string.StringFromBoolean;
import com.fc.properties.expressions.string.StringFromDouble;
import com.fc.properties.expressions.string.StringFromInteger;
import com.fc.properties.expressions.string.StringOperations;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedDouble;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValidatedString;

import java.util.ArrayList;
import java.util.Comparator;

public class BindableString extends BindableProperty<String> implements StringOperations {

    @Override
    protected Expression createNewExpression() {
        return new StringExpression();
    }

    @Override
    protected ValidatedProperty<String> createObservableProperty(String value) {
        return new ValidatedString(value);
    }

    public BindableString() {
        super();
    }

    public BindableString(String value) {
        super(value);
    }

    public BindableString(int value) {
        this(new ValidatedInteger(value));
    }

    public BindableString(double value) {
        this(new ValidatedDouble(value));
    }

    public BindableString(boolean value) {
        this(new ValidatedBoolean(value));
    }

    /**
     * Picks the converter from the class of the source's current value; e.g. a ValidatedInteger
     * holding 5 is wrapped in StringFromInteger and bound one-way, so direct setValue calls then
     * throw. A null value or any other type matches no branch, leaving this property unbound.
     */
    public BindableString(ValidatedProperty validatedProperty) {
        super();
        Object value = validatedProperty.getValue();
        if (value instanceof String) {
            bind(validatedProperty);
        } else if (value instanceof Double) {
            bind(new StringFromDouble(validatedProperty));
        } else if (value instanceof Integer) {
            bind(new StringFromInteger(validatedProperty));
        } else if (value instanceof Boolean) {
            bind(new StringFromBoolean(validatedProperty));
        }
    }

    public BindableString(String id, String name, String description, Object parentClass) {
        super(id, name, description, parentClass);
    }

    @Override
    protected BindableConditions<String> createBindableConditions() {
        // The empty anonymous subclass is tied to this property and collects the conditions
        // registered through ifBind, elseIfBind and elseBind.
        return new BindableConditions<String>(this) {};
    }

    @Override
    protected Comparator<String> createValidationComparator() {
        return DEFAULT_COMPARATOR;
    }

    @Override
    protected ArrayList<String> createAcceptableValues() {
        return new ArrayList<String>();
    }

    public BindableString bind(BindableString boundProperty) {
        return (BindableString) super.bind(boundProperty);
    }

    public BindableString bindBidirectional(BindableString boundProperty) {
        // Uses the protected two-argument bind so the state becomes bidirectional; later setValue
        // calls on this property are forwarded to the given property instead of being stored here.
        return (BindableString) super.bind(boundProperty, true);
    }

    public BindableString bind(StringExpression boundProperty) {
        return (BindableString) super.bind(boundProperty);
    }

    // DEFAULT COMPARATOR
    private static final Comparator<String> DEFAULT_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String value1, String value2) {
            // Plain lexicographic ordering; neither value may be null, since compareTo is called
            // on the first.
            return value1.compareTo(value2);
        }
    };

    /*
    * BEGIN STRING OPERATIONS
     */
    @Override
    public StringExpression plus(final String value) {
        return plus(new ValidatedString(value));
    }

    @Override
    public StringExpression plus(final Integer value) {
        // The Integer, Double and Boolean overloads wrap the value in a converter and route
        // through the property overload below, which then sees a String value and adds it as is.
        return plus(new StringFromInteger(value));
    }

    @Override
    public StringExpression plus(final Double value) {
        return plus(new StringFromDouble(value));
    }

    @Override
    public StringExpression plus(final Boolean value) {
        return plus(new StringFromBoolean(value));
    }

    @Override
    public StringExpression plus(final ValidatedProperty property) {
        // Through the inherited addTerm: if this property is unbound but has a value, a new
        // expression starting with this property is returned without binding it; if bound to a
        // plain property, it is rebound to a new expression; if already bound to an expression,
        // the term is appended there.
        Object value = property.getValue();
        if (value instanceof String) {
            return (StringExpression) addTerm(new Plus(this), property);
        } else if (value instanceof Integer) {
            return (StringExpression) addTerm(new Plus(this), new StringFromInteger(property));
        } else if (value instanceof Double) {
            return (StringExpression) addTerm(new Plus(this), new StringFromDouble(property));
        } else if (value instanceof Boolean) {
            return (StringExpression) addTerm(new Plus(this), new StringFromBoolean(property));
        }
        // Reached when the term's current value is null or of an unhandled type.
        return null;
    }

    @Override
    public BooleanExpression isEQ(final ValidatedProperty<String> other) {
        // Builds a standalone boolean expression over both properties; this property's own binding
        // is left unchanged.
        return new EQ(this, other);
    }

    @Override
    public BooleanExpression isEQ(final String other) {
        return new EQ(this, new ValidatedString(other));
    }

    @Override
    public BooleanExpression isNEQ(final ValidatedProperty<String> observableString) {
        return new NEQ(this, observableString);
    }

    @Override
    public BooleanExpression isNEQ(final String other) {
        return new NEQ(this, new ValidatedString(other));
    }

    @Override
    public BooleanExpression contains(final ValidatedProperty<String> observableString) {
        return new Contains(this, observableString);
    }

    @Override
    public BooleanExpression contains(final String other) {
        return new Contains(this, new ValidatedString(other));
    }
}
