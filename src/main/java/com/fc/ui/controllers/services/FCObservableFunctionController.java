/*
 * Function controller that also mirrors the function's enabled flag and execution state onto an
 * observable function view. bind adds both listeners and syncs the enabled state at once. State
 * changes reach the view only when they happen, each mapped to the matching view update. unBind
 * removes the listeners.
 */
package com.fc.ui.controllers.services;

import com.fc.functions.observable.ObservableFunction;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.ui.views.services.FCIdentifiedView;
import com.fc.ui.views.services.FCObservableFunctionView;

public  abstract class FCObservableFunctionController extends  FCIdentifiedFunctionController{
	
	  protected FCObservableFunctionView observableView;
	  
	  protected ValueChangeListener<Boolean> enableListener = new ValueChangeListener<Boolean>() {
			@Override
			public void valueChanged() {
				updateUIEnabled();
			}
		};
		
		
		
		protected ValueChangeListener<ObservableFunction.FunctionState> funcStateListener =  new ValueChangeListener<ObservableFunction.FunctionState>() {
				@Override
				public void valueChanged() {
					updateFunctionStateUI((ObservableFunction.FunctionState) newValue);
				}
			};
		
		
	
	
	
		/**
		 * The typed view must be set this way, because the enabled and state updates call
		 * observableView directly.
		 */
		public void setView(FCObservableFunctionView view)
		{
			this.observableView = view;
			setView((FCIdentifiedView)view);
		}
		

		@Override
		public void bind()
		{
			
			super.bind();
			if(this.func != null)
			{
				func.functionState.addValueChangeListener(funcStateListener);
				func.enabled.addValueChangeListener(enableListener);
				
				// The listener fires only on later changes, so the current enabled value is pushed
				// here.
				updateUIEnabled();
			}
			
		}


		@Override
		public void unBind()
		{
			super.unBind();
			if(this.func != null)
			{
				func.functionState.removeValueChangeListener(funcStateListener);
				func.enabled.removeValueChangeListener(enableListener);	  
				
			}
			
		}

		
		  protected void updateUIEnabled()
		  {
			  observableView.setUIEnabled(func.enabled.getValue());
		  }
		  
		
		protected void updateFunctionStateUI(ObservableFunction.FunctionState state)
		{
			switch(state)
			{
				case IDLE:
					observableView.updateUIIdle();
					break;
				case STARTED:
					observableView.updateUIStarted();
					break;
				case SUCCEEDED:
					observableView.updateUISucceeded();
					break;
				case FAILED:
					// FAILED also passes the function's last failure reason to the view.
					observableView.updateUIFailed(func.lastFailReason.getValue());
			}
		}
	
}
