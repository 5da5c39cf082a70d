package com.fc.functions.validated;

import com.fc.functions.observable.ObservableFunction;
import com.fc.functions.selection.Selection;
import com.fc.functions.validated.annotations.RequireSelectionEQ;
import com.fc.functions.validated.annotations.RequireSelectionGT;
import com.fc.functions.validated.annotations.RequireSelectionGTE;
import com.fc.functions.validated.annotations.RequireSelectionLT;
import com.fc.functions.validated.annotations.RequireSelectionLTE;
import com.fc.functions.validated.annotations.RequireSelectionNEQ;
import com.fc.object.FCBoolean;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.validated.annotations.DefaultValue;

/**
 * This function has different precondition checking logic.
 * If required parameters are missing AND a parameter provider is accessible, then the provider
 * will provide the necessary parameters before executing the function.
 *
 */
public abstract class ValidatedFunction extends ObservableFunction
{
	/**
	 * If we're currently providing parameters
	 */
	@Identity(desc = "Whether we are currently having parameters provided", name = "Providing Parameters")
	@DefaultValue(boolVal = false)
	public FCBoolean providingParameters;

	/**
	 * Whether the selection requirements are satisfied for this function.
	 */
	@Identity(desc = "Whether the selection requirements are satisfied for this function.", name = "Selection is Valid")
	@DefaultValue(boolVal = true)
	public FCBoolean selectionValid;

	/**
	 * Whether all the parameters have valid values
	 */
	@Identity(desc = "Whether all the parameters have valid values", name = "Parameters are Valid")
	@DefaultValue(boolVal = true)
	public FCBoolean parametersValid;

	/**
	 * An enumerated type describing the last validation or function execution error that occured.
	 */
	@Identity(desc = "An enumerated type describing the last validation or function execution error that occured", name = "Last Validation Error")
	public FCObject<ValidationError> lastValidationError;

	/**
	 * Someone who can provide valid parameter values if necessary.
	 */
	@Identity(desc = "Someone who can provide valid parameter values if necessary", name = "Parameter Provider")
	public FCObject<ParameterProvider> paramProvider;

	/**
	 * 
	 * The reason that parameters were not provided...
	 */
	@Identity(name = "Reason Parameters Not Provided")
	@DefaultValue(stringVal = "")
	public FCString reasonParamsNotProvided;

	public ValidatedFunction()
	{
		super();
		// initialize standard validation stuff.
		enabled.bind(new BooleanExpression(selectionValid).and(new BooleanExpression(parametersValid).or(paramProvider.hasValue)));

		parseRequireSelection(this);
	}

	/**
	 * When adding a parameter, add its valid flag to the list of "valid flags" necessary for this function to be enabled.
	 */
	@Override
	public void addParameter(SyncableProperty validatableProperty)
	{
		// This also runs during the super constructor for @IsParameter fields. With no parameters,
		// parametersValid keeps its default true. The first parameter binds it to an expression of
		// that parameter's valid flag, and each later one is and-ed into that expression.
		if(!parametersValid.isBound())
			parametersValid.bind(new BooleanExpression(validatableProperty.valid));
		else
		{
			((BooleanExpression) parametersValid.getBoundExpression()).and(validatableProperty.valid);
		}
		super.addParameter(validatableProperty);
	}

	/**
	 * Called once the parameters have been provided.
	 * <p>
	 * If the function is still enabled it is executed; otherwise it fails.
	 */
	public void parametersProvided()
	{
		// Cleared before execute. If the parameters are still invalid, execute asks the provider
		// again, nesting the request.
		providingParameters.setValue(false);
		if(enabled.getValue())
		{
			execute(); // Nested execution may occur here.
		}
		else
		{
			// enabled may have changed while the provider worked, for example because the
			// selection no longer meets its requirement.
			setFunctionFailed(ValidationError.FUNCTION_DISABLED_AFTER_PROVIDE);
		}
	}

	/**
	 * The parameters were not provided.
	 */
	public void parametersNotProvided()
	{
		providingParameters.setValue(false);
		setFunctionFailed(ValidationError.PARAMS_NOT_PROVIDED);
	}

	/**
	 * The parameters were not provided. A reason is provided.
	 * 
	 * @param lackOfParamsReason
	 */
	public void parametersNotProvided(String lackOfParamsReason)
	{
		providingParameters.setValue(false);
		// Stored before failing so listeners reacting to the failure can read it.
		reasonParamsNotProvided.setValue(lackOfParamsReason);
		setFunctionFailed(ValidationError.PARAMS_NOT_PROVIDED);
	}

	public void setParameterProvider(ParameterProvider paramProvider)
	{
		this.paramProvider.setValue(paramProvider);
	}

	/**
	 * Records the enum and passes its description on as lastFailReason. The String overload, which
	 * cancel uses, leaves lastValidationError unchanged.
	 */
	protected void setFunctionFailed(ValidationError ve)
	{
		lastValidationError.setValue(ve);
		super.setFunctionFailed(ve.getDescription());
	}

	@Override
	protected void setFunctionSucceeded()
	{
		// If a successful function was last called we need to clear the last validation error.
		lastValidationError.setValue(ValidationError.NONE);
		// Set before the state changes, so success listeners already see NONE.
		super.setFunctionSucceeded();
	}

	/**
	 * Try to execute now.
	 * <ul>
	 * <li>If the function is enabled and the parameters are valid, we will execute.
	 * <li>Else if enabled and we have a parameter provider, provide the requested parameter set.
	 * <li>Otherwise, fail.
	 * </ul>
	 * 
	 */
	@Override
	public void execute()
	{
		if(enabled.getValue())
		{
			if(parametersValid.getValue())
			{
				// Standard execution of the function
				super.execute();
			}
			else if(paramProvider.hasValue())
			{
				providingParameters.setValue(true);
				// Cleared so the reason from an earlier request does not remain.
				reasonParamsNotProvided.setValue(null);
				// The provider must later call parametersProvided or a parametersNotProvided
				// overload to end the request. Until then providingParameters stays true, and
				// functionState is not STARTED, so cancel has no effect.
				paramProvider.getValue().provideParameters(this, parameters);
			}
			else
			{
				// We will try to execute while the enabled state is telling us not to. Something must be hosed.
				setFunctionFailed(ValidationError.EXECUTING_ENABLED_WITH_INVALID_PARAMS_AND_NO_PROVIDER);
			}
		}
		else
		{
			setFunctionFailed(ValidationError.EXECUTING_DISABLED_FUNCTION);
		}
	}

	/**
	 * method used to specify the need to have a certain number of instances of an object type selected.
	 */
	public void requireSelectionEQ(Class e, int count)
	{
		selectionValid.bind(Selection.isSelectedEQ(e, count));
		// Every requirement call reassigns selection. When several apply, the last one applied
		// decides which objects the function sees.
		selection = Selection.getSelectionOfType(e);
	}

	/**
	 * method used to specify the need to have a certain number of instances of an object type selected.
	 */
	public void requireSelectionNEQ(Class e, int count)
	{
		selectionValid.bind(Selection.isSelectedNEQ(e, count));
		selection = Selection.getSelectionOfType(e);
	}

	public void requireSelectionGT(Class e, int count)
	{
		selectionValid.bind(Selection.isSelectedGT(e, count));
		selection = Selection.getSelectionOfType(e);
	}

	public void requireSelectionGTE(Class e, int count)
	{
		selectionValid.bind(Selection.isSelectedGTE(e, count));
		selection = Selection.getSelectionOfType(e);
	}

	public void requireSelectionLT(Class e, int count)
	{
		selectionValid.bind(Selection.isSelectedLT(e, count));
		selection = Selection.getSelectionOfType(e);
	}

	public void requireSelectionLTE(Class e, int count)
	{
		selectionValid.bind(Selection.isSelectedLTE(e, count));
		selection = Selection.getSelectionOfType(e);
	}

	/**
	 * method used to specify the need to have a certain number of instances of an object type selected -- considering only objects that match the provided filter.
	 */
	public void requireSelectionEQ(Class e, int count, String filter)
	{
		selectionValid.bind(Selection.isSelectedEQ(e, count, filter));
		selection = Selection.getSelectionOfType(e, filter);
	}

	/**
	 * method used to specify the need to have a certain number of instances of an object type selected -- considering only objects that match the provided filter.
	 */
	public void requireSelectionNEQ(Class e, int count, String filter)
	{
		selectionValid.bind(Selection.isSelectedNEQ(e, count, filter));
		selection = Selection.getSelectionOfType(e, filter);
	}

	public void requireSelectionGT(Class e, int count, String filter)
	{
		selectionValid.bind(Selection.isSelectedGT(e, count, filter));
		selection = Selection.getSelectionOfType(e, filter);
	}

	public void requireSelectionGTE(Class e, int count, String filter)
	{
		selectionValid.bind(Selection.isSelectedGTE(e, count, filter));
		selection = Selection.getSelectionOfType(e, filter);
	}

	public void requireSelectionLT(Class e, int count, String filter)
	{
		selectionValid.bind(Selection.isSelectedLT(e, count, filter));
		selection = Selection.getSelectionOfType(e, filter);
	}

	public void requireSelectionLTE(Class e, int count, String filter)
	{
		selectionValid.bind(Selection.isSelectedLTE(e, count, filter));
		selection = Selection.getSelectionOfType(e, filter);
	}

	/**
	 * This function finds the @RequireSelection* annotations and applies them to this function.
	 */
	protected void parseRequireSelection(Object target)
	{
		parseRequireSelection(target, target.getClass());
	}

	protected void parseRequireSelection(Object target, Class cls)
	{
		Class superClass = cls.getSuperclass();
		if(superClass != null)
		{
			// Superclass annotations are applied first and this class's afterwards. Within one
			// class the order is EQ, NEQ, GT, GTE, LT, LTE.
			parseRequireSelection(target, superClass);
		}

		// Apply each selection requirement annotation present on this class.
		try
		{
			{
				RequireSelectionEQ rs = (RequireSelectionEQ) cls.getAnnotation(RequireSelectionEQ.class);
				if(rs != null)
				{
					// An empty filter selects the overload without an expression filter.
					if(rs.filter().isEmpty())
					{
						// An unknown className throws here. Because one try covers all six
						// annotations, the rest of this class's annotations are skipped, while
						// those already applied from superclasses stay.
						this.requireSelectionEQ(Class.forName(rs.className()), rs.count());
					}
					else
					{
						this.requireSelectionEQ(Class.forName(rs.className()), rs.count(), rs.filter());
					}
				}
			}

			{
				RequireSelectionNEQ rs = (RequireSelectionNEQ) cls.getAnnotation(RequireSelectionNEQ.class);
				if(rs != null)
				{
					if(rs.filter().isEmpty())
					{
						this.requireSelectionNEQ(Class.forName(rs.className()), rs.count());
					}
					else
					{
						this.requireSelectionNEQ(Class.forName(rs.className()), rs.count(), rs.filter());
					}
				}
			}

			{
				RequireSelectionGT rs = (RequireSelectionGT) cls.getAnnotation(RequireSelectionGT.class);
				if(rs != null)
				{
					if(rs.filter().isEmpty())
					{
						this.requireSelectionGT(Class.forName(rs.className()), rs.count());
					}
					else
					{
						this.requireSelectionGT(Class.forName(rs.className()), rs.count(), rs.filter());
					}
				}
			}

			{
				RequireSelectionGTE rs = (RequireSelectionGTE) cls.getAnnotation(RequireSelectionGTE.class);
				if(rs != null)
				{
					if(rs.filter().isEmpty())
					{
						this.requireSelectionGTE(Class.forName(rs.className()), rs.count());
					}
					else
					{
						this.requireSelectionGTE(Class.forName(rs.className()), rs.count(), rs.filter());
					}
				}
			}

			{
				RequireSelectionLT rs = (RequireSelectionLT) cls.getAnnotation(RequireSelectionLT.class);
				if(rs != null)
				{
					if(rs.filter().isEmpty())
					{
						this.requireSelectionLT(Class.forName(rs.className()), rs.count());
					}
					else
					{
						this.requireSelectionLT(Class.forName(rs.className()), rs.count(), rs.filter());
					}
				}
			}

			{
				RequireSelectionLTE rs = (RequireSelectionLTE) cls.getAnnotation(RequireSelectionLTE.class);
				if(rs != null)
				{
					if(rs.filter().isEmpty())
					{
						this.requireSelectionLTE(Class.forName(rs.className()), rs.count());
					}
					else
					{
						this.requireSelectionLTE(Class.forName(rs.className()), rs.count(), rs.filter());
					}
				}
			}

		}
		catch(Exception e)
		{
			System.err.println("Error while parsing required selection for object with Name: " + _name.getValue() + " of class: " + cls);
			e.printStackTrace();
		}
	}

	/**
	 * A description becomes lastFailReason when the function fails with that value.
	 */
	public static enum ValidationError
	{
		NONE("None"),

		PARAMS_NOT_PROVIDED("Valid Parameters were not provided"),

		FUNCTION_DISABLED_AFTER_PROVIDE("Function was disabled after provide"),

		EXECUTING_DISABLED_FUNCTION("Attempting to execute a disabled function."),

		EXECUTING_ENABLED_WITH_INVALID_PARAMS_AND_NO_PROVIDER("Attempting to execute an enabled function, but parameters are invalid and there is no parameter provider.");

		protected String description;

		ValidationError(String description)
		{
			this.description = description;
		}

		public String getDescription()
		{
			return this.description;
		}
	}
}
