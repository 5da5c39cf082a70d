/*
 * Concrete property controller that adds nothing to its superclass.
 */
package com.fc.ui.controllers.services;

public class FCPropertyController extends FCSyncablePropertyController {

}
