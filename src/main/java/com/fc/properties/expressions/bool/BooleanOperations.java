/*
 * Declares chainable and/or calls that take a validated Boolean property or a plain boolean and
 * return a BooleanExpression.
 */
package com.fc.properties.expressions.bool;

import com.fc.properties.validated.ValidatedProperty;

public interface BooleanOperations {

    BooleanExpression and(ValidatedProperty<Boolean> validatedBoolean);
    BooleanExpression and(boolean aBoolean);
    BooleanExpression or(ValidatedProperty<Boolean> validatedBoolean);
    BooleanExpression or(boolean aBoolean);
}
