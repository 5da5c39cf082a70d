/*
 * Keeps a syncable list of FCClass elements that can spawn filtered views of itself, or be filled
 * from another list, through a ListFilter built on an expression, class or string condition. A
 * view made by createFilteredList keeps its ListFilter in listFilter, so the is…FilteredList
 * checks and the update…Filter methods work on it. The update methods swap the condition held
 * inside that filter rather than building a new list. The property methods turn elements into
 * table-shaped arrays: names come from the first element and values from each row.
 */
package com.fc.object;

import com.fc.properties.expressions.list.filter.ClassFilter;
import com.fc.properties.expressions.list.filter.ExpressionFilter;
import com.fc.properties.expressions.list.filter.FilterCondition;
import com.fc.properties.expressions.list.filter.ListFilter;
import com.fc.properties.expressions.list.filter.StringFilter;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.syncable.SyncableList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class FCClassList<T extends FCClass> extends SyncableList<T>
{
    public FCClassList()
    {
    }

    public FCClassList(ArrayList<T> val)
    {
        super(val);
    }

    public FCClassList(String id, String name, String description, Object o)
    {
        super(id, name, description, o);
    }

    @Override
    public FCClassList<T> createFilteredList(FilterCondition<T> filter)
    {
        // The empty braces create an anonymous subclass instance rather than a plain FCClassList.
        FCClassList<T> filteredList = new FCClassList<T>()
        {
        };
        // The new ListFilter takes this list as its source and the new list as its target. Storing
        // it in the target's listFilter is what makes isFilteredList true for the returned list.
        filteredList.listFilter = new ListFilter(filter, this, filteredList);
        return filteredList;
    }

    public FCClassList<T> createExpressionFilteredList(String expression)
    {
        return createFilteredList(new ExpressionFilter(expression));
    }

    public FCClassList<T> createClassFilteredList(Class cls)
    {
        return createFilteredList(new ClassFilter(cls));
    }

    public FCClassList<T> createStringFilteredList(String filterVal)
    {
        return createFilteredList(new StringFilter(filterVal));
    }

    public void populateFrom(FilterCondition<T> filter, FCClassList<T> val)
    {
        // The filter is built with val as source and this list as target, but it is not stored in
        // listFilter. As a result isFilteredList and the update methods keep acting on whatever
        // filter this list already had.
        new ListFilter<T>(filter, val, this);
    }

    public void populateFromClassFilter(Class cls, FCClassList<T> val)
    {
        populateFrom(new ClassFilter(cls), val);
    }

    public void populateFromExpressionFilter(String expression, FCClassList<T> val)
    {
        populateFrom(new ExpressionFilter(expression), val);
    }

    public void populateFromStringFilter(String filterVal, FCClassList<T> val)
    {
        populateFrom(new StringFilter(filterVal), val);
    }

    public boolean isFilteredList()
    {
        return listFilter != null;
    }

    public boolean isStringFilteredList()
    {
        // True only when a filter is present, its condition holds a value, and that value is a
        // StringFilter; an expression or class filter gives false.
        return listFilter != null && listFilter.filterCondition.hasValue() && listFilter.filterCondition.getValue() instanceof StringFilter;
    }

    public boolean isExpressionFilteredList()
    {
        return listFilter != null && listFilter.filterCondition.hasValue() && listFilter.filterCondition.getValue() instanceof ExpressionFilter;
    }

    public void updateStringFilter(String filterVal)
    {
        // If the current condition is not a StringFilter, this does nothing and gives no signal.
        // Only the condition object is replaced; the existing ListFilter and target list stay the
        // same.
        if (isStringFilteredList())
        {
            listFilter.filterCondition.setValue(new StringFilter(filterVal));
        }
    }

    public void updateExpressionFilter(String expression)
    {
        if (isExpressionFilteredList())
        {
            listFilter.filterCondition.setValue(new ExpressionFilter(expression));
        }
    }

    public Object[] getPropertyNames(String[] fieldNames)
    {
        Object[] headers = new Object[fieldNames.length];
        // Header names are taken from element 0 alone, so the list must be non-empty and every
        // named field must resolve on that first element.
        FCClass first = (FCClass) get(0);
        for (int i = 0; i < fieldNames.length; i++)
        {
            IdentifiedProperty p = first.getPropertyRecursive(fieldNames[i]);
            headers[i] = p.getNameLocalized();
        }
        return headers;
    }

    public Object[][] getPropertyValues(String [] fieldNames)
    {
        // The range runs over the whole list. For an empty list, endIndex becomes -1, the loop
        // never runs, and a zero-row array is returned.
        return getPropertyValues(0, size()-1, fieldNames);
    }

    public Object[][] getPropertyValues(int startIndex, int endIndex, String[] fieldNames)
    {
        Iterator it = iterator();
        // The array always has size() rows, whatever the requested range, and rows are indexed by
        // absolute position. For example, with size 5, start 2 and end 3, a 5×n array comes back
        // with only rows 2 and 3 filled and the rest null.
        int[] dim = new int[]{size(), fieldNames.length};
        Object[][] valArray = (Object[][])Array.newInstance(Object.class, dim);
        // move the iterator to the first requested element
        for (int k = 0; k < startIndex && it.hasNext(); k++)
        {
            it.next();
        }
        // endIndex must be below size(), because it.next() is called for every index up to and
        // including it.
        for (int i = startIndex; i <= endIndex; i++)
        {
            Object obj = it.next();
            // Elements that are not FCClass leave their row entries null.
            if (obj instanceof FCClass)
            {
                FCClass fcc = (FCClass) obj;
                for (int j = 0; j < fieldNames.length; j++) {
                    IdentifiedProperty p = fcc.getPropertyRecursive(fieldNames[j]);
                    valArray[i][j] = p.getValue();
                }
            }
        }
        return valArray;
    }
}
