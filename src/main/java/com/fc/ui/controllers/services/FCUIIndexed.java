/*
 * Base for objects ordered by a UI index, which is -1 until set.
 */
package com.fc.ui.controllers.services;

public abstract class FCUIIndexed<L>  implements Comparable<FCUIIndexed> {
	protected int uiIndex = -1;
	
	public void setUIIndex (int uiIndex) {
		this.uiIndex = uiIndex;
	}
	
	public int getUIIndex () {
		return uiIndex;
	}
	
	@Override
	public int compareTo (FCUIIndexed object) {
		int o = object.getUIIndex();
		
		// Sorts ascending; comparing rather than subtracting means extreme indices cannot
		// overflow.
		if (uiIndex == o) return 0;
		if (uiIndex > o) return 1;
		return -1;
	}
}
