/*
 * Holds the application-wide singleton that subclasses register through setAppDefInstance, and
 * gives static access to it for scheduling work on a model thread and for a shared global context.
 * The constructor asks the subclass for its ModelThread and FCUIManager, and most instance methods
 * simply forward to that manager. The confirm helpers wrap plain Runnables in MessagePrompt or
 * MessagePromptYesNo models, whose function members later run those callbacks on the model thread.
 * The static helpers dereference the registered instance, so setAppDefInstance must be called
 * before any of them.
 */
package com.fc.app;

import com.fc.functions.validated.ParameterProvider;
import com.fc.functions.validated.ValidatedFunction;
import com.fc.object.FCClass;
import com.fc.object.FCList;
import com.fc.object.FCString;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValueProvider;
import com.fc.ui.FCUIManager;
import com.fc.ui.views.services.FCView;

public abstract class AppDef extends FCClass implements ValueProvider, ParameterProvider{
	/**
	 * Unit preferences default to metric height and distance and to km/h speed; the setters store
	 * any value, null included, without checks.
	 */
	private AppDefHeightMeasurement heightMeasurement = AppDefHeightMeasurement.METRIC;
	private AppDefDistanceMeasurement distanceMeasurement= AppDefDistanceMeasurement.METRIC;
	private AppDefSpeedUnits speedUnit= AppDefSpeedUnits.KMH;
		
	public enum AppDefHeightMeasurement{
		METRIC,
		IMPERIAL
	}
	
	public enum AppDefDistanceMeasurement{
		METRIC,
		IMPERIAL
	}
	
	public enum AppDefSpeedUnits{
		MS,
		KMH,
		FTS,
		MPH,
		KN
	}

	
	public AppDefHeightMeasurement getHeightMeasurement() {
		return heightMeasurement;
	}

	public void setHeightMeasurement(AppDefHeightMeasurement heightMeasurement) {
		this.heightMeasurement = heightMeasurement;
	}

	public AppDefDistanceMeasurement getDistanceMeasurement() {
		return distanceMeasurement;
	}

	public void setDistanceMeasurement(AppDefDistanceMeasurement distanceMeasurement) {
		this.distanceMeasurement = distanceMeasurement;
	}

	public AppDefSpeedUnits getSpeedUnits() {
		return speedUnit;
	}

	public void setSpeedUnits(AppDefSpeedUnits speedUnit) {
		this.speedUnit = speedUnit;
	}
	
	/**
	 * Set only through setAppDefInstance; getInstance returns null until then, and invokeLater,
	 * addGlobal and getGlobalContext would then throw NullPointerException.
	 */
	private static AppDef appDefInstance;
	
	public static AppDef getInstance() {
		return appDefInstance;
	}
	
	protected static void setAppDefInstance(AppDef instance) {
		appDefInstance = instance;
	}
	
	/**
	 * Assigned once in the constructor from createModelThread; while it is null, both invokeLater
	 * overloads throw UnsupportedOperationException instead of running the task.
	 */
	public ModelThread modelThread; 
	
	public static void invokeLater(Runnable runnable) {
		ModelThread modelThread=appDefInstance.modelThread;
		if(modelThread!=null){
			 modelThread.invokeLater(runnable);
		}else throw new UnsupportedOperationException("No model thread has been defined for this operation");	
	}
	
	/**
	 * Behaves like the single-argument form, passing delay unchanged to the model thread, which
	 * decides how it is interpreted.
	 */
	public static void invokeLater(Runnable runnable, int delay) {
		ModelThread modelThread=appDefInstance.modelThread;
		if(modelThread!=null){
			 modelThread.invokeLater(runnable,delay);
		}else throw new UnsupportedOperationException("No model thread has been defined for this operation");

	}
	
	public FCUIManager uiManager;
	
	public FCClass globalContext;
	
	/**
	 * Both factory methods run inside this constructor, before any subclass field initializers, so
	 * their implementations cannot rely on subclass fields. globalContext starts as an empty
	 * anonymous FCClass that addGlobal fills.
	 */
	public AppDef(){
		super();
		
		modelThread= createModelThread();
		uiManager = createUIManager();
		
		globalContext= new FCClass(){
			
		};
		
	}
	
	public void pushUI(FCClass model){
		uiManager.pushUI(model);
	}
	
	public void pushUI(FCList<ValidatedProperty> propertyList){
		uiManager.pushUI(propertyList);
	}
	
	public void popUI() {
		uiManager.popUI();
	}
		
	public FCView createUI(FCClass model) {
		return uiManager.createUI(model);
	}
	
	public FCView createUI(ValidatedProperty property){
		return uiManager.createUI(property);
	}
	
	public FCView createUI(FCList<ValidatedProperty> formProperties){		
		return uiManager.createUI(formProperties);
	}
	
	/**
	 * Satisfies ValueProvider by letting the UI manager supply the property's value.
	 */
	@Override
	public void provideValue(ValidatedProperty propertyRef) {
		uiManager.provideValue(propertyRef);
	}
	
	public void provideValues(FCList<SyncableProperty> propertyList) {
		uiManager.provideValues(propertyList);
	}
	
	public void provideValues(FCList<SyncableProperty> propertyList, UIPushListener listener) {
		uiManager.provideValues(propertyList,listener);
	}
	
	@Override
	public void provideParameters(ValidatedFunction source,FCList<SyncableProperty> propertyList) {
		uiManager.provideParameters(source, propertyList);	
	}
	
	public void provideParameters(ValidatedFunction source) {
		uiManager.provideParameters(source);	
	}
	
	public void confirmFunction(ValidatedFunction source,FCString confirmationMessage, String title, boolean cancellable) {
		uiManager.confirmFunction(source, confirmationMessage, title, cancellable);
	}
	
	public void confirmFunction(ValidatedFunction source,FCString confirmationMessage, String title, String confirmText,String cancelText,boolean cancellable) {
		uiManager.confirmFunction(source, confirmationMessage, title,confirmText,cancelText, cancellable);
	}
	
	public void confirmFunctionYesNo(ValidatedFunction confirm,ValidatedFunction decline,FCString confirmationMessage, String title) {
		uiManager.confirmFunctionYesNo(confirm, decline, confirmationMessage, title);
	}
	
	/**
	 * Fills a MessagePromptYesNo with the message and the three callbacks, then hands its confirm
	 * and decline functions to the registered singleton rather than to this instance. The cancel
	 * callback is reached only through those functions' PARAMS_NOT_PROVIDED failure handling.
	 */
	public void confirmYesNo(String message,String title,Runnable actualConfirmFunction,Runnable actualDeclineFunction,Runnable actualCancelFunction){
		MessagePromptYesNo prompt = new MessagePromptYesNo();
		
		prompt.confirmationMessage.setValue(message);
		
		prompt.actualConfirmFunction=actualConfirmFunction;
		prompt.actualDeclineFunction=actualDeclineFunction;
		prompt.actualCancelFunction=actualCancelFunction;
		
		AppDef.getInstance().confirmFunctionYesNo(prompt.confirmFunction,prompt.declineFunction, prompt.confirmationMessage, title);
	
	}
	
	/**
	 * The dialog is cancellable only when a cancel callback is given; prompt passes null, so it
	 * shows a dialog without a cancel option.
	 */
	public void confirm(String message,String title,Runnable actualConfirmFunction,Runnable actualCancelFunction){
		MessagePrompt prompt = new MessagePrompt();
		
		prompt.confirmationMessage.setValue(message);
		
		prompt.actualConfirmFunction=actualConfirmFunction;
		prompt.actualCancelFunction=actualCancelFunction;
		
		AppDef.getInstance().confirmFunction(prompt.confirmFunction, prompt.confirmationMessage, title, actualCancelFunction!=null);
		
	}
	
	/**
	 * Same as the four-argument confirm, but with custom captions for the confirm and cancel
	 * buttons.
	 */
	public void confirm(String message,String title, String confirmName ,String cancelName,Runnable actualConfirmFunction,Runnable actualCancelFunction){
		MessagePrompt prompt = new MessagePrompt();
		
		prompt.confirmationMessage.setValue(message);
		
		prompt.actualConfirmFunction=actualConfirmFunction;
		prompt.actualCancelFunction=actualCancelFunction;
		
		AppDef.getInstance().confirmFunction(prompt.confirmFunction, prompt.confirmationMessage, title, confirmName, cancelName, actualCancelFunction!=null);
		
	}
	
	public void prompt(String message,String title, Runnable actualConfirmFunction){
		confirm(message, title, actualConfirmFunction, null);	
	}
	
	
	/**
	 * Nested models go into globalContext.members and properties into globalContext.properties;
	 * both overloads require the singleton to be registered.
	 */
	public static void addGlobal(FCClass global){
		appDefInstance.globalContext.members.add(global);
	}
	
	
	public static void addGlobal(IdentifiedProperty property){
		appDefInstance.globalContext.properties.add(property);
	}
	
	public static FCClass getGlobalContext(){
		return appDefInstance.globalContext;
	}
	
	/**
	 * Called from the constructor; a null result leaves invokeLater throwing for this application.
	 */
	public abstract ModelThread createModelThread();
	
	public abstract FCUIManager createUIManager();
	
}
