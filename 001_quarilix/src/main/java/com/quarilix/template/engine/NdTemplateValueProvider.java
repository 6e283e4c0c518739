package com.quarilix.template.engine;

/**
 * Field values, valued parameters and valued parts of templates each may define
 * a provider that is used to interpret values.
 */
public interface NdTemplateValueProvider {

	/**
	 * Interface fields are implicitly public, static and final. VALUE and TEMPLATE are the two
	 * value types named here.
	 */
	static final int VALUE = 0;

	static final int TEMPLATE = 1;
	
	/**
	 * Returns the value type that the provider returns when requesting a value
	 * object.
	 * 
	 * @return the type of the value.
	 * @throws NdTemplateException
	 *             Thrown if there is an error querying the provider.
	 */
	int getValueType(NdProviderContext providerContext) throws NdTemplateException;

	/**
	 * Returns a provider type that identifies the provider.
	 * @return The provider type.
	 * @throws NdTemplateException Thrown if there is an error querying
	 * the provider.
	 */
	String getProviderType(NdProviderContext providerContext) throws NdTemplateException;

	/**
	 * Sets the arguments that this provider will use to obtain its
	 * values.
	 * 
	 * @param providerContext The provider context for the provider.
	 * @param args The static arguments this provider will use.
	 * @throws NdTemplateException
	 *             Thrown if there is an error initializing the provider.
	 */
	void setArgs(
			NdProviderContext providerContext,
			NdProviderStaticArg[] args) throws NdTemplateException;

	/**
	 * Causes the provider to drop its connection to its underlying source.
	 * Providers may support this call - in which case they reestablish the
	 * connection lazily at some future point - or may choose to ignore it. 
	 * 
	 * @param providerContext The provider context for the provider.
	 * @throws NdTemplateException
	 *             Thrown if there is an error initializing the provider.
	 */
	void reset(
			NdProviderContext providerContext) throws NdTemplateException;

	/**
	 * Converts the string representation of the value to a value suitable for display.
	 * @param providerContext The NdProviderContext for the provider.
	 * @param stringRepresentation The string representation of the value.
	 * @return The appropriate value object, suitable for display / property settings.
	 * @throws NdTemplateException Thrown if there was an error invoking the provider.
	 */
	Object convertToDisplayValue(
			NdProviderContext providerContext,
			String stringRepresentation) throws NdTemplateException;
	
	/**
	 * Converts the object (raw) representation of the value to a string suitable for display.
	 * @param providerContext The NdProviderContext for the provider.
	 * @param objectRepresentation The object (raw) representation of the value.
	 * @return The appropriate string, suitable for display / property settings.
	 * @throws NdTemplateException Thrown if there was an error invoking the provider.
	 */
	String convertFromDisplayValue(
			NdProviderContext providerContext,
			Object objectRepresentation) throws NdTemplateException;
	
	/**
	 * Converts the string representation of the value to a content value.
	 * The string representation is implementation dependent. 
	 * Each provider determines the format of the string representation of values.  
	 * @param providerContext The NdProviderContext for the provider.
	 * @param stringRepresentation The string representation of the value.
	 * @return The content value.
	 * @throws NdTemplateException Thrown if there was an error invoking the provider.
	 */
	String convertToContentValue(
			NdProviderContext providerContext,
			String stringRepresentation) throws NdTemplateException;

	/**
	 * Validates the string representation of a value and returns true if
	 * it meets the requirements for use in an instantiation-data. The string
	 * representation is implementation dependent. Each provider determines the
	 * format of the string representation of values.
	 * 
	 * @throws NdTemplateException
	 *             Thrown if there is an error invoking the provider.
	 */
	boolean validateInstantiationValue(NdProviderContext providerContext, 
			String valueKey) throws NdTemplateException;

	/**
	 * Converts the literal value of instantiation-data to a Java object.
	 */
	Object convertToJavaObject(NdProviderContext providerContext, 
			String literalValue) throws NdTemplateException;

	/**
	 * Converts the object (raw) representation of the value into a lexical string 
	 * representation suitable for storage in instantiation-data.  
	 * 
	 * @param providerContext The provider context.
	 * @param objectRepresentation The object representation to convert.
	 * @return The literal string representation, suitable for storage in the
	 * instantiation-data.
	 * @throws NdTemplateException Thrown if there was an error invoking the provider.
	 */
	String convertFromJavaObject(NdProviderContext providerContext, 
			Object objectRepresentation) throws NdTemplateException;

	/**
	 * Returns a Java class that could be used to represent the value.
	 */
	Class getValueClass(NdProviderContext providerContext) throws NdTemplateException;

	/**
	 * Returns a Java class that could be used to represent the value for display.
	 */
	Class getDisplayValueClass(NdProviderContext providerContext) throws NdTemplateException;

	/**
	 * One code for each provider call, numbered from 10 to 22 so none overlaps VALUE or TEMPLATE.
	 * Each value must stay unique, since changing one changes which call that code names.
	 */
	final int GET_VALUE_TYPE = 10;
	final int GET_PROVIDER_TYPE = 11;
	final int SET_ARGS = 12;
	final int RESET = 13;
	final int CONVERT_TO_DISPLAY_VALUE = 14;
	final int CONVERT_FROM_DISPLAY_VALUE = 15;
	final int CONVERT_TO_CONTENT_VALUE = 16;
	final int VALIDATE_INSTANTIATION_VALUE = 17;
	final int CONVERT_TO_JAVA_OBJECT = 18;
	final int CONVERT_FROM_JAVA_OBJECT = 19;
	final int GET_VALUE_CLASS = 20;
	final int GET_DISPLAY_VALUE_CLASS = 21;
	final int GET_INSTANCE_LOCATIONS = 22;

}
