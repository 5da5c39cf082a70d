package com.fc.properties.bindable;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.integer.IntegerExpression;
import com.fc.properties.expressions.list.ListContains;
import com.fc.properties.expressions.list.ListCount;
import com.fc.properties.expressions.list.ListIsEmpty;
import com.fc.properties.expressions.list.filter.FilterCondition;
import com.fc.properties.expressions.list.filter.ListFilter;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedList;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The bindable list property allows the user to perform operations 
 * on lists of items. The bindable list is used 
 * in the same way as any other bindable property. 
 * When this property is bound to an expression, it's value cannot 
 * be changed by itself: only the 
 * expression or property that this property is bound to can change value. This property 
 * can be unbound in which case it's value can once gain be set directly. 
 * 
 * @see BindableProperty
 */
public abstract class BindableList<T> extends BindableProperty<ArrayList<T>> {

    /**
     * Filter linking this list to the list from which it was created. 
     */
    protected ListFilter<T> listFilter;

    /**
     * Observable size property that shows the current number of items in the list.
     */
    public ObservableProperty<Integer> sizeProperty;

    /**
     * Instantiate a bindable list.
     */
    public BindableList() {
        // The no-argument super constructor runs first, implicitly.
        initSizeProperty();
    }

    /**
     * Instantiate a bindable list with an initial value.
     * 
     * @param value The initial value of the property.
     */
    public BindableList(ArrayList<T> value) {
        super(value);
        // Must follow super(value), because the final updateSizeProperty in initSizeProperty reads
        // the value stored there.
        initSizeProperty();
    }

    /**
     * Instantiate a bindable list with keys that identify the property.
     * 
     * @param owner An observable property key.
     * @param propertyName An observable property key.
     * @param tag An observable property key.
     * @param payload A payload for the value change event.
     */
    public BindableList(String owner, String propertyName, String tag, Object payload) {
        super(owner, propertyName, tag, payload);
        initSizeProperty();
    }
    
    protected void initSizeProperty() {
        // The size property is created before the listener is added, because updateSizeProperty
        // writes to it.
        sizeProperty = new ObservableProperty<Integer>(){};
        // Keeps sizeProperty in step with every new list value set on this property.
        addValueChangeListener(new ValueChangeListener<ArrayList<T>>() {
          @Override
          public void valueChanged() {
              updateSizeProperty();
          }
        });
        // Syncs the size once, since no value change has fired for the initial value.
        updateSizeProperty();
    }
    
    protected void updateSizeProperty() {
        // A null list is reported as size 0.
        if (value != null) {
            sizeProperty.setValue(value.size());
        }
        else {
            sizeProperty.setValue(0);
        }
    }
 
    protected ArrayList<T> cloneValue() {
        // Mutators change a shallow copy and pass it to setValue, so the list held by the property
        // is never modified in place. The items themselves are shared between the copies. A null
        // value starts from an empty list.
        return (value != null ? (ArrayList<T>) value.clone() : new ArrayList<T>());
    }

    /**
     * Adds an item to this list property and triggers the update 
     * of any expressions to which this list is bound. 
     * 
     * @param item The item to be added.
     */
    public void add(T item) {
        ArrayList<T> newValue = cloneValue();
        newValue.add(item);
        setValue(newValue);
    }

    /**
     * Adds an item to the list at a specific index.
     * 
     * @param index The location in the list at which the item is to 
     *      be inserted.
     * @param item The item to be added.
     */
    public void add(int index, T item) {
        ArrayList<T> newValue = cloneValue();
        // An out-of-range index makes ArrayList throw IndexOutOfBoundsException before setValue,
        // so the property keeps its old value.
        newValue.add(index, item);
        setValue(newValue);
    }

    /**
     * Removes an item from the list by object and triggers 
     * any expressions to which this list is bound.
     * 
     * @param item The item to be removed.
     */
    public void remove(T item) {
        ArrayList<T> newValue = cloneValue();
        // Removes only the first equal item. If the item is absent, setValue is still called with
        // an unchanged copy.
        newValue.remove(item);
        setValue(newValue);
    }

    /**
     * Removes an item from the list by index and triggers 
     * any expressions to which this list is bound.
     * 
     * @param index The index from which the item is to be removed.
     */
    public void remove(int index) {
        // For BindableList<Integer>, an int argument such as remove(5) resolves to this index
        // overload, not remove(T).
        ArrayList<T> newValue = cloneValue();
        newValue.remove(index);
        setValue(newValue);
    }

    /**
     * Sets an item at an index and triggers any expressions 
     * to which this list is bound.
     * 
     * @param index The index at which the new item is to be set.
     * @param item The item to set.
     */
    public void set(int index, T item) {
        ArrayList<T> newValue = cloneValue();
        newValue.set(index, item);
        setValue(newValue);
    }

    /**
     * Returns the item from this list using the index.
     * 
     * @param index The index of the item to be returned.
     * @return The item from the list at the given location.
     */
    public T get(int index) {
        // Reads the held list directly, so a null value throws NullPointerException, unlike
        // contains and isEmpty.
        return value.get(index);
    }

    /**
     * Returns the number of items in the list.
     * 
     * @return The size of the list.
     */
    public int size() {
        return (value != null ? value.size() : 0);
    }

    /**
     * Removes all items from the list and triggers 
     * updates in any expressions to which this list 
     * is bound.
     */
    public void clear() {
        // Stores an empty list rather than null, so size() and get() stay usable and the size
        // becomes 0.
        setValue(new ArrayList<T>());
    }

	/**
     * Sets the minimum size of the list. By default, this operation 
     * will use null items to pad the list. Extending from this 
     * class and overriding this method would allow the user to 
     * add any desired elements to the list. The method should then be 
     * invoked in the constructor.
     * 
     * @param minimumSize The minimum size that the list is allowed.
     */
    public void setMinimumSize(int minimumSize) {
        // The comparator looks only at list size, so the null items are placeholders.
        // setMinimumSize(3) stores [null, null, null]; zero or a negative size stores an empty
        // list.
        ArrayList<T> minimumValue = new ArrayList<T>();
        for (int n = 0; n < minimumSize; n++) {
            minimumValue.add(null);
        }
        setMinimumValue(minimumValue);
    }

    /**
     * Sets the maximum size of the list. By default, this operation 
     * will use null items to pad the list. Extending from this 
     * class and overriding this method would allow the user to 
     * add any desired elements to the list. The method should then be 
     * invoked in the constructor.
     * 
     * @param maximumSize The maximum size of this list.
     */
    public void setMaximumSize(int maximumSize) {
        ArrayList<T> maximumValue = new ArrayList<T>();
        for (int n = 0; n < maximumSize; n++) {
            maximumValue.add(null);
        }
        setMaximumValue(maximumValue);
    }

    /**
     * Sets both the minimum and the maximum allowed size 
     * of the list. By default, this operation 
     * will use null items to pad the list. Extending from this 
     * class and overriding this method would allow the user to 
     * add any desired elements to the list. The method should then be 
     * invoked in the constructor.
     * 
     * @param minimumSize The minimum size of this list.
     * @param maximumSize The maximum size of this list.
     */
    public void setMinimumAndMaximumSize(int minimumSize, int maximumSize) {
        // Both bounds are built before the single call, so minimum and maximum are set together.
        ArrayList<T> minimumValue = new ArrayList<T>();
        for (int n = 0; n < minimumSize; n++) {
            minimumValue.add(null);
        }
        ArrayList<T> maximumValue = new ArrayList<T>();
        for (int n = 0; n < maximumSize; n++) {
            maximumValue.add(null);
        }
        setMinAndMaxValues(minimumValue, maximumValue);
    }

    /**
     * Array of items which identifies one valid value for the list. 
     * 
     * @param acceptableValue One array which is a valid value for the list.
     */
    public void addAcceptableValue(T[] acceptableValue) {
        ArrayList<T> value = new ArrayList<T>();
        // A null array throws NullPointerException here.
        for (T item : acceptableValue) {
            value.add(item);
        }
        addAcceptableValue(value);
    }

    /**
     * Sets the default list to a specific array of values.
     * 
     * @param defaultValue An array of items that is the default value for the list.
     */
    public void setDefaultValue(T[] defaultValue) {
        ArrayList<T> value = new ArrayList<T>();
        for (T item : defaultValue) {
            value.add(item);
        }
        setDefaultValue(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Comparator<ArrayList<T>> createValidationComparator() {
        // Lists are ordered by size only. Null comes before any list, and lists of equal size
        // compare as 0 whatever their contents. Example: [a, b] against [x, y] gives 0, and [a]
        // against [a, b] gives -1.
        return new Comparator<ArrayList<T>>() {

            @Override
            public int compare(ArrayList<T> list1, ArrayList<T> list2) {
                if (list1 == null && list2 != null) {
                    return -1;
                }
                else if (list1 != null && list2 == null) {
                    return 1;
                }
                else if (list1 == null && list2 == null) {
                    return 0;
                }

                if (list1.size() == list2.size()) {
                    return 0;
                }
                else if (list1.size() > list2.size()) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
        };
    }

    /**
     * This method is used to create a new list whose elements have all 
     * passed a filter defined using the {@link FilterCondition} interface. 
     * The user will define a new condition under which  
     * an item is a member of the filtered list.
     * 
     * @param filterCondition The conditions required for members of this list 
     *      to be accepted in the new list. 
     * @return A filtered list that contains only elements of this list
     *      that satisfy the criteria defined in the filter condition.
     */
    public BindableList<T> createFilteredList(final FilterCondition<T> filterCondition) {
        // BindableList is abstract, hence the empty anonymous subclass. The filter is stored on
        // the new list, with this list passed as its source.
        BindableList<T> newList = new BindableList<T>() {};
        newList.listFilter = new ListFilter<T>(filterCondition, this, newList);
        return newList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ArrayList<ArrayList<T>> createAcceptableValues() {
        return new ArrayList<ArrayList<T>>();
    }
    
    /**
    * Bind this bindable list property to a fixed list value.
    * 
    * @param value The list to which 
    *   to bind this bindable list.
    */
    public void bind(ArrayList<T> value) {
        // Binds to a new ValidatedList wrapping the given list. This list is fixed, so this
        // property only changes on a rebind.
        bind(new ValidatedList<T>(value) {});
    }
    
    /**
    * Bind this bindable list property to another bindable list property.
    * 
    * @param bindableList The bindable list property to which 
    *   to bind this bindable list.
    */
    public BindableList<T> bindBidirectional(BindableList<T> bindableList) {
       // Passing true selects the bidirectional form of the base bind.
       return (BindableList<T>) super.bind(bindableList, true);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected BindableConditions<ArrayList<T>> createBindableConditions() {
        return new BindableConditions<ArrayList<T>>(this) {
        };
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression createNewExpression() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected ValidatedProperty<ArrayList<T>> createObservableProperty(ArrayList<T> value) {
        return new ValidatedList<T>(value) {};
    }
    
    public BooleanExpression containsValue(T value) {
       // Each call returns a new expression over this list and the given item.
       return new ListContains<T>(this, value) {};
    }
    
    public BooleanExpression isEmptyValue() {
       return new ListIsEmpty<T>(this) {};
    }
    
    public IntegerExpression countValue(T value) {
       // Each call returns a new ListCount over this list and the given item.
       return new ListCount<T>(this, value);
    }
    
    public boolean contains(T value) {
       // A null list contains nothing.
       return (this.value != null ? this.value.contains(value) : false);
    }
    
    public boolean isEmpty() {
       // A null list counts as empty, which matches the size of 0 reported by sizeProperty.
       return (this.value != null ? this.value.isEmpty() : true);
    }    

}
