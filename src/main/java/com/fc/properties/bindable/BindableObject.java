package com.fc.properties.bindable;

import com.fc.properties.expressions.Expression;
import com.fc.properties.validated.ValidatedObject;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Generic extension of the bindable property to allow values of any type. The 
 * generic bindable is weaker in the sense that it does not perform validation 
 * checks on a value before using it to set a property. 
 * 
 * @see BindableProperty
 */
public class BindableObject<T> extends BindableProperty<T> {

   public BindableObject() {
      super();
   }

   public BindableObject(T value) {
      super(value);
   }

   public BindableObject(String owner, String propertyName, String tag, Object payload) {
      super(owner, propertyName, tag, payload);
   }

   public void bind(T value) {
      // Binds to a new ValidatedObject holding the given value, which stays fixed until the next
      // bind.
      super.bind(new ValidatedObject<T>(value) {
      });
   }
   
   public BindableObject bindBidirectional(BindableObject object) {
      // Uses raw BindableObject types, so the element type is not checked at compile time and the
      // cast is unchecked.
      return (BindableObject) super.bind(object, true);
   }

   @Override
   protected Comparator<T> createValidationComparator() {
      return new Comparator<T>() {

         @Override
         public int compare(Object t1, Object t2) {
            // Every pair of values compares as equal, so values are never ordered against each
            // other. This is the sense in which the class comment says no validation is done.
            return 0;
         }

      };
   }

   @Override
   protected ArrayList<T> createAcceptableValues() {
      // Each call returns a new, empty list.
      return new ArrayList<T>();
   }

   @Override
   protected Expression createNewExpression() {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   protected BindableConditions<T> createBindableConditions() {
      return new BindableConditions<T>(this) {
      };
   }

   @Override
   protected ValidatedProperty<T> createObservableProperty(T value) {
      return new ValidatedObject<T>(value);
   }

}
