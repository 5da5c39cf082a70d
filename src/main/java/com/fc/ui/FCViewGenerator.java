/*
 * Builds view trees from models: an FCClass or an FCList is turned into class controllers by an
 * FCControllerGenerator, and those controllers are turned into views. One class controller yields
 * a single layout view, several yield a tab view with one tab each, and none yields null. Inside a
 * layout, each child controller is mapped by type to a button bar, function, class or property
 * view. Controller and view are linked both ways, and then the controller and the view are bound,
 * in that order. The concrete widgets come from abstract factory methods, so a subclass supplies
 * the toolkit while this class fixes the structure.
 */
package com.fc.ui;

import com.fc.object.FCClass;
import com.fc.object.FCList;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.ui.controllers.FCButtonBarController;
import com.fc.ui.controllers.FCButtonGroupController;
import com.fc.ui.controllers.FCCheckController;
import com.fc.ui.controllers.FCComboController;
import com.fc.ui.controllers.FCFieldController;
import com.fc.ui.controllers.FCFilePathController;
import com.fc.ui.controllers.FCGraphController;
import com.fc.ui.controllers.FCGridController;
import com.fc.ui.controllers.FCLabelController;
import com.fc.ui.controllers.FCListController;
import com.fc.ui.controllers.FCObjectController;
import com.fc.ui.controllers.FCProgressController;
import com.fc.ui.controllers.FCRadioGroupController;
import com.fc.ui.controllers.FCSliderController;
import com.fc.ui.controllers.FCSpinnerController;
import com.fc.ui.controllers.FCTableController;
import com.fc.ui.controllers.FCToggleButtonController;
import com.fc.ui.controllers.services.FCClassController;
import com.fc.ui.controllers.services.FCController;
import com.fc.ui.controllers.services.FCFunctionController;
import com.fc.ui.controllers.services.FCPropertyController;
import com.fc.ui.views.services.FCButtonBarView;
import com.fc.ui.views.services.FCClassView;
import com.fc.ui.views.services.FCFunctionView;
import com.fc.ui.views.services.FCLayoutView;
import com.fc.ui.views.services.FCPropertyView;
import com.fc.ui.views.services.FCTabView;
import com.fc.ui.views.services.FCView;

import java.util.ArrayList;

public abstract class FCViewGenerator {


    /////////////////////
    // ATTRIBUTES
    /////////////////////

    protected FCControllerGenerator controllerGen;


    /////////////////////
    // CONSTRUCTORS
    /////////////////////

    public FCViewGenerator() {
        super();
        // Each view generator owns its own concrete FCControllerGenerator; subclasses only change
        // the views, not how controllers are derived.
        this.controllerGen = new FCControllerGenerator();
    }


    /////////////////////
    // PUBLIC METHODS
    /////////////////////

     public FCView generateView(FCClass fcc) {
        // Both public entry points convert their model to class controllers first, so all view
        // building goes through the controller-list overload below.
        return this.generateView(this.controllerGen.generateControllers(fcc));
    }

    public FCView generateView(FCList fcl) {
        return this.generateView(this.controllerGen.generateControllers(fcl));
    }

    public FCView generateView(ArrayList<FCClassController> controllers) {
        FCView view = null;
        // The controller count picks the shape: for example, three class controllers give a tab
        // view with three tabs, and one gives a plain layout.
        if(controllers.size() > 1) {
            //multiple controllers -> tabbed view
            view = this.generateTabbedView(controllers);
        } else if(controllers.size() == 1) {
            //one controller -> normal view
            view = this.generateClassView(controllers.get(0));
        }
        // Stays null when the controller list is empty, and that null is what callers receive.
        return view;
    }

    /**
     * Builds a non-embedded layout for a class controller and sets it as that controller's view
     * before any child views are generated.
     */
    public FCLayoutView generateClassView(FCClassController classController) {

        //create layout
        FCLayoutView layoutView = this.generateLayoutView();

        //establish initial title and description
        if(classController.getShowName()) {
            // Title and description are set only when the controller's show flags allow them.
            layoutView.setTitle(classController.getModelName());
        }
        if(classController.getShowDesc()) {
            layoutView.setDescription(classController.getModelDescription());
        }

        //update layout view with controllers
        boolean buttonBarReady = false;
        layoutView.setUseEmbeddedStyle(false);
        classController.setView(layoutView);
        for(FCController controller : classController.getChildControllers()) {
            // Only class controllers marked for embedded style become nested embedded layouts;
            // every other child, including non-embedded class controllers, goes through the type
            // dispatch in generateView(FCController).
            if(controller instanceof FCClassController && controller.isUseEmbeddedStyle()) {
                FCClassController cc = (FCClassController) controller;
                layoutView.addFCView(this.generateEmbeddedView(cc));
            } else {
                // This can be null when the controller matches no dispatch branch.
                FCView view = this.generateView(controller);
                if(view instanceof FCButtonBarView) {
                    // A button bar closes the content section before it is added, so the bar is
                    // placed after the finished fields; every button bar met in the loop triggers
                    // this call.
                    layoutView.doneAddingFCViews();
                    buttonBarReady = true;
                }
                layoutView.addFCView(view);
            }
        }
        // Without a button bar the layout must still be closed once after the last child is added.
        if(!buttonBarReady) {
            layoutView.doneAddingFCViews();
        }

        //complete
        return layoutView;
    }

    /**
     * Same as the class view but in embedded style, and every child goes through the type dispatch
     * with no nesting or button bar special case; the layout is closed exactly once at the end.
     */
    public FCLayoutView generateEmbeddedView(FCClassController classController) {

        //create layout
        FCLayoutView layoutView = this.generateLayoutView();

        //establish initial title and description
        if(classController.getShowName()) {
            layoutView.setTitle(classController.getModelName());
        }
        if(classController.getShowDesc()) {
            layoutView.setDescription(classController.getModelDescription());
        }


        //update layout view with controllers
        layoutView.setUseEmbeddedStyle(true);
        classController.setView(layoutView);
        for(FCController controller : classController.getChildControllers()) {
            FCView view = this.generateView(controller);
            layoutView.addFCView(view);
        }
        layoutView.doneAddingFCViews();

        //complete
        return layoutView;
    }

    /**
     * Creates one tab view and adds a complete class layout for each controller, in list order, as
     * a tab.
     */
    public FCView generateTabbedView(ArrayList<FCClassController> classControllers) {

        //create the tab view
        FCTabView tabView = this.generateTabView();

        //update tab view with controllers
        for(FCClassController classController : classControllers) {

            //layout view
            final FCLayoutView layoutView = this.generateClassView(classController);
            // Tab-embedded style is applied after generateClassView has already closed the layout.
            layoutView.setUseTabEmbeddedStyle(true);

            //add layout view to the tab view
            if(classController.getShowName() && classController.getShowIcon()) {
                tabView.addFCLayoutView(classController.getModelName(), classController.getModelID(), layoutView);
            } else if(classController.getShowName()) {
                tabView.addFCLayoutViewWithName(classController.getModelName(), layoutView);
            } else if(classController.getShowIcon()) {
                tabView.addFCLayoutViewWithIcon(classController.getModelID(), layoutView);
            } else {
                tabView.addFCLayoutViewWithName("", layoutView);
            }

            //listener to hide the view when visible is false
            final FCTabView fTabView = tabView;
            classController.visible.addValueChangeListener(new ValueChangeListener<Boolean>() {
                @Override
                public void valueChanged() {
                    // Each change of the controller's visible property shows or hides just this
                    // tab, using the new Boolean value.
                    fTabView.setTabVisible(layoutView, this.newValue);
                }
            });

        }

        return tabView;
    }


    /////////////////////
    // GENERATING PRIVATE METHODS
    /////////////////////

    protected FCView generateView(FCController controller) {

        FCView view = null;

        if(controller instanceof FCButtonBarController) {

            FCButtonBarController bbController = (FCButtonBarController) controller;
            FCButtonBarView bbView = this.generateButtonBarView();
            view = bbView;

            // Each button gets its own function view, wired both ways and bound before it is
            // added, and the bar is finalized only after all buttons are in.
            for(FCFunctionController buttonController : bbController.getButtons()) {
                FCFunctionView buttonView = this.generateFunctionView();
                buttonController.setView(buttonView);
                buttonView.setController(buttonController);
                buttonController.bind();
                buttonView.bind();

                //add button to button bar
                bbView.add(buttonView);
            }

            //finalize button bar
            bbView.finalizeView();

        } else if(controller instanceof FCFunctionController) {

            FCFunctionController functionController = (FCFunctionController) controller;
            FCFunctionView functionView = this.generateFunctionView();
            view = functionView;
            // Both links are set before either bind call, so each side's bind can reach its
            // partner.
            functionController.setView(functionView);
            functionView.setController(functionController);
            functionController.bind();
            functionView.bind();

        } else if(controller instanceof FCClassController) {

            FCClassController classController = (FCClassController) controller;
            // This is the no-argument factory, not the layout-building
            // generateClassView(FCClassController).
            FCClassView classView = this.generateClassView();
            view = classView;
            classController.setView(classView);
            classView.setController(classController);
            classController.bind();
            classView.bind();

        } else if(controller instanceof FCPropertyController) {

            FCPropertyController propertyController = (FCPropertyController) controller;
            // The concrete widget is chosen by the controller's subtype in generatePropertyView.
            FCPropertyView propertyView = this.generatePropertyView(propertyController);
            view = propertyView;
            propertyController.setView(propertyView);
            propertyView.setController(propertyController);
            propertyController.bind();
            propertyView.bind();
        }

        return view;
    }

    /**
     * Picks a property widget factory through a chain of instanceof tests in fixed order; a
     * controller type not listed returns null.
     */
    public FCPropertyView generatePropertyView(FCPropertyController controller) {

        FCPropertyView view;

        if (controller instanceof FCButtonGroupController) {

            //button group property
            view = this.generateButtonGroupView();
        } else if (controller instanceof FCCheckController) {

            //check property
            view = this.generateCheckView();
        } else if (controller instanceof FCComboController) {

            //combo property
            view = this.generateComboView();
        } else if (controller instanceof FCFieldController) {

            //field property
            if (((FCFieldController) controller).isPassword()) {
                view = this.generatePasswordFieldView();
            } else {
                view = this.generateFieldView();
            }
        } else if (controller instanceof FCFilePathController) {

            //file path property
            view = this.generateFilePathView();
        } else if (controller instanceof FCLabelController) {

            //label property
            view = this.generateLabelView();
        } else if (controller instanceof FCListController) {

            //list property
            view = this.generateListView();
        } else if (controller instanceof FCProgressController) {

            //progress property
            view = this.generateProgressView();
        } else if (controller instanceof FCRadioGroupController) {

            //radio group property
            view = this.generateRadioGroupView();
        } else if (controller instanceof FCSliderController) {

            //slider property
            view = this.generateSliderView();
        } else if (controller instanceof FCSpinnerController) {

            //spinner property
            view = this.generateSpinnerView();
        } else if (controller instanceof FCToggleButtonController) {

            //toggle button property
            view = this.generateToggleButtonView();
        } else if (controller instanceof FCTableController) {

            //table property
            view = this.generateTableView();
        } else if (controller instanceof FCGridController) {

            //grid property
            view = this.generateGridView();
        } else if (controller instanceof FCGraphController) {

            //graph property
            view = this.generateGraphView();
        } else if (controller instanceof FCObjectController) {

            //object property
            view = this.generateObjectView();
        } else {
            // The explicit return makes an unmatched controller type give null instead of a view.
            return null;
        }

        return view;
    }


    /////////////////////
    // FACTORY METHODS
    /////////////////////

    public abstract FCLayoutView generateLayoutView();

    /**
     * Called once per generateTabbedView call, to hold that call's tabs.
     */
    public abstract FCTabView generateTabView();

    /**
     * Used by the type dispatch for class controllers that are not handled as embedded layouts.
     */
    public abstract FCClassView generateClassView();

    /**
     * Called for every function controller and separately for every button inside a button bar.
     */
    public abstract FCFunctionView generateFunctionView();

    /**
     * Called for each button bar controller; the returned view receives the buttons and then
     * finalizeView.
     */
    public abstract FCButtonBarView generateButtonBarView();

    /**
     * Chosen instead of generateFieldView when the field controller reports isPassword.
     */
    public abstract FCPropertyView generatePasswordFieldView();

    /**
     * This and each following property factory is reached from generatePropertyView for exactly
     * one controller type, named in the matching branch there.
     */
    public abstract FCPropertyView generateButtonGroupView();

    public abstract FCPropertyView generateCheckView();

    public abstract FCPropertyView generateComboView();

    /**
     * Used for field controllers whose isPassword is false.
     */
    public abstract FCPropertyView generateFieldView();

    public abstract FCPropertyView generateFilePathView();

    public abstract FCPropertyView generateLabelView();

    public abstract FCPropertyView generateListView();

    public abstract FCPropertyView generateProgressView();

    public abstract FCPropertyView generateRadioGroupView();

    public abstract FCPropertyView generateSliderView();

    public abstract FCPropertyView generateSpinnerView();

    public abstract FCPropertyView generateToggleButtonView();

    public abstract FCPropertyView generateTableView();

    public abstract FCPropertyView generateGridView();

    public abstract FCPropertyView generateGraphView();

    /**
     * Object controllers are tested last in generatePropertyView, so any earlier matching type
     * takes precedence.
     */
    public abstract FCPropertyView generateObjectView();

}
