/*
 * Keeps a validated property of type T in step with an observable source of type S, listening to
 * the source and calling convert at construction and on every source change. A raw source value is
 * first wrapped by createFromWrapper. convert and createFromWrapper run from these constructors
 * before any subclass field initializer, so overrides must not rely on subclass fields.
 */
package com.fc.properties.expressions;

import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class TypeConverter<T,S> extends ValidatedProperty<T> {

//---------------------------------------------------------------------------------------------------------------------
// Instance members and methods
//---------------------------------------------------------------------------------------------------------------------

    protected ObservableProperty<S> from;
    protected ValueChangeListener<S> changeListener = new ValueChangeListener<S>(){
        @Override
        public void valueChanged() {
            convert();
        }
    };

//---------------------------------------------------------------------------------------------------------------------

    public TypeConverter(ObservableProperty<S> from){
        this.from = from;
        // changeListener is already set here because field initializers run before the constructor
        // body; a null source throws at this call.
        this.from.addValueChangeListener(changeListener);
        convert();
    }

    public TypeConverter(S from){
        this.from = createFromWrapper(from);
        this.from.addValueChangeListener(changeListener);
        setNotNullValidation();
        convert();
    }

    protected abstract ObservableProperty<S> createFromWrapper(S fromValue);

    protected abstract void convert();

    @Override
    protected Comparator<T> createValidationComparator() {
        return null;
    }

    @Override
    protected ArrayList<T> createAcceptableValues(){
        return new ArrayList<>();
    }


}
