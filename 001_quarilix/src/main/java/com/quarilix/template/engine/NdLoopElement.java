package com.quarilix.template.engine;

/**
* ND Looping elements consist of 3 parts:
* <ul>
* <li> <i>prefix</i>	- anything which occurs before the loop has processed anything
* <li> <i>infix</i>	- a separator which occurs between every instantiation
* <li> <i>postfix</i>	- anything which occurs after the loop has processed items
* </ul>
*/
public abstract class NdLoopElement extends NdAbstractContentElement implements DynamicContent
{
	/**
	 * Each of the three parts may be null; the copy constructor and clone skip null parts.
	 */
	private NdContentContainer 	prefix;
	private NdContentContainer 	infix;
	private NdContentContainer 	postfix;

	NdLoopElement ()
	{
	}

	/**
	 * Copies only the non-null parts. The copies are stored directly, without assignParent or
	 * marking the template modified.
	 */
	NdLoopElement (NdLoopElement other, boolean annotated)
	{
		if (other.prefix != null) {
			NdContentContainer   temp = other.prefix;
			prefix = (NdContentContainer)(annotated ? temp.createAnnotatedCopy () : temp.createNonAnnotatedCopy ());
		}
		if (other.infix != null) {
			NdContentContainer   temp = other.infix;
			infix = (NdContentContainer)(annotated ? temp.createAnnotatedCopy () : temp.createNonAnnotatedCopy ());
		}
		if (other.postfix != null) {
			NdContentContainer   temp = other.postfix;
			postfix = (NdContentContainer)(annotated ? temp.createAnnotatedCopy () : temp.createNonAnnotatedCopy ());
		}
	}


	/**
	 * Loop elements are always dynamic.
	 */
	public boolean isDynamic ()
	{
		return true;
	}


	/**
	* Add a content container holding the elements of a single item.
	*/
	public abstract void addItem (NdContentContainer cont);


	/**
	 * Implementations mark the template modified only when setParent is false.
	 */
	abstract void insertItem (NdContentContainer cont, boolean setParent);


	/**
	* Set the prefix content container for the loop element.
	*/
	public void setPrefix (NdContentContainer cont)
	{
		setPrefixImpl (cont, false, false);
	}


	void setPrefixFlagged (NdContentContainer cont, boolean annotated)
	{
		setPrefixImpl (cont, annotated, false);
	}


	/**
	 * cont must not be null, since assignParent is called on it, so a part cannot be cleared
	 * through these setters. The template is marked modified only when setParent is false.
	 */
	void setPrefixImpl (NdContentContainer cont, boolean annotated, boolean setParent)
	{
		prefix = cont;
		cont.assignParent (this, annotated);
		if (setParent == false) {
			markTemplateModified ();
		}
	}


	public NdContentContainer getPrefix ()
	{
		return prefix;
	}


	/**
	* Set the infix content container for the loop element.
	*/
	public void setInfix (NdContentContainer cont)
	{
		setInfixImpl (cont, false, false);
	}


	void setInfixFlagged (NdContentContainer cont, boolean annotated)
	{
		setInfixImpl (cont, annotated, false);
	}


	void setInfixImpl (NdContentContainer cont, boolean annotated, boolean setParent)
	{
		infix = cont;
		cont.assignParent (this, annotated);
		if (setParent == false) {
			markTemplateModified ();
		}
	}


	/**
	* Return the infix content container.
	*/
	public NdContentContainer getInfix ()
	{
		return infix;
	}


	/**
	* Set the content container which specifies the postfix for the loop element.
	*/
	public void setPostfix (NdContentContainer cont)
	{
		setPostfixImpl (cont, false, false);
	}


	void setPostfixFlagged (NdContentContainer cont, boolean annotated)
	{
		setPostfixImpl (cont, annotated, false);
	}


	void setPostfixImpl (NdContentContainer cont, boolean annotated, boolean setParent)
	{
		postfix = cont;
		cont.assignParent (this, annotated);
		if (setParent == false) {
			markTemplateModified ();
		}
	}


	public NdContentContainer getPostfix ()
	{
		return postfix;
	}


	public Object clone ()
	{
		// super.clone leaves the parts shared with this element. Each non-null part is replaced by
		// its own clone through the public setter, which re-parents it to the clone and marks the
		// template modified. Null parts stay null.
		NdLoopElement   clone = (NdLoopElement)super.clone ();
		if (this.prefix != null) {
			clone.setPrefix ((NdContentContainer)this.prefix.clone ());
		}
		if (this.infix != null) {
			clone.setInfix ((NdContentContainer)this.infix.clone ());
		}
		if (this.postfix != null) {
			clone.setPostfix ((NdContentContainer)this.postfix.clone ());
		}
		return clone;
	}
}
