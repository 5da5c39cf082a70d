/*
 * Keeps a value together with a validation state computed by one validation strategy, and, when
 * the value is invalid, can correct it with a correction strategy: reset to a default, clamp to a
 * bound or the first acceptable value, run a Corrector, or ask a ValueProvider. Every value or
 * state change goes through updateValidity, which stores the state, passes the value to the
 * superclass setter, tells the permanent validity listeners, and then tells the one-shot "next"
 * listeners only once the state has settled. The ask strategies store the value as
 * PROVIDER_WAITING and hand the property to the provider, which must answer with provideValue or
 * cancelProvide. The public "valid" property follows isValid through a listener that is registered
 * internally. Subclasses supply the comparator and the list of acceptable values.
 */
package com.fc.properties.validated;

import com.fc.properties.observable.ObservableBoolean;
import com.fc.properties.observable.ObservableProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class ValidatedProperty<T> extends ObservableProperty<T> {
	
	/**
	 * Chooses what updateValidation does with an invalid value; ASK_PROVIDER_ALWAYS also asks the
	 * provider for values that are already valid, as long as a provider is set.
	 */
	protected enum CorrectionStrategy{NONE, RESET_TO_DEFAULT, SET_TO_VALID, ASK_PROVIDER, ASK_PROVIDER_ALWAYS, CORRECTOR};
	
	protected CorrectionStrategy correctionStrategy = CorrectionStrategy.NONE;
	
	/**
	 * Indicate which kind of validation is currently used. Validation could be done between minimum and maximum values, against a minimum value only, or related at a particular case.
	 * The NONE validation strategy is a default implementation where everything is considered by default as valid, even null values unless a correction strategy is set.
	 */
	public static enum ValidationStrategy{NONE, NOT_NULL, MIN, MAX, MIN_MAX, ACCEPTABLE_VALUES, VALIDATOR};
	
	/** Current strategy used to validate the property. **/
	protected ValidationStrategy validationStrategy = ValidationStrategy.NONE;
	
	/**
	 * VALID and INVALID_* come from validateValue, while PROVIDER_* only track the ask-provider
	 * exchange.
	 */
	public static enum ValidationState{VALID, PROVIDER_WAITING, PROVIDER_CANCELED, PROVIDER_NO_PROVIDER, INVALID_NO_VALUE, INVALID_LESS_THAN_MIN, INVALID_MORE_THAN_MAX, INVALID_UNACCEPTABLE_VALUE};
	
	/**
	 * The no-argument and named constructors never validate, so such a property reports invalid
	 * until a value is set.
	 */
	protected ValidationState validationState = ValidationState.INVALID_NO_VALUE;
	
	protected T defaultValue;
	
	/**
	 * When non-null, it takes precedence over defaultValue in getDefaultValue.
	 */
	protected ObservableProperty<T> defaultProperty;

	protected T minimumValue;
	
	protected T maximumValue;
	
	protected Validator<T> validator;
	
	/**
	 * This is called while this class's fields initialise, before the subclass constructor body
	 * runs, so the implementation must not rely on subclass instance fields.
	 */
	protected Comparator<T> validationComparator = createValidationComparator();
	
	protected ValueProvider valueProvider;
	
	public ObservableProperty<Boolean> valid;
	
	/**
	 * Copy-on-write: add and remove swap in a new list, so notification can iterate over a
	 * snapshot without holding the lock.
	 */
	private ArrayList<ValidityListener<T>> validityListeners;
	
	/**
	 * One-shot listeners; notifyNextValidityListeners drops the whole list after firing it.
	 */
	private ArrayList<ValidityListener<T>> nextValidityListeners;
	
	protected Corrector<T> corrector;
	
	public ValidatedProperty(){
		setupValidProperty();
	}
	
	public ValidatedProperty(T value){
		super(value);
		updateValidation();
		setupValidProperty();
	}

	public ValidatedProperty(String name, String label, String description, Object owner){
		super(name, label, description, owner);
		setupValidProperty();
	}
	

	protected void setupValidProperty() {
		valid = new ObservableBoolean("valid","Valid","Whether the property value is valid", this);
		
		addValidityListener(new ValidityListener<T>(){
			@Override
			public void validityChanged(ValidatedProperty<T> classProprety, T value, ValidationState oldState, ValidationState newState) {
				valid.setValue( classProprety.isValid() );
			}
		});
		
		// The internal listener only reacts to later changes, so the current state has to be
		// copied in here.
		valid.setValue(isValid());
	}

	//-------------------------
	// State information
	//-------------------------
	
	public boolean isValid(){
		return validationState == ValidationState.VALID;
	}
	
	public boolean isInvalidNoValue(){
		return validationState == ValidationState.INVALID_NO_VALUE;
	}
	
	public boolean isInvalidLessThanMin(){
		return validationState == ValidationState.INVALID_LESS_THAN_MIN;
	}
	
	public boolean isInvalidMoreThanMax(){
		return validationState == ValidationState.INVALID_MORE_THAN_MAX;
	}
	
	public boolean isInvalidUnacceptableValue(){
		return validationState == ValidationState.INVALID_UNACCEPTABLE_VALUE;
	}
	
	public boolean isWaitingForValue(){
		return validationState == ValidationState.PROVIDER_WAITING;
	}
	
	public boolean isWaitingForValueCanceled(){
		return validationState == ValidationState.PROVIDER_CANCELED;
	}
	
	public boolean isProviderNotAvailable(){
		return validationState == ValidationState.PROVIDER_NO_PROVIDER;
	}
	
	public boolean isAsk(){
		return correctionStrategy == CorrectionStrategy.ASK_PROVIDER;
	}
	
	public boolean isAlwaysAsk(){
		return correctionStrategy == CorrectionStrategy.ASK_PROVIDER_ALWAYS;
	}
	
	public boolean isNoCorrection(){
		return correctionStrategy == CorrectionStrategy.NONE;
	}
	
	/**
	 * Also true for the ask strategies and the corrector, not just for the default and clamping
	 * corrections.
	 */
	public boolean isCorrecting(){
		return correctionStrategy != CorrectionStrategy.NONE;
	}
	
	public boolean isCorrectWithDefault(){
		return correctionStrategy == CorrectionStrategy.RESET_TO_DEFAULT;
	}
	
	public boolean isCorrectWithValid(){
		return correctionStrategy == CorrectionStrategy.SET_TO_VALID;
	}
	
	public boolean hasCorrector(){
		return correctionStrategy == CorrectionStrategy.CORRECTOR;
	}
	
	public boolean isValidating(){
		return validationStrategy != ValidationStrategy.NONE;
	}
	
	public boolean hasValueProvider(){
		return valueProvider != null;
	}

	//---------------------------------------
	// correctionStrategy configuration
	//---------------------------------------

	public void setNoCorrection(){ correctionStrategy = CorrectionStrategy.NONE; }
	/**
	 * The correction setters and default setters do not revalidate; the stored state stays as it
	 * is until the next setValue, getValue or validation change.
	 */
	public void setCorrectByAskingValueProvider(){ correctionStrategy = CorrectionStrategy.ASK_PROVIDER; }
	public void setAlwaysAskProvider(){ correctionStrategy = CorrectionStrategy.ASK_PROVIDER_ALWAYS; }
	public void setCorrectWithDefault(){ correctionStrategy = CorrectionStrategy.RESET_TO_DEFAULT; }
	public void setCorrectWithValid(){ correctionStrategy = CorrectionStrategy.SET_TO_VALID; }
	/**
	 * Clears defaultProperty so that this plain value is used again.
	 */
	public void setDefaultValue(T t){ defaultValue = t; defaultProperty = null; }
	public void setDefaultValue(ObservableProperty<T> p){ defaultProperty = p; }
	
	public T getDefaultValue(){
		if(defaultProperty != null) {return defaultProperty.getValue();}
		else {return defaultValue;}
	}
	
	//-----------------------------
	// Value changing and getting
	//----------------------------

	public void setValue(T value, ValidityListener<T> listener){
		// The listener is queued before the update so that it receives the settled notification.
		// If setValue ignores an unchanged value, the listener stays queued until some later
		// settled update.
		addNextValidityListener(listener);
		setValue(value);
	}
	
	@Override
	public void setValue(T newValue){
		// Values that isDifferent reports as unchanged cause neither revalidation nor
		// notification.
		if(!isDifferent(newValue)) return;
		
		//Synchronize the validation status
		updateValidation(newValue);
	}
	
	protected void updateValidation(){ updateValidation(this.value); }
	
	protected void updateValidation(T newValue){
		ValidationState newState = validateValue(newValue);
		T validatedValue = newValue;
		// Valid values are stored as they are, unless ASK_PROVIDER_ALWAYS forces the provider
		// round trip.
		if(newState == ValidationState.VALID && !isAlwaysAsk()){
			updateValidity(validatedValue, newState);
		}
		else if((!isAsk() && !isAlwaysAsk()) || hasValueProvider()){ //No need to "always" ask a value if there is no value provider
			// The provider may call provideValue or cancelProvide synchronously inside
			// provideValue, so the WAITING state must be stored before the call.
			if(isAlwaysAsk() && hasValueProvider()){
				updateValidity(validatedValue, ValidationState.PROVIDER_WAITING);
				valueProvider.provideValue(this);
			}
			else if(newState != ValidationState.VALID){
				if(isNoCorrection()) updateValidity(validatedValue, newState);
				else if(isCorrectWithDefault()){
					// Listeners first see the rejected value with its invalid state, then the
					// default as VALID. Only the second update releases next-listeners.
					updateValidity(validatedValue, newState);					
					updateValidity(getDefaultValue(), ValidationState.VALID);
				}
				else if(hasCorrector()) updateValidity(corrector.correct(newValue), ValidationState.VALID);
				else if(isCorrectWithValid()) updateValidity(correctWithValid(newValue, newState), ValidationState.VALID);
				else if(isAsk() && hasValueProvider()){
					updateValidity(validatedValue, ValidationState.PROVIDER_WAITING);
					valueProvider.provideValue(this);
				}
				else updateValidity(validatedValue, newState); //Should not happen under normal conditions
			}
			else updateValidity(validatedValue, newState);
		}
		else updateValidity(validatedValue, ValidationState.PROVIDER_NO_PROVIDER);
	}
	
	/**
	 * Records the rejected value and state first, then picks a replacement by strategy. For
	 * example, with range 0..10, 15 gives INVALID_MORE_THAN_MAX and returns 10, while -3 returns
	 * 0. NONE, NOT_NULL and VALIDATOR return the value unchanged, and the caller then marks it
	 * VALID.
	 */
	protected T correctWithValid(T t, ValidationState state){
		updateValidity(t, state);
		if(isMinValueValidation()) return getMinimumValue();
		if(isMaxValueValidation()) return getMaximumValue();
		if(isMinAndMaxValueValidation()) return (state == ValidationState.INVALID_MORE_THAN_MAX)? getMaximumValue():getMinimumValue();
		// get(0) needs at least one acceptable value.
		if(isAcceptableValueValidation()) return getAcceptableValues().get(0);
		return t;
	}
	
	/**
	 * A null default leaves the property untouched. A non-null default is stored as VALID without
	 * validation.
	 */
	public void resetValue(){
		T defaultValue = getDefaultValue();
		if(defaultValue != null) updateValidity(defaultValue, ValidationState.VALID);
	}
	
	public T getValue(){
		// Reading can change the stored value and notify listeners, but only under the default or
		// clamping corrections. Other strategies return the invalid value as it is.
		if(!isValid()){
			if(isCorrectWithDefault()){
				updateValidity(getDefaultValue(), ValidationState.VALID);
			}
			else if(isCorrectWithValid()){
				updateValidity(correctWithValid(this.value, this.validationState), ValidationState.VALID);
			}
		}
		return value;
	}
	
	public void getValue(ValidityListener<T> listener){
		// The listener is called at once, with old and new state equal. Otherwise it waits in the
		// next-listener queue until revalidation settles, which under ASK_PROVIDER can mean
		// waiting for the provider.
		if(isNoCorrection() || isValid()){
			listener.validityChanged(this, value, validationState, validationState);
		}
		else{
			addNextValidityListener(listener);
			updateValidation();
		}
	}

	//Return the value previously validated without any attempt to validate again.
	public T peekValue(){
		return value;
	}
	
	/**
	 * Provider callback; the supplied value is stored as VALID without being checked.
	 */
	public void provideValue(T t){
		updateValidity(t, ValidationState.VALID);
	}

	public void cancelProvide(){
		// Next-listeners are released on the PROVIDER_CANCELED update, so they see that state
		// rather than the recomputed one.
		ValidationState state = validateValue(value);
		// This double validity update might have consequences
		// TODO Consider a strategy that is temporary invalid and send only one notification.
		updateValidity(value, ValidationState.PROVIDER_CANCELED); 
		updateValidity(value, state);
	}
	
	//-------------------
	// Value validation
	//-------------------
	
	public ValidationState validateValue(T value){
		// Nulls are rejected up front only when some correction is set. With no correction a null
		// reaches the switch: under NONE it counts as VALID, and under NOT_NULL (the default
		// branch) it is INVALID_NO_VALUE.
		if(!isNoCorrection() && value == null) return ValidationState.INVALID_NO_VALUE;
		
		switch(validationStrategy){
			case NONE: return ValidationState.VALID;
			// Bounds are inclusive. For strings with maximum "d", "d" is valid and "e" gives
			// INVALID_MORE_THAN_MAX.
			case MAX: return (validationComparator.compare(value, getMaximumValue())<=0)? ValidationState.VALID : ValidationState.INVALID_MORE_THAN_MAX;
			case MIN: return (validationComparator.compare(value, getMinimumValue())>=0)? ValidationState.VALID : ValidationState.INVALID_LESS_THAN_MIN;
			case MIN_MAX: 
				if(validationComparator.compare(value, getMaximumValue())>0) return ValidationState.INVALID_MORE_THAN_MAX;
				if(validationComparator.compare(value, getMinimumValue())<0) return ValidationState.INVALID_LESS_THAN_MIN;
				return ValidationState.VALID;
			case ACCEPTABLE_VALUES: return getAcceptableValues().contains(value)? ValidationState.VALID :  ValidationState.INVALID_UNACCEPTABLE_VALUE;
			case VALIDATOR: return validator.validate(value);
			// Only NOT_NULL lands here, because every other strategy has its own case.
			default: return (value != null)? ValidationState.VALID : ValidationState.INVALID_NO_VALUE;
		}
	}

	public void setNotNullValidation(){ validationStrategy = ValidationStrategy.NOT_NULL; updateValidation(); }
	/**
	 * These three only switch strategy, reusing stored bounds without revalidating;
	 * setMinimumValue, setMaximumValue and setMinAndMaxValues store bounds and revalidate.
	 */
	public void setMaxValueValidation(){ validationStrategy = ValidationStrategy.MAX; }
	public void setMinValueValidation(){ validationStrategy = ValidationStrategy.MIN; }
	public void setMinAndMaxValueValidation(){ validationStrategy = ValidationStrategy.MIN_MAX; }

	public boolean isNoValidation(){ return this.validationStrategy == ValidationStrategy.NONE; }
	public boolean isMaxValueValidation(){ return this.validationStrategy == ValidationStrategy.MAX; }
	public boolean isMinValueValidation(){ return this.validationStrategy == ValidationStrategy.MIN; }
	public boolean isMinAndMaxValueValidation(){ return this.validationStrategy == ValidationStrategy.MIN_MAX; }
	public boolean isAcceptableValueValidation(){ return this.validationStrategy == ValidationStrategy.ACCEPTABLE_VALUES; }
	
	/**
	 * Each bound setter replaces the strategy, so calling setMinimumValue then setMaximumValue
	 * leaves MAX only; use setMinAndMaxValues for a range.
	 */
	public void setMinimumValue(T minimumValue){ this.minimumValue = minimumValue;  validationStrategy = ValidationStrategy.MIN; updateValidation(); }
	public T getMinimumValue(){ return minimumValue; }
	
	public void setMaximumValue(T maximumValue){ this.maximumValue = maximumValue; validationStrategy = ValidationStrategy.MAX; updateValidation(); }
	public T getMaximumValue(){ return maximumValue; }
	
	public void setMinAndMaxValues(T minimumValue, T maximumValue){
		this.minimumValue = minimumValue; this.maximumValue =maximumValue; validationStrategy = ValidationStrategy.MIN_MAX; updateValidation();
	}
	
	public void setValidator(Validator<T> validator) { this.validator = validator; validationStrategy = ValidationStrategy.VALIDATOR; updateValidation();}
	/**
	 * Revalidating right away lets a value that is currently invalid be corrected as soon as the
	 * corrector is set.
	 */
	public void setCorrector(Corrector<T> corrector) { this.corrector = corrector; correctionStrategy = CorrectionStrategy.CORRECTOR; updateValidation();}

	/**
	 * The strategy stays ACCEPTABLE_VALUES even when the list empties, and then every non-null
	 * value is INVALID_UNACCEPTABLE_VALUE; only clearAcceptableValues goes back to NONE.
	 */
	public void addAcceptableValue(T t){ getAcceptableValues().add(t); validationStrategy = ValidationStrategy.ACCEPTABLE_VALUES; updateValidation(); }
	public void removeAcceptableValue(T t){ getAcceptableValues().remove(t); validationStrategy = ValidationStrategy.ACCEPTABLE_VALUES; updateValidation(); }
	public void clearAcceptableValues(){ getAcceptableValues().clear(); validationStrategy = ValidationStrategy.NONE; updateValidation(); }
	
	private ArrayList<T> acceptableValues; 
	/**
	 * Created lazily by the subclass; synchronization ensures a single list. The mutable list
	 * itself is returned, and changing it directly does not revalidate.
	 */
	public final synchronized ArrayList<T> getAcceptableValues(){
		if(acceptableValues == null) acceptableValues = createAcceptableValues();
		return acceptableValues;
	}
	
	protected abstract ArrayList<T> createAcceptableValues();
	protected abstract Comparator<T> createValidationComparator();
	

	//------------------------
	// Property listener
	//------------------------
	
	public synchronized void addValidityListener(ValidityListener<T> listener){
		// Null is ignored. Duplicates are allowed and get notified once per entry.
		if(listener == null) return;
		
		// Copying on every add leaves any snapshot being iterated unchanged.
		if(validityListeners == null) validityListeners = new ArrayList<ValidityListener<T>>(3);
		else validityListeners = new ArrayList<ValidityListener<T>>(validityListeners);
		
		validityListeners.add(listener);
	}
	
	public synchronized void removeValidityListener(ValidityListener<T> listener){
		if(listener == null) return;
		if(validityListeners == null) return;
		
		validityListeners = new ArrayList<ValidityListener<T>>(validityListeners);
		
		validityListeners.remove(listener);
	}
	
	
	/**
	 * Same copy-on-write scheme as the permanent list. These listeners fire once, at the next
	 * settled update.
	 */
	public synchronized void addNextValidityListener(ValidityListener<T> listener){
		if(listener == null) return;
		
		if(nextValidityListeners == null) nextValidityListeners = new ArrayList<ValidityListener<T>>(3);
		else nextValidityListeners = new ArrayList<ValidityListener<T>>(nextValidityListeners);
			
		nextValidityListeners.add(listener);
	}
	
	public synchronized void removeNextValidityListener(ValidityListener<T> listener){
		if(listener == null) return;
		if(nextValidityListeners == null) return;
		
		nextValidityListeners = new ArrayList<ValidityListener<T>>(nextValidityListeners);
		nextValidityListeners.remove(listener);		
	}
	
	
	protected void updateValidity(T newValue, ValidationState newState){
		ValidationState oldState = validationState;
		// The state is assigned before super.setValue, so code reached through that call already
		// sees the new state.
		validationState = newState;
		
		super.setValue(newValue);

		notifyValidityListeners(newValue, oldState, newState);
		
		// "Settled" means valid, no correction, canceled, or no provider. While PROVIDER_WAITING
		// or pending correction, next-listeners stay queued; for RESET_TO_DEFAULT the invalid step
		// keeps them and the VALID step fires them.
		if(isValid() || isNoCorrection() || newState == ValidationState.PROVIDER_CANCELED || newState == ValidationState.PROVIDER_NO_PROVIDER)
			notifyNextValidityListeners(newValue, oldState, newState);
	}
	
	protected void notifyValidityListeners(T newValue, ValidationState oldState, ValidationState newState){
		List<ValidityListener<T>> localValuesListemers;
		// Only the reference is read under the lock. Iteration happens outside it on a list that
		// add and remove never modify in place.
		synchronized (this) {
			if(validityListeners == null) return;
			localValuesListemers = validityListeners;
		}

		for(ValidityListener<T> l : localValuesListemers){
			// A failing listener is reported on stderr, and the remaining listeners are still
			// called.
			try{ l.validityChanged(this, newValue, oldState, newState); }
			catch(Exception e){ System.err.println("Error while notifying validation listener on property: \"" + name + "\" having value: " + this.toString()); e.printStackTrace(); }
		}
	}

	protected void notifyNextValidityListeners(T newValue, ValidationState oldState, ValidationState newState){
		List<ValidityListener<T>> localNext;
		synchronized (this) {
			if(nextValidityListeners == null) return;
			localNext = nextValidityListeners;
			// Taking and clearing the list under the lock means listeners added during the
			// callbacks wait for the next settled update.
			nextValidityListeners = null;
		}

		for(ValidityListener<T> l : localNext){
			try{ l.validityChanged(this, newValue, oldState, newState); }
			catch(Exception e){ System.err.println("Error while notifying validation listener on property: \"" + name + "\" having value: " + this.toString()); e.printStackTrace(); }
		}
	}

	/**
	 * Setting a provider does not revalidate, so a PROVIDER_NO_PROVIDER state lasts until the next
	 * update.
	 */
	public void setValueProvider(ValueProvider<T> provider) {
		valueProvider = provider;
	}


	
	/**
	 * The returned value is stored as VALID without revalidation.
	 */
	public abstract static class Corrector<T>{
		public abstract T correct(T notValid);
	}
	
	/**
	 * The returned state becomes the property's state. It may receive null when no correction is
	 * set.
	 */
	public abstract static class Validator<T>{
		public abstract ValidationState validate(T value);
	}
}
