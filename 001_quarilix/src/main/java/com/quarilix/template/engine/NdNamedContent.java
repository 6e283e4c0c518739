package com.quarilix.template.engine;

import java.util.Vector;

/**
* Think of a named content element as a generic version of an html tag (<b>&lt;br/&gt;</b>,
* <b>&lt;font color="blue"&gt;</b>, etc).  This is a basic container to allow output of arbitrary
* types of tags and content wrapping.
*/
public class NdNamedContent extends NdContentContainer
{
	private String            name;
	/**
	 * Null until the first attribute is added; getAttributes and getAttributeValue treat that as
	 * no attributes.
	 */
	private Vector        attributes;

	public NdNamedContent (String name)
	{
		this.name = name;
	}



	NdNamedContent (NdNamedContent other, boolean annotated)
	{
		super (other, annotated);

		name = other.name;
		if (other.attributes != null) {
			// Vector.clone is shallow, so the copy shares the NdAttribute objects with the
			// original, unlike clone below.
			attributes = (Vector)other.attributes.clone ();
		}
	}


	/**
	* Named content never allows its content to be sorted.
	*/
	public boolean mayContentBeSorted ()
	{
		return false;
	}


	/**
	* Return the full name of the tag which we want to produce in the content.
	*/
	public String getName ()
	{
		return name;
	}


	public void setName (String tagName)
	{
		// The name can be set only once. This throws if a name was given in the constructor, so
		// setName works only after construction with null.
		if (this.name != null) {
			throw new NdTemplateRuntimeException(NdStrings.getString("NamedContentAlreadyHasName")); }
		this.name = tagName;
		markTemplateModified ();
	}


	/**
	* Add an attribute with the given values to the tag.
	*/
	public void addAttribute (String name, String value)
	{
		addAttributeSilently (name, value, false);
	}


	/**
	 * silently true adds the attribute without marking the template modified.
	 */
	void addAttributeSilently (String name, String value, boolean silently)
	{
		addAttribute (new NdAttribute (name, value), silently);
	}


	protected void addAttribute (NdAttribute a, boolean silently)
	{
		if (attributes == null) {
			attributes = new Vector ();
		}
		// Names are not checked for duplicates. getAttributeValue and setAttributeValue act only
		// on the first attribute with a name.
		attributes.addElement (a);
		if (silently == false) {
			markTemplateModified ();
		}
	}


	/**
	* Return the value for the named attribute, or null if this tag does not
	* define the named attribute.
	*/
	public String getAttributeValue (String attribName)
	{
		if (attributes == null) {
			return null; }
		for (int i = 0, count = attributes.size () ; i < count ; i++) {
			NdAttribute temp = (NdAttribute)attributes.elementAt (i);
			// Exact, case-sensitive name match; the first match wins.
			if (temp.getName ().equals (attribName)) {
				return temp.getValue (); }
		}
		return null;
	}


	/**
	* Set the value for the named attribute, or create a new one
	* if the attribute does not currently exist.
	*/
	public void setAttributeValue (String attribName, String value)
	{
		if (attributes != null) {
			for (int i = 0, count = attributes.size () ; i < count ; i++) {
				NdAttribute temp = (NdAttribute)attributes.elementAt (i);
				if (temp.getName ().equals (attribName)) {
					// Replaces the entry with a new NdAttribute at the same position, so attribute
					// order is kept.
					attributes.setElementAt (new NdAttribute (attribName, value), i);
					markTemplateModified ();
					return;
				}
			}
		}
		addAttributeSilently (attribName, value, true);
		markTemplateModified ();
	}


	/**
	* Return all the attributes
	*/
	public NdAttribute[] getAttributes ()
	{
		NdAttribute[] array;
		if (attributes != null) {
			array = new NdAttribute[attributes.size ()];
			attributes.copyInto (array);
		} else {
			array = new NdAttribute[0];
		}
		return array;
	}


	public String getTagName ()
	{
		return name;
	}


	public boolean isNamedContent ()
	{
		return true;
	}


	boolean isAnnotated ()
	{
		return false;
	}


	public AnnotatedElement createAnnotatedCopy ()
	{
		return new AnnotatedNamedContent (this);
	}


	public NdContentElement createNonAnnotatedCopy ()
	{
		return new NdNamedContent (this, false);
	}


	public Object clone ()
	{
		// Each attribute is cloned into a new Vector, so the clone shares neither the list nor the
		// attribute objects.
		NdNamedContent   clone = (NdNamedContent)super.clone ();
		if (this.attributes != null) {
			int     count = this.attributes.size ();
			clone.attributes = new Vector (count);
			for (int i = 0 ; i < count ; i++) {
				NdAttribute   orig = (NdAttribute)attributes.elementAt (i);
				clone.attributes.addElement (orig.clone ());
			}
		}
		return clone;
	}

	
	public void accept (NdContentVisitor visitor) throws NdTemplateException
	{
		visitor.visit(this);
	}
}
