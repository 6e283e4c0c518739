package com.quarilix.template.engine;

/**
* These elements are for including notes and remarks on the content so
* that someone dealing with the template can understand what is going on.
*/

public class NdNote extends NdAbstractContentElement
{
	private String  text;

	public NdNote (String text)
	{
		this.text = text;
	}


	/**
	 * Copies only the text; the parent is not carried over.
	 */
	NdNote (NdNote other)
	{
		this.text = other.text;
	}


	public boolean isNote ()
	{
		return true;
	}


	/**
	* Return the text value of this note.
	*/
	public String getText ()
	{
		return text;
	}


	/**
	* All note elements return the value <b>note</b>.
	*/
	public String getTagName ()
	{
		return "note";
	}


	public AnnotatedElement createAnnotatedCopy ()
	{
		return new AnnotatedNote (this);
	}


	public NdContentElement createNonAnnotatedCopy ()
	{
		// Uses clone rather than the copy constructor above.
		return (NdNote)clone ();
	}

	
	public void accept (NdContentVisitor visitor) throws NdTemplateException
	{
		visitor.visit(this);
	}
}
