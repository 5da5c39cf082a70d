/*
 * Concrete function controller that uses the observable function behaviour unchanged.
 */
package com.fc.ui.controllers.services;

public class FCFunctionController extends FCObservableFunctionController{

}
