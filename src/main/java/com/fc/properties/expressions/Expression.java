/*
 * Holds the root of an operator tree as currentTerm and mirrors that root's value as its own,
 * re-reading it whenever the root reports a change. addTerm chains terms left to right. Each
 * operator's comparedTo decides whether the new operator wraps the existing tree or is pushed down
 * into the root's right operand, so Multiply and Divide bind tighter than Plus and Minus.
 * setFirstTerm or assign seeds the first operand, and unBind releases the listeners when the
 * expression is dropped.
 */
package com.fc.properties.expressions;

import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class Expression<T> extends ValidatedProperty<T> {

//---------------------------------------------------------------------------------------------------------------------
// Static members and methods
//---------------------------------------------------------------------------------------------------------------------

    public enum ExpressionOperator { ;
    }

//---------------------------------------------------------------------------------------------------------------------
// Instance members and methods
//---------------------------------------------------------------------------------------------------------------------

    protected ValidatedProperty currentTerm;
    /**
     * Registered only on whichever node is currentTerm, so a change at the root re-runs
     * updateValue.
     */
    protected ValueChangeListener<T> changeListener = new ValueChangeListener<T>(){
        @Override
        public void valueChanged() {
            updateValue();
        }
    };

//---------------------------------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public Expression(String name, String label, String description, Object initialValue) {
        // Unchecked cast: because of erasure, a wrongly typed initial value is not caught here.
        super(name, label, description, (T)initialValue);
        setNotNullValidation();
    }

    @SuppressWarnings("unchecked")
    public Expression(String name, String label, String description, Object initialValue,
                      ValidatedProperty<T> firstTerm) {
        super(name, label, description, (T)initialValue);
        setNotNullValidation();
        setFirstTerm(firstTerm);
    }

    public Expression<T> assign(ValidatedProperty<T> firstTerm) {
        setFirstTerm(firstTerm);
        return this;
    }

    public ValidatedProperty getCurrentTerm() {
        return currentTerm;
    }

    /**
     * Moves the listener from the old root to the new one and then refreshes the value; passing
     * null empties the tree and sets the value to null.
     */
    public void setFirstTerm(ValidatedProperty<T> firstTerm) {
        if (currentTerm != null){
            currentTerm.removeValueChangeListener(changeListener);
        }
        currentTerm = firstTerm;
        if (currentTerm != null){
            currentTerm.addValueChangeListener(changeListener);
        }
        updateValue();
    }

    @SuppressWarnings("unchecked")
    public void addTerm(Operator<T> newOperator, ValidatedProperty<T> newTerm){
        if (currentTerm instanceof Operator) {
            Operator<T> currentOperator = (Operator<T>) currentTerm;
            // Zero or negative means the new operator binds no tighter, so it takes the whole tree
            // as its left side: a * b then + c gives ((a * b) + c), and a - b then - c gives ((a -
            // b) - c).
            if (newOperator.comparedTo(currentOperator) <= 0 ) {
                currentTerm.removeValueChangeListener(changeListener);
                newOperator.setOperand1(currentTerm);
                newOperator.setOperand2(newTerm);
                currentTerm = newOperator;
                currentTerm.addValueChangeListener(changeListener);
            } else /* currentOperator > newOperator*/{
                // The new operator binds tighter, so it takes over the root's right operand: a + b
                // then * c gives (a + (b * c)). Only the root's right operand is inspected, and
                // the root stays currentTerm with its listener in place.
                newOperator.setOperand1(currentOperator.operand2);
                newOperator.setOperand2(newTerm);
                currentOperator.setOperand2(newOperator);
            }
        } else /*term is not an operator*/{
            if ( currentTerm != null ) {
                currentTerm.removeValueChangeListener(changeListener);
            }
            // A plain term, or no term, becomes the left operand; while currentTerm is null the
            // new operator's value stays null.
            newOperator.setOperand1(currentTerm);
            newOperator.setOperand2(newTerm);
            currentTerm = newOperator;
            currentTerm.addValueChangeListener(changeListener);
        }
        updateValue();
    }

    @Override
    protected Comparator<T> createValidationComparator() {
        return null;
    }

    @Override
    protected ArrayList<T> createAcceptableValues(){
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    protected void updateValue(){
        if ( currentTerm != null) {
            setValue((T) currentTerm.getValue());
        } else {
            setValue(null);
        }
    }

    public String toString(){
        if (currentTerm != null) {
            return currentTerm.toString();
        } else {
            return "()";
        }
    }

    /**
     * Detaches this expression from its root and recurses into a root Operator or Expression;
     * Operator.unBind in turn recurses only into Expression operands.
     */
    public void unBind(){
        if (currentTerm != null) {
            currentTerm.removeValueChangeListener(changeListener);
            if (currentTerm instanceof Operator) {
                ((Operator<T>) currentTerm).unBind();
            } else if( currentTerm instanceof Expression){
                ((Expression<T>) currentTerm).unBind();
            }
        }
    }

}
