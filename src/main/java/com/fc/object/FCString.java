/*
 * Extends SyncableString with constructors that wrap int, double and boolean values in validated
 * properties, and with localization of its default value. When a bundle is set, a property that
 * has a default value and is not bound gets its current and default value replaced by the text
 * from the bundle. The lookup key is built once from the owner's class name and the id, then
 * cached.
 */
package com.fc.object;

import com.fc.properties.syncable.SyncableString;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedDouble;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ResourceBundle;

public class FCString extends SyncableString
{
    protected String defaultValueKey;
    protected static final String keyValueSuffix = ".value";
    
    public FCString()
    {
    }

    public FCString(String val)
    {
        super(val);
    }
    
    /**
     * The int, double and boolean constructors wrap the primitive in a validated property and hand
     * it to the ValidatedProperty-taking superclass constructor. For boolean, an anonymous
     * ValidatedBoolean subclass is used.
     */
    public FCString(int val)
    {
        super(new ValidatedInteger(val));
    }
    
    public FCString(double val)
    {
        super(new ValidatedDouble(val));
    }
    
    public FCString(boolean val)
    {
        super(new ValidatedBoolean(val){});
    }
    
    public FCString(ValidatedProperty val)
    {
        super(val);
    }

    public FCString(String id, String name, String description, Object o)
    {
        super(id, name, description, o);
    }
    
    @Override
    public void setBundle(ResourceBundle bundle)
    {
        super.setBundle(bundle);
        // Localization is skipped when there is no default value or the property is bound. Both
        // the value and the default are set to the same localized text.
        if (defaultValue != null && !isBound())
        {
            String loc = getStringValueLocalized();
            setValue(loc);
            setDefaultValue(loc);
        }
    }
    
    protected String getLocalizedStringValueKey()
    {
        // Builds the key once and caches it. If the owner is an FCClass, the key is
        // "<OwnerSimpleName>.<id>.value", for example "Person.title.value"; otherwise it is
        // "<id>.value". Later changes to id or owner do not change the cached key.
        if (defaultValueKey == null)
        {
            StringBuilder strBuilder = new StringBuilder();
            if (owner != null && owner instanceof FCClass)
            {
                strBuilder.append(((FCClass)owner).getClass().getSimpleName());
                strBuilder.append(".");
            }
            strBuilder.append(id);
            strBuilder.append(keyValueSuffix);
            defaultValueKey = strBuilder.toString();
        }
        return defaultValueKey;
    }
    
    protected String getStringValueLocalized()
    {
        String key = getLocalizedStringValueKey();
        return getLocalizedValueForKey(key);
    }
}
