/*
 * Binary node of an expression tree that is itself a validated property. It listens to both
 * operands and recomputes its value through performOperator whenever either operand reports a
 * change or is replaced. Subclasses define the operation and a precedence through comparedTo,
 * which Expression.addTerm uses to place new nodes. unBind detaches the node from its operands.
 */
package com.fc.properties.expressions;

import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class Operator<T> extends ValidatedProperty<T> {

//---------------------------------------------------------------------------------------------------------------------
// Instance members and methods
//---------------------------------------------------------------------------------------------------------------------

    protected ValidatedProperty<T> operand1;
    protected ValidatedProperty<T> operand2;
    /**
     * One instance serves both operands, so the setters can remove exactly this listener from an
     * outgoing operand.
     */
    protected ValueChangeListener<T> changeListener = new ValueChangeListener<T>(){
        @Override
        public void valueChanged() {
            updateValue();
        }
    };

//---------------------------------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public Operator(String name, String label, String description, Object initialValue) {
        super(name, label, description, (T)initialValue);
        setNotNullValidation();
    }

    /**
     * Swaps the listener from the old operand to the new one and recomputes; the value is null
     * while operand2 is still unset.
     */
    public void setOperand1(ValidatedProperty<T> operand1) {
        if (this.operand1 != null){
            this.operand1.removeValueChangeListener(changeListener);
        }
        this.operand1 = operand1;
        if (this.operand1 != null){
            this.operand1.addValueChangeListener(changeListener);
        }
        updateValue();
    }

    public void setOperand2(ValidatedProperty<T> operand2) {
        if (this.operand2 != null){
            this.operand2.removeValueChangeListener(changeListener);
        }
        this.operand2 = operand2;
        if (this.operand2 != null){
            this.operand2.addValueChangeListener(changeListener);
        }
        updateValue();
    }

    // this method has to be overridden by all Operators.
    protected abstract T performOperator(T value1, T value2);

    @Override
    protected Comparator<T> createValidationComparator() {
        return null;
    }

    @Override
    protected ArrayList<T> createAcceptableValues(){
        return new ArrayList<>();
    }

    protected void updateValue(){
        // Both operands must be present; performOperator then receives their current values, which
        // may themselves be null.
        if (operand1 != null && operand2 != null) {
            setValue(performOperator(operand1.getValue(),operand2.getValue()));
        } else {
            setValue(null);
        }
    }

    public void unBind(){
        if (operand1 != null) {
            operand1.removeValueChangeListener(changeListener);
            if (operand1 instanceof Expression) {
                ((Expression)operand1).unBind();
            }
        }
        if (operand2 != null) {
            operand2.removeValueChangeListener(changeListener);
            if (operand2 instanceof Expression) {
                ((Expression)operand2).unBind();
            }
        }
    }

    /**
     * Negative when this operator binds looser than the other, zero when equal, positive when
     * tighter.
     */
    public abstract int comparedTo(Operator<T> otherOperator);

}
