package com.quarilix.template.engine.provider;

/**
 * Adds family include and exclude lists to the template arg. Both arrays start null.
 */
public class NdDesignProviderStructuredTemplateArg extends
		NdDesignProviderTemplateArg {
	/**
	 * list of template families allowed
	 */
	private String[] allowedTemplateFamilies;

	/**
	 * list of template families to exclude
	 */
	private String[] disallowedTemplateFamilies = null;

	/**
	 * Constructor
	 */
	public NdDesignProviderStructuredTemplateArg(String argName) {
		super(argName);
	}

	/**
	 * Return the array containing the allowed template families.
	 * 
	 * @return Returns the array containing the allowed template families
	 */
	public String[] getAllowedTemplateFamilies() {
		return allowedTemplateFamilies;
	}

	/**
	 * Sets the template families allowed for the provider arg.
	 * 
	 * @param allowedTemplateFamilies
	 *            The template families to set.
	 */
	public void setAllowedTemplateFamilies(String[] allowedTemplateFamilies) {
		// The array is stored as passed, not copied. Null means no list was given.
		this.allowedTemplateFamilies = allowedTemplateFamilies;
	}

	/**
	 * Return an array of names of template families to exclude .
	 * 
	 * @return Returns an array of names of template families to exclude
	 */
	public String[] getDisallowedTemplateFamilies() {
		return disallowedTemplateFamilies;
	}

	/**
	 * Sets the name of the template families to exclude.
	 * 
	 * @param disallowedTemplateFamilies
	 *            Template families to exclude.
	 */
	public void setDisallowedTemplateFamilies(
			String[] disallowedTemplateFamilies) {
		// Nothing here checks that the excluded families are disjoint from the allowed ones.
		this.disallowedTemplateFamilies = disallowedTemplateFamilies;
	}
}
