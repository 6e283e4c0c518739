package com.quarilix.template.deploy;

import com.quarilix.patterns.NdMatcher;

/**
 * Filters a list of instances based on matching criteria defined by an external NdMatcher.
 * The list node can be connected using the <code>InputTemplateListNode</code> property.
 */
public class NdTemplateListMatcherView extends NdTemplateListMatcherViewBase {

	/**
	 * Controls whether the matcher is applied to each instance itself rather than to a string
	 * value of the instance.
	 *
	 * @param applyToInstance Set true to apply the matcher to the instance.
	 * @see #getApplyMatcherToInstance()
	 */
	public void setApplyMatcherToInstance(boolean applyToInstance) {
		// Turning this on clears value and class-name modes. The instance is then matched without
		// string conversion.
		super.setApplyMatcherToInstance(applyToInstance);
	}

	/**
	 * Checks to see if the matching is applied against the instance of the node in the list.
	 *
	 * @return whether the matching is applied to the instance of each node.
	 * @see #setApplyMatcherToInstance(boolean)
	 */
	public boolean getApplyMatcherToInstance() {
		// This is false unless set; value, class-name and instance modes are mutually exclusive.
		return super.getApplyMatcherToInstance();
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
}
