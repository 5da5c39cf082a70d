/*
 * Function view with an enabled flag and idle, started, succeeded and failed display states.
 */
package com.fc.ui.views.services;

public interface FCObservableFunctionView extends FCIdentifiedView {
	public void setUIEnabled (boolean flag);
	public void updateUIIdle ();
	public void updateUIStarted ();
	public void updateUISucceeded ();
	public void updateUIFailed (String notification);
}
