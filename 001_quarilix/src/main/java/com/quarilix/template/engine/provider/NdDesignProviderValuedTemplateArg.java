package com.quarilix.template.engine.provider;

/**
 * Defaults: non-list templates are allowed, list templates and item type providers are not, and
 * the provider class name is null.
 */
public class NdDesignProviderValuedTemplateArg extends NdDesignProviderTemplateArg {

	/**
	 * Public filter name. Changing its value changes it for every user that compares against it.
	 */
	public static final String NON_LIST_PROVIDER_FILTER = "non-list-provider-filter";
	
	/**
	 * True if the provider can return a template with list type.
	 */
	private boolean listValuedTemplateAllowed;

	/**
	 * True if the provider can return a template with non-list type.
	 */
	private boolean nonListValuedTemplateAllowed = true;

	/**
	 * The qualified provider class name allowed.
	 */
	private String allowedProviderClassName;

	/**
	 * True if providers of item type will be allowed.
	 * */
	private boolean itemTypeProvidersAllowed;

	/**
	 * Constructor
	 */
	public NdDesignProviderValuedTemplateArg(String argName) {
		super(argName);
	}

	/**
	 * Return whether the provider should allow templates of list type.
	 * 
	 * @return whether the provider should allow templates of list type.
	 */
	public boolean isListValuedTemplateAllowed() {
		return listValuedTemplateAllowed;
	}

	/**
	 * Sets whether the provider should allow templates of list type.
	 * 
	 * @param listValuedTemplateAllowed
	 *            whether templates of list type should be allowed.
	 */
	public void setListValuedTemplateAllowed(boolean listValuedTemplateAllowed) {
		this.listValuedTemplateAllowed = listValuedTemplateAllowed;
	}

	/**
	 * Return whether the provider should allow templates of non-list type.
	 * 
	 * @return whether the provider should allow templates of non-list type.
	 */
	public boolean isNonListValuedTemplateAllowed() {
		return nonListValuedTemplateAllowed;
	}

	/**
	 * Sets whether the provider should allow templates of non-list type.
	 * 
	 * @param nonListValuedTemplateAllowed
	 *            whether templates of non-list type should be allowed.
	 */
	public void setNonListValuedTemplateAllowed(
			boolean nonListValuedTemplateAllowed) {
		// The list and non-list flags are independent. Turning both off is not rejected here.
		this.nonListValuedTemplateAllowed = nonListValuedTemplateAllowed;
	}
	
	/**
	 * @return Returns the allowedProviderClassName.
	 */
	public String getAllowedProviderClassName() {
		return allowedProviderClassName;
	}

	/**
	 * @param allowedProviderClassName
	 *            the allowedProviderClassName to set.
	 */
	public void setAllowedProviderClassName(String allowedProviderClassName) {
		// Stored as given. Nothing here checks that it is a qualified class name, and null is the
		// default.
		this.allowedProviderClassName = allowedProviderClassName;
	}

	/** 
	 * Return whether the provider should allow providers of item type.
	 * 
	 * @return whether item type providers are allowed.
	 */
	public boolean isItemTypeProvidersAllowed() {
		return itemTypeProvidersAllowed;
	}

	/**
	 * Set whether the provider should allow providers of item type.
	 * 
	 * @param value
	 *            whether item type providers are allowed.
	 */
	public void setItemTypeProvidersAllowed(boolean value) {
		// Starts false, so item type providers stay excluded unless this is called with true.
		this.itemTypeProvidersAllowed = value;
	}

}
