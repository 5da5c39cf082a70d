package com.fc.functions.identified;

import com.fc.functions.identified.annotations.IsParameter;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCClassList;
import com.fc.object.FCList;
import com.fc.object.FCObject;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.validated.annotations.DefaultValue;

import java.lang.reflect.Field;

/**
 * This function adds the concept of ID and Name to the standard function, and
 * includes parameter execution.
 * 
 * A function may be enabled, which means that it is currently executable.
 * 
 * A function may request that its parameters be provided, which means that one
 * or more parameters may need to be provided before the function can execute.
 * 
 * The function may generate a result. It is up to the function body to set any
 * result.
 */
public abstract class IdentifiedFunction extends FCClass
{
	/**
	 * If the function should be available
	 */
	@Identity(desc = "If the function should be available", name = "Available")
	@DefaultValue(boolVal = true)
	public FCBoolean available;

	/**
	 * If the function should be enabled
	 */
	@Identity(desc = "If the function should be enabled", name = "Enabled")
	@DefaultValue(boolVal = true)
	public FCBoolean enabled;

	/**
	 * The selection of objects to which this function applies
	 */
	@Identity(desc = "The selection of objects to which this function applies", name = "Selection")
	public FCClassList selection;

	/**
	 * The function parameters. Parameters are properties that can be expected.
	 */
	@Identity(desc = "The list of function parameters", name = "Parameters")
	public FCList<SyncableProperty> parameters;

	/**
	 * The result of the last function call. The result may be used to store the
	 * result of executing functions.
	 */
	@Identity(desc = "The result of the last function call", name = "Result")
	public FCObject<Object> result;

	protected boolean debugEnabled = false;

	public void setDebugEnabledProperty(boolean debugEnabledProperty)
	{
		this.debugEnabled = debugEnabledProperty;
	}

	public IdentifiedFunction()
	{
		// Runs before any subclass constructor body or field initializer, and gives null property
		// fields fresh instances, which is why enabled can be used below. A subclass field
		// initializer would later replace an instance already registered as a parameter.
		this.parseIsParameter(this);

		// For debug purposes!
		enabled.addValueChangeListener(new ValueChangeListener<Boolean>() {
			@Override
			public void valueChanged()
			{
				if(debugEnabled)
					System.err.println("Function: " + _id.getValue() + " enabled: " + enabled.getValue() + " reason: " + enabled.getBoundExpression().toString());
			}
		});
	}

	/**
	 * Also called from the constructor through parseIsParameter, so overrides run before subclass
	 * constructors.
	 */
	public void addParameter(SyncableProperty param)
	{
		parameters.add(param);
	}

	protected void setResult(Object result)
	{
		this.result.setValue(result);
	}

	/**
	 * Executes the function
	 */
	public void execute()
	{
		functionBody();
	}

	/**
	 * Implement the body of the function here.
	 */
	protected abstract void functionBody();

	/**
	 * This function finds the annotation @IsParameter and treats it as if you had
	 * called "addParameter(p)"
	 */
	protected void parseIsParameter(Object target)
	{
		parseIsParameter(target, target.getClass());
	}

	protected void parseIsParameter(Object target, Class cls)
	{
		Class superClass = cls.getSuperclass();
		if(superClass != null)
		{
			// Superclass fields go first, so properties such as parameters exist before any
			// subclass @IsParameter field is registered.
			parseIsParameter(target, superClass);
		}
		for(Field f : cls.getDeclaredFields())
		{
			try
			{
				if(IdentifiedProperty.class.isAssignableFrom(f.getType()))
				{
					// No setAccessible call is made, so a field this class cannot access throws
					// here and the catch skips it.
					Object my_property = f.get(target);
					IdentifiedProperty ip;

					if(my_property != null)
						ip = (SyncableProperty) my_property;
					else
					{
						// Needs a no-argument constructor. A value that is not a SyncableProperty
						// fails the cast and ends in the catch, and a null field then stays null.
						ip = (SyncableProperty) f.getType().newInstance();
						f.set(target, ip);
					}

					if(ip != null)
					{
						// find annotations.
						Class anno_class = IsParameter.class;
						// Every null property field is instantiated, but only annotated ones
						// become parameters.
						if(f.isAnnotationPresent(anno_class))
						{
							addParameter((SyncableProperty) ip);
						}
					}
				}
			}
			catch(Exception e)
			{
				System.err.println("error while determining if field is a function property: " + f.getName());
				e.printStackTrace();
			}
		}
	}
}
