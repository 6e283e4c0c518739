package com.quarilix.template.engine;

import java.util.Vector;

/**
 * A content container whose name is also its tag, with an ordered attribute list that is created
 * on first use.
 */
public class NdNamedContent extends NdContentContainer
{
	private String			name;
	private Vector			attributes;

	/**
	 * Creates a named content container.
	 *
	 * @param name the name of this content container.
	 */
	public NdNamedContent (String name)
	{
		this.name = name;
	}

	/**
	 * Returns the name of this named content container.
	 *
	 * @return the name.
	 */
	public String getName ()
	{
		return name;
	}

	/**
	 * Adds a custom attribute-value pair to this container.
	 *
	 * @param name the name of the attribute.
	 * @param value the value of the attribute.
	 */
	public void addAttribute (String name, String value)
	{
		// A null list means the container has no attributes yet.
		if (attributes == null) {
			attributes = new Vector ();
		}

		// Duplicates are not checked. Later lookups see only the first attribute with a given
		// name.
		attributes.addElement (new NdAttribute (name, value));
	}

	/**
	 * Linear search that returns the first match, or null when there is no match or no list.
	 */
	public String getAttributeValue (String nameToFind)
	{
		NdAttribute attr;
		int	size;

		if (attributes == null) {
			return (null);
		}

		size = attributes.size ();
		for (int index=0; index<size; index++) {
			attr = (NdAttribute) attributes.elementAt (index);
			if (attr.getName ().equals (nameToFind)) {
				return (attr.getValue ());
			}
		}

		return (null);
	}

	/**
	 * Replaces the first match in place, which keeps the attribute order; otherwise it appends. A
	 * new object is stored, so arrays returned earlier by getAttributes keep the old attribute.
	 */
	public void
	setAttributeValue (String nameToFind, String newValue)
	{
		NdAttribute	attr;
		int		index;
		int		size;

		if (attributes != null) {
			size = attributes.size ();
			for (index=0; index<size; index++) {
				attr = (NdAttribute) attributes.elementAt (index);
				if (attr.getName ().equals (nameToFind)) {
					/*
					** Create a new attribute with the new value.
					*/
					attr = new NdAttribute (nameToFind, newValue);
					attributes.setElementAt (attr, index);
					return;
				}
			}
		}

		addAttribute (nameToFind, newValue);
	}

	/**
	 * Returns a new array on each call, empty rather than null when there are no attributes. The
	 * elements are the stored attribute objects.
	 */
	public NdAttribute []
	getAttributes ()
	{
		NdAttribute [] array;

		if (attributes != null) {
			array = new NdAttribute [attributes.size ()];
			attributes.copyInto (array);
		} else {
			array = new NdAttribute [0];
		}

		return (array);
	}

	protected String getTagName ()
	{
		return (name);
	}

	boolean isSeparable ()
	{
		return (false);
	}

	public boolean isNamedContent ()
	{
		return true;
	}

	/**
	 * Finds the first child of this container that is a named
	 * content container and whose name matches the given name.
	 * Search starts at the given index and ends at the end of this
	 * container.
	 *
	 * @param name the name to search for.
	 * @param start the index to in this node's content to begin at.
	 * @return the index, starting at 0, of the found object.
	 *         Returns -1 if no matching object was found.
	 */
	public int locateChild (String name, int start)
	{
		NdContentElement [] elems;
		int	index;

		elems = getElements ();

		// A start at or beyond the end gives -1, and a negative start throws.
		for (index = start; index < elems.length; index++) {
			if ((elems [index] instanceof NdNamedContent) &&
				((NdNamedContent) elems [index]).getName ().equals (name)) {
				return index;
			}
		}

		return -1;
	}

	/**
	 * Finds the first child of this container that is a named
	 * content container and whose name matches the given name.
	 * Search starts at the beginning and runs to the end of content.
	 *
	 * @param name the name to search for.
	 * @return the index, starting at 0, of the found object.
	 *         Returns -1 if no matching object was found.
	 */
	public int locateChild (String name)
	{
		return locateChild (name, 0);
	}

	/**
	 * Finds the first child of this container that is a named
	 * content container and whose name matches the given name.
	 * Search starts at the given index and ends at the end of this
	 * container.
	 *
	 * @param name the name to search for.
	 * @param start the index to in this node's content to begin at.
	 * @return the container, if one was found.
	 *         Returns null if no matching object was found.
	 */
	public NdNamedContent getChildByName (String name, int start)
	{
		int	index;

		index = locateChild (name, start);
		if (index == -1) {
			return null;
		}

		// This cast cannot fail, because locateChild only returns indexes of NdNamedContent
		// children.
		return (NdNamedContent) getElementAt (index);
	}

	/**
	 * Finds the first child of this container that is a named
	 * content container and whose name matches the given name.
	 *
	 * @param name the name to search for.
	 * @return the container, if one was found.
	 *         Returns null if no matching object was found.
	 */
	public NdNamedContent getChildByName (String name)
	{
		return getChildByName (name, 0);
	}

	public Object clone ()
	{
		NdNamedContent obj;

		NdAttribute attributeCopy;
		int	size;

		// Attributes are cloned into a new list, so the copy and the original can be edited
		// independently.
		obj = (NdNamedContent) super.clone ();

		if (attributes != null) {
			size = attributes.size ();
			obj.attributes = new Vector (size);
			for (int index=0; index<size; index++) {
				attributeCopy = (NdAttribute) attributes.elementAt (index);
				obj.attributes.addElement (attributeCopy.clone ());
			}
		}

		return obj;
	}


	public void accept (NdContentVisitor visitor)
		throws NdTemplateException
	{
		visitor.visit (this);
	}
}
