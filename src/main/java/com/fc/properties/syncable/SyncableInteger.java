/*
 * Makes an Integer-valued SyncableProperty: it overrides the base class's protected factory
 * methods with Integer versions and adds typed bind overloads, arithmetic, comparisons, an
 * in-place increment and a double view. Arithmetic methods build integer Plus, Minus, Multiply or
 * Divide terms with this property as left operand and combine them with the argument through the
 * base addTerm. Comparison methods construct EQ, NEQ, GT, GTE, LT or LTE nodes directly, without
 * addTerm. Plain Integer overloads wrap the literal in a ValidatedInteger and delegate to the
 * ValidatedProperty form, and bind overloads cast the base result back to SyncableInteger.
 */
package com.fc.properties.syncable;

import com.fc.properties.bindable.BindableConditions;
import com.fc.properties.bindable.BindableInteger;
import com.fc.properties.bindable.BindableProperty;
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
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class defines a synchronizable object.<br>
 * <br>
 * All of the functionality provided by {@link SyncableProperty} is available as
 * well as {@link IntegerOperations} whose values are of type 'Integer'.<br>
 * <br>
 * {@link Expression}s define a mathematical operation or a boolean operation.<br>
 */
public class SyncableInteger extends
		SyncableProperty<Integer> implements
		IntegerOperations {

	/**
	 * Integer.compareTo compares without subtracting, so compare(Integer.MIN_VALUE, 1) is negative
	 * rather than overflowing. A null first argument throws NullPointerException.
	 */
	private static final Comparator<Integer> DEFAULT_COMPARATOR = new Comparator<Integer>() {
		@Override
		public int compare(Integer arg0, Integer arg1) {
			return arg0.compareTo(arg1);
		}
	};

	public SyncableInteger() {
		super();
	}

	public SyncableInteger(Integer value) {
		super(value);
	}

	public SyncableInteger(String serviceName, String funcName,
			String returnValue, Object args) {
		super(serviceName, funcName,
				returnValue, args);
	}

	@Override
	protected ValidatedProperty<Integer> createRequestedValueObject() {
		return new ValidatedInteger();
	}

	@Override
	protected BindableProperty<Integer> createMinMaxValueObject(
			Integer value) {
		return new BindableInteger(value);
	}

	@Override
	protected BindableConditions<Integer> createBindableConditions() {
		// An empty anonymous subclass of BindableConditions tied to this property; a new one is
		// made on each call.
		return new BindableConditions<Integer>(this) {
		};
	}

	@Override
	protected Expression createNewExpression() {
		return new IntegerExpression();
	}

	/**
	 * Calls super.bind directly instead of this class's bind(SyncableInteger). Both reach the same
	 * base overload, because the argument's static type is SyncableInteger in each case. bind(7)
	 * makes this property follow a new property holding 7.
	 */
	public SyncableInteger bind(Integer value) {
		return (SyncableInteger) super.bind(new SyncableInteger(value));
	}

	public SyncableInteger bind(SyncableInteger other) {
		return (SyncableInteger) super.bind(other);
	}

	/**
	 * Same as bind(SyncableInteger), except that true is passed as the base bind's second
	 * argument.
	 */
	public SyncableInteger bindBidirectional(SyncableInteger other) {
		return (SyncableInteger) super.bind(other, true);
	}

	/**
	 * Binds the value of this property to the value defined by expression.
	 *
	 * @param expression
	 */
	public SyncableInteger bind(IntegerExpression expression) {
		return (SyncableInteger) super.bind(expression);
	}

	@Override
	protected ValidatedProperty<Integer> createObservableProperty(
			Integer value) {
		return new ValidatedInteger(value);
	}

	@Override
	protected Comparator<Integer> createValidationComparator() {
		return DEFAULT_COMPARATOR;
	}

	@Override
	protected ArrayList<Integer> createAcceptableValues() {
		return new ArrayList<Integer>();
	}

	@Override
	public boolean isBooleanValue() {
		return false;
	}

	@Override
	public boolean isDoubleValue() {
		return false;
	}

	@Override
	public boolean isIntegerValue() {
		return true;
	}

	@Override
	public boolean isStringValue() {
		return false;
	}

	@Override
	public boolean isListValue() {
		return false;
	}

	@Override
	public IntegerExpression plus(Integer value) {
		return plus(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression plus(ValidatedProperty<Integer> value) {
		// count.plus(2) reaches here with a ValidatedInteger holding 2 and returns the
		// IntegerExpression that addTerm builds from Plus(count) and that operand.
		return (IntegerExpression) addTerm(new Plus(this), value);
	}

	@Override
	public IntegerExpression minus(Integer value) {
		return minus(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression minus(ValidatedProperty<Integer> value) {
		return (IntegerExpression) addTerm(new Minus(this), value);
	}

	@Override
	public IntegerExpression multiplyBy(Integer value) {
		return multiplyBy(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression multiplyBy(ValidatedProperty<Integer> value) {
		return (IntegerExpression) addTerm(new Multiply(this),
				value);
	}

	@Override
	public IntegerExpression divideBy(Integer value) {
		return divideBy(new ValidatedInteger(value));
	}

	@Override
	public IntegerExpression divideBy(ValidatedProperty<Integer> value) {
		return (IntegerExpression) addTerm(new Divide(this), value);
	}

	@Override
	public BooleanExpression isEQ(Integer value) {
		return new EQ(this,
				new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isEQ(ValidatedProperty<Integer> value) {
		return new EQ(this, value);
	}

	@Override
	public BooleanExpression isNEQ(Integer value) {
		return new NEQ(this,
				new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isNEQ(ValidatedProperty<Integer> value) {
		return new NEQ(this, value);
	}

	@Override
	public BooleanExpression isGT(Integer value) {
		// isGT(10) yields GT(this, ValidatedInteger holding 10), a BooleanExpression over this
		// property and the constant.
		return new GT(this, new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isGT(ValidatedProperty<Integer> value) {
		return new GT(this, value);
	}

	@Override
	public BooleanExpression isGTE(Integer value) {
		return new GTE(this, new ValidatedInteger(
				value));
	}

	@Override
	public BooleanExpression isGTE(ValidatedProperty<Integer> value) {
		return new GTE(this, value);
	}

	@Override
	public BooleanExpression isLT(Integer value) {
		return new LT(this,
				new ValidatedInteger(value));
	}

	@Override
	public BooleanExpression isLT(ValidatedProperty<Integer> value) {
		return new LT(this, value);
	}

	@Override
	public BooleanExpression isLTE(Integer value) {
		return new LTE(this, new ValidatedInteger(
				value));
	}

	@Override
	public BooleanExpression isLTE(ValidatedProperty<Integer> value) {
		return new LTE(this, value);
	}

	/**
	 * Reads with peekValue, unboxes, and adds in int arithmetic before calling setValue; 5 plus 3
	 * stores 8, while Integer.MAX_VALUE plus 1 wraps to Integer.MIN_VALUE without error. A null
	 * current value or a null amount throws NullPointerException on unboxing.
	 */
	public void increment(Integer amount) {
		int value = peekValue();
		value = value + amount;
		setValue(value);
	}

	/**
	 * Wraps this property in a new DoubleFromInteger on each call rather than returning a stored
	 * one.
	 */
	public ObservableProperty<Double> toDoubleProperty() {
		return new DoubleFromInteger(this);
	}

}
