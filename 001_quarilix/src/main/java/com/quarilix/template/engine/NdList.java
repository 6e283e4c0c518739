package com.quarilix.template.engine;

import java.util.Vector;

/**
* A list is a element which allows multiple templated fragments
* to appear.
*
* @see com.quarilix.template.engine.NdLoopElement
*/
public class NdList extends NdLoopElement
{
	private Vector items;

	public NdList ()
	{
		items = new Vector ();
	}


	/**
	 * Copies every item through the same annotated or non-annotated route as the flag. addItem
	 * then re-parents each copy to this list and marks the template modified.
	 */
	NdList (NdList other, boolean annotated)
	{
		super (other, annotated);

		int     count = other.items.size ();
		items = new Vector (count);
		for (int i = 0 ; i < count ; i++) {
			final NdContentContainer   orig = (NdContentContainer)other.items.elementAt (i);
			addItem ((NdContentContainer)(annotated ? orig.createAnnotatedCopy () : orig.createNonAnnotatedCopy ()));
		}
	}


	/**
	* Add a content container to hold elements within the list-item for a single item
	*/
	public void addItem (NdContentContainer cont)
	{
		insertItem (cont, false);
	}


	/**
	 * The item is always re-parented to this list. setParent only decides whether the template is
	 * marked modified: false marks it, true does not.
	 */
	void insertItem (NdContentContainer cont, boolean setParent)
	{
		items.addElement (cont);
		cont.setParent (this);
		if (setParent == false) {
			markTemplateModified ();
		}
	}


	/**
	* Set all the content container items which are to appear in the list when instantiated.
	*/
	public void setItems (NdContentContainer[] itms)
	{
		// Replaces the whole list. Unlike addItem, the items are stored without setParent being
		// called on them. A null array throws NullPointerException.
		items = new Vector (itms.length);
		for (int  i = 0 ; i < itms.length ; i++) {
			items.addElement (itms[i]);
		}
		markTemplateModified ();
	}


	/**
	* Similar to {@link #setItems(NdContentContainer[])} but this version takes in a Vector
	* of items instead.
	*/
	public void setItems (Vector itms)
	{
		int  				count = itms.size ();
		items = new Vector (count);
		for (int  i = 0 ; i < count ; i++) {
			items.addElement (itms.elementAt (i)); }
		markTemplateModified ();
	}


	/**
	* Return the item containers as an array.
	*/
	public NdContentContainer[] getItems ()
	{
		// Returns a new array, so changing it does not change the list.
		NdContentContainer[] 	conts = new NdContentContainer[items.size ()];
		items.copyInto (conts);
		return conts;
	}

	/**
	* All list elements return the value <b>list</b>.
	*/
	public String getTagName ()
	{
		return "list";
	}

	public AnnotatedElement createAnnotatedCopy ()
	{
		return new AnnotatedList (this);
	}


	public NdContentElement createNonAnnotatedCopy ()
	{
		return new NdList (this, false);
	}


	public Object clone ()
	{
		// super.clone leaves the clone sharing this list's Vector. It must be replaced before
		// addItem, or the cloned items would be appended to the original's list.
		NdList   clone = (NdList)super.clone ();
		int     count = this.items.size ();
		clone.items = new Vector (count);
		for (int i = 0 ; i < count ; i++) {
			NdContentContainer   cont = (NdContentContainer)items.elementAt (i);
			clone.addItem ((NdContentContainer)cont.clone ());
		}
		return clone;
	}

	
	public void accept (NdContentVisitor visitor) throws NdTemplateException
	{
		visitor.visit(this);
	}
}
