/*
 * Listens for value changes on the FCObject references an expression passed through. On a change
 * it detaches from all of them, unbinds the proxy's current term for non-object expressions, and
 * parses the expression again into the same proxy.
 */
package com.fc.object.utils;

import com.fc.object.FCObject;
import com.fc.properties.expressions.Expression;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;

public class FCExpressionReferenceUpdater extends ValueChangeListener
{

	protected ArrayList<FCObject> references;
	protected Expression resultProxy;
	protected String expression;
	protected FCExpressionParser parser;
	public FCExpressionReferenceUpdater(String expression,FCExpressionParser parser, Expression resultProxy, ArrayList<FCObject> references)
	{
		this.expression = expression;
		this.parser = parser;
		this.resultProxy = resultProxy;
		this.references = references;

		System.out.println("Creating Expression Reference Updater for expression: "+expression);

		// Registration happens here, so constructing the object is enough to activate it.
		for(FCObject ref : references)
		{
			ref.addValueChangeListener(this);
		}

	}

	public void valueChanged()
	{
		System.out.println("Reference Updated: "+sourceProp.getID()+" Reforming expression: "+expression);

		// Detaching first means this instance reacts once; the new parse attaches a fresh updater
		// if references are found again.
		for(FCObject ref : references)
		{
			ref.removeValueChangeListener(this);
		}

		Expression term = null;
		if(!parser.isObjectExpression())
		{
			term = (Expression)resultProxy.getCurrentTerm();
			if(term != null) term.unBind();
		}

		try
		{
			parser.setResultProxy(resultProxy);
			parser.parse(expression);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
