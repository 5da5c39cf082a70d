/*
 * Turns whichever validation state the bound property reports into one call on the validated view.
 * bind registers a validity listener and polls the current state once; later changes arrive
 * through the listener and the switch-based updateValidity. unBind detaches the listener and
 * resets the view to valid. The other public methods give views the acceptable values and, for
 * FCInteger and FCDouble properties, the bounds in raw and UI form.
 */
package com.fc.ui.controllers.services;

import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValidityListener;
import com.fc.ui.views.services.FCObservablePropertyView;
import com.fc.ui.views.services.FCValidatedPropertyView;

import java.util.ArrayList;

public abstract class FCValidatedPropertyController extends FCObservablePropertyController {
	protected FCValidatedPropertyView validatedView;		// shortcut convenience: same as view but appropriate class
	
	public FCValidatedPropertyController () {
	}
	
	public void setView (FCValidatedPropertyView view) {
		validatedView = view;
		
		// call super
		setView((FCObservablePropertyView)view);
	}
	
	@Override
	public void bind () {
		super.bind();
		
		if (null != prop) {
			prop.addValidityListener(validityListener);
			
			// get up and running
			updateValidity();
		}
	}
	
	@Override
	public void unBind () {
		super.unBind();
		
		// Resetting to valid after detaching leaves no error display on a view that no longer
		// tracks a property.
		if (null != prop) {
			prop.removeValidityListener(validityListener);
			
			// clean up
			validatedView.updateUIToValid();
		}
	}
	
	/**
	 * Convenience for updating the visual presentation based on the current validity
	 */
	protected void updateValidity (ValidatedProperty.ValidationState validity) {
		// Properties without validation never change the view, whatever state is passed.
		if (prop.isNoValidation()) return;
		
		switch (validity) {
			case VALID:
				validatedView.updateUIToValid();
				break;
			case PROVIDER_WAITING:
				validatedView.updateUIToProviderWaiting();
				break;
			case PROVIDER_CANCELED:
				validatedView.updateUIToProviderCanceled();
				break;
			case PROVIDER_NO_PROVIDER:
				validatedView.updateUIToNoProvider();
				break;
			case INVALID_NO_VALUE:
				validatedView.updateUIToInvalidNoValue();
				break;
			case INVALID_LESS_THAN_MIN:
				validatedView.updateUIToInvalidLessThanMin();
				break;
			case INVALID_MORE_THAN_MAX:
				validatedView.updateUIToInvalidMoreThanMax();
				break;
			case INVALID_UNACCEPTABLE_VALUE:
				validatedView.updateUIToInvalidUnacceptableValue();
				break;
		}
	}
	
	protected void updateValidity () {
		if (prop.isNoValidation()) return;
		
		// Order decides ties: valid is tested first, and canceled before waiting, so a property
		// reporting both shows as canceled. If no predicate holds, the view is left as it was.
		if (prop.isValid()) {
			validatedView.updateUIToValid();
		} else if (prop.isWaitingForValueCanceled()) {
			validatedView.updateUIToProviderCanceled();
		} else if (prop.isWaitingForValue()) {
			validatedView.updateUIToProviderWaiting();
		} else if (prop.isInvalidNoValue()) {
			validatedView.updateUIToInvalidNoValue();
		} else if (prop.isInvalidLessThanMin()) {
			validatedView.updateUIToInvalidLessThanMin();
		} else if (prop.isInvalidMoreThanMax()) {
			validatedView.updateUIToInvalidMoreThanMax();
		} else if (prop.isInvalidUnacceptableValue()) {
			validatedView.updateUIToInvalidUnacceptableValue();
		} else if (prop.isProviderNotAvailable()) {
			validatedView.updateUIToNoProvider();
		}
	}
	
	/**
	 * Called by the view to see if the value should be checked prior to setting the value
	 */
	public ArrayList getAcceptableValues () {
		return prop.getAcceptableValues();
	}
	
	/**
	 * Convenience for the view layer
	 */
	public boolean hasMinimumValue () {
		// Only FCInteger and FCDouble carry bounds; any other property reports none.
		if (prop instanceof FCInteger) return null != ((FCInteger)prop).getMinimumValue();
		if (prop instanceof FCDouble) return null != ((FCDouble)prop).getMinimumValue();
		
		return false;
	}
	
	/**
	 * Convenience for the view layer
	 */
	public boolean hasMaximumValue () {
		if (prop instanceof FCInteger) return null != ((FCInteger)prop).getMaximumValue();
		if (prop instanceof FCDouble) return null != ((FCDouble)prop).getMaximumValue();
		
		return false;
	}
	
	/**
	 * Convenience for the view layer
	 */
	public Number getMinimumValue () {
		// Returns 0 for other property types and null when the bound is unset, so check
		// hasMinimumValue first: 0 alone cannot tell a real zero bound from none.
		if (prop instanceof FCInteger) return ((FCInteger)prop).getMinimumValue();
		if (prop instanceof FCDouble) return ((FCDouble)prop).getMinimumValue();
		
		return 0;
	}
	
	/**
	 * Convenience for the view layer
	 */
	public Number getUIMinimumValue () {
		// Unboxes the bound before converting, so an unset bound throws NullPointerException. The
		// converted result must be a Number or the cast fails.
		if (prop instanceof FCInteger) return (Number)convertToUI(((FCInteger)prop).getMinimumValue().intValue());
		if (prop instanceof FCDouble) return (Number)convertToUI(((FCDouble)prop).getMinimumValue().doubleValue());
		
		return 0;
	}
	
	/**
	 * Convenience for the view layer
	 */
	public Number getMaximumValue () {
		// Same rules as getMinimumValue, for the upper bound.
		if (prop instanceof FCInteger) return ((FCInteger)prop).getMaximumValue();
		if (prop instanceof FCDouble) return ((FCDouble)prop).getMaximumValue();
		
		return 0;
	}
	
	/**
	 * Convenience for the view layer
	 */
	public Number getUIMaximumValue () {
		// Same as getUIMinimumValue: requires a set maximum.
		if (prop instanceof FCInteger) return (Number)convertToUI(((FCInteger)prop).getMaximumValue().intValue());
		if (prop instanceof FCDouble) return (Number)convertToUI(((FCDouble)prop).getMaximumValue().doubleValue());
		
		return 0;
	}
	
	/**
	 * A single instance, so unBind removes the same listener that bind added.
	 */
	protected ValidityListener validityListener = new ValidityListener() {
		@Override
		public void validityChanged (ValidatedProperty prop,
															 Object parameter,
															 ValidatedProperty.ValidationState oldValidity,
															 ValidatedProperty.ValidationState newValidity) {
			// Checks the event's property here, then updateValidity checks the controller's own
			// property again.
			if (prop.isNoValidation()) return;
			
			updateValidity(newValidity);
		}
	};
}
