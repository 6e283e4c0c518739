/*
 * Describes a design-time provider argument that lists template family names, one array allowed
 * and one disallowed; both start null and are returned as set.
 */
package com.quarilix.template.engine.provider;

public class NdDesignProviderInstanceArg extends NdDesignProviderArg {
	private String[] allowedTemplateFamilies;

	private String[] disallowedTemplateFamilies;

	public NdDesignProviderInstanceArg(String name) {
		super(name);
	}

	public String[] getAllowedTemplateFamilies() {
		return allowedTemplateFamilies;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later edits to it show through the getter.
	 */
	public void setAllowedTemplateFamilies(String[] allowedTemplateFamilies) {
		this.allowedTemplateFamilies = allowedTemplateFamilies;
	}

	public String[] getDisallowedTemplateFamilies() {
		return disallowedTemplateFamilies;
	}

	public void setDisallowedTemplateFamilies(
			String[] disallowedTemplateFamilies) {
		this.disallowedTemplateFamilies = disallowedTemplateFamilies;
	}
}
