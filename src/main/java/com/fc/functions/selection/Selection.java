/*
 * Holds one shared list of selected objects and gives static ways to change and query it. The
 * select, deselect and deselectAll methods all change the single static instance, so every caller
 * sees the same selection. getSelectionOfType builds a filtered list from that instance, and the
 * isSelected methods turn the size of such a list into a BooleanExpression. ValidatedFunction's
 * requireSelection methods bind its selectionValid flag to these expressions and set its selection
 * to the matching filtered list.
 */
package com.fc.functions.selection;

import com.fc.object.FCClass;
import com.fc.object.FCClassList;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.list.filter.ClassFilter;

import java.util.ArrayList;

/**
 * Class used to manage selection of node objects.
 */
public class Selection extends FCClassList
{

	/**
	 * Created once when the class loads; every static method below reads or changes this one
	 * object.
	 */
	private static final Selection instance = new Selection();

	/**
	 * Selects a single object.
	 */
	public static void select(Object e)
	{
		// The contains check keeps duplicates out, so selecting the same object twice leaves one
		// entry.
		if(!instance.contains(e))
			instance.add(e);
	}

	/**
	 * select a list of objects. If they already exist in the collection, they are not added.
	 */
	public static void select(ArrayList<Object> list)
	{
		for(Object o : list)
		{
			if(!instance.contains(o))
				instance.add(o);
		}
	}

	/**
	 * De-selects a single object.
	 */
	public static void deselect(Object e)
	{
		instance.remove(e);
	}

	/**
	 * De-selects a list of objects.
	 */
	public static void deselect(ArrayList<Object> list)
	{
		instance.remove(list);
	}

	/**
	 * De-selects all objects of type e.
	 */
	public static void deselect(Class e)
	{
		// build list of all that aren't class e.
		ArrayList objList = (ArrayList) instance.getValue();
		// nothing to deselect if there is no collection.
		if(objList == null)
			return;
		ArrayList list = new ArrayList();
		// Each element is cast to FCClass here, so the list is expected to hold only FCClass
		// objects.
		for(FCClass o : (ArrayList<FCClass>) objList)
		{
			// isAssignableFrom also matches subclasses, so deselecting a type drops its subtypes
			// too; passing Object.class empties the selection.
			if(!e.isAssignableFrom(o.getClass()))
				list.add(o);
		}
		// The whole value is replaced by the list of kept objects, rather than removing the others
		// one by one.
		instance.setValue(list);
	}

	/**
	 * De-selects all objects
	 */
	public static void deselectAll()
	{
		instance.clear();
	}

	public static Selection getInstance()
	{
		return instance;
	}

	public static FCClassList getSelectionOfType(Class type)
	{
		// Each call builds a new filtered list over the shared instance.
		return instance.createFilteredList(new ClassFilter(type));
	}

	public static FCClassList getSelectionOfType(Class type, String selectionFilter)
	{
		// The type filter runs first, and the expression filter is applied only to objects of that
		// type.
		return instance.createFilteredList(new ClassFilter(type)).createExpressionFilteredList(selectionFilter);
	}

	public static BooleanExpression isSelectedEQ(Class type, int conditionValue)
	{
		// Compares the size of the filtered list; for example, with two matching objects selected,
		// isSelectedGTE(type, 2) is true and isSelectedGT(type, 2) is false.
		return getSelectionOfType(type).sizeProperty.isEQ(conditionValue);
	}

	public static BooleanExpression isSelectedNEQ(Class type, int conditionValue)
	{
		return getSelectionOfType(type).sizeProperty.isNEQ(conditionValue);
	}

	public static BooleanExpression isSelectedGT(Class type, int conditionValue)
	{
		return getSelectionOfType(type).sizeProperty.isGT(conditionValue);
	}

	public static BooleanExpression isSelectedGTE(Class type, int conditionValue)
	{
		return getSelectionOfType(type).sizeProperty.isGTE(conditionValue);
	}

	public static BooleanExpression isSelectedLT(Class type, int conditionValue)
	{
		return getSelectionOfType(type).sizeProperty.isLT(conditionValue);
	}

	public static BooleanExpression isSelectedLTE(Class type, int conditionValue)
	{
		return getSelectionOfType(type).sizeProperty.isLTE(conditionValue);
	}

	public static BooleanExpression isSelectedEQ(Class type, int conditionValue, String selectionExpression)
	{
		// These variants filter by type first and then by the expression, just as the two-argument
		// getSelectionOfType does.
		return getSelectionOfType(type).createExpressionFilteredList(selectionExpression).sizeProperty.isEQ(conditionValue);
	}

	public static BooleanExpression isSelectedNEQ(Class type, int conditionValue, String selectionExpression)
	{
		return getSelectionOfType(type).createExpressionFilteredList(selectionExpression).sizeProperty.isNEQ(conditionValue);
	}

	public static BooleanExpression isSelectedGT(Class type, int conditionValue, String selectionExpression)
	{
		return getSelectionOfType(type).createExpressionFilteredList(selectionExpression).sizeProperty.isGT(conditionValue);
	}

	public static BooleanExpression isSelectedGTE(Class type, int conditionValue, String selectionExpression)
	{
		return getSelectionOfType(type).createExpressionFilteredList(selectionExpression).sizeProperty.isGTE(conditionValue);
	}

	public static BooleanExpression isSelectedLT(Class type, int conditionValue, String selectionExpression)
	{
		return getSelectionOfType(type).createExpressionFilteredList(selectionExpression).sizeProperty.isLT(conditionValue);
	}

	public static BooleanExpression isSelectedLTE(Class type, int conditionValue, String selectionExpression)
	{
		return getSelectionOfType(type).createExpressionFilteredList(selectionExpression).sizeProperty.isLTE(conditionValue);
	}
}
