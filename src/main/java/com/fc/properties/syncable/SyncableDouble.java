/*
 * Makes a Double-valued SyncableProperty: it overrides the base class's protected factory methods
 * with Double versions and adds typed bind overloads, arithmetic, comparisons, an in-place
 * increment and an integer view. Arithmetic methods build Plus, Minus, Multiply or Divide terms
 * with this property as left operand and combine them with the argument through the base addTerm.
 * Comparison methods construct EQ, NEQ, GT, GTE, LT or LTE nodes directly, without addTerm.
 * Overloads taking a plain Double wrap it in a ValidatedDouble and delegate to the
 * ValidatedProperty form, and bind overloads cast the base result back to SyncableDouble for
 * chaining.
 */
package com.fc.properties.syncable;

import com.fc.properties.bindable.BindableConditions;
import com.fc.properties.bindable.BindableDouble;
import com.fc.properties.bindable.BindableProperty;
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
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.validated.ValidatedDouble;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class defines a synchronizable object.<br>
 * <br>
 * All of the functionality provided by {@link SyncableProperty} is available as
 * well as {@link DoubleOperations} whose values are of type 'Double'.<br>
 * <br>
 * {@link Expression}s define a mathematical operation or a boolean operation.<br>
 */
public class SyncableDouble extends
		SyncableProperty<Double> implements
		DoubleOperations {

	/**
	 * Double.compareTo differs from ==: it orders -0.0 below 0.0 and treats NaN as equal to itself
	 * and greater than every other value, including positive infinity. A null first argument
	 * throws NullPointerException.
	 */
	private static final Comparator<Double> DEFAULT_COMPARATOR = new Comparator<Double>() {
		@Override
		public int compare(Double arg0, Double arg1) {
			return arg0.compareTo(arg1);
		}
	};

	public SyncableDouble() {
		super();
	}

	public SyncableDouble(Double value) {
		super(value);
	}

	public SyncableDouble(String serviceName, String funcName,
			String returnValue, Object args) {
		super(serviceName, funcName,
				returnValue, args);
	}

	@Override
	protected ValidatedProperty<Double> createRequestedValueObject() {
		return new ValidatedDouble();
	}

	@Override
	protected BindableProperty<Double> createMinMaxValueObject(Double value) {
		return new BindableDouble(value);
	}

	@Override
	protected BindableConditions<Double> createBindableConditions() {
		// An empty anonymous subclass of BindableConditions tied to this property; a new one is
		// made on each call.
		return new BindableConditions<Double>(this) {
		};
	}

	@Override
	protected Expression createNewExpression() {
		return new DoubleExpression();
	}

	/**
	 * Binds to a new SyncableDouble holding the literal, so bind(2.5) makes this property follow a
	 * fresh property whose value is 2.5.
	 */
	public SyncableDouble bind(Double value) {
		return bind(new SyncableDouble(value));
	}

	public SyncableDouble bind(SyncableDouble other) {
		return (SyncableDouble) super.bind(other);
	}

	/**
	 * Same as bind(SyncableDouble), except that true is passed as the base bind's second argument.
	 */
	public SyncableDouble bindBidirectional(SyncableDouble other) {
		return (SyncableDouble) super.bind(other, true);
	}

	/**
	 * Binds the value of this property to the value defined by expression.
	 *
	 * @param expression
	 */
	public SyncableDouble bind(DoubleExpression expression) {
		return (SyncableDouble) super.bind(expression);
	}

	@Override
	protected ValidatedProperty<Double> createObservableProperty(
			Double value) {
		return new ValidatedDouble(value);
	}

	@Override
	protected Comparator<Double> createValidationComparator() {
		return DEFAULT_COMPARATOR;
	}

	@Override
	protected ArrayList<Double> createAcceptableValues() {
		return new ArrayList<Double>();
	}

	@Override
	public boolean isBooleanValue() {
		return false;
	}

	@Override
	public boolean isDoubleValue() {
		return true;
	}

	@Override
	public boolean isIntegerValue() {
		return false;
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
	public DoubleExpression plus(Double value) {
		return plus(new ValidatedDouble(value));
	}

	@Override
	public DoubleExpression plus(ValidatedProperty<Double> value) {
		// price.plus(1.5) reaches here with a ValidatedDouble holding 1.5 and returns the
		// DoubleExpression that addTerm builds from Plus(price) and that operand.
		return (DoubleExpression) addTerm(new Plus(this), value);
	}

	@Override
	public DoubleExpression minus(Double value) {
		return minus(new ValidatedDouble(value));
	}

	@Override
	public DoubleExpression minus(ValidatedProperty<Double> value) {
		return (DoubleExpression) addTerm(new Minus(this), value);
	}

	@Override
	public DoubleExpression multiplyBy(Double value) {
		return multiplyBy(new ValidatedDouble(value));
	}

	@Override
	public DoubleExpression multiplyBy(ValidatedProperty<Double> value) {
		return (DoubleExpression) addTerm(new Multiply(this),
				value);
	}

	@Override
	public DoubleExpression divideBy(Double value) {
		return divideBy(new ValidatedDouble(value));
	}

	@Override
	public DoubleExpression divideBy(ValidatedProperty<Double> value) {
		return (DoubleExpression) addTerm(new Divide(this), value);
	}

	public DoubleExpression getBoundDoubleExpression() {
		return (DoubleExpression) getBoundExpression();
	}

	@Override
	public BooleanExpression isEQ(Double value) {
		return new EQ(this,
				new ValidatedDouble(value));
	}

	@Override
	public BooleanExpression isEQ(ValidatedProperty<Double> value) {
		return new EQ(this, value);
	}

	@Override
	public BooleanExpression isNEQ(Double value) {
		return new NEQ(this,
				new ValidatedDouble(value));
	}

	@Override
	public BooleanExpression isNEQ(ValidatedProperty<Double> value) {
		return new NEQ(this, value);
	}

	/**
	 * isGT(3.0) yields GT(this, ValidatedDouble holding 3.0), a BooleanExpression over this
	 * property and the constant.
	 */
	@Override
	public BooleanExpression isGT(Double value) {
		return new GT(this, new ValidatedDouble(value));
	}

	@Override
	public BooleanExpression isGT(ValidatedProperty<Double> value) {
		return new GT(this, value);
	}

	@Override
	public BooleanExpression isGTE(Double value) {
		return new GTE(this, new ValidatedDouble(
				value));
	}

	@Override
	public BooleanExpression isGTE(ValidatedProperty<Double> value) {
		return new GTE(this, value);
	}

	@Override
	public BooleanExpression isLT(Double value) {
		return new LT(this,
				new ValidatedDouble(value));
	}

	@Override
	public BooleanExpression isLT(ValidatedProperty<Double> value) {
		return new LT(this, value);
	}

	@Override
	public BooleanExpression isLTE(Double value) {
		return new LTE(this, new ValidatedDouble(
				value));
	}

	@Override
	public BooleanExpression isLTE(ValidatedProperty<Double> value) {
		return new LTE(this, value);
	}

	/**
	 * Reads the current value with peekValue, unboxes it, adds amount and stores the sum with
	 * setValue; a value of 2.5 with an amount of 1.0 stores 3.5. A null current value or a null
	 * amount throws NullPointerException on unboxing.
	 */
	public void increment(Double amount) {
		double value = peekValue();
		value = value + amount;
		setValue(value);
	}

	/**
	 * Wraps this property in a new IntegerFromDouble on each call rather than returning a stored
	 * one.
	 */
	public ObservableProperty<Integer> toIntegerProperty() {
		return new IntegerFromDouble(this);
	}

}
