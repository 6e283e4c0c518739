package com.quarilix.template.engine.provider;

/**
 * Base for args that select templates. All four origin flags start false, so an instance includes
 * no builtin, global, local or imported templates until a setter turns them on.
 */
public abstract class NdDesignProviderTemplateArg extends NdDesignProviderArg {

	/**
	 * Filter names are plain public strings. Changing a value changes it for every user that
	 * compares against it.
	 */
	public static final String PARENT_FILTER = "parent-filter";

	public static final String DUPLICATE_TEMPLATE_FILTER = "duplicate-template-filter";

	/**
	 * True if the provider should include builtin templates.
	 */
	private boolean builtinTemplateAllowed = false;

	/**
	 * True if the provider should include global templates.
	 */
	private boolean globalTemplateAllowed = false;

	/**
	 * True if the provider should include local templates.
	 */
	private boolean localTemplateAllowed = false;

	/**
	 * True if the provider should include imported templates.
	 */
	private boolean templateImported = false;

	/**
	 * list of exclusion filters if any
	 */
	private String[] exclusionFilters;

	/**
	 * Constructor
	 */
	public NdDesignProviderTemplateArg(String argName) {
		super(argName);
	}

	/**
	 * Return whether the provider should include builtin templates.
	 * 
	 * @return whether the provider should include builtin templates
	 */
	public boolean isBuiltinTemplateAllowed() {
		return builtinTemplateAllowed;
	}

	/**
	 * Set whether the provider should include builtin templates.
	 * 
	 * @param builtinTemplateAllowed
	 *            whether the provider should include builtin templates
	 */
	public void setBuiltinTemplateAllowed(boolean builtinTemplateAllowed) {
		this.builtinTemplateAllowed = builtinTemplateAllowed;
	}

	/**
	 * Return whether the provider should include global templates.
	 * 
	 * @return whether the provider should include global templates
	 */
	public boolean isGlobalTemplateAllowed() {
		return globalTemplateAllowed;
	}

	/**
	 * Set whether the provider should include global templates.
	 * 
	 * @param globalTemplateAllowed
	 *            whether the provider should include global templates
	 */
	public void setGlobalTemplateAllowed(boolean globalTemplateAllowed) {
		this.globalTemplateAllowed = globalTemplateAllowed;
	}

	/**
	 * Return whether the provider should include local templates.
	 * 
	 * @return Returns whether the provider should include local templates
	 */
	public boolean isLocalTemplateAllowed() {
		return localTemplateAllowed;
	}

	/**
	 * Set whether the provider should include local templates.
	 * 
	 * @param localTemplateAllowed
	 *            whether the provider should include local templates
	 */
	public void setLocalTemplateAllowed(boolean localTemplateAllowed) {
		this.localTemplateAllowed = localTemplateAllowed;
	}

	/**
	 * Return whether the provider should include imported templates.
	 * 
	 * @return whether the provider should include imported templates
	 */
	public boolean isTemplateImported() {
		return templateImported;
	}

	/**
	 * Set whether the provider should include imported templates.
	 * 
	 * @param templateImported
	 *            whether the provider should include imported templates
	 */
	public void setTemplateImported(boolean templateImported) {
		// This flag follows the same rule as the three *Allowed flags: it starts false and is only
		// changed here.
		this.templateImported = templateImported;
	}

	/**
	 * Gets the exclusion filters
	 * 
	 * @return Returns the exclusion filters
	 */
	public String[] getExclusionFilters() {
		return exclusionFilters;
	}

	/**
	 * Sets the exclusion filters
	 * 
	 * @param exclusionFilters
	 *            The exclusion filters to set
	 */
	public void setExclusionFilters(String[] exclusionFilters) {
		// Kept by reference, not copied. Null until set, and an empty array is not treated
		// differently here.
		this.exclusionFilters = exclusionFilters;
	}

}
