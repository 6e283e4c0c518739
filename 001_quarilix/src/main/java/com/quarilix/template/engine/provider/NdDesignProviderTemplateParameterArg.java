package com.quarilix.template.engine.provider;

/**
 * Template Parameter Arg
 */
public class NdDesignProviderTemplateParameterArg extends NdDesignProviderArg {

	/**
	 * The Template Descriptor Arg
	 */
	private NdDesignProviderTemplateArg templateDescriptor = null;

	/**
	 * boolean that controls whether or not list parameters can be provided.
	 */
	private boolean listParameterAllowed;

	/**
	 * boolean that controls whether or not non-list parameters can be provided.
	 */
	private boolean nonListParameterAllowed = true;

	/**
	 * Constructor
	 */
	public NdDesignProviderTemplateParameterArg(String argName) {
		// By default only non-list parameters are allowed and there is no template descriptor. If
		// both parameter flags are set false, no parameter kind is allowed, and nothing here
		// rejects that.
		super(argName);
	}

	/**
	 * Return the template descriptor.
	 * 
	 * @return The template descriptor.
	 */
	public NdDesignProviderTemplateArg getTemplateDescriptor() {
		return templateDescriptor;
	}

	/**
	 * Set the template descriptor.
	 * 
	 * @param templateDescriptor
	 *            The template descriptor.
	 */
	public void setTemplateDescriptor(
			NdDesignProviderTemplateArg templateDescriptor) {
		// Held by reference. Any subclass of NdDesignProviderTemplateArg fits, and null means no
		// descriptor.
		this.templateDescriptor = templateDescriptor;
	}

	/**
	 * Return whether or not list parameters can be provided.
	 * 
	 * @return Whether or not list parameters can be provided.
	 */
	public boolean isListParameterAllowed() {
		return listParameterAllowed;
	}

	/**
	 * Set whether or not list parameters can be provided.
	 * 
	 * @param listParameterAllowed
	 *            Whether or not list parameters can be provided.
	 */
	public void setListParameterAllowed(boolean listParameterAllowed) {
		// Starts false, unlike the non-list flag, which starts true.
		this.listParameterAllowed = listParameterAllowed;
	}

	/**
	 * Return whether or not non-list parameters can be provided.
	 * 
	 * @return Whether or not non-list parameters can be provided.
	 */
	public boolean isNonListParameterAllowed() {
		return nonListParameterAllowed;
	}

	/**
	 * Set whether or not non-list parameters can be provided.
	 * 
	 * @param nonListParameterAllowed
	 *            Whether or not non-list parameters can be provided.
	 */
	public void setNonListParameterAllowed(boolean nonListParameterAllowed) {
		this.nonListParameterAllowed = nonListParameterAllowed;
	}
}
