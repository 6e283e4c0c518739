package com.quarilix.template.engine;

/**
 *  Indicates a recursive resolution of a section from an instantiation
 *  element.
 *
 */
public class NdRecursiveResolveException extends NdTemplateException {
	NdRecursiveResolveException(NdInstantiationElement owner, String sectionLabel)
	{
		// The superclass is built without a message; getMessage below supplies the text.
		element = owner;
		sectionName = sectionLabel;
	}

	/**
	 * Returns the <code>NdInstantiationElement</code> assigned to the section that
	 * triggered this exception.
	 */
	public NdInstantiationElement getInstantiationElement() {
		return element;
	}

	/**
	 * Returns the name of the section that creates a recursive problem.
	 */
	public String getSectionName() {
		return sectionName;
	}

	public String getMessage() {
		// Built on each call rather than at construction, so it reflects the element's path when
		// the message is read.
		return NdStrings.formatTwo("RecursiveResolve", element.getPath(),sectionName);
	}

	/***************************************************************
	 *
	 * Data members
	 *

	 ***************************************************************/

	private NdInstantiationElement element;

	private String sectionName;
}
