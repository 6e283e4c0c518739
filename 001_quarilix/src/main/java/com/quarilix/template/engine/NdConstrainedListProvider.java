package com.quarilix.template.engine;

/**
 * Interface implemented by all constrained list providers. A "constrained list
 * provider" is one that provides a constrained set of the template's allowed
 * values.
 */
public interface NdConstrainedListProvider extends NdTemplateValueProvider {

	/** The code for getting the allowed values for instantiation */
	public final static int GET_ALLOWED_INSTANTIATION_VALUES = 200;

	/** The code for getting the allowed values for display */
	public final static int GET_ALLOWED_DISPLAY_VALUES = 201;

	/** The code for getting the allowed values for Java */
	public final static int GET_ALLOWED_JAVA_VALUES = 202;

	/**
	 * Return the allowed value subset for value instantiations.
	 * 
	 * @return The list of allowed instantiation values.
	 */
	String[] getAllowedInstantiationValues(NdProviderContext context)
			throws NdTemplateException;

	/**
	 * Return the allowed value subset for display.
	 * 
	 * @return The list of allowed display values.
	 */
	Object[] getAllowedDisplayValues(NdProviderContext context)
			throws NdTemplateException;

	/**
	 * Return the allowed value subset for java object instantiation.
	 * 
	 * @return The list java instantiation values.
	 */
	Object[] getAllowedJavaValues(NdProviderContext context)
			throws NdTemplateException;

}
