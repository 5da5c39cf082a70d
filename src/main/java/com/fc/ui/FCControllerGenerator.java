/*
 * Builds a tree of UI controllers for FC model objects (classes, lists, typed properties,
 * functions), choosing each widget from annotations on public Java fields. A member is looked up
 * through reflection as a field whose name is the member's ID, declared on the class of the
 * member's owner. generateControllers first keeps only members whose field carries a widget
 * annotation. It then wraps them either in one class controller per embedded member (a tab layout)
 * or in a single class controller. generateControllerList sends each member by runtime type to a
 * create*Controller method, which picks a default or alternate widget from UIDefault and the
 * member's validation kind. It then sorts the controllers, fills embedded classes, folds runs of
 * buttons into button bars, applies icon, name and description flags, and renumbers. The
 * create*Controller factories at the end are the only place controllers are instantiated, so a
 * subclass can swap controller types by overriding them.
 */
package com.fc.ui;

import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCClassList;
import com.fc.object.FCDouble;
import com.fc.object.FCEnum;
import com.fc.object.FCFunction;
import com.fc.object.FCInteger;
import com.fc.object.FCList;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.ui.annotations.UIButton;
import com.fc.ui.annotations.UIButtonGroup;
import com.fc.ui.annotations.UICheck;
import com.fc.ui.annotations.UICombo;
import com.fc.ui.annotations.UIDefault;
import com.fc.ui.annotations.UIDescend;
import com.fc.ui.annotations.UIEmbed;
import com.fc.ui.annotations.UIField;
import com.fc.ui.annotations.UIFilePath;
import com.fc.ui.annotations.UIGraph;
import com.fc.ui.annotations.UIGrid;
import com.fc.ui.annotations.UIIcon;
import com.fc.ui.annotations.UIIndex;
import com.fc.ui.annotations.UILabel;
import com.fc.ui.annotations.UIList;
import com.fc.ui.annotations.UINoDesc;
import com.fc.ui.annotations.UINoName;
import com.fc.ui.annotations.UIPassword;
import com.fc.ui.annotations.UIProgress;
import com.fc.ui.annotations.UIRadioGroup;
import com.fc.ui.annotations.UISlider;
import com.fc.ui.annotations.UISpinner;
import com.fc.ui.annotations.UITable;
import com.fc.ui.annotations.UIToggleButton;
import com.fc.ui.annotations.UIVisible;
import com.fc.ui.controllers.FCButtonBarController;
import com.fc.ui.controllers.FCButtonController;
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
import com.fc.ui.controllers.services.FCIdentifiedController;
import com.fc.ui.controllers.services.FCPropertyController;
import com.fc.ui.controllers.services.FCUIIndexed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Declares no fields, so one instance holds no state between calls and can be reused for any
 * number of generateControllers calls.
 */
public class FCControllerGenerator {
	
	/**
	 * Passes the class itself as classOrList, so a class whose UI members all carry UIEmbed can be
	 * laid out as one controller per member rather than a single wrapper.
	 */
	public ArrayList<FCClassController> generateControllers(FCClass fcClass) {
		ArrayList wantsUI = this.extractWantsUI(fcClass);
		return this.generateControllers(fcClass, wantsUI);
	}
	
	/**
	 * The list's value is cast to ArrayList, so it must hold one. Passing null as the owner means
	 * the tab layout is never chosen for a list.
	 */
	public ArrayList<FCClassController> generateControllers(FCList list) {
		return this.generateControllers(null, (ArrayList)list.getValue());
	}
	
	/**
	 * Like the list overload, the null owner forces the single-wrapper branch, with all members
	 * becoming children of one placeholder class controller.
	 */
	public ArrayList<FCClassController> generateControllers(ArrayList members) {
		return this.generateControllers(null, members);
	}
	
	/**
	 * Returns a list of class controllers: one per embedded member in the tab case, otherwise
	 * exactly one. The members are expected to be filtered already, since only the tab branch
	 * re-runs extractWantsUI on each member's class.
	 */
	public ArrayList<FCClassController> generateControllers(Object classOrList, ArrayList members) {
		ArrayList<FCClassController> controllers = new ArrayList<>();
		
		// usesTabs returns true for an empty list, so an FCClass with no UI members takes this
		// branch and the result is an empty list rather than one empty wrapper.
		if (classOrList != null && this.usesTabs(members)) { // one class controller per embedded member
			
			for (Object member : members) {
				FCClass mem_class;
				// An FCObject is shown through the FCClass it holds. A holder with a null value is
				// skipped, so it produces no tab.
				if (member instanceof FCObject) {
					FCObject mem_obj = (FCObject)member;
					mem_class = (FCClass)mem_obj.getValue();
					if (mem_class == null) continue;
					String mClassName = mem_class.getNameLocalized();
					String mClassDesc = mem_class.getDescriptionLocalized();
					// Fills in a missing or empty class name or description from the holding
					// object's localized text. This writes into the class's own _name and
					// _description, so the change persists on the model after generation.
					if (mClassName == null || mClassName.isEmpty()) mem_class._name.setValue(mem_obj.getNameLocalized());
					if (mClassDesc == null || mClassDesc.isEmpty()) mem_class._description.setValue(mem_obj.getDescriptionLocalized());					
				} else if (member instanceof FCClass) { // FCClass					
					mem_class = (FCClass)member;
				} else {
					continue;
				}
				
				// The tab's children come from the member class's own fields, checked against that
				// class's runtime Java class, not against the outer container.
				ArrayList memberFields = this.extractWantsUI(mem_class);
				// Both the default and alternate class paths end in createFCClassViewController,
				// so the cast holds unless a subclass overrides those factories with something
				// else.
				FCClassController memberController = (FCClassController)this.createClassController(mem_class);
				// false lets these children go through embedding, button-bar folding, identity
				// flags and renumbering.
				memberController.setChildControllers(generateControllerList(memberFields, false));
				// parse UIVisible
				if (this.hasUIVisible(mem_class)) {
					memberController.setVisibleExpression(this.getUIVisible(mem_class));
				}
				
				controllers.add(memberController);
			}
			
		} else { // create FCClassViewController
			
			FCClassController memberController = null;
			
			// A real FCClass becomes the wrapper's model. For a list, or any other non-class
			// argument, a fresh anonymous FCClass instance stands in so the wrapper still has a
			// class to show.
			if (classOrList instanceof FCClass) {
				memberController = (FCClassController)this.createClassController((FCClass)classOrList);
				memberController.setChildControllers(generateControllerList(members, false));
			} else {
				memberController = this.createFCClassViewController();
				memberController.setFCClass(new FCClass() {
				});
				memberController.setChildControllers(generateControllerList(members, false));
			}
			
			controllers.add(memberController);			
		}
				
		return controllers;
	}
	
	/**
	 * Concatenates members, then properties, then methods. This order becomes the fallback UI
	 * index in generateControllerList, so unindexed plain members come before properties, and
	 * properties before methods. Each group is added only when its size property is above zero.
	 */
	protected ArrayList extractMembers(FCClass fcc) {
		ArrayList members = new ArrayList();
		if (fcc.members.sizeProperty.getValue() > 0) {
			members.addAll(fcc.members.getValue());
		} 
		if (fcc.properties.sizeProperty.getValue() > 0) {
			members.addAll(fcc.properties.getValue());
		} 
		if (fcc.methods.sizeProperty.getValue() > 0) {
			members.addAll(fcc.methods.getValue());	
		}		
		return members;
	}
	
	protected ArrayList extractWantsUI(FCClass fcc) {	
		ArrayList members = this.extractMembers(fcc);
		// Uses the runtime class of fcc, which is the Java subclass that declares the annotated
		// public fields.
		return this.extractWantsUI(fcc.getClass(), members);
	}
	
	/**
	 * Keeps the input order and drops each entry that wantsUI rejects, including entries of
	 * unsupported types.
	 */
	protected ArrayList extractWantsUI(Class clazz, ArrayList fields) {
		ArrayList members = new ArrayList();
		for (Object member : fields) {
			if (this.wantsUI(clazz, member)) {
				members.add(member);
			}
		}
		return members;
	}
	
	/**
	 * True only when every member is an FCClass or FCObject whose field carries UIEmbed. One plain
	 * property anywhere disables tabs for the whole set. An empty list yields true.
	 */
	protected boolean usesTabs(ArrayList members) {
		for (Object member : members) {
			if (!(member instanceof FCClass) && !(member instanceof FCObject)) return false;
			if (!this.hasUIEmbed(member)) return false; // all must have embedded annotation
		}
		return true;
	}
	
	/**
	 * Turns members into sorted, top-level controllers. With forceEmbedded true it stops after
	 * sorting and skips embedding, button bars, identity flags and renumbering.
	 * doControllerEmbedding uses that mode for children of embedded classes.
	 */
	protected ArrayList<FCController> generateControllerList(ArrayList members, boolean forceEmbedded) {
		// i counts every member, including ones whose controller came back null, so the fallback
		// index is the member's position in the input list.
		int i = 0;
		ArrayList<FCController> controllers = new ArrayList<>();
		for (Object member : members) {
			FCController mController = null;			
			// The order of the instanceof checks decides which factory a member reaches; a type
			// matching several checks goes to the first one listed.
			if (member instanceof FCInteger) {
				mController = this.createIntegerController((FCInteger)member);
			} else if (member instanceof FCDouble) {
				mController = this.createDoubleController((FCDouble)member);
			} else if (member instanceof FCBoolean) {
				mController = this.createBooleanController((FCBoolean)member);
			} else if (member instanceof FCString) {
				mController = this.createStringController((FCString)member);
			} else if (member instanceof FCFunction) {
				mController = this.createFunctionController((FCFunction)member);
			} else if (member instanceof FCClass) {
				mController = this.createClassController((FCClass)member);
			} else if (member instanceof FCClassList) {
				mController = this.createClassListController((FCClassList)member);
			} else if (member instanceof FCList) {
				mController = this.createListController((FCList)member);
			} else if (member instanceof FCEnum) {
				mController = this.createEnumController((FCEnum)member);
			} else if (member instanceof FCObject) {
				mController = this.createObjectController((FCObject)member);
			}
			
			if (mController != null) {
				// A member with UIIndex keeps the annotated value. Otherwise it gets its position.
				// For example, members a (no annotation), b (UIIndex 5) and c (no annotation) get
				// 0, 5 and 2.
				if (!this.parseUIIndexedValue(member, mController)) {
					mController.setUIIndex(i);
				}
				// parse UIVisible
				if (this.hasUIVisible(member)) {
					mController.setVisibleExpression(this.getUIVisible(member));
				}
								
				// Every child built in this call gets the same embedded-style flag, set here
				// before sorting.
				mController.setUseEmbeddedStyle(forceEmbedded);
				controllers.add(mController);
			}
			i++;
		}
		// Orders the controllers by FCController's natural ordering, which is the only ordering
		// applied before the grouping steps below.
		Collections.sort(controllers);	
		if (forceEmbedded) return controllers;
		// Embedding must run before button bars, because it fills class controllers that stay in
		// place, while folding replaces entries in this list.
		this.doControllerEmbedding(controllers);
		this.doCollapseIntoButtonBars(controllers);
		this.doControllerIdentityAnnotations(controllers);
		i = 0;
		// Renumbers after folding, so indexes run 0 to n-1 with no gaps. For example, five
		// controllers whose second and third are buttons become four entries indexed 0 to 3.
		for (FCUIIndexed mController : controllers) {
			mController.setUIIndex(i++);
		}
		return controllers;
	}
	
	/**
	 * Fills each class controller whose class has UIEmbed with children built in embedded mode.
	 * Because that mode returns before this method runs, nesting stops after one level: a class
	 * inside an embedded class gets embedded style, but no children are generated for it here.
	 */
	protected void doControllerEmbedding(ArrayList<FCController> controllers) {		
		for (Object obj : controllers) {
			if (obj instanceof FCClassController) {
				FCClassController classController = (FCClassController)obj;
				FCClass fcClass = classController.getFCClass();				
				try {
					// check for UIEmbed annotation
					boolean embedded = this.hasUIEmbed(fcClass);
					if (embedded) {
						classController.setUseEmbeddedStyle(true);
						ArrayList childControllers = this.extractWantsUI(fcClass);
						childControllers = this.generateControllerList(childControllers, true);
						// Embedded-mode lists skip the identity step inside
						// generateControllerList, so it is applied to them here.
						this.doControllerIdentityAnnotations(childControllers); // get identity annotations
						classController.setChildControllers(childControllers);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	protected void doCollapseIntoButtonBars(ArrayList<FCController> controllers) {
		// at least two FCButtonControllers in a row, or a trailing single button that desires a group, make a buttonBar
		FCButtonBarController buttonBar = null;
		ArrayList<FCButtonBarController> buttonBars = new ArrayList<>();
		
		// fill the buttonBars
		for (Object obj : controllers) {
			// Each consecutive run of button controllers is gathered into one candidate bar; any
			// other controller closes the run.
			if (obj instanceof FCButtonController) { // collapse buttons in a row
				if (buttonBar == null) buttonBar = new FCButtonBarController();
				buttonBar.addButton((FCButtonController)obj);				
			} else {
				// A run closed by a non-button is kept only with two or more buttons, so a lone
				// button in the middle stays a plain button even if it desires a group.
				if (buttonBar != null && buttonBar.getSize() > 1) {
					buttonBars.add(buttonBar);									
				}
				buttonBar = null;					
			}
		}
		
		// After the loop, the open run is the trailing one. It is kept with two or more buttons,
		// or with exactly one whose desiresGroup flag is set.
		if ((buttonBar != null && buttonBar.getSize() > 1) || (buttonBar != null && buttonBar.getSize() == 1 && buttonBar.getButtons().get(0).desiresGroup)) {
			buttonBars.add(buttonBar);								
		}		
		
		if (buttonBars.isEmpty()) return; // no buttons!
		
		// finally put them in the controller
		for (FCButtonBarController buttonBarController : buttonBars) {
			ArrayList<FCButtonController> mButtons = buttonBarController.getButtons();
			// The index is taken before removeAll, because the removal would shift or drop the
			// first button's position.
			int index = controllers.indexOf(mButtons.get(0));
			controllers.removeAll(mButtons); // remove from controllers
			controllers.add(index, buttonBarController); // replace with buttonBar
		}			
	}
	
	/**
	 * Flags only move one way: UIIcon turns the icon on, and UINoName or UINoDesc turn name or
	 * description off. Controllers without these annotations keep whatever defaults they already
	 * have.
	 */
	protected void doControllerIdentityAnnotations(ArrayList<FCController> controllers) {
		for (FCController ctl : controllers) {
			if (ctl instanceof FCIdentifiedController) {
				FCIdentifiedController idCtl = (FCIdentifiedController)ctl;
				Object model = idCtl.getModel();
				if (this.hasUIIcon(model)) idCtl.setShowIcon(true);
				if (this.hasUINoName(model)) idCtl.setShowName(false);
				if (this.hasUINoDesc(model)) idCtl.setShowDesc(false);
			}
		}
	}
	
	/**
	 * Accepts only IdentifiedProperty and FCClass members. The ID must name a public field on
	 * clazz, since getField sees only public fields; a missing field throws, is printed, and gives
	 * false.
	 */
	protected boolean wantsUI(Class clazz, Object member) {
		String id;
		if (member instanceof IdentifiedProperty) id = ((IdentifiedProperty)member).getID();
		else if (member instanceof FCClass) {
			id = ((FCClass)member)._id.getValue();
		}
		else return false;
		 
		try {			
			Field f = clazz.getField(id);
			// Only widget-choosing annotations count. A field carrying just UIIndex, UIVisible,
			// UIIcon, UINoName or UINoDesc is left out of the UI entirely.
			if (f.getAnnotation(UIDefault.class) != null
			 || f.getAnnotation(UIButton.class) != null
			 || f.getAnnotation(UIButtonGroup.class) != null
			 || f.getAnnotation(UICheck.class) != null
			 || f.getAnnotation(UICombo.class) != null
			 || f.getAnnotation(UIField.class) != null
			 || f.getAnnotation(UIPassword.class) != null
			 || f.getAnnotation(UIFilePath.class) != null
			 || f.getAnnotation(UILabel.class) != null
			 || f.getAnnotation(UIProgress.class) != null
			 || f.getAnnotation(UIRadioGroup.class) != null
			 || f.getAnnotation(UISlider.class) != null
			 || f.getAnnotation(UISpinner.class) != null
			 || f.getAnnotation(UIList.class) != null
			 || f.getAnnotation(UITable.class) != null
			 || f.getAnnotation(UIGrid.class) != null
			 || f.getAnnotation(UIGraph.class) != null
			 || f.getAnnotation(UIEmbed.class) != null
			 || f.getAnnotation(UIDescend.class) != null
			 || f.getAnnotation(UIToggleButton.class) != null
			 ) {
				return true;			
			} else return false;
		} catch (Exception ex) {			
			ex.printStackTrace();
			return false;
		}		
	}

	
	/**
	 * UIDefault sends the property to the default choice, otherwise to the alternate one. Any
	 * exception becomes null, which generateControllerList silently drops. The other
	 * create*Controller dispatchers below follow the same pattern.
	 */
	protected FCController createIntegerController(FCInteger value) {
		try {
			if (this.hasUIDefault(value)) {
				return this.createDefaultIntegerController(value);
			} else { // has some UI value
				return this.createAlternateIntegerController(value);
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}			
	}
	
	protected FCController createDoubleController(FCDouble value) {
		try {			
			if (this.hasUIDefault(value)) {
				return this.createDefaultDoubleController(value);
			} else { // has some UI value
				return this.createAlternateDoubleController(value);
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Enums ignore UIDefault: UILabel gives a read-only label, anything else a combo.
	 */
	protected FCController createEnumController(FCEnum fc) {
		try {			
			if (this.hasUILabel(fc)) {
				FCLabelController ctl = this.createFCLabelController();
				ctl.setFCEnum(fc);
				return ctl;
			} else {
				return this.createDefaultEnumController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}	
	}
	
	protected FCController createObjectController(FCObject fc) {
		try {			
			if (this.hasUIDefault(fc)) {
				return this.createDefaultObjectController(fc);
			} else {				
				return this.createAlternateObjectController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}	

	protected FCController createStringController(FCString fc) {
		try {			
			if (this.hasUIDefault(fc)) {
				return this.createDefaultStringController(fc);
			} else {
				return this.createAlternateStringController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}	
	}
	
	protected FCController createBooleanController(FCBoolean fc) {
		try {
			if (this.hasUIDefault(fc)) {
				return this.createDefaultBooleanController(fc);
			} else {
				return this.createAlternateBooleanController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}		
	}
	
	protected FCController createFunctionController(FCFunction fc) {
		try {
			if (this.hasUIDefault(fc)) {
				return this.createDefaultFunctionController(fc);
			} else {
				return this.createAlternateFunctionController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}			
	}
	
	/**
	 * Both branches currently end in createDefaultClassController, so UIDefault makes no
	 * difference for classes unless a subclass overrides the alternate path.
	 */
	protected FCController createClassController(FCClass fc) {
		try {			
			if (this.hasUIDefault(fc)) {
				return this.createDefaultClassController(fc);
			} else {
				return this.createAlternateClassController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}			
	}
	
	protected FCController createListController(FCList fc) {
		try {			
			if (this.hasUIDefault(fc)) {
				return this.createDefaultListController(fc);
			} else {
				return this.createAlternateListController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}	
	}	
	
	protected FCController createClassListController(FCClassList fc) {
		try {			
			// UIDefault or UITable takes priority over UIGraph, so a class list carrying both
			// UITable and UIGraph becomes a table.
			if (this.hasUIDefault(fc) || this.hasUITable(fc)) {
				return this.createDefaultClassListController(fc);
			} else if (this.hasUIGraph(fc)) {
				return this.createDefaultGraphController(fc);
			} else {
				return this.createAlternateClassListController(fc);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}	
	}	

	/**
	 * Checks run in order, so the first match wins: min and max bounds give a slider, a single
	 * bound a spinner, an acceptable-value list a combo, and anything else a text field. For
	 * example, a value validated between 0 and 10 becomes a slider.
	 */
	protected FCController createDefaultIntegerController(FCInteger fc) {
		FCPropertyController ctl = null;
		if (fc.isMinAndMaxValueValidation()) {
			FCSliderController sliderCtl = this.createFCSliderController();
			ctl = sliderCtl;
			sliderCtl.setFCInteger((FCInteger)fc);
		} else if (fc.isMinValueValidation() || fc.isMaxValueValidation()) {
			FCSpinnerController spinnerCtl = this.createFCSpinnerController();
			ctl = spinnerCtl;
			spinnerCtl.setFCInteger((FCInteger)fc);
		} else if (fc.isAcceptableValueValidation()) {
			FCComboController comboCtl = this.createFCComboController();
			ctl = comboCtl;
			comboCtl.setFCInteger((FCInteger)fc);
		} else {
			FCFieldController fieldCtl = this.createFCFieldController();
			ctl = fieldCtl;
			fieldCtl.setFCInteger((FCInteger)fc);
		}			
		return ctl;		
	}
	
	protected FCController createDefaultEnumController(FCEnum fc) {		
		FCComboController comboCtl = this.createFCComboController();
		comboCtl.setFCEnum(fc);
		return comboCtl;
	}
	
	/**
	 * Same choice as for integers, applied to a double property.
	 */
	protected FCController createDefaultDoubleController(FCDouble fc) {
		FCPropertyController ctl = null;
		if (fc.isMinAndMaxValueValidation()) {
			FCSliderController sliderCtl = this.createFCSliderController();
			ctl = sliderCtl;
			sliderCtl.setFCDouble((FCDouble)fc);
		} else if (fc.isMinValueValidation() || fc.isMaxValueValidation()) {
			FCSpinnerController spinnerCtl = this.createFCSpinnerController();
			ctl = spinnerCtl;
			spinnerCtl.setFCDouble((FCDouble)fc);
		} else if (fc.isAcceptableValueValidation()) {
			FCComboController comboCtl = this.createFCComboController();
			ctl = comboCtl;
			comboCtl.setFCDouble((FCDouble)fc);
		} else {
			FCFieldController fieldCtl = this.createFCFieldController();
			ctl = fieldCtl;
			fieldCtl.setFCDouble((FCDouble)fc);
		}			
		return ctl;	
	}
	
	protected FCController createDefaultStringController(FCString fc) {
		FCPropertyController ctl = null;
		// A min or max constraint, or no validation at all, gives a text field. Only a string that
		// validates without min or max, such as an acceptable-value list, gets a combo.
		if (fc.isMinAndMaxValueValidation() || fc.isMaxValueValidation() || fc.isMinValueValidation() || !fc.isValidating()) {
			FCFieldController fieldCtl = this.createFCFieldController();
			ctl = fieldCtl;
			fieldCtl.setFCString((FCString)fc);
		} else {
			FCComboController comboCtl = this.createFCComboController();
			ctl = comboCtl;
			comboCtl.setFCString((FCString)fc);
		}
		return ctl;	
	}
	
	protected FCController createDefaultBooleanController(FCBoolean fc) {
		FCCheckController checkCtl = this.createFCCheckController();
		checkCtl.setFCBoolean(fc);
		return checkCtl;
	}
	
	protected FCController createDefaultFunctionController(FCFunction fc) {		
		FCButtonController buttonCtl = this.createFCButtonController();
		// desiresGroup is read by doCollapseIntoButtonBars, where it lets a single trailing button
		// become a button bar.
		if (this.hasUIButtonGroup(fc)) buttonCtl.desiresGroup = true;
		buttonCtl.setFCFunction(fc);
		return buttonCtl;
	}
	
	protected FCController createDefaultClassController(FCClass fc) {		
		FCClassController classCtl = this.createFCClassViewController();
		classCtl.setFCClass(fc);
		return classCtl;
	}

	protected FCController createDefaultObjectController(FCObject fc) {
		FCObjectController objCtl = this.createFCObjectController();
		objCtl.setFCObject(fc);
		return objCtl;
	}
	
	protected FCController createDefaultListController(FCList fc) {
		FCListController listCtl = this.createFCListController();
		listCtl.setFCList(fc);
		return listCtl;
	}	
	
	protected FCController createDefaultClassListController(FCClassList fc) {
		FCTableController tableCtl = this.createFCTableController();
		tableCtl.setFCClassList(fc);
		// getTableColumns returns null when the field has UIDefault but no UITable, so the table
		// then gets null columns.
		tableCtl.setColumns(this.getTableColumns(fc));
		return tableCtl; 
	}
	
	protected FCController createDefaultGraphController(FCClassList fc) {
		FCGraphController graphCtl = this.createFCGraphController();
		graphCtl.setFCClassList(fc);
		// All graph settings come from the same UIGraph annotation, which is looked up again for
		// each setting.
		graphCtl.setDataFields(this.getGraphDataFields(fc));
		graphCtl.setUnitFields(this.getGraphUnitFields(fc));
		String timeField = this.getGraphTimeField(fc);
		graphCtl.setTimeField(timeField);
		graphCtl.setTitle(this.getGraphTitle(fc));
		return graphCtl;
	}
	
	/**
	 * Checks the validation kind first and then the annotation within that kind. Any combination
	 * with no matching annotation falls back to createDefaultIntegerController. For example, an
	 * acceptable-value list with only UISlider matches none of the inner checks, so the default
	 * path returns a combo.
	 */
	protected FCController createAlternateIntegerController(FCInteger fc) {
		FCPropertyController ctl = null;
		if (fc.isAcceptableValueValidation()) {
			if (this.hasUICombo(fc)) {
				FCComboController comboCtl = this.createFCComboController();
				ctl = comboCtl;
				comboCtl.setFCInteger((FCInteger)fc);
			} else if (this.hasUIList(fc)) {
				FCListController listCtl = this.createFCListController();
				ctl = listCtl;
				listCtl.setFCInteger((FCInteger)fc);
			} else if (this.hasUIRadioGroup(fc)) {
				FCRadioGroupController radioCtl = this.createFCRadioGroupController();
				ctl = radioCtl;
				radioCtl.setFCInteger((FCInteger)fc);
			} else if (this.hasUICheck(fc)) {
				FCCheckController checkCtl = this.createFCCheckController();
				ctl = checkCtl;
				checkCtl.setFCInteger((FCInteger)fc);
			} else {
				return this.createDefaultIntegerController(fc);
			}			
		} else if (fc.isMaxValueValidation() || fc.isMinValueValidation()) {
			if (this.hasUISpinner(fc)) {
				FCSpinnerController spinnerCtl = this.createFCSpinnerController();
				ctl = spinnerCtl;
				spinnerCtl.setFCInteger((FCInteger)fc);
			} else {
				return this.createDefaultIntegerController(fc);
			}			
		} else if (fc.isMinAndMaxValueValidation()) {
			if (this.hasUIProgress(fc)) { 
				FCProgressController progressCtl = this.createFCProgressController();
				ctl = progressCtl;
				progressCtl.setFCInteger((FCInteger)fc);
			} else if (this.hasUISlider(fc)) {
				FCSliderController sliderCtl = this.createFCSliderController();
				ctl = sliderCtl;
				sliderCtl.setFCInteger((FCInteger)fc);
			} else if (this.hasUISpinner(fc)) {
				FCSpinnerController spinnerCtl = this.createFCSpinnerController();
				ctl = spinnerCtl;
				spinnerCtl.setFCInteger((FCInteger)fc);
			} else {
				return this.createDefaultIntegerController(fc);
			}			
		} else if (this.hasUICheck(fc)) {
			FCCheckController checkCtl = this.createFCCheckController();
			ctl = checkCtl;
			checkCtl.setFCInteger((FCInteger)fc);
		} else if (this.hasUILabel(fc)) {
			FCLabelController labelCtl = this.createFCLabelController();
			ctl = labelCtl;
			labelCtl.setFCInteger((FCInteger)fc);
		} else if (this.hasUIField(fc)) {
			FCFieldController fieldCtl = this.createFCFieldController();
			ctl = fieldCtl;
			fieldCtl.setFCInteger((FCInteger)fc);
		} else if (this.hasUIPassword(fc)) {
			FCFieldController fieldCtl = this.createFCFieldController();
			ctl = fieldCtl;
			// A password entry is a normal field controller with the password flag set before the
			// value is bound.
			fieldCtl.setIsPassword(true);
			fieldCtl.setFCInteger((FCInteger)fc);	
		} else {
			return this.createDefaultIntegerController(fc);
		}
		return ctl;
	}
	
	/**
	 * Mirrors the integer choice, except that the acceptable-value branch offers no UICheck option
	 * for doubles.
	 */
	protected FCController createAlternateDoubleController(FCDouble fc) {
		FCPropertyController ctl = null;
		if (fc.isAcceptableValueValidation()) {
			if (this.hasUICombo(fc)) {
				FCComboController comboCtl = this.createFCComboController();
				ctl = comboCtl;
				comboCtl.setFCDouble((FCDouble)fc);
			} else if (this.hasUIList(fc)) {
				FCListController listCtl = this.createFCListController();
				ctl = listCtl;
				listCtl.setFCDouble((FCDouble)fc);
			} else if (this.hasUIRadioGroup(fc)) {
				FCRadioGroupController radioCtl = this.createFCRadioGroupController();
				ctl = radioCtl;
				radioCtl.setFCDouble((FCDouble)fc);
			} else {
				return  this.createDefaultDoubleController(fc);
			}		
		} else if (fc.isMaxValueValidation() || fc.isMinValueValidation()) {
			if (this.hasUISpinner(fc)) {
				FCSpinnerController spinnerCtl = this.createFCSpinnerController();
				ctl = spinnerCtl;
				spinnerCtl.setFCDouble((FCDouble)fc);
			} else {
				return  this.createDefaultDoubleController(fc);
			}			
		} else if (fc.isMinAndMaxValueValidation()) {
			if (this.hasUIProgress(fc)) {
				FCProgressController progressCtl = this.createFCProgressController();
				ctl = progressCtl;
				progressCtl.setFCDouble((FCDouble)fc);
			} else if (this.hasUISlider(fc)) {
				FCSliderController sliderCtl = this.createFCSliderController();
				ctl = sliderCtl;
				sliderCtl.setFCDouble((FCDouble)fc);
			} else if (this.hasUISpinner(fc)) {
				FCSpinnerController spinnerCtl = this.createFCSpinnerController();
				ctl = spinnerCtl;
				spinnerCtl.setFCDouble((FCDouble)fc);
			} else {
				return  this.createDefaultDoubleController(fc);
			}			
		} else if (this.hasUICheck(fc)) {
			FCCheckController checkCtl = this.createFCCheckController();
			ctl = checkCtl;
			checkCtl.setFCDouble((FCDouble)fc);
		} else if (this.hasUILabel(fc)) {
			FCLabelController labelCtl = this.createFCLabelController();
			ctl = labelCtl;
			labelCtl.setFCDouble((FCDouble)fc);
		} else if (this.hasUIField(fc)) {
			FCFieldController fieldCtl = this.createFCFieldController();
			ctl = fieldCtl;
			fieldCtl.setFCDouble((FCDouble)fc);
		} else if (this.hasUIPassword(fc)) {
			FCFieldController fieldCtl = this.createFCFieldController();
			ctl = fieldCtl;
			fieldCtl.setIsPassword(true);
			fieldCtl.setFCDouble((FCDouble)fc);
		} else {
			return  this.createDefaultDoubleController(fc);
		}
		return ctl;
	}
	
	/**
	 * With an acceptable-value list, combo, list, radio group, button group, label, field or
	 * password are checked in that order. Without one, only label, field, password and file path
	 * apply. UIFilePath is honoured only in that second case.
	 */
	protected FCController createAlternateStringController(FCString fc) {
		FCPropertyController ctl = null;
		if (fc.isAcceptableValueValidation()) {
			if (this.hasUICombo(fc)) {
				FCComboController comboCtl = this.createFCComboController();
				ctl = comboCtl;
				comboCtl.setFCString((FCString)fc);
			} else if (this.hasUIList(fc)) {
				FCListController listCtl = this.createFCListController();
				ctl = listCtl;
				listCtl.setFCString((FCString)fc);
			} else if (this.hasUIRadioGroup(fc)) {
				FCRadioGroupController radioCtl = this.createFCRadioGroupController();
				ctl = radioCtl;
				radioCtl.setFCString((FCString)fc);
			} else if (this.hasUIButtonGroup(fc)) {
				FCButtonGroupController buttonCtl = this.createFCButtonGroupController();
				ctl = buttonCtl;
				buttonCtl.setFCString(fc);
			} else if (this.hasUILabel(fc)) {
				FCLabelController labelCtl = this.createFCLabelController();
				ctl = labelCtl;
				labelCtl.setFCString((FCString)fc);
			}  else if (this.hasUIField(fc)) {
				FCFieldController fieldCtl = this.createFCFieldController();
				ctl = fieldCtl;
				fieldCtl.setFCString((FCString)fc);
			}  else if (this.hasUIPassword(fc)) {
				FCFieldController fieldCtl = this.createFCFieldController();
				ctl = fieldCtl;
				fieldCtl.setIsPassword(true);
				fieldCtl.setFCString((FCString)fc);
			} else {
				return this.createDefaultStringController(fc);
			}	
		} else {
			if (this.hasUILabel(fc)) {
				FCLabelController labelCtl = this.createFCLabelController();
				ctl = labelCtl;
				labelCtl.setFCString((FCString)fc);
			} else if (this.hasUIField(fc)) {
				FCFieldController fieldCtl = this.createFCFieldController();
				ctl = fieldCtl;
				fieldCtl.setFCString((FCString)fc);
			} else if (this.hasUIPassword(fc)) {
				FCFieldController fieldCtl = this.createFCFieldController();
				ctl = fieldCtl;
				fieldCtl.setIsPassword(true);
				fieldCtl.setFCString((FCString)fc);
			} else if (this.hasFilePathField(fc)) {
				FCFilePathController filePathCtl = this.createFCFilePathController();
				ctl = filePathCtl;
				filePathCtl.setFCString(fc);
			} else {
				return this.createDefaultStringController(fc);
			}		
		}
		return ctl;
 	}
	
	/**
	 * Checked in order: UICheck, UIToggleButton, UILabel. A boolean with none of them still gets
	 * the default check box.
	 */
	protected FCController createAlternateBooleanController(FCBoolean fc) {
		if (this.hasUICheck(fc)) {
			FCCheckController checkCtl = this.createFCCheckController();
			checkCtl.setFCBoolean((FCBoolean)fc);
			return checkCtl;
		} else if (this.hasUIToggleButton(fc)) {
			FCToggleButtonController toggleCtl = this.createFCToggleButtonController();
			toggleCtl.setFCBoolean((FCBoolean)fc);
			return toggleCtl;
		} else if (this.hasUILabel(fc)) {
			FCLabelController labelCtl = this.createFCLabelController();
			labelCtl.setFCBoolean((FCBoolean)fc);
			return labelCtl;
		}
		return this.createDefaultBooleanController(fc);
	}
	
	/**
	 * This path never sets desiresGroup. A function with UIButton and UIButtonGroup but no
	 * UIDefault therefore leaves the flag unset, while one with only UIButtonGroup reaches the
	 * default path, where the flag is set.
	 */
	protected FCController createAlternateFunctionController(FCFunction fc) {
		if (this.hasUIButton(fc)) {
			FCButtonController buttonCtl = this.createFCButtonController();
			buttonCtl.setFCFunction(fc);
			return buttonCtl;
		}
		return this.createDefaultFunctionController(fc);
	}
	

	protected FCController createAlternateClassController(FCClass fc) {
		return this.createDefaultClassController(fc);
	}

	/**
	 * UICombo lets the user pick the object value; UILabel only displays it. Otherwise the default
	 * object controller is used.
	 */
	protected FCController createAlternateObjectController(FCObject fc) {
		if (this.hasUICombo(fc)) {
			FCComboController comboCtl = this.createFCComboController();
			comboCtl.setFCObject(fc);
			return comboCtl;
		} else if (this.hasUILabel(fc)) {
			FCLabelController labelCtl = this.createFCLabelController();
			labelCtl.setFCObject(fc);
			return labelCtl;
		}
		return this.createDefaultObjectController(fc);
	}	
	
	/**
	 * UIGraph has already been handled by createClassListController, so this chooses only between
	 * a grid for UIGrid and the default table.
	 */
	protected FCController createAlternateClassListController(FCClassList fc) {
		if (this.hasUIGrid(fc)) {
			FCGridController gridCtl = this.createFCGridController();
			gridCtl.setFCClassList(fc);
			return gridCtl;
		} 
		return this.createDefaultClassListController(fc);		
	}	
	
	/**
	 * Checked in order: UICombo, UIList, UIRadioGroup, UIButtonGroup. A list with none of them
	 * gets the default list controller.
	 */
	protected FCController createAlternateListController(FCList fc) {
		FCPropertyController ctl = null;
		if (this.hasUICombo(fc)) {
			FCComboController comboCtl = this.createFCComboController();
			ctl = comboCtl;
			comboCtl.setFCList((FCList)fc);
		} else if (this.hasUIList(fc)) {
			FCListController listCtl = this.createFCListController();
			ctl = listCtl;
			listCtl.setFCList((FCList)fc);
		} else if (this.hasUIRadioGroup(fc)) {
			FCRadioGroupController radioCtl = this.createFCRadioGroupController();
			ctl = radioCtl;
			radioCtl.setFCList((FCList)fc);
		} else if (this.hasUIButtonGroup(fc)) {
			FCButtonGroupController buttonCtl = this.createFCButtonGroupController();
			ctl = buttonCtl;
			buttonCtl.setFCList((FCList)fc);
		} else {
			return this.createDefaultListController(fc);
		}
		return ctl;
	}	
	
	/**
	 * Returns true only when a UIIndex annotation was found and applied. The failure paths set
	 * Integer.MAX_VALUE, except a null owner, which returns false without touching the index. The
	 * caller overwrites the index with the member's position either way.
	 */
	protected boolean parseUIIndexedValue(Object mem, FCUIIndexed indexed) {
		try {
			Object owner;
			String id;
			if (mem instanceof IdentifiedProperty) {
				id = ((IdentifiedProperty)mem).getID();
				owner = ((IdentifiedProperty)mem).getOwner();
			} else if (mem instanceof FCClass) {
				id = ((FCClass)mem)._id.getValue();
				owner = ((FCClass)mem)._owner.getValue();
			}
			else {
				// The unsupported type is reported through a printed stack trace rather than
				// thrown, so generation continues.
				new UnsupportedOperationException().printStackTrace();
				indexed.setUIIndex(Integer.MAX_VALUE);
				return false;
			}
			if (owner == null) return false;
			// Looks the field up on the owner's runtime class. A missing public field throws and
			// lands in the catch below.
			Field f = owner.getClass().getField(id);
			UIIndex ann = f.getAnnotation(UIIndex.class);
			if (ann != null) {
				indexed.setUIIndex(ann.val());
				return true;
			}
			else {
				// has undefined ui index
				indexed.setUIIndex(Integer.MAX_VALUE);
				return false;
			}
		} catch (Exception ex){ 
			ex.printStackTrace();
			indexed.setUIIndex(Integer.MAX_VALUE);
			return false;
		}
	}
	
	/**
	 * Returns the visibility expression text, or null when the member's field has no UIVisible.
	 */
	protected String getUIVisible(Object mem) {
		UIVisible ann = (UIVisible)this.getAnnotation(mem, UIVisible.class);
		if (ann == null) return null;
		return ann.exp();
	}
	
	/**
	 * This and the has* helpers below all go through hasAnnotation, which reads the member's field
	 * on its own owner's class rather than the class passed to wantsUI.
	 */
	protected boolean hasUIVisible(Object mem) {
		return this.hasAnnotation(mem, UIVisible.class);
	}
	
	protected boolean hasUIButton(Object mem) {
		return this.hasAnnotation(mem, UIButton.class);
	}
	
	protected boolean hasUIButtonGroup(Object mem) {
		return this.hasAnnotation(mem, UIButtonGroup.class);
	}	
	
	protected boolean hasUICheck(Object mem) {
		return this.hasAnnotation(mem, UICheck.class);
	}
	
	protected boolean hasUICombo(Object mem) {
		return this.hasAnnotation(mem, UICombo.class);
	}
	
	protected boolean hasUIList(Object mem) {
		return this.hasAnnotation(mem, UIList.class);
	}
	
	protected boolean hasUITable(Object mem) {
		return this.hasAnnotation(mem, UITable.class);
	}
	
	protected boolean hasUIGrid(Object mem) {
		return this.hasAnnotation(mem, UIGrid.class);
	}
	
	protected boolean hasUIGraph(Object mem) {
		return this.hasAnnotation(mem, UIGraph.class);
	}
	
	protected boolean hasUIDefault(Object mem) {
		return this.hasAnnotation(mem, UIDefault.class);
	}
	
	protected boolean hasUIDescend(Object mem) {
		return this.hasAnnotation(mem, UIDescend.class);
	}
	
	protected boolean hasUIEmbed(Object mem) {
		return this.hasAnnotation(mem, UIEmbed.class);
	}
	
	protected boolean hasUIField(Object mem) {
		return this.hasAnnotation(mem, UIField.class);
	}
	
	protected boolean hasUIPassword(Object mem) {
		return this.hasAnnotation(mem, UIPassword.class);
	}
	
	protected boolean hasFilePathField(Object mem) {
		return this.hasAnnotation(mem, UIFilePath.class);
	}
	
	protected boolean hasUIIcon(Object mem) {
		return this.hasAnnotation(mem, UIIcon.class);
	}
	
	protected boolean hasUILabel(Object mem) {
		return this.hasAnnotation(mem, UILabel.class);
	}
	
	protected boolean hasUINoDesc(Object mem) {
		return this.hasAnnotation(mem, UINoDesc.class);
	}
	
	protected boolean hasUINoName(Object mem) {
		return this.hasAnnotation(mem, UINoName.class);
	}
	
	protected boolean hasUIProgress(Object mem) {
		return this.hasAnnotation(mem, UIProgress.class);
	}
	
	protected boolean hasUIRadioGroup(Object mem) {
		return this.hasAnnotation(mem, UIRadioGroup.class);
	}
	
	protected boolean hasUISlider(Object mem) {
		return this.hasAnnotation(mem, UISlider.class);
	}
	
	protected boolean hasUISpinner(Object mem) {
		return this.hasAnnotation(mem, UISpinner.class);
	}
	
	protected boolean hasUIToggleButton(Object mem) {
		return this.hasAnnotation(mem, UIToggleButton.class);
	}	
	
	protected boolean hasUIIndex(Object mem) {
		return this.hasAnnotation(mem, UIIndex.class);
	}
	
	/**
	 * Returns null when there is no UITable annotation, including when the owner or field cannot
	 * be found.
	 */
	protected String[] getTableColumns(Object obj) {
		UITable ann = (UITable)this.getAnnotation(obj, UITable.class);
		if (ann == null) return null;
		return ann.columns();
	}
	
	/**
	 * The graph getters each fetch UIGraph separately and return null for the setting when the
	 * annotation is absent.
	 */
	protected String[] getGraphDataFields(Object obj) {
		UIGraph ann = (UIGraph)this.getAnnotation(obj, UIGraph.class);
		if (ann == null) return null;
		return ann.dataFields();
	}
	
	protected String[] getGraphUnitFields(Object obj) {
		UIGraph ann = (UIGraph)this.getAnnotation(obj, UIGraph.class);
		if (ann == null) return null;
		return ann.unitFields();
	}
	
	protected String getGraphTitle(Object obj) {
		UIGraph ann = (UIGraph)this.getAnnotation(obj, UIGraph.class);
		if (ann == null) return null;
		return ann.title();
	}
	
	protected String getGraphTimeField(Object obj) {
		UIGraph ann = (UIGraph)this.getAnnotation(obj, UIGraph.class);
		if (ann == null) return null;
		return ann.timeField();		
	}
	
	/**
	 * Resolves the member's ID and owner, then reads the annotation from the owner class's public
	 * field of that name. A null owner gives null, and any reflection failure, such as no such
	 * field, is swallowed and also gives null.
	 */
	public static Object getAnnotation(Object mem, Class annotationClass) {
		try {
			Object owner;
			String id;
			if (mem instanceof IdentifiedProperty) {
				id = ((IdentifiedProperty)mem).getID();
				owner = ((IdentifiedProperty)mem).getOwner();
			} else if (mem instanceof FCClass) {
				id = ((FCClass)mem)._id.getValue();
				owner = ((FCClass)mem)._owner.getValue();
			}
			else {
				new UnsupportedOperationException().printStackTrace();
				return false;
			}
			
			Class clazz = null;
			// With no owner there is no class to search, so f stays null and the method returns
			// null without calling getField.
			if (owner != null) clazz = owner.getClass();			
			Field f = null;
			if (clazz != null) f = clazz.getField(id);
			if (f == null) return null;	
			Object ann = f.getAnnotation(annotationClass);	
			return ann;
		} catch (Exception ex){ 
			return null;
		}
	}
	
	/**
	 * True when getAnnotation returns anything other than null. A thrown exception counts as
	 * absent.
	 */
	protected boolean hasAnnotation(Object mem, Class ann) {
		try {
			boolean hasAnn = this.getAnnotation(mem, ann) != null;
			return hasAnn;
		} catch (Exception ex){ 
			return false;
		}
	}
	
	/**
	 * Each factory returns a new controller on every call. Subclasses can override them to supply
	 * their own controller types without changing the selection logic above.
	 */
	protected FCButtonController createFCButtonController() {
		return new FCButtonController();
	}
	
	protected FCButtonGroupController createFCButtonGroupController() {
		return new FCButtonGroupController();
	}
	
	protected FCCheckController createFCCheckController() {
		return new FCCheckController();
	}
	
	protected FCComboController createFCComboController() {
		return new FCComboController();
	}
	
	protected FCFieldController createFCFieldController() {
		return new FCFieldController();
	}	
	
	protected FCFilePathController createFCFilePathController() {
		return new FCFilePathController();
	}	
	
	protected FCLabelController createFCLabelController() {
		return new FCLabelController();
	}
	
	protected FCProgressController createFCProgressController() {
		return new FCProgressController();
	}
	
	protected FCRadioGroupController createFCRadioGroupController() {
		return new FCRadioGroupController();
	}
	
	protected FCSliderController createFCSliderController() {
		return new FCSliderController();
	}
	
	protected FCSpinnerController createFCSpinnerController() {
		return new FCSpinnerController();
	}
	
	protected FCToggleButtonController createFCToggleButtonController() {
		return new FCToggleButtonController();
	}	
	
	/**
	 * Despite the name, this returns a plain FCClassController. It is used both for real classes
	 * and for the placeholder wrapper of lists.
	 */
	protected FCClassController createFCClassViewController() {
		return new FCClassController();
	}		
	
	protected FCObjectController createFCObjectController() {
		return new FCObjectController();
	}	
	
	protected FCListController createFCListController() {
		return new FCListController();
	}	
	
	protected FCTableController createFCTableController() {
		return new FCTableController();
	}	
	
	protected FCGridController createFCGridController() {
		return new FCGridController();
	}	
	
	protected FCGraphController createFCGraphController() {
		return new FCGraphController();
	}	

	
}
