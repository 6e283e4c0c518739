package com.quarilix.template.engine;

import java.util.Vector;

/**
 * This class holds template element information: its comment, label, items and attributes.
 */
class TemplateElementData extends ProviderArgList implements CommentSetter {

    /**
     * The comment for the element.
     */
    private String comment;

    /**
     * Its label for the template
     */
    private String label;

    /**
     * The list of items for this template element.
     */
    private Vector items = new Vector();

    /**
     * A Vector of NdAttribute instances, containing any setting attributes
     */
    private Vector attributes;

    /*************************************************************
     * Get/Set Methods
     *************************************************************/

    /**
     * Set the comment for this element.
     * 
     * @param pComment
     *            the comment text
     */
    public void setComment(String pComment) {
	comment = pComment;
    }

    /**
     * Return the comment for this element.
     */
    String getComment() {
	return comment;
    }

    /**
     * Set the label for this element.
     * 
     * @param pLabel
     *            the label text
     */
    void setLabel(String pLabel) {
	label = pLabel;
    }

    /**
     * Return the label.
     * 
     * @return the label, or null if none was set.
     */
    String getLabel() {
	return label;
    }

    /**
     * Set the items to pItems.
     * 
     * @param pItems
     *            the items of this element
     */
    void setItems(Vector pItems) {
	// Keeps the caller's vector itself, so later changes to it show through getItems. Passing null
	// makes getItems return null.
	items = pItems;
    }

    /**
     * Return the items.
     * 
     * @return the vector of items associated with this element.
     */
    Vector getItems() {
	// Returns the live vector, not a copy; it starts out empty.
	return items;
    }

    /**
     * Add an attribute to this element.
     * 
     * @param pAttribute
     *            a non-null attribute
     */
    void addAttribute(NdAttribute pAttribute) {
	// Created on first use, so getAttributes returns null until an attribute is added.
	if (attributes == null) {
	    attributes = new Vector();
	}

	attributes.addElement(pAttribute);
    }

    /**
     * Return the attributes
     * 
     * @return possibly null vector
     */
    Vector getAttributes() {
	return attributes;
    }
}
