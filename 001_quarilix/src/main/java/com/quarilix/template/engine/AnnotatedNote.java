package com.quarilix.template.engine;

/**
 * A special kind of master content element that is associated with a content
 * block.
 * <p>
 */
public class AnnotatedNote extends NdNote implements AnnotatedElement
{
	private NdContentElement	originalElement;

	/**
	 * Create a note that wraps a MasterContentElement.
	 * <p>
	 * 
	 * @param element the note annotated with the original MasterContentElement.
	 */
	AnnotatedNote(NdNote element)
	{
		super(element);
		// The original element is read from the wrapped note when this note is built, not each
		// time it is asked for.
		originalElement = element.getOriginalContentElement();
	}

	/**
	 * Get the encapsulated content element.
	 * <p>
	 * 
	 * @return the content element associated with this block.
	 */
	public NdContentElement getOriginalContentElement()
	{
		return originalElement;
	}

	/**
	 * Is this an annotated note?
	 * <p>
	 * 
	 * @return true.
	 */
	public boolean isAnnotatedNode()
	{
		return true;
	}
}
