package com.renlenix.interfaces;

/**
 * Implementers must tolerate repeated calls that report the same state for one position.
 */
public interface ExpandableCollapseExpandListener{
	
	/**
	 * Called every time the list is expanded or collapsed even if the change 
	 * (i.e. real expansion/collapse)did not happen
	 * @param position the index of item in the adapter
	 * @param isCollapsed true when the item has just been collapsed
	 */
	void notifyExpandableChange(int position, boolean isCollapsed);
}
