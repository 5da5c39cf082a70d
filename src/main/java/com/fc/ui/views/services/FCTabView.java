/*
 * Holds layout views as tabs labelled by name, icon or both; visibility is set per layout view.
 */
package com.fc.ui.views.services;

public interface FCTabView extends FCView {
	public void addFCLayoutView (String name, String iconPath, FCLayoutView view);
	public void addFCLayoutViewWithName (String name, FCLayoutView view);
	public void addFCLayoutViewWithIcon (String iconPath, FCLayoutView view);
	public void setTabVisible (FCLayoutView view, boolean flag);
}
