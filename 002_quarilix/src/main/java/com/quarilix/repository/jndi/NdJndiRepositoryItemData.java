package com.quarilix.repository.jndi;

/**
 * The <code>NdJndiRepositoryItemData</code>
 * is implementation
 * specific class that provides item content, location bindings
 * and administrative information i.e. attributes.
 */



public class NdJndiRepositoryItemData extends NdJndiRepositoryEntryData {
	
	
	//****************************************************************************
	// Constructors
	//****************************************************************************
	public NdJndiRepositoryItemData() {
		super();
		// The class is fixed to ITEM_CLASS at construction, so getEntryClass on item data matches
		// what getEntryClass on the entry expects for items.
		setEntryClass(NdJndiRepositoryEntry.ITEM_CLASS);
	}

	public String getItemContent() {
		return this.itemContent;
	}

	public void setItemContent(String inItemContent) {
		this.itemContent = inItemContent;
	}

	//****************************************************************************
	// Instance variables
	//****************************************************************************
	
	/** Item content */
	private String itemContent;
	
	

}
