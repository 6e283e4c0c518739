package com.quarilix.template.deploy;

/** 
 * Empty list view: it holds no indexes.
 */
public class EmptyListView implements NdListView {
	public int getListIndex(int aViewIndex) {
		// No list position exists, so every view index maps to -1.
		return -1;
	}
	
	public int getCount() {
		return 0;
	}
}
