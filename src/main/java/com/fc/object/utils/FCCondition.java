package com.fc.object.utils;

import com.fc.functions.observable.ObservableFunction;
import com.fc.object.FCFunction;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;

/**
 * Listens to every registered boolean property and, on any change, re-runs the whole chain. Only
 * the first met condition fires, otherwise the else callback fires.
 */
public class FCCondition extends ValueChangeListener<Boolean>
{
	protected static class Condition
	{
		ObservableProperty<Boolean> condition;
		ConditionListener listener;

		public Condition(ObservableProperty<Boolean> condition, ConditionListener listener)
		{
			this.condition = condition;
			this.listener = listener;
		}
	}
	
	protected ArrayList<Condition> conditions = new ArrayList<>();
	protected ConditionListener elseCondition;

	public interface ConditionListener {
		void conditionMet(ObservableProperty<Boolean> property);
	}

	@Override
	public void valueChanged() {
		updateListeners();
	}

	/**
	 * Conditions are checked in registration order. A property without a value counts as not met.
	 * Each call fires at most one callback.
	 */
	public void updateListeners() {
		for (Condition condition : conditions) {
			if (condition.condition.hasValue() && condition.condition.getValue()) {
				condition.listener.conditionMet(condition.condition);
				// Stopping here gives if/else-if behaviour: later conditions and the else callback
				// are skipped even if they are also true.
				return;
			}
		}

		if (elseCondition != null) {
			// The else callback always receives null, so it must not read the property argument.
			elseCondition.conditionMet(null);
		}
	}

	/**
	 * Sets a callback that is invoked whenever the <em>condition</em> {@link ObservableProperty} has the value {@code true}
	 *
	 * @param condition A {@link ObservableProperty} which is observed for changes
	 * @param listener The callback that is invoked
	 * @return Returns {@code this} to provide a fluent interface.
	 */
	public FCCondition ifDo(ObservableProperty<Boolean> condition, ConditionListener listener) {
		Condition cdtn =  new Condition(condition, listener);
		conditions.add(cdtn);
		// The same listener instance is attached to every condition property, so a change to any
		// of them re-evaluates all conditions.
		condition.addValueChangeListener(this);
		// Registration evaluates immediately. Adding a condition can therefore fire an earlier met
		// condition, or the else callback, again.
		updateListeners();
		return this;
	}

	/**
	 * Sets a callback that is invoked whenever the <em>condition</em> {@link ObservableProperty} has the value {@code true}
	 * @param condition A {@link ObservableProperty} which is observed for changes
	 * @param function The function that is invoked
	 * @return Returns {@code this} to provide a fluent interface.
	 */
	public FCCondition ifDo(ObservableProperty<Boolean> condition, FCFunction function) {
		return ifDo(condition, function, null);
	}

	/**
	 * Sets a callback that is invoked whenever the <em>condition</em> {@link ObservableProperty} has the value {@code true}
	 *
	 * @param condition A {@link ObservableProperty} which is observed for changes
	 * @param function  The function that is invoked
	 * @param listener  The function's callback that is invoked after the function is finished
	 * @return Returns {@code this} to provide a fluent interface.
	 */
	public FCCondition ifDo(ObservableProperty<Boolean> condition, FCFunction function, ValueChangeListener<ObservableFunction.FunctionState> listener) {
		return ifDo(condition, new ConditionListener() {
			@Override
			public void conditionMet(ObservableProperty<Boolean> property) {
				if(property.getValue()) {
					if (listener != null)
						function.execute(listener);
					else
						function.execute();
				}
			}
		});
	}

	/**
	 * Sets a callback that is invoked whenever the {@link ObservableProperty} <em>condition</em> has the value {@code true}.
	 * The callback is invoked when no previous condition been met and this condition has the value {@code true}
	 *
	 * @param condition A {@link ObservableProperty} which is observed for changes
	 * @param listener The callback that is invoked
	 * @return Returns {@code this} to provide a fluent interface.
	 */
	public FCCondition elseIfDo(ObservableProperty<Boolean> condition, ConditionListener listener) {
		// Identical to ifDo. Only registration order decides precedence.
		return ifDo(condition, listener);
	}

	/**
	 * Sets a callback that is invoked whenever the {@link ObservableProperty} <em>condition</em> has the value {@code true}
	 * The callback is invoked when no previous condition been met and this condition has the value {@code true}
	 *
	 * @param condition A {@link ObservableProperty} which is observed for changes
	 * @param function The function that is invoked
	 * @return Returns {@code this} to provide a fluent interface.
	 */
	public FCCondition elseIfDo(ObservableProperty<Boolean> condition, FCFunction function) {
		return elseIfDo(condition, function, null);
	}

	/**
	 * Sets a callback that is invoked whenever the {@link ObservableProperty} <em>condition</em> has the value {@code true}
	 * The callback is invoked when no previous condition been met and this condition has the value {@code true}
	 *
	 * @param condition A {@link ObservableProperty} which is observed for changes
	 * @param function The function that is invoked
	 * @param listener  The function's callback that is invoked after the function is finished
	 * @return Returns {@code this} to provide a fluent interface.
	 */
	public FCCondition elseIfDo(ObservableProperty<Boolean> condition, FCFunction function, ValueChangeListener<ObservableFunction.FunctionState> listener) {
		return elseIfDo(condition, new ConditionListener() {
			@Override
			public void conditionMet(ObservableProperty<Boolean> property) {
				if(property.getValue()) {
					if (listener != null)
						function.execute(listener);
					else
						function.execute();
				}
			}
		});
	}

	/**
	 * The callback that is invoked when no conditions been met
	 *
	 * @param elseCondition The callback that is invoked
	 */
	public void elseDo(ConditionListener elseCondition) {
		// Replaces any previous else callback; there is only one. It is evaluated at once, so it
		// may fire immediately.
		this.elseCondition = elseCondition;
		updateListeners();
	}

	/**
	 * The function that is invoked when no conditions been met
	 *
	 * @param function The function that is invoked
	 */
	public void elseDo(FCFunction function) {
		elseDo(function, null);
	}

	/**
	 * The function that is invoked when no conditions been met
	 *
	 * @param function The function that is invoked
	 * @param listener  The function's callback that is invoked after the function is finished
	 */
	public void elseDo(FCFunction function, ValueChangeListener<ObservableFunction.FunctionState> listener) {
		elseDo(new ConditionListener() {
			@Override
			public void conditionMet(ObservableProperty<Boolean> property) {
				// No value check, because this callback is always invoked with null.
				if (listener != null)
					function.execute(listener);
				else
					function.execute();
			}
		});
	}

	/**
	 * Removes all conditions and unbinds the {@link ValueChangeListener} from the {@link ObservableProperty}s
	 */
	public void clear() {
		// Removes only the listeners added by ifDo. Nothing is re-evaluated, so no callback fires
		// here.
		for (Condition condition : conditions) {
			condition.condition.removeValueChangeListener(this);
		}
		conditions.clear();
		elseCondition = null;
	}
}
