/*
 * Models a three-way yes/no/cancel prompt. The confirm and decline functions schedule their
 * Runnables on the model thread via AppDef.invokeLater, and a PARAMS_NOT_PROVIDED failure of
 * either one schedules the cancel Runnable instead. Null callbacks are skipped.
 */
package com.fc.app;

import com.fc.functions.validated.ValidatedFunction;
import com.fc.object.FCClass;
import com.fc.object.FCFunction;
import com.fc.object.FCString;
import com.fc.ui.annotations.UILabel;
import com.fc.ui.annotations.UINoName;

public class MessagePromptYesNo extends FCClass{
	
	public class FCConfirmFunction extends FCFunction{
		
		@Override
		protected void functionBody() {
			AppDef.invokeLater(() -> {
				if(actualConfirmFunction!=null){
					actualConfirmFunction.run();
				}
			});
		}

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
	/**
	 * AppDef.confirmYesNo does not pass this member to the UI, so it reaches the cancel callback
	 * only through the failure handlers.
	 */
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
	
	public class FCDeclineFunction extends FCFunction{
		
		@Override
		protected void functionBody() {
			// The Runnable field is read when the task runs, not when it is scheduled, so a
			// reassignment in between takes effect.
			AppDef.invokeLater(() -> {
				if(actualDeclineFunction!=null){
					actualDeclineFunction.run();
				}
			});
		}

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
	
	@UILabel
	@UINoName
	public FCString confirmationMessage;

	public FCConfirmFunction confirmFunction;
	
	public FCDeclineFunction declineFunction;

	public FCCancelFunction cancelFunction;
	
	public Runnable actualCancelFunction;
	
	public Runnable actualDeclineFunction;
	
	public Runnable actualConfirmFunction;
	
}
