package com.fc.object.utils;

import com.fc.object.FCClass;
import com.fc.object.FCFunction;
import com.fc.object.FCObject;
import com.fc.properties.observable.ValueChangeListener;

/**
 * A FCFunction Wrapper that enhances the basic function
 * By automatically calling the "execute" function, the first time the function gets applied, and when the rootRef's property value changes.
 * Also listens to all properties installed on the root and triggers the function on value changes
 */
public abstract class FCDynamicRootOnChangeFunction extends FCFunction
{
	public FCObject<? extends FCClass> rootRef;
	public String[] props;
	/**
	 * A callbackListener, which is added to all properties of the root object to trigger the function on changes
	 */
	protected ValueChangeListener propChangeListener = new ValueChangeListener() {
		@Override
		public void valueChanged() {
			FCDynamicRootOnChangeFunction.this.execute();
		}
	};

	/**
	 * Calling the "execute" function, the first time the function gets applied, and when the rootRef's property value changes
	 * and also listens to all properties installed on the root and triggers the function on value changes
	 *
	 * @param rootRef  --> the object whose value is the observed root
	 * @param props    --> the names of the root's properties that are observed
	 */
	public FCDynamicRootOnChangeFunction(FCObject<? extends FCClass> rootRef, String[] props) {
		this.rootRef = rootRef;
		// The array is copied so that uninstalling later uses exactly the names that were
		// installed. props must be non-null once the root has a value.
		this.props = props != null ? props.clone() : null;
		// When the root changes, property listeners move from the old root to the new one before
		// the function runs.
		rootRef.addValueChangeListener(new ValueChangeListener() {
			@Override
			public void valueChanged() {
				FCDynamicRootOnChangeFunction.this.update((FCClass) oldValue, (FCClass) newValue);
				//Execute new function
				FCDynamicRootOnChangeFunction.this.execute();
			}
		});

		//Initial update
		update(null, rootRef.getValue());
		//Initial execute
		execute();
	}

	/**
	 * Uninstalling first means passing the same object as both old and new leaves its listeners
	 * attached.
	 */
	protected void update(FCClass oldClass, FCClass newClass)
	{
		//Remove previous listeners
		uninstallListeners(oldClass);
		//Read new properties from props array and add newListener,
		installListeners(newClass);
	}

	/**
	 * Remove all installed {@link #propChangeListener}s from the Properties
	 *
	 * @param obj the root whose properties are no longer observed
	 */
	public void uninstallListeners(FCClass obj) {
		// A null root means no properties are observed.
		if (obj != null)
		{
			for (String prop : props) {
				obj.getPropertyRecursive(prop).removeValueChangeListener(propChangeListener);
			}
		}

	}

	/**
	 * Install {@link #propChangeListener}s on the Properties
	 * @param obj the root whose properties are observed
	 */
	public void installListeners(FCClass obj)
	{
		if (obj != null)
		{
			for (String prop : props) {
				obj.getPropertyRecursive(prop).addValueChangeListener(propChangeListener);
			}
		}
	}
}
