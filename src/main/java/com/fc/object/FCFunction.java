/*
 * Adds conditional execution to a validated function. Each instance owns an FCCondition, created
 * in the constructor, and both builder methods register this function with it under a boolean
 * property. Each returns this so the calls can chain, as in f.ifExecute(a).elseIfExecute(b).
 */
package com.fc.object;

import com.fc.functions.validated.ValidatedFunction;
import com.fc.object.utils.FCCondition;
import com.fc.properties.observable.ObservableProperty;

public abstract class FCFunction extends ValidatedFunction
{
    protected FCCondition execCondition;

    public FCFunction()
    {
        execCondition = new FCCondition();
    }

    public FCFunction ifExecute(ObservableProperty<Boolean> boolProp)
    {
        execCondition.ifDo(boolProp, this);
        return this;
    }

    public FCFunction elseIfExecute(ObservableProperty<Boolean> boolProp)
    {
        execCondition.elseIfDo(boolProp, this);
        return this;
    }
}
