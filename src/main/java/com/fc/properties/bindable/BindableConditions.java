/*
 * Binds a target property to one of several candidate properties, chosen by an ordered list of
 * boolean conditions with an optional fallback. This object listens to each condition it is given,
 * so any change in a condition calls updateBinding again and rebinds the target. clear undoes the
 * target's binding, stops listening and forgets all conditions.
 */
package com.fc.properties.bindable;

import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides a nested set of conditions based upon which the value of a bindable 
 * property will be bound to another validated property. 
 * 
 * @see BindableProperty
 */
public class BindableConditions<T> extends ValueChangeListener<Boolean> {

   protected class Condition {
      ObservableProperty<Boolean> condition;
      ValidatedProperty<T> bindTarget;

      public Condition(ValidatedProperty<Boolean> condition, ValidatedProperty<T> bindTarget) {
         this.condition = condition;
         this.bindTarget = bindTarget;
      }

   }

   protected ArrayList<Condition> conditions = new ArrayList<Condition>();

   protected BindableProperty<T> target;

   protected ValidatedProperty<T> elseBindTarget;

   public BindableConditions(BindableProperty<T> target) {
      this.target = target;
   }

   @Override
   public void valueChanged() {
      updateBinding();
   }

   /**
    * Conditions are checked in the order they were added and the first true one wins; if none is
    * true and no fallback is set, the target keeps whatever binding it already had.
    */
   public void updateBinding() {
      Condition condition;
      Iterator<Condition> iterator = conditions.iterator();
      while (iterator.hasNext()) {
         condition = iterator.next();
         if (condition.condition.getValue()) {
            target.bind(condition.bindTarget);
            return;
         }
      }
      if (elseBindTarget != null) {
         target.bind(elseBindTarget);
      }
   }

   public BindableConditions<T> ifBind(ValidatedProperty<Boolean> condition, ValidatedProperty<T> bindTarget) {
      Condition _condition = new Condition(condition, bindTarget);
      conditions.add(_condition);
      // Listening here lets a later change to this condition rebind the target without any further
      // call.
      condition.addValueChangeListener(this);
      updateBinding();
      return this;
   }

   /**
    * Same as ifBind: priority comes only from the order in which conditions are added.
    */
   public BindableConditions<T> elseIfBind(ValidatedProperty<Boolean> condition, ValidatedProperty<T> bindTarget) {
      return ifBind(condition, bindTarget);
   }

   public void elseBind(ValidatedProperty<T> target) {
      // The fallback is used only when no condition is true at the moment updateBinding runs.
      elseBindTarget = target;
      updateBinding();
   }

   public void clear() {
      target.unBind();

      Condition condition;
      Iterator<Condition> iterator = conditions.iterator();
      while (iterator.hasNext()) {
         condition = iterator.next();
         condition.condition.removeValueChangeListener(this);
      }
      conditions.clear();
      elseBindTarget = null;
   }

}
