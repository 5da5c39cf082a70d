/*
 * Controller for a syncable property that converts between stored units and the user's preferred
 * display units. The only raw units accepted are "M" for distance and height and "KM/H" for speed.
 * Distance, height and speed preferences are read lazily from the AppDef singleton and cached per
 * controller. getModelName appends a unit label taken from the property's resource bundle.
 * getUIValue multiplies numeric values by the display factor and formats them with the property's
 * pattern, and fromUiConversion gives the inverse factor for converting edits back.
 */
package com.fc.ui.controllers.services;

import com.fc.app.AppDef;
import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.properties.syncable.SyncableProperty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Locale;

public abstract class FCIdentifiedPropertyController extends FCIdentifiedController {

	protected SyncableProperty prop;

	
	/**
	 * Multiplying a km/h value by one of these gives the named unit; METER_TO_FOOT converts meters
	 * the same way, for example 100 m to 328.084 ft.
	 */
	public static final double KILOMETER_PER_HOUR_TO_METER_PER_SECOND = 0.277778;
	public static final double KILOMETER_PER_HOUR_TO_FOOT_PER_SECOND = 0.911344;
	public static final double KILOMETER_PER_HOUR_TO_MILE_PER_HOUR = 0.621371;
	public static final double KILOMETER_PER_HOUR_TO_KNOT = 0.539957;
	public static final double METER_TO_FOOT = 3.28084;
	
	
	private AppDef.AppDefDistanceMeasurement distanceMeasurement;
	private AppDef.AppDefHeightMeasurement heightMeasurement;
	private AppDef.AppDefSpeedUnits speedUnits;
	
		

	/**
	 * unBind runs while prop still holds the previous property, so subclasses detach their
	 * listeners from the old one; the model field has already been updated by then.
	 */
	protected void setFCProperty(SyncableProperty prop)
	{
		setModel(prop);
		
		if(this.prop != null)
			unBind();
		
		this.prop = prop;

	}
	
	public SyncableProperty getFCProperty()
	{
		return this.prop;
	}

	public boolean hasModelName(){
		return (prop.getNameLocalized() != null && !prop.getNameLocalized().isEmpty());
	}
	
	public boolean hasModelDescription(){
		return (prop.getDescriptionLocalized() != null && !prop.getDescriptionLocalized().isEmpty());
	}
	
	 
	 
	@Override
	public String getModelName()
	{
		final String unitsRaw = prop.getUnits();
		final String unitsType = prop.getUnitsType();
		final String name = prop.getNameLocalized();
		String unitsKey = null;
		if(unitsRaw == null || unitsRaw.length() <= 0 || unitsType == null || unitsType.length() <= 0) {
			return name;
		}
		// Example: type HEIGHT, units M and an imperial height preference give the key "{0} [FT]",
		// and that key's bundle pattern is then formatted with the name as its argument. Units
		// other than the one each helper accepts throw IllegalArgumentException from here, outside
		// the try. An unknown type leaves the key null.
		switch (unitsType) {
			case "DISTANCE": {
				unitsKey = getDistanceKey(unitsRaw);
				break;
			}
			case "HEIGHT": {
				unitsKey = getHeightKey(unitsRaw);
				break;
			}
			case "SPEED": {
				unitsKey = getSpeedKey(unitsRaw);
			}
		}
		if(unitsKey == null) {
			return name;
		}
		try {
			final String pattern = prop.getBundle().getString(unitsKey);
			return MessageFormat.format(pattern, name);
		} catch (final Exception e) {
			return name;
		}
	}
	
	private String getDistanceKey(final String unitsRaw) {
		if(!"M".equals(unitsRaw)) {
			throw new IllegalArgumentException();
		}
		switch (getDistanceMeasurement()) {
			case METRIC: return "{0} [M]";
			case IMPERIAL: return "{0} [FT]";
		}
		return null;
	}
	
	/**
	 * The factor is applied to meters: 1 for metric and 3.28084 for imperial; the fallback of 1
	 * covers any other enum constant.
	 */
	private double getDistanceConversion(final String unitsRaw) {
		if(!"M".equals(unitsRaw)) {
			throw new IllegalArgumentException();
		}
		switch (getDistanceMeasurement()) {
			case METRIC: return 1.0f;
			case IMPERIAL: return METER_TO_FOOT;
		}
		return 1.0f;
	}
	
	private String getHeightKey(final String unitsRaw) {
		if(!"M".equals(unitsRaw)) {
			throw new IllegalArgumentException();
		}
		switch (getHeightMeasurement()) {
			case METRIC: return "{0} [M]";
			case IMPERIAL: return "{0} [FT]";
		}
		return null;
	}
	
	private double getHeightConversion(final String unitsRaw) {
		if(!"M".equals(unitsRaw)) {
			throw new IllegalArgumentException();
		}
		switch (getHeightMeasurement()) {
			case METRIC: return 1.0f;
			case IMPERIAL: return METER_TO_FOOT;
		}
		return 1.0f;
	}
	
	private String getSpeedKey(final String unitsRaw) {
		if(!"KM/H".equals(unitsRaw)) {
			throw new IllegalArgumentException();
		}
		switch (getSpeedUnits()) {
			case MS: return "{0} [M/S]";
			case KMH: return "{0} [KM/H]";
			case FTS: return "{0} [FT/S]";
			case MPH: return "{0} [MPH]";
			case KN: return "{0} [KN]";
		}
		return null;
	}
	
	/**
	 * The factor is applied to km/h; for example, with MS a value of 36 km/h becomes 36 × 0.277778
	 * ≈ 10.0 m/s.
	 */
	private double getSpeedConversion(final String unitsRaw) {
		if(!"KM/H".equals(unitsRaw)) {
			throw new IllegalArgumentException();
		}
		switch (getSpeedUnits()) {
			case MS: return KILOMETER_PER_HOUR_TO_METER_PER_SECOND;
			case KMH: return 1.0f;
			case FTS: return KILOMETER_PER_HOUR_TO_FOOT_PER_SECOND;
			case MPH: return KILOMETER_PER_HOUR_TO_MILE_PER_HOUR;
			case KN: return KILOMETER_PER_HOUR_TO_KNOT;
		}
		return 1.0f;
	}


	@Override
	public String getModelDescription()
	{
		return this.prop.getDescriptionLocalized();
	}


	@Override
	public String getModelID()
	{
		return this.prop.getID();
	}

	
	/**
	 * Returns "" rather than null when no value is set, so callers can display the result
	 * directly.
	 */
	public String getModelValue()
	{
		String value = "";
		if(prop.hasValue())
		{
			value = prop.getValue().toString();
		}
		return value; 
	}


	/**
	 * Cached after the first call. If AppDef has no instance or no preference, METRIC is stored,
	 * and later AppDef changes are not read again.
	 */
	protected AppDef.AppDefHeightMeasurement getHeightMeasurement(){
		if(heightMeasurement == null){
			final AppDef appDef = AppDef.getInstance();
			if(appDef != null){
				heightMeasurement = appDef.getHeightMeasurement();
			}
		}
		if(heightMeasurement == null){
			heightMeasurement = AppDef.AppDefHeightMeasurement.METRIC;
		}
		return heightMeasurement;
	}
	
	
	protected AppDef.AppDefDistanceMeasurement getDistanceMeasurement(){
		if(distanceMeasurement == null){
			final AppDef appDef = AppDef.getInstance();
			if(appDef != null){
				distanceMeasurement = appDef.getDistanceMeasurement();
			}
		}
		if(distanceMeasurement == null){
			distanceMeasurement = AppDef.AppDefDistanceMeasurement.METRIC;
		}
		return distanceMeasurement;
	}
	
	
	
	
	/**
	 * Uses the same lazy caching as the other preferences, defaulting to KMH, which makes the
	 * speed conversion factor 1.
	 */
	protected AppDef.AppDefSpeedUnits getSpeedUnits(){
		if(speedUnits == null){
			final AppDef appDef = AppDef.getInstance();
			if(appDef != null){
				speedUnits = appDef.getSpeedUnits();
			}
		}
		if(speedUnits == null){
			speedUnits = AppDef.AppDefSpeedUnits.KMH;
		}
		return speedUnits;
	}
	
	
	
	
	/**
	 * Numeric values go through convertToUI by reparsing their string form; non-numeric types and
	 * properties without a value return getModelValue.
	 */
	public String getUIValue(){
		if(prop.hasValue() && prop instanceof FCInteger) {
			return String.valueOf(convertToUI(Integer.parseInt(prop.getValue().toString())));
		} else if(prop.hasValue() && prop instanceof FCDouble){
			return String.valueOf(convertToUI(Double.parseDouble(prop.getValue().toString())));
		} else {
			return getModelValue();
		}
	}

	
	
	/**
	 * The formatted text is parsed back with Integer.parseInt, so unitsFormat must produce a plain
	 * integer. For example, 100 m shown in feet with format "0" gives 328.084, formatted as "328"
	 * and returned as 328.
	 */
	protected Integer convertToUI(final int modelValue) {
		final String units = prop.getUnits();
		final String unitsType = prop.getUnitsType();
		final String unitsFormat = prop.getUnitsFormat();
		if(units == null || units.length() <= 0 || unitsType == null || unitsType.length() <= 0 || unitsFormat == null || unitsFormat.length() <= 0) {
			return modelValue;
		}
		return Integer.parseInt(toUiConversion(Integer.valueOf(modelValue), units, unitsType, unitsFormat));
	}
	
	/**
	 * Example: 10.0 km/h shown in m/s with format "0.00" gives 2.77778, formatted as "2.78".
	 */
	protected Double convertToUI(final double modelValue) {
		final String units = prop.getUnits();
		final String unitsType = prop.getUnitsType();
		final String unitsFormat = prop.getUnitsFormat();
		if(units == null || units.length() <= 0 || unitsType == null || unitsType.length() <= 0 || unitsFormat == null || unitsFormat.length() <= 0) {
			return modelValue;
		}
		return Double.parseDouble(toUiConversion(Double.valueOf(modelValue), units, unitsType, unitsFormat));
	}



    protected final String toUiConversion(final Integer modelValue, final String units, final String unitsType, final String unitsFormat) {
        // English symbols keep the decimal separator a dot whatever the device locale, so the
        // parse calls that follow can read the result back.
        return new DecimalFormat(unitsFormat, new DecimalFormatSymbols(Locale.ENGLISH)).format(modelValue * toUiConversion(units, unitsType));
    }

    protected final String toUiConversion(final Double modelValue, final String units, final String unitsType, final String unitsFormat) {
        return new DecimalFormat(unitsFormat, new DecimalFormatSymbols(Locale.ENGLISH)).format(modelValue * toUiConversion(units, unitsType));
    }

    /**
     * Missing units or type mean no conversion; any type other than the three handled throws
     * IllegalStateException.
     */
    protected final double toUiConversion(final String units, final String unitsType) {
        if(units == null || units.length() <= 0 || unitsType == null || unitsType.length() <= 0) {
            return 1.0f;
        }
        switch (unitsType) {
            case "DISTANCE": return getDistanceConversion(units);
            case "HEIGHT": return getHeightConversion(units);
            case "SPEED": return getSpeedConversion(units);
        }
        throw new IllegalStateException("No support added");
    }

    /**
     * Inverse factor for turning display values back into stored units, for example 1 / 3.28084 ≈
     * 0.3048 from feet to meters.
     */
    protected final double fromUiConversion(final String units, final String unitsType) {
        return 1.0f / toUiConversion(units, unitsType);
    }
	
	
}
