package com.quarilix.template.deploy;

import com.quarilix.patterns.NdMatcher;

/**
 * Uses a NdMatcher to test a property of any structured list node whose input is a structured list or template list.
 * A standard NdLib Matcher (com/quarilix/patterns package) is used to test
 * the selected property of each instance in a list.
 * The list node can be connected using either the <code>InputStructuredListNode</code> property or <code>InputTemplateListNode</code> property.
 */
public class NdStructuredListMatcherView extends NdStructuredListMatcherViewBase {

	/**
	 * Sets the node of the parent to be the source of the list (predecessor node.)
	 * @param inputStructuredListNode The predecessor node.
	 * @see com.quarilix.template.deploy.NdStructuredListNode
	 */
	public void setInputStructuredListNode(
		NdStructuredListNode inputStructuredListNode) {
		// The structured list becomes the input list, and match values are read from each of its
		// instances.
		super.setInputStructuredListNode( inputStructuredListNode );
	}

	/**
	 * Sets the node the parent to be the source of the list (predecessor node.)
	 * @param inputTemplateListNode The input list (predecessor node.)
	 * @see com.quarilix.template.deploy.NdTemplateListNodeBase
	 */
	public void setInputTemplateListNode(NdTemplateListNodeBase inputTemplateListNode) {
		// Template lists connect through the same generic input list as structured lists.
		super.setInputListNode(inputTemplateListNode);
	}

	/**
	 * Sets the Matcher used by this node.
	 * @param matcher The matcher used by this node.
	 */
	public void setMatcher( NdMatcher matcher )
	{
		super.setMatcher(matcher);
	}

	/**
	 * Retrieves the Matcher used by this node.
	 * @return The Matcher used by this node.
	 */
	public NdMatcher getMatcher()
	{
		return super.getMatcher();
	}

	/**
	 * Values reach the matcher in their own type rather than as strings, so the matcher must
	 * accept the property's type.
	 */
	protected boolean getConvertValueToString()
	{
		return false;
	}
}
