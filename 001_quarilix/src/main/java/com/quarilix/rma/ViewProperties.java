package com.quarilix.rma;

import java.util.Hashtable;

/**
 * @spec Read-only - Default is read-only.
 * @spec Implicitly versioned - Default is not implicitly versioned.
 * @spec Commands pane - Default is no commands pane.
 * @spec Navigation pane - Default is no navigation pane.
 * @spec TOC pane - Default is no TOC pane.
 * @spec Sort By View Column - Default is 0.
 * @spec Sort ascending - Default is sort ascending.
 *  
 */

public class ViewProperties implements NdRmaViewProperties, Cloneable {
	
	private boolean readOnly;
	private boolean implicitlyVersioned;
	private boolean commandsPane;
	private boolean navigationPane;
	private boolean tocPane;
	/**
	 * A view column id. No range is checked; the default is 0.
	 */
	private int sortBy;
	private boolean sortAscending;
	/**
	 * Defaults applied by the constructor and by resetProperties.
	 */
	private static final boolean DEFAULT_READ_ONLY = true;
	private static final boolean DEFAULT_IMPLICITLY_VERSIONED = false;
	private static final boolean DEFAULT_COMMANDS_PANE = false;
	private static final boolean DEFAULT_NAVIGATION_PANE = false;
	private static final boolean DEFAULT_TOC_PANE = false;
	private static final int DEFAULT_SORT_BY = 0;
	private static final boolean DEFAULT_SORT_ASCENDING = true;
	
	/** Custom properties */
	
	private Hashtable customProperties;

	/**
	 * Creates a view properties block
	 *
	 */
	public ViewProperties () {
		resetProperties ();
	}
	
	/**
	 * Resets all the views properties to their default state.
	 *
	 */
	public void resetProperties () {
		readOnly = DEFAULT_READ_ONLY;
		implicitlyVersioned = DEFAULT_IMPLICITLY_VERSIONED;
		commandsPane = DEFAULT_COMMANDS_PANE;
		navigationPane = DEFAULT_NAVIGATION_PANE;
		tocPane = DEFAULT_TOC_PANE;
		sortBy = DEFAULT_SORT_BY;
		sortAscending = DEFAULT_SORT_ASCENDING;
		// The custom table is dropped on reset and created again on the next getCustomProperties
		// call.
		customProperties = null;
	}
	
	/**
	 * Sets the read-only flag for the view.
	 * Default is READ-ONLY.
	 *
	 */
	public void setReadOnly (boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	/**
	 * Returns the read-only flag for the view.
	 *
	 */
	public boolean isReadOnly () {
		return readOnly;
	}
	
	/**
	 * Sets the implicitly-versioned flag for the view.
	 * Default is not implicitly-versioned.
	 *
	 */
	public void setImplicitlyVersioned (boolean implicitlyVersioned) {
		this.implicitlyVersioned = implicitlyVersioned;
	}
	
	/**
	 * Returns the implicitly versioned flag for the view.
	 *
	 */
	public boolean isImplicitlyVersioned () {
		return implicitlyVersioned;
	}
	
	/**
	 * Sets the the flag to show the commands pane in the view.
	 *
	 */
	public void setCommandsPane (boolean commandsPane) {
		this.commandsPane = commandsPane;
	}
	
	/**
	 * Returns true if the view should display the commands pane.
	 *
	 */
	public boolean hasCommandsPane () {
		return commandsPane;
	}
	
	/**
	 * Sets the the flag to show the navigation pane in the view.
	 *
	 */
	public void setNavigationPane (boolean navigationPane) {
		this.navigationPane = navigationPane;
	}
	
	/**
	 * Returns true if the view should display the navigation pane.
	 *
	 */
	public boolean hasNavigationPane () {
		return navigationPane;
	}
	
	/**
	 * Sets the the flag to show the TOC pane in the view.
	 *
	 */
	public void setTocPane (boolean tocPane) {
		this.tocPane = tocPane;
	}
	
	/**
	 * Returns true if the view should display the TOC (table-of-contents) pane.
	 *
	 */
	public boolean hasTocPane () {
		return tocPane;
	}
	
	/**
	 * Sets the view column to sort items in the container viewer by.
	 * Default for the property is 0.
	 *
	 */
	public void setSortBy (int columnId) {
		this.sortBy = columnId;
	}
	
	/**
	 * Returns the view column to sort items in the container viewer by.
	 *
	 */
	public int getSortBy () {
		return sortBy;
	}
	
	/**
	 * Sets the the flag to sort items in the viewer in ascending order.
	 * Set to true for ascending order. Set to false for descending order.
	 * Default is ascending order.
	 *
	 */
	public void setSortAscending (boolean sortAscending) {
		this.sortAscending = sortAscending;
	}
	
	/**
	 * Returns true if the view sorts items in ascending order.
	 *
	 */
	public boolean shouldSortAscending () {
		return sortAscending;
	}
	
	//
	// INTERNAL METHODS
	//
	
	/**
	 * @see java.lang.Object#clone()
	 */
	protected final Object clone() {
		try {
			synchronized (this) {
				NdRmaViewProperties properties = (NdRmaViewProperties)super.clone();
				
				// The custom properties table is shared with the clone, not copied.
				((ViewProperties)properties).customProperties = customProperties;
				
				return properties;
			}
		} catch (CloneNotSupportedException e) {
			// This should never happen!!
			throw new InternalError();
		}
	}
	
	/**
	 * Never returns null. The live table is returned, so changes apply to these properties
	 * directly.
	 */
	public Hashtable getCustomProperties () {
		if (customProperties == null)
			customProperties = new Hashtable ();
		return customProperties;
	}
}
