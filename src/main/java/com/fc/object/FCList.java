/*
 * Keeps a generic syncable list whose createFilteredList returns a new list of the same kind,
 * linked to this one through a ListFilter.
 */
package com.fc.object;

import com.fc.properties.expressions.list.filter.FilterCondition;
import com.fc.properties.expressions.list.filter.ListFilter;
import com.fc.properties.syncable.SyncableList;

import java.util.ArrayList;

public class FCList<T> extends SyncableList<T>
{
    public FCList()
    {
    }

    public FCList(ArrayList<T> val)
    {
        super(val);
    }

    public FCList(String id, String name, String description, Object o)
    {
        super(id, name, description, o);
    }

    /**
     * Builds the filtered list as an anonymous subclass instance and stores the ListFilter, which
     * has this list as source and the new list as target, in the new list's listFilter.
     */
    @Override
    public FCList<T> createFilteredList(FilterCondition<T> filter)
    {
        FCList<T> filteredList = new FCList<T>()
        {
        };
        filteredList.listFilter = new ListFilter(filter, this, filteredList);
        return filteredList;
    }
}
