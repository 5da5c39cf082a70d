package com.fc.properties.bindable;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.bool.EQ;
import com.fc.properties.expressions.bool.GT;
import com.fc.properties.expressions.bool.GTE;
import com.fc.properties.expressions.bool.LT;
import com.fc.properties.expressions.bool.LTE;
import com.fc.properties.expressions.bool.NEQ;
import com.fc.properties.expressions.doubles.DoubleFromInteger;
import com.fc.properties.expressions.integer.Divide;
import com.fc.properties.expressions.integer.IntegerExpression;
import com.fc.properties.expressions.integer.IntegerOperations;
import com.fc.properties.expressions.integer.Minus;
import com.fc.properties.expressions.integer.Multiply;
import com.fc.properties.expressions.integer.Plus;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A bindable integer is a validated integer property that can be bound to 
 * other validated properties or bindable integers. Binding means that the value 
 * of this bindable will always have the same value as the property it is bound to. 
 * If a {@link IntegerExpression} is bound, then any change to a validated property used 
 * in that expression will also cause this property to update. When this property is bound 
 * to an expression or property, it's value cannot be changed by itself: only the 
 * expression or property that this property is bound to can change value. The property 
 * can be unbound in which case it's value can once gain be set directly. 
 * 
 * @see BindableProperty
 */
public class BindableInteger extends BindableProperty<Integer> implements IntegerOperations {

	/**
	 * Numeric order through Integer.compareTo; a null operand throws NullPointerException.
	 */
	private final static Comparator<Integer> DEFAULT_COMPARATOR = new Comparator<Integer>() {
		@Override
		public int compare(Integer i1, Integer i2) {
			return i1.compareTo(i2);
		}
	};

	/**
	 * Calls the no-argument super constructor implicitly.
	 */
	public BindableInteger() {
	}

	public BindableInteger(Integer value) {
		super(value);
	}
	
	public BindableInteger(String owner, String propertyName, String tag, Object payload) {
		super(owner, propertyName, tag, payload);
	}

	@Override
	protected Comparator<Integer> createValidationComparator() {
		return DEFAULT_COMPARATOR;
	}

	@Override
	protected BindableConditions<Integer> createBindableConditions() {
		// The anonymous subclass ties these conditions to this property.
		return new BindableConditions<Integer>(this) {
		};
	}

	@Override
	protected ArrayList<Integer> createAcceptableValues() {
		// Each call returns a new, empty list.
		return new ArrayList<Integer>();
	}

	public BindableInteger bind(Integer value) {
		// The literal is wrapped in a new BindableInteger, so this property stays bound to that
		// fixed value until it is rebound.
		return (BindableInteger) super.bind(new BindableInteger(value));
	}
	
	public BindableInteger bind(BindableInteger integer) {
		return (BindableInteger) super.bind(integer);
	}
	
	public BindableInteger bindBidirectional(BindableInteger integer) {
		// Passing true selects the bidirectional form of the base bind.
		return (BindableInteger) super.bind(integer, true);
	}
	
	public BindableInteger bind(IntegerExpression expression) {
		return (BindableInteger) super.bind(expression);
	}
	
	@Override
	public IntegerExpression plus(Integer value) {
		// The literal is wrapped in a ValidatedInteger so it can serve as an operand term.
		return plus(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression plus(ValidatedProperty<Integer> property) {
		// This property is always the first operand and the argument the second. That order
		// matters for minus and divideBy. Each call builds a new expression.
		return (IntegerExpression) addTerm(new Plus(this), property);
	}

	@Override
	public IntegerExpression minus(Integer value) {
		return minus(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression minus(ValidatedProperty<Integer> property) {
		return (IntegerExpression) addTerm(new Minus(this), property);
	}

	@Override
	public IntegerExpression multiplyBy(Integer value) {
		return multiplyBy(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression multiplyBy(ValidatedProperty<Integer> property) {
		return (IntegerExpression) addTerm(new Multiply(this), property);
	}

	@Override
	public IntegerExpression divideBy(Integer value) {
		return divideBy(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression divideBy(ValidatedProperty<Integer> property) {
		return (IntegerExpression) addTerm(new Divide(this), property);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Expression createNewExpression() {
		return new IntegerExpression();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ValidatedProperty<Integer> createObservableProperty(Integer value) {
		return new ValidatedInteger(value);
	}

	public IntegerExpression getBoundIntegerExpression() {
		// Throws ClassCastException if the bound expression is not an IntegerExpression.
		return (IntegerExpression) getBoundExpression();
	}

	/**
	 * Each comparison builds a new BooleanExpression with this property on the left and the
	 * argument on the right.
	 */
	@Override
	public BooleanExpression isEQ(Integer value) {
		return new EQ(this, new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isEQ(ValidatedProperty<Integer> property) {
		return new EQ(this, property);
	}

	@Override
	public BooleanExpression isNEQ(Integer value) {
		return new NEQ(this, new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isNEQ(ValidatedProperty<Integer> property) {
		return new NEQ(this, property);
	}

	@Override
	public BooleanExpression isGT(Integer value) {
		return new GT(this, new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isGT(ValidatedProperty<Integer> property) {
		return new GT(this, property);
	}

	@Override
	public BooleanExpression isGTE(Integer value) {
		return new GTE(this, new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isGTE(ValidatedProperty<Integer> property) {
		return new GTE(this, property);
	}

	@Override
	public BooleanExpression isLT(Integer value) {
		return new LT(this, new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isLT(ValidatedProperty<Integer> property) {
		return new LT(this, property);
	}

	@Override
	public BooleanExpression isLTE(Integer value) {
		return new LTE(this, new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isLTE(ValidatedProperty<Integer> property) {
		return new LTE(this, property);
	}

	/**
	 * Increments the value of this property.
	 * 
	 * @param incrementValue The amount by which to increment.
	 */
	public void increment(Integer incrementValue) {
		// Plain int addition wraps on overflow: 2147483647 incremented by 1 becomes -2147483648.
		// Unboxing a null current value or a null increment throws NullPointerException.
		setValue(peekValue() + incrementValue);
	}
	
	/**
	 * Returns an expression property that holds the value of this integer 
	 * property converted to a double. 
	 * 
	 * @return A validated double property linked to this bindable.
	 */
	public ValidatedProperty<Double> toDoubleProperty() {
		// Each call returns a new DoubleFromInteger linked to this property.
		return new DoubleFromInteger(this);
	}

}
