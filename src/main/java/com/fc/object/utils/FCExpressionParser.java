/*
 * Parses expression strings against an FCClass context, looking names up first in that class and
 * then in the global context. Each FCObject reference met while resolving a name is recorded in
 * refVars. When any reference was recorded, or the target is an object, the result is assigned
 * into a proxy Expression. An FCExpressionReferenceUpdater then parses the expression again into
 * that proxy whenever one of those references changes. A proxy set through setResultProxy applies
 * to the next parse only.
 */
package com.fc.object.utils;

import com.fc.app.AppDef;
import com.fc.object.FCClass;
import com.fc.object.FCObject;
import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.ExpressionParser;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.doubles.DoubleExpression;
import com.fc.properties.expressions.integer.IntegerExpression;
import com.fc.properties.expressions.string.StringExpression;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.syncable.SyncableList;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;

public class FCExpressionParser extends ExpressionParser
{

	protected FCClass context;
	/**
	 * References met during the current parse, each recorded once; the list is handed to the
	 * updater, so each parse starts a new list rather than clearing this one.
	 */
	protected ArrayList<FCObject> refVars;
	/*if true, referenced FCObjects are resolved to their values*/
	protected boolean returnReferenceValues = true;
	/**
	 * When set, the next parse assigns into this Expression instead of creating a new proxy, so
	 * holders of the old proxy see the re-parsed result.
	 */
	protected Expression resultProxy;

	public FCExpressionParser(FCClass context)
	{
		super();
		this.context = context;
	}

	public void setReturnReferenceValues(boolean rv)
	{
		this.returnReferenceValues = rv;
	}

	public void setResultProxy(Expression proxy)
	{
		this.resultProxy = proxy;
	}

	@Override
	protected ValidatedProperty parse(String expStr) throws Exception
	{

		refVars = new ArrayList<FCObject>();

		// Object expressions keep references unresolved, and the flag stays false for later parses
		// on this instance.
		if(isObjectExpression())
		{
			this.setReturnReferenceValues(false);
		}

		ValidatedProperty result =  super.parse(expStr);

		// A proxy passed in is used for this parse only.
		Expression proxy = resultProxy;
		resultProxy = null;

		if(!isObjectExpression() && refVars.isEmpty())
		{

			return result;
		}

		if(proxy == null)
		{
			proxy = createProxy(result);
			// No proxy type matched, so the unwrapped result is returned and no updater is
			// attached; reference changes will not re-parse it.
			if(proxy == null)
			{
				System.out.println("========= could not create proxy for expression containing references: "+expStr);
				return result;
			}
		}



		// The updater registers itself with every reference in its constructor; the local variable
		// is not used afterwards.
		@SuppressWarnings("unused")
		FCExpressionReferenceUpdater vchl = new FCExpressionReferenceUpdater(expStr, this, proxy,refVars);

		proxy.assign(result);

		return proxy;
	}

	/**
	 * Chooses from targetType first, then from the result's value kind in the order boolean,
	 * double, integer, string; e.g. a result whose isDoubleValue is true gets a DoubleExpression,
	 * and null is returned when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	protected Expression createProxy(ObservableProperty result)
	{
		if(targetType == TargetType.OBJECT)
		{
			return new Expression<Object>("", "", "", null, null)
			{
			};
		}
		else if(result.isBooleanValue())
		{
			return new BooleanExpression();
		}
		else if(result.isDoubleValue())
		{
			return new DoubleExpression();
		}
		else if(result.isIntegerValue())
		{
			return new IntegerExpression();
		}
		else if(result.isStringValue())
		{
			return new StringExpression();
		}

		return null;
	}


	/**
	 * New getVariables checks the Context then the Global context for the variable
	 * Classes can override if they have special variables, otherwise use this.
	 */

	public ValidatedProperty getVariable(String name)
	{
		// Any exception from the context lookup, including a ClassCastException from the cast in
		// getVariable(Object, String), is swallowed and the global context is tried, as it is for
		// a null result.
		try
		{
			IdentifiedProperty result = getVariable(context, name);
			if(result != null)
			{
				return (ValidatedProperty)result;
			}
			else
			{
				return getGlobalVariable(name);
			}
		}
		catch(Exception e)
		{
			return getGlobalVariable(name);
		}

	}

	/**
	 * Checks the global Context for variables
	 */

	protected ValidatedProperty getGlobalVariable(String name)
	{
		return getVariable(AppDef.getGlobalContext(), name);
	}

	/**
	 * Resolves a name recursively: the part before the first '.' or '?' is looked up in context
	 * (properties, then methods, then members for a class), and the rest is resolved against what
	 * it found. Contexts other than FCClass and SyncableProperty, including null, yield null.
	 */
	protected ValidatedProperty getVariable(Object context, String name)
	{
		Object variable = null;

		if(name.contains(".") || name.contains("?"))
		{

			int dotIdx = name.indexOf(".");
			int qMarkIdx = name.indexOf("?");

			// if no dot, the first qMark will come before the dot if it exists
			int index = (dotIdx == -1 && qMarkIdx != -1 ) || (qMarkIdx != -1 && qMarkIdx < dotIdx) ? qMarkIdx : dotIdx;

			// The first separator wins, e.g. "a?b.c" has qMarkIdx 1 and dotIdx 3, so index is 1
			// and firstIdentifier is "a".
			String firstIdentifier = name.substring(0, index);

			if(context instanceof FCClass)
			{

				FCClass cls = (FCClass) context;

				variable = cls.getProperty(firstIdentifier);

				if(variable == null)
				{
					variable = cls.getMethod(firstIdentifier);
				}

				if(variable == null)
				{
					variable = cls.getMember(firstIdentifier);
				}
			}

			/* handle syncable property built-in sub variables*/
			else if(context instanceof SyncableProperty)
			{
				SyncableProperty sProp = (SyncableProperty)context;
				if(name.equals(sProp.valid.getID()))
				{
					variable = sProp.valid;
				}
				else if(name.equals(sProp.enabled.getID()))
				{
					variable = sProp.enabled;
				}
				else if(name.equals(sProp.minimum.getID()))
				{
					variable = sProp.minimum;
				}
				else if(name.equals(sProp.maximum.getID()))
				{
					variable = sProp.maximum;
				}
				else if(name.equals(sProp.isSyncSending.getID()))
				{
					variable = sProp.isSyncSending;
				}
				else if(name.contains(sProp.lastSyncError.getID()))
				{
					variable = sProp.lastSyncError;
				}
				else if(sProp instanceof SyncableList)
				{
					SyncableList sList = (SyncableList)sProp;
					if(name.equals(sList.sizeProperty.getID()))
					{
						variable = sList.sizeProperty;
					}
				}


			}

			if(variable != null)
			{
				// a dot resolves a reference to its value, a qMark keeps the reference itself
				boolean asValue = false;
				// Only a leading '.' sets asValue, e.g. "a.b" resolves b in the value of a, while
				// "a?b" resolves b on the reference a itself.
				if(!((dotIdx == -1 && qMarkIdx != -1) || (qMarkIdx != -1 && qMarkIdx < dotIdx)))
				{
					index = dotIdx;
					asValue = true;
				}

				// Everything after the separator, e.g. "a.b.c" leaves "b.c" for the recursive
				// call.
				String followon = name.substring(index + 1);

				if(variable instanceof FCObject)
				{
					FCObject refVar = (FCObject)variable;

					if(!refVars.contains(refVar))
					{
						refVars.add(refVar);
					}

					if(asValue)
					{
						variable = ((FCObject)variable).getValue();
					}
					if(!followon.isEmpty() && variable == null)
					{
						return null;
					}
				}

				return getVariable(variable, followon);
			}
			else
			{
				return null;
			}
		}
		else
		{
			if(context instanceof FCClass)
			{

				FCClass cls = (FCClass) context;

				variable = cls.getProperty(name);

				// handle references
				if(variable instanceof FCObject && returnReferenceValues)
				{
					// With returnReferenceValues true the reference is recorded and replaced by
					// its value; otherwise the FCObject itself is returned.
					if(!refVars.contains(variable))
					{
						refVars.add((FCObject)variable);
					}

					variable = ((FCObject)variable).getValue();
				}

				// A property that is not a ValidatedProperty makes this cast throw, which
				// getVariable(String) catches.
				return (ValidatedProperty)variable;

			}

			else if(context instanceof SyncableProperty)
			{
				SyncableProperty sProp = (SyncableProperty)context;
				if(name.equals(sProp.valid.getID()))
				{
					return sProp.valid;
				}
				else if(name.equals(sProp.enabled.getID()))
				{
					return sProp.enabled;
				}
				else if(name.equals(sProp.maximum.getID()))
				{
					return sProp.maximum;
				}
				else if(name.equals(sProp.minimum.getID()))
				{
					return sProp.minimum;
				}
				else if(name.equals(sProp.isSyncSending.getID()))
				{
					return sProp.isSyncSending;
				}
				else if(name.equals(sProp.lastSyncError.getID()))
				{
					return sProp.lastSyncError;
				}

				else if(sProp instanceof SyncableList)
				{
					SyncableList sList = (SyncableList)sProp;
					if(name.equals(sList.sizeProperty.getID()))
					{
						return sList.sizeProperty;
					}
				}


			}
			else
			{
				return null;
			}

		}
		return null;
	}


	/**
	 * Each typed getter returns the same lookup as getVariable(String); the value type in the
	 * signature is not checked.
	 */
	public ValidatedProperty<Integer> getIntegerVariable(String name)
	{
		return getVariable(name);
	}




	public ValidatedProperty<Double> getDoubleVariable(String name)
	{

		return getVariable(name);

	}




	public ValidatedProperty<Boolean> getBooleanVariable(String name)
	{
		return getVariable(name);
	}




	public ValidatedProperty<String> getStringVariable(String name)
	{
		return getVariable(name);
	}




	/**
	 * True only when the lookup finds a property of the matching value kind; the lookup also
	 * records any references it passes in refVars.
	 */
	public boolean isIntegerVariableAvailable(String name)
	{
		IdentifiedProperty prop = getVariable(name);
		if(prop != null && prop.isIntegerValue())
		{
			return true;
		}
		return false;
	}

	public boolean isDoubleVariableAvailable(String name)
	{
		IdentifiedProperty prop = getVariable(name);
		if(prop != null && prop.isDoubleValue())
		{
			return true;
		}
		return false;
	}




	public boolean isBooleanVariableAvailable(String name)
	{
		IdentifiedProperty prop = getVariable(name);
		if(prop != null && prop.isBooleanValue())
		{
			return true;
		}
		return false;
	}




	public boolean isStringVariableAvailable(String name)
	{
		IdentifiedProperty prop = getVariable(name);
		if(prop != null && prop.isStringValue())
		{
			return true;
		}
		return false;
	}



}
