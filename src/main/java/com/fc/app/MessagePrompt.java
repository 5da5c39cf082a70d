/*
 * Models a confirm/cancel message dialog whose two function members defer the user-supplied
 * Runnables to the model thread through AppDef.invokeLater and skip any that are null. A confirm
 * that fails with PARAMS_NOT_PROVIDED runs the cancel callback instead.
 */
package com.fc.app;

import com.fc.functions.validated.ValidatedFunction;
import com.fc.object.FCClass;
import com.fc.object.FCFunction;
import com.fc.object.FCString;
import com.fc.ui.annotations.UILabel;
import com.fc.ui.annotations.UINoName;

public class MessagePrompt extends FCClass{
	
	public class FCConfirmFunction extends FCFunction{
		
		@Override
		protected void functionBody() {
			AppDef.invokeLater(() -> {
				if(actualConfirmFunction!=null){
					actualConfirmFunction.run();
				}
			});
		}

		/**
		 * Other validation errors run neither callback.
		 */
		@Override
		protected void setFunctionFailed(ValidatedFunction.ValidationError err){
			if(err==ValidatedFunction.ValidationError.PARAMS_NOT_PROVIDED){
				AppDef.invokeLater(() -> {
					if(actualCancelFunction!=null){
						actualCancelFunction.run();
					}
				});
			}
		}
		
	}
	public class FCCancelFunction extends FCFunction{
		
		@Override
		protected void functionBody() {
			AppDef.invokeLater(() -> {
				if(actualCancelFunction!=null){
					actualCancelFunction.run();
				}
			});
		}
		
	}
	
	@UILabel
	@UINoName
	public FCString confirmationMessage;

	public FCCancelFunction cancelFunction;

	public FCConfirmFunction confirmFunction;
	
	/**
	 * Assigned by AppDef.confirm after construction and read only when the deferred task runs.
	 */
	public Runnable actualCancelFunction;
	
	public Runnable actualConfirmFunction;
	
}
