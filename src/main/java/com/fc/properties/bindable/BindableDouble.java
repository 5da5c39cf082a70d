package com.fc.properties.bindable;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.bool.EQ;
import com.fc.properties.expressions.bool.GT;
import com.fc.properties.expressions.bool.GTE;
import com.fc.properties.expressions.bool.LT;
import com.fc.properties.expressions.bool.LTE;
import com.fc.properties.expressions.bool.NEQ;
import com.fc.properties.expressions.doubles.Divide;
import com.fc.properties.expressions.doubles.DoubleExpression;
import com.fc.properties.expressions.doubles.DoubleOperations;
import com.fc.properties.expressions.doubles.Minus;
import com.fc.properties.expressions.doubles.Multiply;
import com.fc.properties.expressions.doubles.Plus;
import com.fc.properties.expressions.integer.IntegerFromDouble;
import com.fc.properties.validated.ValidatedDouble;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The bindable double property is a validated property that can be bound to 
 * other validated properties or bindable doubles. If a {@link DoubleExpression}  
 * is bound to the property, then any change to a validated property used 
 * in that expression will cause the value of this property to change. If this property 
 * is bound to an expression, it's value cannot be changed by itself: only the 
 * expression or property that this property is bound to can change value. This property 
 * can be unbound in which case it's value can once gain be set directly. 
 * 
 * @see BindableProperty
 */
public class BindableDouble extends BindableProperty<Double> implements DoubleOperations {

   /**
    * Uses Double.compareTo: NaN sorts above every other value, -0.0 sorts below 0.0, and a null
    * operand throws NullPointerException.
    */
   private final static Comparator<Double> DEFAULT_COMPARATOR = new Comparator<Double>() {
      @Override
      public int compare(Double d1, Double d2) {
         return d1.compareTo(d2);
      }
   };

   /**
    * Calls the no-argument super constructor implicitly.
    */
   public BindableDouble() {
   }

   public BindableDouble(Double value) {
      super(value);
   }
   
   public BindableDouble(String owner, String propertyName, String tag, Object payload) {
      super(owner, propertyName, tag, payload);
   }

   @Override
   protected Comparator<Double> createValidationComparator() {
      return DEFAULT_COMPARATOR;
   }

   @Override
   protected BindableConditions<Double> createBindableConditions() {
      // The anonymous subclass ties these conditions to this property.
      return new BindableConditions<Double>(this) {
      };
   }

   @Override
   protected ArrayList<Double> createAcceptableValues() {
      // Each call returns a new, empty list.
      return new ArrayList<Double>();
   }

    public BindableDouble bind(Double value) {
        // The literal is wrapped in a new BindableDouble, so this property stays bound to that
        // fixed value until it is rebound.
        return bind(new BindableDouble(value));
    }

    public BindableDouble bind(BindableDouble bd) {
        return (BindableDouble) super.bind(bd);
    }

    public BindableDouble bindBidirectional(BindableDouble bd) {
        // Passing true selects the bidirectional form of the base bind.
        return (BindableDouble) super.bind(bd, true);
    }

    public BindableDouble bind(DoubleExpression expression) {
        return (BindableDouble) super.bind(expression);
    }

    @Override
    public DoubleExpression plus(Double value) {
        // The literal is wrapped in a ValidatedDouble so it can serve as an operand term.
        return plus(new ValidatedDouble(value));
    }

    @Override
    public DoubleExpression plus(ValidatedProperty<Double> property) {
        // This property is always the first operand and the argument the second. That order
        // matters for minus and divideBy, whose operands are not interchangeable. Each call builds
        // a new expression.
        return (DoubleExpression) addTerm(new Plus(this), property);
    }

    @Override
    public DoubleExpression minus(Double value) {
        return minus(new ValidatedDouble(value));
    }

    @Override
    public DoubleExpression minus(ValidatedProperty<Double> property) {
        return (DoubleExpression) addTerm(new Minus(this), property);
    }

    @Override
    public DoubleExpression multiplyBy(Double value) {
        return multiplyBy(new ValidatedDouble(value));
    }

    @Override
    public DoubleExpression multiplyBy(ValidatedProperty<Double> property) {
        return (DoubleExpression) addTerm(new Multiply(this), property);
    }

    @Override
    public DoubleExpression divideBy(Double value) {
        return divideBy(new ValidatedDouble(value));
    }

    @Override
    public DoubleExpression divideBy(ValidatedProperty<Double> property) {
        return (DoubleExpression) addTerm(new Divide(this), property);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression createNewExpression() {
        return new DoubleExpression();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidatedProperty<Double> createObservableProperty(Double value) {
        return new ValidatedDouble(value);
    }

    public DoubleExpression getBoundDoubleExpression() {
        // Throws ClassCastException if the bound expression is not a DoubleExpression.
        return (DoubleExpression) getBoundExpression();
    }

    /**
     * Each comparison builds a new BooleanExpression with this property on the left and the
     * argument on the right.
     */
    @Override
    public BooleanExpression isEQ(Double value) {
        // A literal operand is fixed at the value passed in; only this side can change.
        return new EQ(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isEQ(ValidatedProperty<Double> property) {
        return new EQ(this, property);
    }

    @Override
    public BooleanExpression isNEQ(Double value) {
        return new NEQ(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isNEQ(ValidatedProperty<Double> property) {
        return new NEQ(this, property);
    }

    @Override
    public BooleanExpression isGT(Double value) {
        return new GT(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isGT(ValidatedProperty<Double> property) {
        return new GT(this, property);
    }

    @Override
    public BooleanExpression isGTE(Double value) {
        return new GTE(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isGTE(ValidatedProperty<Double> property) {
        return new GTE(this, property);
    }

    @Override
    public BooleanExpression isLT(Double value) {
        return new LT(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isLT(ValidatedProperty<Double> property) {
        return new LT(this, property);
    }

    @Override
    public BooleanExpression isLTE(Double value) {
        return new LTE(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isLTE(ValidatedProperty<Double> property) {
        return new LTE(this, property);
    }

    /**
     * Increments the value of this property.
     * 
     * @param incrementValue The amount by which to increment.
     */
    public void increment(Double incrementValue) {
        // Reads the value with peekValue. Unboxing a null current value or a null increment throws
        // NullPointerException. Example: 2.5 incremented by 0.5 is set to 3.0.
        setValue(peekValue() + incrementValue);
    }

    /**
     * Returns an expression property that holds the value of this double 
     * property converted to an integer. 
     * 
     * @return A validated integer property linked to this bindable.
     */
    public ValidatedProperty<Integer> toIntegerProperty() {
        // Each call returns a new IntegerFromDouble linked to this property.
        return new IntegerFromDouble(this);
    }

}
