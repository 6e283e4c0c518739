package com.quarilix.template.engine;

// concatenates strings
class TextCollector implements TextAppender
{
	/**
	 * Stays null until the first addText, so an element with no text yields null.
	 */
	private String text = null;

	public void addText( String value )
	{
		if ( text == null )
		{
			text = value;
		}
		else
		{
			text = text + value;
		}
	}

	// get the contents of the buffer as a string
	String getText()
	{
		return text;
	}

	public String toString()
	{
		return text;
	}
}
