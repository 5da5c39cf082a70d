package com.fc.properties.identified;

import com.fc.object.FCClass;
import com.fc.object.utils.FCExecute;

import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * ValueProperty class that has an ID, Name and Description and supports localization of the name and description.
 * <p>
 * Subclass this class to provide identification for a property.
 *
 * @see #getNameLocalized()
 * @see #getDescriptionLocalized()
 */
public abstract class IdentifiedProperty<T>
{
    /** Delimiter used to compose resource bundle keys */
    protected static final String keyDelim = ".";
    /** Automatically appended to the end of the resource key to create the name resource bundle key. */
    protected static final String keyNameSuffix = ".name";
    /** Automatically appended to the end of the resource key to create the description resource bundle key. */
    protected static final String keyDescSuffix = ".desc";

    /** Unique id for the property. Normally the same as the field name in the containing class. */
    protected String id;
    /** Short name for the property. Normally camel case to cover situations where we need to remove whitespace. */
    protected String name;
    /** Description of the property. */
    protected String description;

    /*******************************************************************************************************************
     * Localization
     *******************************************************************************************************************/

    /** Name of the resource bundle used for localization. */
    protected String bundleName;
    /** Resource bundle used for localization. */
    protected ResourceBundle bundle;
    /** Key for the localized Name value. */
    protected String nameKey;
    /** Description localization key */
    protected String descriptionKey;
    /** Generated/cached default name localization key */
    protected String defaultNameKey;
    /** Generated/cached default description localization key */
    protected String defaultDescriptionKey;

    /*******************************************************************************************************************
     * Value Description
     *******************************************************************************************************************/

    /** Optional identification of the type of value this property changes. The IdentifiedProperty can have no units. */
    protected String unitsType;
    /** Optional name of the units for this property. */
    protected String units;
    /** The optional string format for displaying the units. */
    protected String unitsFormat;

    /**
     * The containing object of this property.
     */
    protected Object owner;

    /*******************************************************************************************************************
     * Controls etc.
     *******************************************************************************************************************/

    /** Debug flag for value changes. */
    protected boolean debugValue = false;

    /*******************************************************************************************************************
     * IdentifiedProperty value
     *******************************************************************************************************************/

    /** The property's value. */
    protected T value;

    /*******************************************************************************************************************
     * Construction
     *******************************************************************************************************************/

    public IdentifiedProperty()
    {
    }

    /**
     * Assigns the field directly; subclasses that override setValue are not invoked here.
     */
    public IdentifiedProperty(final T value)
    {
        this.value = value;
    }

    /**
     * The owner is used as a key prefix when it is an FCClass; other owners are only stored.
     */
    public IdentifiedProperty(final String id, final String name, final String description, final Object owner)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.owner = owner;
    }

    public void setValue(final T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    /**
     * A property holding null counts as having no value.
     */
    public boolean hasValue()
    {
        return value != null;
    }

    public void setID(final String id)
    {
        this.id = id;
    }

    public String getID()
    {
        return id;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public Object getOwner()
    {
        return owner;
    }

    public void setOwner(final Object owner)
    {
        this.owner = owner;
    }

    public void setUnits(final String unitsType, final String units)
    {
        this.unitsType = unitsType;
        this.units = units;
    }

    public String getUnitsType()
    {
        return unitsType;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnitsFormat(final String unitsFormat)
    {
        this.unitsFormat = unitsFormat;
    }

    /**
     * The string format used for displaying the value units in a textfield, label or combobox.
     * Ex: "%7.2f"
     */
    public String getUnitsFormat()
    {
        return unitsFormat;
    }

    /**
     * Returns the runtime class of the current value, or null when no value is set, so the result
     * can change with each setValue.
     */
    public Class getValueClass()
    {
        if (value != null) {
            return value.getClass();
        }
        return null;
    }

    public boolean isIntegerValue()
    {
        return value instanceof Integer;
    }

    public boolean isDoubleValue()
    {
        return value instanceof Double;
    }

    public boolean isBooleanValue()
    {
        return value instanceof Boolean;
    }

    public boolean isStringValue()
    {
        return value instanceof String;
    }

    /**
     * Only ArrayList values match; other List implementations return false.
     */
    public boolean isListValue()
    {
        return value instanceof ArrayList;
    }

    @Override
    public String toString()
    {
        // With id "speed" and value 5 this gives "(speed:5)"; without an id, only the value or
        // "null".
        if (id != null) {
            return "(" + id + ":" + value + ")";
        }
        return (value != null) ? value.toString() : "null";
    }

    /*******************************************************************************************************************
     * Localization
     *******************************************************************************************************************/

    /**
     * Assigns a ResourceBundle name to search for a localized value.
     * <p>
     * Unless the provided name is null or empty, causes the bundle for the given name to be
     * immediately loaded.
     *
     * @see #setNameKey(String)
     * @see #setDescriptionKey(String)
     *
     * @param bundleName Fully qualified ResourceBundle name.
     */
    public void setBundle(final String bundleName)
    {
        this.bundleName = bundleName;
        // A null or empty name keeps the previously loaded bundle; an unknown name makes
        // ResourceBundle.getBundle throw MissingResourceException.
        if ((bundleName != null) && !bundleName.isEmpty()) {
            this.bundle = ResourceBundle.getBundle(this.bundleName);
        }
    }

    public void setNameKey(final String nameKey)
    {
        // Null or empty keys are ignored, so once set, a key cannot be cleared through this
        // setter.
        if ((nameKey != null) && !nameKey.isEmpty()) {
            this.nameKey = nameKey;
        }
    }

    public String getNameKey()
    {
        return nameKey;
    }

    public void setDescriptionKey(final String descriptionKey)
    {
        if ((descriptionKey != null) && !descriptionKey.isEmpty()) {
            this.descriptionKey = descriptionKey;
        }
    }

    public String getDescriptionKey()
    {
        return descriptionKey;
    }

    public void setBundle(final ResourceBundle bundle)
    {
        // The bundle name is cleared because it may not describe the bundle passed in.
        this.bundleName = null;
        this.bundle = bundle;
    }

    public ResourceBundle getBundle()
    {
        return bundle;
    }

    /**
     * Returns the localization key provided for the name value.
     * Returns the default key if no key was provided.
     */
    protected String getLocalizeNameKey()
    {
        // An explicit key always wins over the generated default.
        if (nameKey != null) {
            return nameKey;
        }
        return getDefaultLocalizedNameKey();
    }

    /**
     * Returns the provided key otherwise the key defined from the owner.
     */
    protected String getLocalizeDescriptionKey()
    {
        if (descriptionKey != null) {
            return descriptionKey;
        }
        return getDefaultLocalizedDescriptionKey();
    }

    /**
     * Generates a default name key.
     * <p>
     * format name: Owners(FCClass) Name + "." + id + ".name"
     */
    protected String getDefaultLocalizedNameKey()
    {
        // Built once and cached; later changes to id or owner do not update it. With an FCClass
        // owner of class Engine and id "rpm" this gives "Engine.rpm.name"; with any other owner,
        // "rpm.name".
        if (defaultNameKey == null) {
            final StringBuilder key = new StringBuilder();
            // begin with the owner's class name when the owner is an FCClass
            if ((owner != null) && (owner instanceof FCClass)) {
                key.append(((FCClass)owner).getClass().getSimpleName());
                key.append(".");
            }
            key.append(id);
            key.append(keyNameSuffix);
            defaultNameKey = key.toString();
        }
        return defaultNameKey;
    }

    /**
     * Returns the name in the current locale's language or if a name is not found then return the unlocalized name.
     */
    public String getNameLocalized()
    {
        final String key = getLocalizeNameKey();
        if (key != null) {
            final String localName = getLocalizedValueForKey(key);
            if (localName != null) {
                return localName;
            }
            // Reported on every failed lookup, including when no bundle has been assigned.
            FCClass.reportBadLocalizedKey(key);
        }
        // Falls back to the plain name, then to the id; both may be null.
        return (name != null) ? name : id;
    }

    /**
     * Generates a default description key.
     * <p>
     * format description: Owners(FCClass) Name + "." + id + ".desc"
     */
    protected String getDefaultLocalizedDescriptionKey()
    {
        // Cached like the name key; an FCClass owner of class Engine with id "rpm" gives
        // "Engine.rpm.desc".
        if (defaultDescriptionKey == null) {
            final StringBuilder key = new StringBuilder();
            // begin with the owner's class name when the owner is an FCClass
            if ((owner != null) && (owner instanceof FCClass)) {
                key.append(((FCClass)owner).getClass().getSimpleName());
                key.append(".");
            }
            key.append(id);
            key.append(keyDescSuffix); // append to look for a "id.desc" string ie: "eng1.desc"
            defaultDescriptionKey = key.toString();
        }
        return defaultDescriptionKey;
    }

    /**
     * Returns the description in the current locale's language or if a description is not found then return the unlocalized description.
     */
    public String getDescriptionLocalized()
    {
        final String key = getLocalizeDescriptionKey();
        if (key != null) {
            final String localDesc = getLocalizedValueForKey(key);
            if (localDesc != null) {
                return localDesc;
            }
            else if ((description != null) && !description.isEmpty()) {
                FCClass.reportBadLocalizedKey(key);
            }
        }
        // May return null or empty when neither a localized nor a plain description exists.
        return description;
    }

    /**
     * Returns the localized value associated with the given key, or null if none is found.
     */
    protected String getLocalizedValueForKey(final String key)
    {
        // Any failure, such as a missing key or a non-string entry, yields null so callers can
        // fall back.
        try {
            if (bundle == null) {
                return null;
            }
            return bundle.getString(key);
        }
        catch (Exception e) { // subsumes NullPointerException, MissingResourceException
            return null;
        }
    }

    /*******************************************************************************************************************
     * Scheduler
     *******************************************************************************************************************/

    /**
     * The FCExecute instance should be used to schedule callbacks resulting from any Listeners of changes to this Property.
     * <p>
     * Default implementation returns a new instance of FCExecute.
     */
    public FCExecute getScheduler()
    {
        // Each call returns a fresh instance; nothing is shared between calls.
        return new FCExecute();
    }

    /*******************************************************************************************************************
     * Comparison
     *******************************************************************************************************************/

    public void setDebugValue(final boolean debug)
    {
        this.debugValue = debug;
    }

    /**
     * Handles arrays (Object[]) as a special cases, otherwise assumes single values.
     * <p>
     *
     * (Note: this method considers the null value to be equivalent to another null value.)
     */
    @SuppressWarnings("unchecked")
    public final boolean areValuesEqual(final T a, final T b)
    {
        // The element-wise path is taken only when both are Object[]. Primitive arrays and mixed
        // pairs go to the single-value path, where Objects.equals compares arrays by reference.
        if ((a instanceof Object[]) && (b instanceof Object[])) {
            return areValuesEqualImpl((T[])a, (T[])b);
        }
        return areValuesEqualImpl(a, b);
    }

    /**
     * Handles T[] array values by comparing individual elements.
     * <p>
     * Creates separate cases for T value a and b so that subclasses can do special handling.
     * <p>
     *
     * (Note: this method considers the null value to be equivalent to another null value.)
     */
    protected boolean areValuesEqualImpl(final T[] a, final T[] b)
    {
        // Covers the same array instance and both arrays being null.
        if (a == b) {
            return true;
        }
        else if ((a == null) || (b == null)) {
            return false;
        }
        final int n = a.length;
        if (b.length != n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            // Each element goes through checkEquals, so a comparator, if set, applies per element.
            if (!checkEquals(a[i], b[i])) {
                return false;
            }
        }
        // arrays are equal here
        return true;
    }

    /**
     * Compares all other types by calling equals() on the object.
     * <p>
     *
     * (Note: this method considers the null value to be equivalent to another null value.)
     */
    protected boolean areValuesEqualImpl(final T a, final T b)
    {
        return checkEquals(a, b);
    }

    protected final boolean checkEquals(final T a, final T b)
    {
        // A comparator fully replaces Objects.equals, including null handling, so it must accept
        // null arguments itself.
        return (propertyComparator != null) ? propertyComparator.equivalent(a, b) : Objects.equals(a, b);
    }

    /** Optional comparator used instead of equals() when comparing values. */
    private IdentifiedPropertyComparator<T> propertyComparator;

    /**
     * Affects later comparisons only; pass null to return to Objects.equals.
     */
    public void setPropertyComparator(final IdentifiedPropertyComparator<T> propertyComparator)
    {
        this.propertyComparator = propertyComparator;
    }

    public interface IdentifiedPropertyComparator<T>
    {
        boolean equivalent(T valA, T valB);
    }
}
