/*
 * Property controller that keeps an observable view and a property in step in both directions.
 * bind adds listeners that push value changes, converted to display units, and enabled changes to
 * the view. setModelValue(String) parses text from the view according to the property's type,
 * converts it back to stored units and writes it, unless the property is bound one way.
 */
package com.fc.ui.controllers.services;

import com.fc.object.FCBoolean;
import com.fc.object.FCDouble;
import com.fc.object.FCEnum;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.ui.views.services.FCIdentifiedView;
import com.fc.ui.views.services.FCObservablePropertyView;

public abstract class FCObservablePropertyController extends FCIdentifiedPropertyController{

	protected FCObservablePropertyView observableView;
	
	
	// Converts the model value to display units before showing it
	protected void setUIValueFromProp(String val)
	{
		final SyncableProperty prop = getFCProperty();
		final String units = prop.getUnits();
		final String unitsType = prop.getUnitsType();
		final String unitsFormat = prop.getUnitsFormat();
		// Conversion happens only for a non-empty value with units, type and format all set; the
		// empty string sent for a null value passes straight through.
		if(val.length() > 0 && units != null && units.length() > 0 && unitsType != null && unitsType.length() > 0 && unitsFormat != null && unitsFormat.length() > 0) {
			if(prop instanceof FCInteger) {
				val = toUiConversion(Integer.valueOf(Integer.parseInt(val)), units, unitsType, unitsFormat);
			} else {
				val = toUiConversion(Double.valueOf(Double.parseDouble(val)), units, unitsType, unitsFormat);
			}
		}
		observableView.setUIValue(val);
	}
	
	protected void setUIEnabledFromProp(Boolean val)
	{
		observableView.setUIEnabled(val);
	}


	
	public void setView(FCObservablePropertyView view)
	{
		this.observableView = view;
		setView((FCIdentifiedView)view);
	}
	
	/**
	 * A null new value becomes "" so the view shows nothing.
	 */
	protected ValueChangeListener changeListener = new ValueChangeListener() {
		@Override
		public void valueChanged() {	
			setUIValueFromProp(newValue == null ? "" : newValue.toString());
		}
	};
	
	
	protected ValueChangeListener<Boolean> enableListener = new ValueChangeListener<Boolean>() {
		@Override
		public void valueChanged() {
			setUIEnabledFromProp((Boolean) newValue);
		}
	};
	

	@Override
	public void bind()
	{
		
		super.bind();
		if(this.prop != null)
		{
			prop.addValueChangeListener(changeListener);
			prop.enabled.addValueChangeListener(enableListener);
		}

		
	}


	@Override
	public void unBind()
	{
		super.unBind();
		if(this.prop != null)
		{
			prop.removeValueChangeListener(changeListener);	
		    prop.enabled.removeValueChangeListener(enableListener);
		}

		
	}
	
	

	public void setModelValue(Object val)
	{
		// Only FCObject properties accept a raw object; any other property throws
		// UnsupportedOperationException.
		if(!(this.prop instanceof FCObject))
			throw new UnsupportedOperationException();
		
		this.prop.setValue(val);

	}
	
	
	public void setModelValue(String value)
	{

		// A property bound in one direction is driven by its source, so edits from the UI are
		// dropped.
		if(prop.isBound() && !prop.isBoundBidirectional()) {
			return;
		}
		
		
		if( value == null )
		{
			prop.setValue(null);
			return;
		}

		
		if(prop instanceof FCInteger)
		{
			// Boolean text maps to 1 and 0 for numeric properties.
			if(value.equalsIgnoreCase("true")) {
				prop.setValue(1);
			} else if(value.equalsIgnoreCase("false")) {
				prop.setValue(0);
			} else {
				final SyncableProperty prop = getFCProperty();
				final String units = prop.getUnits();
	    		final String unitsType = prop.getUnitsType();
	    		int intValue;
	    		if(value.contains(".")) { // Handling case where number is Double (i.e. number has decimal point)
	    			intValue = (int) Double.parseDouble(value);
	    		} else { // Handling case where number is Integer / Long
	    			intValue = Integer.parseInt(value);
	    		}
	    		if(units != null && units.length() > 0 && unitsType != null && unitsType.length() > 0) {
	    			// Both casts truncate toward zero: "3.9" becomes 3, and 328 ft with imperial
	    			// height becomes 328 × 0.3048 ≈ 99.97, stored as 99 m.
	    			prop.setValue((int) (intValue * fromUiConversion(units, unitsType)));
	    		} else {
	    			prop.setValue(intValue);
	    		}
			}

			
		}else if(prop instanceof FCDouble)
		{
			if(value.equalsIgnoreCase("true")) {
				prop.setValue(1.0);
			} else if(value.equalsIgnoreCase("false")) {
				prop.setValue(0.0);
			} else {
				final SyncableProperty prop = getFCProperty();
				final String units = prop.getUnits();
	    		final String unitsType = prop.getUnitsType();
	    		if(units != null && units.length() > 0 && unitsType != null && unitsType.length() > 0) {
	    			// Example: "2.78" entered in m/s is stored as 2.78 / 0.277778 ≈ 10.01 km/h.
	    			this.prop.setValue(Double.parseDouble(value) * fromUiConversion(units, unitsType));
	    		} else {
	    			this.prop.setValue(Double.parseDouble(value));
	    		}
			}
		}	
		else if(prop instanceof FCString)
		{
			prop.setValue(value);
		}else if(prop instanceof FCBoolean)
		{
			// "1" and "0" are accepted in addition to Boolean.parseBoolean, which gives true only
			// for "true", ignoring case.
			switch (value)
			{
				case "1":
					prop.setValue(true);
					break;
				case "0":
					prop.setValue(false);
					break;
				default:
					prop.setValue(Boolean.parseBoolean(value));
			}
		}else if(prop instanceof FCEnum)
		{
			// The enum looks up the value from its string form; property types matched by none of
			// these branches are left unchanged.
			FCEnum enumProp = (FCEnum)prop;
			prop.setValue(enumProp.getEnumForString(value));
		}

	}
	
	
	
}
