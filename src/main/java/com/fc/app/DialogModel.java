/*
 * Builds the button model for a dialog: each Provide* member is a function that, when run, either
 * commits the pending values of a form's properties or tells a ValidatedFunction whether its
 * parameters were provided, and then pops the current UI. The constructors wire each button to
 * this owner, an id and a target. Passing a function gives the parameter-reporting mode; passing a
 * property list gives the form-commit mode.
 */
package com.fc.app;

import com.fc.functions.validated.ValidatedFunction;
import com.fc.object.FCClass;
import com.fc.object.FCFunction;
import com.fc.object.FCList;
import com.fc.object.FCObject;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.ui.annotations.UIButtonGroup;

@Identity(bundle = "FirstClass")
public class DialogModel extends FCClass{
	
	public class ProvideDialogResponse extends FCFunction{
		
		public FCList<ValidatedProperty> propList;
		public FCObject<ValidatedFunction> funcRef;
		private boolean positiveOutcome;
		
		/**
		 * With no target function, each property in propList is handed its own peeked value,
		 * committing what the form holds. Otherwise positiveOutcome picks parametersProvided or
		 * parametersNotProvided. In both cases the dialog is popped through the registered AppDef.
		 */
		@Override
		protected void functionBody() {
			if(funcRef.getValue()==null){
				for(ValidatedProperty prop : propList.getValue()){
					prop.provideValue(prop.peekValue());
				}
			}else{
				if(positiveOutcome){
					funcRef.getValue().parametersProvided();
				}else{
					funcRef.getValue().parametersNotProvided();
				}
			}
			AppDef.getInstance().popUI();
		}
		
		public void setPositiveOutcome(boolean positiveOutcome){
			this.positiveOutcome=positiveOutcome;
		}

		/**
		 * A null list is skipped and propList stays unchanged; otherwise the list's contents are
		 * appended to propList.
		 */
		public void setPropertyList(FCList<ValidatedProperty> propertyList) {	
			if(propertyList!=null){ 
				this.propList.add(propertyList.getValue());
			}
		}
		
		/**
		 * Only positive buttons mirror the target's enabled state, so setPositiveOutcome must run
		 * first, as the subclass constructors ensure. For a positive button functionRef must be
		 * non-null; the Cancel button's enabled state is not bound here.
		 */
		public void setFunctionRef(ValidatedFunction functionRef) {
			this.funcRef.setValue(functionRef);
			if(positiveOutcome){
				this.enabled.bind(functionRef.enabled);
			}
		}
		
	}
	
	@Identity(name="YES",  desc="")
	public class ProvideYes extends ProvideDialogResponse{
		public ProvideYes(){
			super();
			setPositiveOutcome(true);
		}
	}
	
	@Identity(name="NO", desc = "")
	public class ProvideNo extends ProvideDialogResponse{
		public ProvideNo(){
			super();
			setPositiveOutcome(true);
		}
	}
	
	@Identity(name="OK", desc = "")
	public class ProvideOK extends ProvideDialogResponse{
		public ProvideOK(){
			super();
			setPositiveOutcome(true);
		}
	}
	
	@Identity(name="Cancel", desc = "")
	public class ProvideCancel extends ProvideDialogResponse{
		public ProvideCancel(){
			super();
			setPositiveOutcome(false);
		}
	}
	
	@UIButtonGroup
	public ProvideYes provideYes;
	@UIButtonGroup
	public ProvideNo provideNo;
	@UIButtonGroup
	public ProvideOK provideOk;
	@UIButtonGroup
	public ProvideCancel provideCancel;
	
	/**
	 * provideNo is wired only when a decline function is given; okName and cancelName are written
	 * to the OK and Cancel buttons' _name.
	 */
	public DialogModel(ValidatedFunction functionRef,ValidatedFunction ofnoRef,String okName,String cancelName){
		provideYes.setFunctionRef(functionRef);
		provideYes._owner.setValue(this);
		provideYes._id.setValue("provideYes");
		provideOk.setFunctionRef(functionRef);
		provideOk._owner.setValue(this);
		provideOk._id.setValue("provideOk");
		provideOk._name.setValue(okName);
		provideCancel.setFunctionRef(functionRef);
		provideCancel._owner.setValue(this);
		provideCancel._id.setValue("provideCancel");
		provideCancel._name.setValue(cancelName);
		if(ofnoRef!=null){
			provideNo.setFunctionRef(ofnoRef);
			provideNo._owner.setValue(this);
			provideNo._id.setValue("provideNo");
		}
	}
	
	/**
	 * Same wiring as the four-argument constructor, but the OK and Cancel names are left as they
	 * are.
	 */
	public DialogModel(ValidatedFunction functionRef,ValidatedFunction ofnoRef){
		provideYes.setFunctionRef(functionRef);
		provideYes._owner.setValue(this);
		provideYes._id.setValue("provideYes");
		provideOk.setFunctionRef(functionRef);
		provideOk._owner.setValue(this);
		provideOk._id.setValue("provideOk");
		provideCancel.setFunctionRef(functionRef);
		provideCancel._owner.setValue(this);
		provideCancel._id.setValue("provideCancel");
		if(ofnoRef!=null){
			provideNo.setFunctionRef(ofnoRef);
			provideNo._owner.setValue(this);
			provideNo._id.setValue("provideNo");
		}
	}
	
	/**
	 * Form mode: no function reference is set, so these buttons commit property values when run;
	 * provideNo is not wired.
	 */
	public DialogModel(FCList<ValidatedProperty> propertyList){
		provideYes.setPropertyList(propertyList);
		provideYes._owner.setValue(this);
		provideYes._id.setValue("provideYes");
		provideOk.setPropertyList(propertyList);
		provideOk._owner.setValue(this);
		provideOk._id.setValue("provideOk");
		provideCancel.setPropertyList(propertyList);
		provideCancel._owner.setValue(this);
		provideCancel._id.setValue("provideCancel");
			
	}

}
