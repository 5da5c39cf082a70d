/*
 * Builds a model object's public property and child-object fields by reflection during
 * construction, then wires them together. The constructor registers the four built-in identity
 * properties and collects the declared fields of the subclass chain. It runs createField on each
 * field, which uses newInstance, initProperty, applyIdentity, applyValidation and applySync, and
 * only afterwards runs applyBindings over the same list. Created properties collect in properties,
 * FCFunction children in methods and other FCClass children in members, and the lookups search
 * those lists by id using the bundle and keys a class-level Identity sets.
 */
package com.fc.object;

import com.fc.app.AppDef;
import com.fc.object.utils.FCExpressionParser;
import com.fc.properties.bindable.BindableBoolean;
import com.fc.properties.bindable.BindableDouble;
import com.fc.properties.bindable.BindableInteger;
import com.fc.properties.bindable.BindableProperty;
import com.fc.properties.bindable.BindableString;
import com.fc.properties.bindable.annotations.Bind;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.identified.annotations.IsGlobal;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.observable.annotations.OnChange;
import com.fc.properties.syncable.SyncableBoolean;
import com.fc.properties.syncable.SyncableDouble;
import com.fc.properties.syncable.SyncableInteger;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.syncable.SyncableString;
import com.fc.properties.syncable.annotations.IsSyncTrigger;
import com.fc.properties.syncable.annotations.OnCollisionIncomingWins;
import com.fc.properties.syncable.annotations.OnCollisionWaitForExpected;
import com.fc.properties.syncable.annotations.SyncBidirectional;
import com.fc.properties.syncable.annotations.SyncIncoming;
import com.fc.properties.syncable.annotations.SyncOutgoing;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.annotations.AlwaysAsk;
import com.fc.properties.validated.annotations.CorrectWithAsk;
import com.fc.properties.validated.annotations.CorrectWithDefault;
import com.fc.properties.validated.annotations.CorrectWithValid;
import com.fc.properties.validated.annotations.DefaultValue;
import com.fc.properties.validated.annotations.Max;
import com.fc.properties.validated.annotations.Min;
import com.fc.properties.validated.annotations.NotNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Base of every model object. Subclass field initialisers run only after this constructor, so it
 * creates each null public FC field (properties, FCClass members and inner function classes) by
 * reflection and applies the field annotations. Each created field gets the field name as its id
 * and this object as its owner. Equality stays identity.
 */
public class FCClass
{
    /** Bad localization keys already reported, so each is reported once. */
    private static final Set<String> badLocalizedKeys = new HashSet<>();

    public FCString _id = new FCString();
    public FCString _name = new FCString();
    public FCString _description = new FCString();
    public FCObject<FCClass> _owner = new FCObject<>();

    /**
     * Filled only by the constructor and createField, in field order. Duplicate ids are not
     * rejected, so a lookup by id returns the earliest entry with that id.
     */
    public FCClassList<FCClass> members = new FCClassList<>(new ArrayList<>());
    public FCList<IdentifiedProperty> properties = new FCList<>(new ArrayList<>());
    public FCClassList<FCFunction> methods = new FCClassList<>(new ArrayList<>());

    /** Localization of the name and description; the bundle is also handed to the properties. */
    protected ResourceBundle bundle;
    protected String nameKey;
    protected String descKey;

    /**
     * The four built-in properties are registered before the class-level Identity is applied, so
     * they receive a null bundle, while fields created later receive whatever bundle it loads. A
     * MissingResourceException from an unknown bundle name there is not caught and ends
     * construction. The per-field steps below print their exceptions and carry on instead.
     */
    public FCClass()
    {
        initProperty(_id, "_id");
        initProperty(_name, "_name");
        initProperty(_description, "_description");
        initProperty(_owner, "_owner");
        applyIdentity(getClass().getAnnotation(Identity.class));

        // Superclass fields first, so a subclass can rely on inherited fields. FCClass's own
        // fields are set up above.
        ArrayList<Field> fields = new ArrayList<>();
        // Each class's fields are inserted at the front in array order, so ancestors come before
        // descendants: for C extends B extends FCClass the list is B's fields, then C's. The loop
        // stops at FCClass, so its own fields are excluded and a plain FCClass instance collects
        // none.
        for (Class cls = getClass(); cls != FCClass.class; cls = cls.getSuperclass()) {
            Field[] declared = cls.getDeclaredFields();
            for (int i = declared.length - 1; i >= 0; i--) {
                fields.add(0, declared[i]);
            }
        }
        // A failing field is reported and left null while the remaining fields are still created.
        // A binding on that field then fails too and is reported by the second loop.
        for (Field f : fields) {
            try {
                createField(f);
            }
            catch (Exception e) {
                System.err.println("error while creating field: " + f.getName());
                e.printStackTrace();
            }
        }
        // Bindings come last: the parser accepts a variable only once it holds a value of the
        // right type, so every field and default must be in place.
        for (Field f : fields) {
            try {
                applyBindings(f);
            }
            catch (Exception e) {
                System.err.println("error while binding field: " + f.getName());
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips fields that are not public, or are static or final, and fields whose declared type is
     * abstract or an interface, which cannot be instantiated. A field type that is neither a
     * property nor an FCClass is ignored.
     */
    private void createField(Field f) throws Exception
    {
        int mod = f.getModifiers();
        Class type = f.getType();
        if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || Modifier.isFinal(mod)
                || Modifier.isAbstract(type.getModifiers())) {
            return;
        }
        // public fields of a class that is not public (a private nested class) need this
        f.setAccessible(true);
        if (f.get(this) != null) {
            return;
        }
        // Steps run in a fixed order. The field name becomes the id, the field's Identity may
        // replace it, then validation and sync are applied, and only then is the finished property
        // handed to AppDef as a global.
        if (IdentifiedProperty.class.isAssignableFrom(type)) {
            IdentifiedProperty p = (IdentifiedProperty) newInstance(type);
            f.set(this, p);
            initProperty(p, f.getName());
            applyIdentity(p, f.getAnnotation(Identity.class));
            if (p instanceof ValidatedProperty) {
                applyValidation((ValidatedProperty) p, f);
            }
            if (p instanceof SyncableProperty) {
                applySync((SyncableProperty) p, f);
            }
            if (f.isAnnotationPresent(IsGlobal.class)) {
                AppDef.addGlobal(p);
            }
        }
        else if (FCClass.class.isAssignableFrom(type)) {
            // newInstance runs the child's own FCClass constructor to completion, so the child's
            // fields and bindings are built before its _id and _owner are set here. During that
            // construction the child has no owner and only the id its class-level Identity may
            // give it.
            FCClass member = (FCClass) newInstance(type);
            f.set(this, member);
            member._id.setValue(f.getName());
            member._owner.setValue(this);
            member.applyIdentity(f.getAnnotation(Identity.class));
            // An FCFunction child is listed only in methods, so getMember never returns it, while
            // getPropertyRecursive checks members and then methods.
            if (member instanceof FCFunction) {
                methods.add((FCFunction) member);
            }
            else {
                members.add(member);
            }
        }
    }

    /**
     * Inner classes (e.g. the functions of FCExecute) get this object as their enclosing instance.
     */
    private Object newInstance(Class type) throws Exception
    {
        // A non-static member class takes the enclosing instance as its only constructor argument
        // here, so this object must be an instance of that enclosing class. Any other type needs a
        // no-argument constructor, and a missing one throws NoSuchMethodException into the
        // per-field catch.
        Constructor c;
        if (type.isMemberClass() && !Modifier.isStatic(type.getModifiers())) {
            c = type.getDeclaredConstructor(type.getEnclosingClass());
            c.setAccessible(true);
            return c.newInstance(this);
        }
        c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private void initProperty(IdentifiedProperty p, String id)
    {
        p.setID(id);
        p.setOwner(this);
        p.setBundle(bundle);
        properties.add(p);
    }

    /**
     * Empty strings mean unset, so only non-empty annotation values overwrite the current id,
     * name, description, bundle or keys. A null annotation changes nothing.
     */
    private void applyIdentity(Identity identity)
    {
        if (identity == null) {
            return;
        }
        if (!identity.id().isEmpty()) _id.setValue(identity.id());
        if (!identity.name().isEmpty()) _name.setValue(identity.name());
        if (!identity.desc().isEmpty()) _description.setValue(identity.desc());
        if (!identity.bundle().isEmpty()) bundle = ResourceBundle.getBundle(identity.bundle());
        if (!identity.nameKey().isEmpty()) nameKey = identity.nameKey();
        if (!identity.descKey().isEmpty()) descKey = identity.descKey();
    }

    /**
     * Bundle, name key and description key are passed on even when empty, while id, name and
     * description are set only when non-empty. Units are read only from an array of exactly three
     * entries: {"", "", "0.0"} sets just the format, and {"length", "m", ""} just the units.
     */
    private static void applyIdentity(IdentifiedProperty p, Identity identity)
    {
        if (identity == null) {
            return;
        }
        if (!identity.id().isEmpty()) p.setID(identity.id());
        if (!identity.name().isEmpty()) p.setName(identity.name());
        if (!identity.desc().isEmpty()) p.setDescription(identity.desc());
        p.setBundle(identity.bundle());
        p.setNameKey(identity.nameKey());
        p.setDescriptionKey(identity.descKey());
        String[] units = identity.units(); // [type, name, format]
        if (units.length == 3) {
            if (!units[0].isEmpty() || !units[1].isEmpty()) p.setUnits(units[0], units[1]);
            if (!units[2].isEmpty()) p.setUnitsFormat(units[2]);
        }
    }

    /**
     * The default comes after the validation rules and before the sync strategy: once a property
     * syncs, setValue without a provider changes nothing.
     */
    private static void applyValidation(ValidatedProperty p, Field f)
    {
        if (f.isAnnotationPresent(NotNull.class)) p.setNotNullValidation();
        Min min = f.getAnnotation(Min.class);
        // Min and Max treat an empty string as unset, and numeric bounds are unset at MAX_VALUE.
        // For a boolean property boolVal is always taken, so a boolean field with Min or Max
        // always gets that bound.
        Object val = (min == null) ? null : typedValue(p, min.stringVal(), "", min.intVal(), min.doubleVal(), min.boolVal());
        if (val != null) p.setMinimumValue(val);
        Max max = f.getAnnotation(Max.class);
        val = (max == null) ? null : typedValue(p, max.stringVal(), "", max.intVal(), max.doubleVal(), max.boolVal());
        if (val != null) p.setMaximumValue(val);
        if (f.isAnnotationPresent(CorrectWithValid.class)) p.setCorrectWithValid();
        if (f.isAnnotationPresent(CorrectWithAsk.class)) p.setCorrectByAskingValueProvider();
        if (f.isAnnotationPresent(AlwaysAsk.class)) p.setAlwaysAskProvider();
        // CorrectWithDefault may set a default of its own, but a DefaultValue on the same field is
        // applied afterwards and replaces it.
        CorrectWithDefault cwd = f.getAnnotation(CorrectWithDefault.class);
        if (cwd != null) {
            p.setCorrectWithDefault();
            val = typedValue(p, cwd.stringVal(), "", cwd.intVal(), cwd.doubleVal(), cwd.boolVal());
            if (val != null) p.setDefaultValue(val);
        }
        DefaultValue def = f.getAnnotation(DefaultValue.class);
        // DefaultValue uses "_XX_" as its unset marker instead of the empty string, so unlike the
        // other annotations it can give an empty string as a string default.
        val = (def == null) ? null : typedValue(p, def.stringVal(), "_XX_", def.intVal(), def.doubleVal(), def.boolVal());
        if (val != null) {
            // Callers unbox the value at once, so the default is also the initial value.
            p.setDefaultValue(val);
            p.setValue(val);
        }
    }

    /**
     * The annotation value that matches the property's type, or null where the annotation leaves
     * it unset (the marker string, or MAX_VALUE for numbers).
     */
    private static Object typedValue(ValidatedProperty p, String s, String unsetS, int i, double d, boolean b)
    {
        // The property's class decides which annotation member counts. A SyncableInteger with
        // intVal 5 gives 5, and with Integer.MAX_VALUE gives null. A property of none of these
        // eight classes always gives null, so Min, Max and defaults do nothing on it.
        if (p instanceof SyncableBoolean || p instanceof BindableBoolean) return b;
        if (p instanceof SyncableString || p instanceof BindableString) return unsetS.equals(s) ? null : s;
        if (p instanceof SyncableInteger || p instanceof BindableInteger) return (i == Integer.MAX_VALUE) ? null : i;
        if (p instanceof SyncableDouble || p instanceof BindableDouble) return (d == Double.MAX_VALUE) ? null : d;
        return null;
    }

    private static void applySync(SyncableProperty p, Field f)
    {
        if (f.isAnnotationPresent(SyncBidirectional.class)) p.setSyncBidirectional();
        if (f.isAnnotationPresent(SyncIncoming.class)) p.setSyncIncoming();
        if (f.isAnnotationPresent(SyncOutgoing.class)) p.setSyncOutgoing();
        if (f.isAnnotationPresent(OnCollisionIncomingWins.class)) p.setOnCollisionIncomingWins();
        if (f.isAnnotationPresent(OnCollisionWaitForExpected.class)) p.setOnCollisionWaitForExpected();
        if (f.isAnnotationPresent(IsSyncTrigger.class)) p.isSyncTrigger.setValue(true);
    }

    /**
     * @Bind binds the field, or its public sub-property named by target (e.g. a function's
     * "enabled"), to the parsed expression. @OnChange executes the named method on every change.
     */
    private void applyBindings(Field f) throws Exception
    {
        // An empty expression skips binding. getField finds only a public sub-property, and a
        // value that is not a BindableProperty throws ClassCastException, which the constructor's
        // second loop reports.
        Bind bind = f.getAnnotation(Bind.class);
        if (bind != null && !bind.exp().isEmpty()) {
            Object target = f.get(this);
            if (!bind.target().isEmpty()) {
                target = target.getClass().getField(bind.target()).get(target);
            }
            BindableProperty prop = (BindableProperty) target;
            prop.bind(parse(prop, bind.exp()));
        }
        OnChange onChange = f.getAnnotation(OnChange.class);
        if (onChange != null) {
            // The method is looked up by name on each change, not when the listener is added, so a
            // name with no matching FCFunction in methods does nothing.
            final String exec = onChange.exec();
            ((ObservableProperty) f.get(this)).addValueChangeListener(new ValueChangeListener()
            {
                @Override
                public void valueChanged()
                {
                    FCFunction method = getMethod(exec);
                    if (method != null) {
                        method.execute();
                    }
                }
            });
        }
    }

    /**
     * A fresh parser is built on this object for each call, and its entry point follows the
     * target's value type. A BindableDouble target gets parseDouble, and any type not listed falls
     * back to parseObject.
     */
    private ValidatedProperty parse(BindableProperty target, String exp) throws Exception
    {
        FCExpressionParser parser = new FCExpressionParser(this);
        if (target instanceof SyncableBoolean || target instanceof BindableBoolean) return parser.parseBoolean(exp);
        if (target instanceof SyncableInteger || target instanceof BindableInteger) return parser.parseInteger(exp);
        if (target instanceof SyncableDouble || target instanceof BindableDouble) return parser.parseDouble(exp);
        if (target instanceof SyncableString || target instanceof BindableString) return parser.parseString(exp);
        return parser.parseObject(exp);
    }

    /*******************************************************************************************************************
     * Lookups
     *******************************************************************************************************************/

    public IdentifiedProperty getProperty(String id)
    {
        // Linear scan in registration order, where the first match wins. A null id throws
        // NullPointerException because equals is called on it.
        for (int i = 0; i < properties.size(); i++) {
            if (id.equals(properties.get(i).getID())) {
                return properties.get(i);
            }
        }
        return null;
    }

    public FCFunction getMethod(String id)
    {
        return (FCFunction) find(methods, id);
    }

    public FCClass getMember(String id)
    {
        return find(members, id);
    }

    /**
     * Matches the child's current _id value, so an id changed after construction is found under
     * its new value.
     */
    private static FCClass find(FCClassList<? extends FCClass> list, String id)
    {
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i)._id.getValue())) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Resolves a dotted path such as "aircraft.location": each step but the last names a member, a
     * method or a property holding an FCClass (an FCObject); the last names a property. Returns
     * null when a step is missing.
     */
    public ObservableProperty getPropertyRecursive(String path)
    {
        // The path is split on literal dots. "aircraft.location" gives ["aircraft", "location"],
        // so the loop runs once, moves to the child with id "aircraft", and location is then
        // fetched from it. A path without a dot looks up a property on this object, and a final
        // property that is not an ObservableProperty throws ClassCastException.
        String[] ids = path.split("\\.");
        FCClass cls = this;
        for (int i = 0; i < ids.length - 1 && cls != null; i++) {
            FCClass next = cls.getMember(ids[i]);
            if (next == null) next = cls.getMethod(ids[i]);
            if (next == null) {
                IdentifiedProperty p = cls.getProperty(ids[i]);
                next = (p != null && p.getValue() instanceof FCClass) ? (FCClass) p.getValue() : null;
            }
            cls = next;
        }
        return (cls == null) ? null : (ObservableProperty) cls.getProperty(ids[ids.length - 1]);
    }

    public BooleanExpression createMemberBooleanExpression(String exp) throws Exception
    {
        return new FCExpressionParser(this).parseBoolean(exp);
    }

    /**
     * Releases the bindings of every property, member and method.
     */
    public void unBind()
    {
        // Recursive, so each member and method releases its own properties and children in the
        // same way. Properties that are not bindable are skipped.
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i) instanceof BindableProperty) {
                ((BindableProperty) properties.get(i)).unBind();
            }
        }
        for (int i = 0; i < members.size(); i++) {
            members.get(i).unBind();
        }
        for (int i = 0; i < methods.size(); i++) {
            methods.get(i).unBind();
        }
    }

    /*******************************************************************************************************************
     * Localization
     *******************************************************************************************************************/

    /**
     * The bundle's text if found, else the name, else the id.
     */
    public String getNameLocalized()
    {
        String local = getLocalized(nameKey, ".name");
        return (local != null) ? local : _name.hasValue() ? _name.getValue() : _id.getValue();
    }

    /**
     * The bundle's text if found, else the description (may be null).
     */
    public String getDescriptionLocalized()
    {
        String local = getLocalized(descKey, ".desc");
        return (local != null) ? local : _description.getValue();
    }

    /**
     * Without an explicit key the key is built like a property's: "Owner.id.name" for a member,
     * "ClassName.name" for a top-level object.
     */
    private String getLocalized(String key, String suffix)
    {
        // The owner's simple class name is used, not the owner's id. A member "battery" owned by
        // an instance of Vehicle gives "Vehicle.battery.name", and an ownerless Vehicle gives
        // "Vehicle.name", or "Vehicle.desc" for the description.
        if (key == null) {
            key = (_owner.hasValue() ? _owner.getValue().getClass().getSimpleName() + "." + _id.getValue()
                    : getClass().getSimpleName()) + suffix;
        }
        try {
            return bundle.getString(key);
        }
        catch (Exception e) { // no bundle, or no such key
            reportBadLocalizedKey(key);
            return null;
        }
    }

    /**
     * Called on every failed lookup, so it reports each key only once.
     */
    public static void reportBadLocalizedKey(String key)
    {
        // One set is shared by all instances and threads and locked only for the check-and-add. It
        // only grows, so a key is printed at most once per process, and the printing happens
        // outside the lock.
        synchronized (badLocalizedKeys) {
            if (!badLocalizedKeys.add(key)) {
                return;
            }
        }
        System.out.println("No localized text for key: " + key);
    }
}
