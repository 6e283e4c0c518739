/*
 * A content element that carries three optional content containers: prefix, infix and postfix.
 * Each container is made a child of this loop when it is attached, and subclasses supply addItem
 * for the loop body.
 */
package com.quarilix.template.engine;

public abstract class NdLoopElement extends NdContentElement
	implements TemplatePathMarker
{
	private NdContentContainer prefix;
	private NdContentContainer infix;
	private NdContentContainer postfix;

	public void setPrefix (NdContentContainer prefix)
	{
		attachPrefix (prefix, false);
	}

	/**
	 * The public setters always pass false for parentChecked, while package callers can choose the
	 * flag handed to setParentChecked.
	 */
	void attachPrefix (NdContentContainer prefix, boolean parentChecked)
	{
		this.prefix = prefix;
		prefix.setParentChecked (this, parentChecked);
	}

	public NdContentContainer getPrefix ()
	{
		return prefix;
	}

	public void setInfix (NdContentContainer infix)
	{
		attachInfix (infix, false);
	}

	void attachInfix (NdContentContainer infix, boolean parentChecked)
	{
		this.infix = infix;
		infix.setParentChecked (this, parentChecked);
	}

	public NdContentContainer getInfix ()
	{
		return infix;
	}

	public void setPostfix (NdContentContainer postfix)
	{
		attachPostfix (postfix, false);
	}

	void attachPostfix (NdContentContainer postfix, boolean parentChecked)
	{
		this.postfix = postfix;
		postfix.setParentChecked (this, parentChecked);
	}

	public NdContentContainer getPostfix ()
	{
		return postfix;
	}

	/**
	 * super.clone leaves the copy pointing at the original's containers. Each non-null container
	 * is therefore cloned and set again, which also makes the copy its parent.
	 */
	public Object clone ()
	{
		NdLoopElement dupe;

		dupe = (NdLoopElement) super.clone ();

		if (prefix != null) {
			dupe.setPrefix ((NdContentContainer) prefix.clone ());
		}

		if (infix != null) {
			dupe.setInfix ((NdContentContainer) infix.clone ());
		}

		if (postfix != null) {
			dupe.setPostfix ((NdContentContainer) postfix.clone ());
		}

		return dupe;
	}

	public abstract void addItem (NdContentContainer item);
}
