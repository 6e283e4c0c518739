package com.quarilix.template.deploy;

import java.util.Vector;

/**
 * Contains a set of integer item indexes on which to compute integer viewIndex indexed lookups.
 * The items are Integers that represent indices into a list.
 */
public class IndexListView implements NdListView {

	public int getListIndex(int aViewIndex) {
		// View indexes follow insertion order. An index outside 0 to getCount()-1 throws from
		// Vector.elementAt.
		return (Integer)m_indices.elementAt(aViewIndex);
	}
	
	public int getCount() {
		return m_indices.size();
	}
	
	/**
	 * Adds an item. aListIndex is the index into the list 
	 * on which the view wants to enable index access.
	 */
	public void addIndex(int aListIndex) {
		m_indices.addElement(new Integer(aListIndex));
	}

	/**
	 * Removes an item. aListIndex is the index into the list 
	 * for the view that we want to remove.
	 */
	public void removeIndex(int aListIndex) {
		// Removes the first entry equal to aListIndex, not the entry at that position. An index
		// added twice needs two removes.
		m_indices.removeElement(new Integer(aListIndex));
	}

	private Vector m_indices = new Vector();
}
