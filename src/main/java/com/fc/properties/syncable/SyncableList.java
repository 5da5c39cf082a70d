/*
 * Adapts the generic syncable property to hold an ArrayList, adding in-place edit methods, size
 * bounds, list-shaped expressions and a configurable rule for when two lists match. Each mutator
 * edits the held list and then passes it back through setValue. A value-change listener registered
 * during construction refreshes sizeProperty after each such set. An inner comparator, installed
 * as the property comparator, matches two lists either element by element in order or as a subset,
 * using an optional per-element comparator. Validation bounds compare lists only by size, so a
 * minimum or maximum is expressed as a list of nulls of the wanted length.
 */
package com.fc.properties.syncable;

import com.fc.properties.bindable.BindableConditions;
import com.fc.properties.bindable.BindableInteger;
import com.fc.properties.bindable.BindableList;
import com.fc.properties.bindable.BindableProperty;
import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.integer.IntegerExpression;
import com.fc.properties.expressions.list.ListContains;
import com.fc.properties.expressions.list.ListCount;
import com.fc.properties.expressions.list.ListIsEmpty;
import com.fc.properties.expressions.list.filter.FilterCondition;
import com.fc.properties.expressions.list.filter.ListFilter;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedList;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Objects;

public abstract class SyncableList<T> extends SyncableProperty<ArrayList<T>>
{
    /**
     * Mirrors the current element count, or 0 when no list is held; kept current by the listener
     * from initHelperProperties and set to null by unBind.
     */
    public BindableInteger sizeProperty;

    /**
     * One comparator per list, in EQUALS mode until changed; its own type parameter is separate
     * from the list's T, so it is held raw here.
     */
    private final SyncableListPropertyComparator listComparator = new SyncableListPropertyComparator();
    /**
     * Set only on lists made by createFilteredList, where it links the derived list to its source;
     * unBind releases it.
     */
    public ListFilter<T> listFilter;

    public SyncableList()
    {
        super();
        initHelperProperties();
    }

    public SyncableList(String id, String name, String description, Object belongsTo)
    {
        super(id, name, description, belongsTo);

        initHelperProperties();
    }

    public SyncableList(ArrayList<T> value)
    {
        super(value);

        initHelperProperties();
    }

    /**
     * Elements are matched with this comparator in both modes; with none set, Objects.equals is
     * used.
     */
    public void setContentsComparator(IdentifiedProperty.IdentifiedPropertyComparator<T> newComparator)
    {
        listComparator.setContentsComparator(newComparator);
    }

    public void setContentsEquivalent()
    {
        listComparator.setContentsEquivalentMode(SyncableListEquivalenceMode.EQUALS);
    }

    public void setContentsEquivalentIfSubset()
    {
        // In subset mode [a, b] matches [b, c, a], since each item of the shorter list appears
        // somewhere in the longer one, in any order.
        listComparator.setContentsEquivalentMode(SyncableListEquivalenceMode.SUBSET);
    }

    /**
     * Called from every constructor. The final updateHelperProperties call brings sizeProperty in
     * line with any value the super constructor stored, since that value was set before the
     * listener existed.
     */
    protected void initHelperProperties()
    {
        this.setPropertyComparator(listComparator);

        sizeProperty = new BindableInteger("sizeProperty","Size Property","Size of this list",this);

        this.addValueChangeListener(new ValueChangeListener<ArrayList<T>>()
        {
            @Override
            public void valueChanged()
            {
                updateHelperProperties();
            }
        });

        updateHelperProperties();
    }

    protected void updateHelperProperties()
    {
        if(value != null)
        {
            sizeProperty.setValue(value.size());
        }
        else
        {
            sizeProperty.setValue(0);
        }
    }

    /**
     * Creates the list on first use, appends, then re-sets the same instance so listeners and
     * sizeProperty see the change.
     */
    public void add(T newEntry)
    {
        if(value == null)
        {
            value =  new ArrayList<>();
        }

        value.add(newEntry);

        this.setValue(value);
    }

    /**
     * Appends in iteration order; newValues must not be null, or the loop throws
     * NullPointerException before anything is set.
     */
    public void add(ArrayList<T> newValues)
    {
        if(value == null)
        {
            value =  new ArrayList<>();
        }

        for(T next : newValues)
        {
            value.add(next);
        }

        this.setValue(value);
    }

    /**
     * location must be within 0..size; otherwise ArrayList throws IndexOutOfBoundsException and
     * setValue is not reached.
     */
    public void add(int location,T newEntry)
    {
        if(value == null)
        {
            value =  new ArrayList<>();
        }

        value.add(location,newEntry);

        this.setValue(value);
    }

    /**
     * Removes only the first element equal to remove; a null list stays null and nothing is set.
     */
    public void remove(T remove)
    {
        if(value != null)
        {
            value.remove(remove);
            this.setValue(this.value);
        }
    }

    /**
     * Each entry removes at most one matching element, so removing [x] from [x, x] leaves [x].
     */
    public void remove(ArrayList<T> remove)
    {
        if(value != null)
        {
            for(T next : remove)
            {
                value.remove(next);
            }

            this.setValue(this.value);
        }
    }

    /**
     * With T of Integer, an int argument binds to this index overload rather than remove(T).
     */
    public void remove(int location)
    {
        if(value != null)
        {
            value.remove(location);
            this.setValue(this.value);
        }
    }

    /**
     * location must already exist in the list; on a freshly created empty list any index throws.
     */
    public void set(int location,T newEntry)
    {
        if(value == null)
        {
            value =  new ArrayList<>();
        }

        value.set(location,newEntry);

        this.setValue(value);
    }

    /**
     * Has no null guard, unlike size and iterator; callers need a non-null list with loc in range.
     */
    public T get(int loc)
    {
        return value.get(loc);
    }

    public int size()
    {
        if(value == null)
        {
            return 0;
        }

        return value.size();
    }

    /**
     * Replaces the list with a new empty instance instead of clearing in place, so a null value
     * also becomes an empty list and references to the old list keep their contents.
     */
    public void clear()
    {
        ArrayList<T> list = new ArrayList<>();
        this.setValue(list);
    }

    /**
     * A null value yields an iterator over a throwaway empty list. Removing through the returned
     * iterator edits the held list directly, without setValue.
     */
    public Iterator<T> iterator()
    {
        if(value == null)
        {
            return new ArrayList<T>().iterator();
        }

        return value.iterator();
    }

    /**
     * Needs a non-null list, as there is no null guard here.
     */
    public ListIterator<T> listIterator()
    {
        return value.listIterator();
    }

    /**
     * Builds a list of newMinimumSize nulls; only its length matters because the validation
     * comparator ranks lists by size, so setMinimumSize(2) gives [null, null].
     */
    public void setMinimumSize(int newMinimumSize)
    {
        ArrayList<T> minimumValue = new ArrayList<>();

        for(int count=0;count < newMinimumSize;count++)
        {
            minimumValue.add(null);
        }

        this.setMinimumValue(minimumValue);
    }

    public void setMaximumSize(int newMaximumSize)
    {
        ArrayList<T> maximumValue = new ArrayList<>();

        for(int count=0;count < newMaximumSize;count++)
        {
            maximumValue.add(null);
        }

        this.setMaximumValue(maximumValue);
    }

    /**
     * Both bounds are built the same way as in the single-bound setters and passed together in one
     * call.
     */
    public void setMinimumAndMaximumSize(int newMinimumSize, int newMaximumSize)
    {
        ArrayList<T> minimumValue = new ArrayList<>();

        for(int count=0;count < newMinimumSize;count++)
        {
            minimumValue.add(null);
        }

        ArrayList<T> maximumValue = new ArrayList<>();

        for(int count=0;count < newMaximumSize;count++)
        {
            maximumValue.add(null);
        }

        this.setMinAndMaxValues(minimumValue,maximumValue);
    }

    /**
     * Copies the array into one list, which becomes a single acceptable value as a whole, not one
     * per element.
     */
    public void addAcceptableValue(T[] arrayToAdd)
    {
        ArrayList<T> newArray = new ArrayList<>();

        for(T val : arrayToAdd)
        {
            newArray.add(val);
        }

        this.addAcceptableValue(newArray);
    }

    public void setDefaultValue(T[] defaultArray)
    {
        ArrayList<T> newArray = new ArrayList<>();

        for(T val : defaultArray)
        {
            newArray.add(val);
        }

        this.setDefaultValue(newArray);
    }

    /**
     * Null ranks below any list and two nulls are equal; otherwise the longer list is greater and
     * contents are ignored, so [a] and [b] compare as 0, and a three-element list against the
     * two-null minimum above returns 1.
     */
    @Override
    protected Comparator<ArrayList<T>> createValidationComparator()
    {
        // List comparison is based on list size by default.
        Comparator<ArrayList<T>> comp = new Comparator<ArrayList<T>>()
        {
            @Override
            public int compare(ArrayList<T> o1, ArrayList<T> o2)
            {
                if(o1 == null && o2 != null)
                {
                    return -1;
                }
                else if(o1 != null && o2 == null)
                {
                    return 1;
                }
                else if(o1 == null && o2 == null)
                {
                    return 0;
                }

                if(o1.size() == o2.size())
                {
                    return 0;
                }
                else if(o1.size() > o2.size())
                {
                    return 1;
                }

                return -1;
            }
        };

        return comp;
    }

    @Override
    protected ArrayList<ArrayList<T>> createAcceptableValues()
    {
        return new ArrayList<>();
    }

    /**
     * Delegates to bind with the flag set to true and casts the result back to SyncableList.
     */
    public SyncableList<T> bindBidirectional(SyncableList<T> BindTo)
    {
        return (SyncableList<T>)super.bind(BindTo,true);
    }

    /**
     * The new list is an empty anonymous subclass. The ListFilter receives the condition, this
     * list as source and the new list as target, and is stored on the new list so that the new
     * list's unBind releases it.
     */
    public SyncableList<T> createFilteredList(FilterCondition<T> expression)
    {
        SyncableList<T> newList = new SyncableList<T>() {};

        newList.listFilter = new ListFilter<>(expression,this,newList);

        return newList;
    }
    
    @Override
    protected BindableConditions<ArrayList<T>> createBindableConditions()
    {
        return new BindableConditions<ArrayList<T>>(this) {};
    }

    @Override
    protected Expression createNewExpression()
    {
        // List-specific expressions come from containsValue, isEmptyValue and countValue instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected ValidatedProperty<ArrayList<T>> createObservableProperty(ArrayList<T> newValue)
    {
        ValidatedProperty<ArrayList<T>> prop = new ValidatedList<T>(newValue)
        {
            
        };

        return prop;
    }

    /**
     * Returns an expression object built over this list and the value, unlike contains, which
     * answers from the current contents at once.
     */
    public BooleanExpression containsValue(T value)
    {
        ListContains<T> newExpr = new ListContains<T>(this,value)
        {
        };

        return newExpr;
    }

    public BooleanExpression isEmptyValue()
    {
        ListIsEmpty<T> newExpr = new ListIsEmpty<T>(this)
        {
        };

        return newExpr;
    }

    /**
     * ListCount is used raw, without the element type.
     */
    public IntegerExpression countValue(T value)
    {
        ListCount expr = new ListCount(this,value);
        return expr;
    }

    public boolean contains(T value)
    {
        if(this.value != null)
        {
            return this.value.contains(value);
        }
        else
        {
            //since we don't actually have a value to compare to here,
            //we need to just return false if the property is null.
            return false;
        }
    }

    public boolean isEmpty()
    {
        if(this.value != null)
        {
            return this.value.isEmpty();
        }
        else
        {
            //since we don't actually have a value to compare to here,
            //we need to just return true if the property is null.
            return true;
        }
    }

    @Override
    protected ValidatedProperty createRequestedValueObject()
    {
        ValidatedList<T> prop = new ValidatedList<T>()
        {
        };

        return prop;
    }

    @Override
    protected BindableProperty<ArrayList<T>> createMinMaxValueObject(ArrayList<T> newValue)
    {
        BindableList<T> prop = new BindableList<T>(newValue)
        {
        };

        return prop;
    }

    /**
     * Of the five type queries here, only isListValue answers true.
     */
    @Override
    public boolean isBooleanValue()
    {
        return false;
    }
    
    @Override
    public boolean isDoubleValue()
    {
        return false;
    }
    
    @Override
    public boolean isIntegerValue()
    {
        return false;
    }
    
    @Override
    public boolean isListValue()
    {
        return true;
    }
    
    @Override
    public boolean isStringValue()
    {
        return false;
    }
    
    /**
     * After the base unbinding, also releases the filter link when this list came from
     * createFilteredList, and clears sizeProperty to null rather than 0.
     */
    @Override
    public void unBind()
    {
        super.unBind();

        if(listFilter != null)
        {
            listFilter.unBind();
        }

        sizeProperty.setValue(null);
    }

    /**
     * Answers true for any argument. The mutators pass the same instance back to setValue, so
     * comparing old and new would find no difference; this override reports one every time.
     */
    @Override
    public boolean isDifferent(ArrayList<T> anotherValue)
    {
        return true;
    }

    /**
     * Decides list equivalence for the property. equivalent dispatches on mode, and both modes
     * treat the same reference as equivalent and a single null as not.
     */
    protected class SyncableListPropertyComparator<T> implements IdentifiedProperty.IdentifiedPropertyComparator<ArrayList<T>>
    {
        private IdentifiedProperty.IdentifiedPropertyComparator<T> contentsComparator;
        private SyncableListEquivalenceMode mode = SyncableListEquivalenceMode.EQUALS;

        public SyncableListPropertyComparator()
        {
        }

        public void setContentsEquivalentMode(SyncableListEquivalenceMode mode)
        {
            this.mode = mode;
        }

        public void setContentsComparator(IdentifiedProperty.IdentifiedPropertyComparator<T> newContentsComparator)
        {
            contentsComparator = newContentsComparator;
        }

        @Override
        public boolean equivalent(ArrayList<T> o1, ArrayList<T> o2)
        {
            switch(this.mode)
            {
                case EQUALS:
                    return compareListContentsEquals(o1, o2);
                case SUBSET:
                    return compareListContentsSubset(o1,o2);
                // Supplies the return value the compiler requires after the switch; neither
                // defined mode reaches it.
                default:
                    return false;
            }
        }

        /**
         * Order-sensitive: [a, b] against [b, a] fails at index 0 even though the sizes match.
         */
        private boolean compareListContentsEquals(ArrayList<T> list1, ArrayList<T> list2)
        {
            if(list1 == list2)
            {
                return true;
            }
            else if(list1 == null || list2 == null)
            {
                return false;
            }
            else
            {
                int list1Size = list1.size();

                final int size = list1Size;

                final int list2Size = list2.size();

                // The size check runs first, so lists of different length fail without comparing
                // elements.
                if(list2Size != size)
                {
                    return false;
                }

                for(int count=0;count < size;count++)
                {
                    T obj1 = list1.get(count);
                    T obj2 = list2.get(count);

                    if(!checkEquals(obj1,obj2))
                    {
                        return false;
                    }
                }

                return true;
            }
        }

        private boolean compareListContentsSubset(ArrayList<T> list1, ArrayList<T> list2)
        {
            if(list1 == list2)
            {
                return true;
            }
            else if(list1 == null || list2 == null)
            {
                return false;
            }
            else
            {
                int list1Size = list1.size();

                int list2Size = list2.size();

                // Swaps so list1 is always the shorter list; the test is whether the shorter list
                // is contained in the longer, whichever argument it came in as.
                if(list1Size > list2Size)
                {
                    ArrayList<T> templist = list1;
                    list1 = list2;
                    list2 = templist;
                }

                // An empty list matches only another empty list: [] against [x] is false, while []
                // against [] skips the loop and returns true.
                if(list1.isEmpty() && !list2.isEmpty())
                {
                    return false;
                }

                // Duplicates are not counted: [a, a] against [a, b] is true because each a finds
                // the single a.
                for(int i=0;i < list1.size();i++)
                {
                    T item1 = list1.get(i);
                    boolean found = false;

                    for(int l=0;l < list2.size();l++)
                    {
                        T item2 = list2.get(l);

                        if(checkEquals(item1,item2))
                        {
                            found = true;
                            break;
                        }
                    }

                    if(found == false)
                    {
                        return false;
                    }
                }

                return true;
            }
        }

        /**
         * Final, so subclasses cannot change element matching; with no contents comparator,
         * Objects.equals treats two nulls as equal.
         */
        final protected boolean checkEquals(T item1,T item2)
        {
            if(contentsComparator != null)
            {
                return contentsComparator.equivalent(item1,item2);
            }
            else
            {
                return Objects.equals(item1,item2);
            }
        }
    }

    /**
     * Selects the rule used by equivalent: EQUALS needs the same size and order, SUBSET needs the
     * shorter list contained in the longer.
     */
    protected enum SyncableListEquivalenceMode
    {
        EQUALS,SUBSET
    }
}
