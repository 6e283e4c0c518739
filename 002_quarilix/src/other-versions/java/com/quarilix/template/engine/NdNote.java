/*
 * Content element that holds the text of a comment in template content. It reports the tag name
 * "note" and dispatches to the visitor's overload for notes.
 */
package com.quarilix.template.engine;

/**
 * A comment in the template content.
 */
public class NdNote extends NdContentElement
{
   private String text;

	public NdNote (String text)
	{
		setText (text);
	}

	public String getText ()
	{
      return text;
	}

	public void setText (String text)
	{
      this.text = text;
	}

   protected String getTagName ()
   {
      return "note";
   }

	public void accept (NdContentVisitor visitor)
		throws NdTemplateException
	{
		visitor.visit (this);
	}
}
