package com.fc.properties.bindable;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.And;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.bool.BooleanOperations;
import com.fc.properties.expressions.bool.Or;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A bindable boolean is a validated boolean property that can be bound to other 
 * validated boolean properties or boolean expressions. Binding means that the value 
 * of this bindable will always have the same truth value as the property it is bound to. 
 * If a {@link BooleanExpression} is bound, then any change to a validated property used 
 * in that expression will also cause this property to update. When this property is bound 
 * to an expression or property, it's value cannot be changed by itself: only the 
 * expression or property that this property is bound to can change value. The property 
 * can be unbound in which case it's value can once gain be set directly. 
 * 
 * @see BindableProperty
 */
public class BindableBoolean extends BindableProperty<Boolean> implements BooleanOperations {

   /**
    * Orders false before true, using Boolean.compareTo; a null operand throws
    * NullPointerException.
    */
   private final static Comparator<Boolean> DEFAULT_COMPARATOR = new Comparator<Boolean>() {
      @Override
      public int compare(Boolean b1, Boolean b2) {
         return b1.compareTo(b2);
      }
   };

   public BindableBoolean() {
      super();
   }

   public BindableBoolean(Boolean value) {
      super(value);
   }

   public BindableBoolean(String owner, String propertyName, String tag, Object payload) {
      super(owner, propertyName, tag, payload);
   }

   @Override
   protected Comparator<Boolean> createValidationComparator() {
      return DEFAULT_COMPARATOR;
   }

   /**
    * The anonymous subclass ties these conditions to this property, so a matching condition
    * rebinds this property.
    */
   @Override
   protected BindableConditions<Boolean> createBindableConditions() {
      return new BindableConditions<Boolean>(this) {
      };
   }

   /**
    * Each call returns a new, empty list, so properties never share the same acceptable-values
    * list.
    */
   @Override
   protected ArrayList<Boolean> createAcceptableValues() {
      return new ArrayList<Boolean>();
   }

   /**
    * The literal is wrapped in a new BindableBoolean, so this property stays bound to that fixed
    * value until it is rebound or unbound.
    */
   public BindableBoolean bind(boolean value) {
      return bind(new BindableBoolean(value));
   }
   
   public BindableBoolean bind(BindableBoolean bb) {
      return (BindableBoolean) super.bind(bb);
   }
   
   public BindableBoolean bindBidirectional(BindableBoolean bb) {
      // Passing true as the second argument selects the bidirectional form of the base bind.
      return (BindableBoolean) super.bind(bb, true);
   }
   
   public BindableBoolean bind(BooleanExpression expression) {
      return (BindableBoolean) super.bind(expression);
   }
   
   @Override
   public BooleanExpression and(boolean value) {
      return and(new ValidatedBoolean(value));
   }
   
   @Override
   public BooleanExpression and(ValidatedProperty<Boolean> property) {
      // This property is the first operand of the new And, and the given property is added as the
      // next term. Each call builds a new expression.
      return (BooleanExpression) addTerm(new And(this), property);
   }
   
   @Override
   public BooleanExpression or(boolean value) {
      return or(new ValidatedBoolean(value));
   }
   
    @Override
    public BooleanExpression or(ValidatedProperty<Boolean> property) {
        // Same pattern as and(): this property is the first operand of a new Or.
        return (BooleanExpression) addTerm(new Or(this), property);
    }
    
    public BooleanExpression getBoundBooleanExpression() {
        // Throws ClassCastException if the bound expression is not a BooleanExpression.
        return (BooleanExpression) getBoundExpression();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression createNewExpression() {
        return new BooleanExpression();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidatedProperty<Boolean> createObservableProperty(Boolean value) {
        return new ValidatedBoolean(value);
    }

}
