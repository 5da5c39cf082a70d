/*
 * Builds a chainable Boolean expression: a constructor or assign sets the first term, and each and
 * or or call appends a further term paired with a new And or Or operator owned by this expression.
 * Every mutator returns this, so calls chain as new BooleanExpression(true).and(flag).or(other).
 * Plain boolean arguments are wrapped in ValidatedBoolean before use, and the type flags report a
 * boolean value only.
 */
package com.fc.properties.expressions.bool;

import com.fc.properties.expressions.Expression;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedProperty;

/**
 * Used to create a term that is either a boolean or a boolean formula
 */
public class BooleanExpression extends Expression<Boolean> implements BooleanOperations {

    @SuppressWarnings("unused")
    public BooleanExpression(Object owner, ValidatedProperty<Boolean> validatedBoolean) {
        super("BOOLEAN_EXPRESSION", "Boolean Expression", "Boolean Expression", owner, validatedBoolean);
    }

    @SuppressWarnings("unused")
    public BooleanExpression(ValidatedProperty<Boolean> validatedBoolean) {
        super("BOOLEAN_EXPRESSION", "Boolean Expression", "Boolean Expression", null, validatedBoolean);
    }

    @SuppressWarnings("unused")
    public BooleanExpression(Boolean aBoolean) {
        super("BOOLEAN_EXPRESSION", "Boolean Expression", "Boolean Expression", null, new ValidatedBoolean(aBoolean));
    }

    /**
     * This constructor passes no term, so the first one comes from a later assign.
     */
    public BooleanExpression() {
        super("BOOLEAN_EXPRESSION", "Boolean Expression", "Boolean Expression", null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public BooleanExpression assign(Boolean aBoolean) {
        assign(new ValidatedBoolean(aBoolean));
        return this;
    }

    @SuppressWarnings("UnusedDeclaration")
    public BooleanExpression assign(ValidatedProperty<Boolean> validatedBoolean) {
        setFirstTerm(validatedBoolean);
        return this;
    }

    @SuppressWarnings("UnusedDeclaration")
    public BooleanExpression and(boolean bool) {
        return and(new ValidatedBoolean(bool));
    }

    @SuppressWarnings("UnusedDeclaration")
    public BooleanExpression and(ValidatedProperty<Boolean> validatedBoolean) {
        // The And is created with this expression as its owner, tying the operator to the chain it
        // joins.
        addTerm(new And(this), validatedBoolean);
        return this;
    }

    @SuppressWarnings("UnusedDeclaration")
    public BooleanExpression or(boolean bool) {
        return or(new ValidatedBoolean(bool));
    }

    @SuppressWarnings("UnusedDeclaration")
    public BooleanExpression or(ValidatedProperty<Boolean> validatedBoolean) {
        addTerm(new Or(this), validatedBoolean);
        return this;
    }

    public boolean isBooleanValue() {
        return true;
    }

    @Override
    public boolean isDoubleValue() {
        return false;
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
