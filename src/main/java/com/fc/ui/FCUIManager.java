/*
 * Abstract base that turns model classes, property lists and functions into views through an
 * FCViewGenerator and hands each view to a subclass-defined push. Every dialog method builds an
 * FCList<Object> with the content first and then the buttons taken from a DialogModel. It
 * generates one view from that list and pushes it with a title. Pushes of classes, property lists,
 * single values and syncable value lists are non-blocking, while parameter, confirmation and
 * yes/no dialogs are pushed blocking. Subclasses supply the generator through createViewGenerator
 * and implement pushUI and popUI.
 */
package com.fc.ui;

import com.fc.app.DialogModel;
import com.fc.app.UIPushAdapter;
import com.fc.app.UIPushListener;
import com.fc.functions.validated.ParameterProvider;
import com.fc.functions.validated.ValidatedFunction;
import com.fc.object.FCClass;
import com.fc.object.FCList;
import com.fc.object.FCString;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValueProvider;
import com.fc.ui.views.services.FCView;

public abstract class FCUIManager implements ValueProvider, ParameterProvider {


    /////////////////////
    // ATTRIBUTES
    /////////////////////

    public FCViewGenerator viewGen;


    /////////////////////
    // CONSTRUCTORS
    /////////////////////

    public FCUIManager() {
        // The generator comes from the overridable factory during construction, so a subclass's
        // createViewGenerator runs before that subclass's own field initializers have run.
        super();

        //create the generators
        this.viewGen = this.createViewGenerator();
    }


    /////////////////////
    // PUBLIC METHODS
    /////////////////////

    public void pushUI(FCClass fcc, UIPushListener l) {
        // The title is the class's _name value, and the view is built from the whole class rather
        // than from a list of its properties.
        String name = fcc._name.getValue();
        FCView view = this.viewGen.generateView(fcc);
        this.pushUI(name, view, l);
    }

    public void pushUI(FCClass fcc) {
        // A null listener means nothing is told when this view is popped.
        this.pushUI(fcc, null);
    }

    public void pushUI(FCList<ValidatedProperty> props) {
        // Pushed with an empty title, no listener and non-blocking, using the same list path as
        // createUI(FCList).
        this.pushUI("", this.createUI(props), null);
    }

    protected void pushUI(String title, FCView view, UIPushListener l) {
        // Every push through this overload is non-blocking; the dialog methods that must block
        // call the four-argument form directly.
        this.pushUI(title, view, l, false);
    }

    public FCView createUI(FCClass fcc) {
        return this.viewGen.generateView(fcc);
    }

    public FCView createUI(ValidatedProperty prop) {
        // Wrapping the single property in a one-element list sends it through the same list-based
        // generation as createUI(FCList).
        FCList<ValidatedProperty> list = new FCList<ValidatedProperty>();
        list.add(prop);
        return this.viewGen.generateView(list);
    }

    public FCView createUI(FCList<ValidatedProperty> props) {
        return this.viewGen.generateView(props);
    }

    @Override
    public void provideValue(final ValidatedProperty val) {

        //build list
        FCList<ValidatedProperty> list = new FCList<ValidatedProperty>();
        list.add(val);

        //build dialog
        FCList<Object> dialogBase = new FCList<Object>();
        // The model only knows the one-element list, but the property itself is added to the
        // dialog content ahead of the OK and Cancel buttons.
        DialogModel di = new DialogModel(list);
        dialogBase.add(val);
        dialogBase.add(di.provideOk);
        dialogBase.add(di.provideCancel);

        //generate view
        FCView view = this.viewGen.generateView(dialogBase);

        //create listener
        UIPushListener listener = new UIPushAdapter() {
            @Override
            public void uiPopped() {
                // On pop, the property receives its own peeked value, so whatever the dialog left
                // in it becomes the provided value.
                val.provideValue(val.peekValue());
            }
        };

        //create title
        String title = "Please Provide a Value";

        //push dialog
        this.pushUI(title, view, listener);
    }

    public void provideValues(FCList<SyncableProperty> toProvide) {
        this.provideValues(toProvide, null);
    }

    public void provideValues(FCList<SyncableProperty> toProvide, UIPushListener l) {

        //build dialog
        FCList<Object> dialogBase = new FCList<Object>();
        // The dialog content is the list's getValue() rather than the FCList itself, followed only
        // by an OK button, with no Cancel.
        dialogBase.add(toProvide.getValue());
        DialogModel di = new DialogModel((FCList)toProvide);
        dialogBase.add(di.provideOk);

        //generate view
        FCView view = this.viewGen.generateView(dialogBase);

        //create title
        String title = "";

        //push dialog
        this.pushUI(title, view, l);
    }

    public void provideParameters(ValidatedFunction func) {
        // Defaults the properties to ask for to the function's own parameters list.
        this.provideParameters(func, func.parameters);
    }

    @Override
    public void provideParameters(ValidatedFunction func, FCList<SyncableProperty> toProvide) {

        //create title
        String title = func.getNameLocalized();

        //build dialog
        FCList<Object> dialogBase = new FCList<Object>();
        dialogBase.add(toProvide.getValue());
        // The model is built from the function alone, with null as its second function, even when
        // toProvide is not func.parameters.
        DialogModel di = new DialogModel(func, null);
        dialogBase.add(di.provideOk);
        dialogBase.add(di.provideCancel);

        //generate view
        FCView view = this.viewGen.generateView(dialogBase);

        //push dialog
        this.pushUI(title, view, null, true);
    }

    public void confirmFunction(ValidatedFunction func, FCString desc, String confirmTitle, boolean withCancel) {
        // Passing null for both names makes the overload below fall back to the two-argument
        // DialogModel constructor.
        this.confirmFunction(func, desc, confirmTitle, null, null, withCancel);
    }

    public void confirmFunction(ValidatedFunction func, FCString desc, String title, String fncName, String cancelName, boolean withCancel) {

        //build dialog
        FCList<Object> dialogBase = new FCList<Object>();
        dialogBase.add(desc);
        DialogModel di;
        // Custom button names are used only when both are given; for example, fncName "Delete"
        // with a null cancelName falls back to the default names.
        if( fncName != null && cancelName != null ) {
            di = new DialogModel(func, null, fncName, cancelName);
        } else {
            di = new DialogModel(func, null);
        }
        dialogBase.add(di.provideOk);
        // The Cancel button is optional here, so with withCancel false the dialog shows only the
        // description and OK.
        if(withCancel) {
            dialogBase.add(di.provideCancel);
        }

        //generate view
        FCView view = this.viewGen.generateView(dialogBase);

        //push the view
        this.pushUI(title, view, null, true);
    }

    public void confirmFunctionYesNo(ValidatedFunction funcYes, ValidatedFunction funcNo, FCString desc, String title) {

        //build dialog
        FCList<Object> dialogBase = new FCList<Object>();
        dialogBase.add(desc);
        // Both functions go to the model; the dialog shows the description, then Yes, No and an
        // always-present Cancel, and is pushed blocking.
        DialogModel di = new DialogModel(funcYes, funcNo);
        dialogBase.add(di.provideYes);
        dialogBase.add(di.provideNo);
        dialogBase.add(di.provideCancel);

        //generate view
        FCView view = this.viewGen.generateView(dialogBase);

        //push the view
        this.pushUI(title, view, null, true);
    }


    /////////////////////
    // FACTORY METHODS
    /////////////////////

    protected abstract FCViewGenerator createViewGenerator();


    /////////////////////
    // ABSTRACT METHODS
    /////////////////////

    public abstract void popUI();

    /**
     * Concrete managers decide how a titled view is shown, whether the call waits (blocking), and
     * when the listener, which may be null, is notified.
     */
    protected abstract void pushUI(String title, FCView ui, UIPushListener l, boolean blocking);

}
