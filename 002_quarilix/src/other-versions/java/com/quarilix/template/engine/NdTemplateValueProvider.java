package com.quarilix.template.engine;

/**
 *  Provides and converts the values associated with a template
 *  parameter.
 */
public interface NdTemplateValueProvider
{
    /**
     *  Identifies a provider of a value as a value type
     *  provider.
     */
    public static final int VALUE = 0;

    /**
     *  Identifies a provider of a value as a template type
     *  provider.
     */
    public static final int TEMPLATE = 1;

    /**
     *  Returns the value type of the provider, either
     *  <code>NdTemplateValueProvider.VALUE</code> or
     *  <code>NdTemplateValueProvider.TEMPLATE</code>.
     */
    public int getValueType( NdProviderContext contextInfo )
        throws NdTemplateException;

    /**
     *  Returns the type name of the provider.
     */
    public String getProviderType( NdProviderContext contextInfo )
        throws NdTemplateException;

    /**
     *  Set the values of the static input arguments to be
     *  passed to the provider.
     */
    public void setArgs( NdProviderContext contextInfo,
                         NdProviderStaticArg[] args )
        throws NdTemplateException;

    /**
     *  Resets the provider to its initial state.
     */
    public void reset( NdProviderContext contextInfo )
        throws NdTemplateException;

    /**
     *  Converts the passed string value to a display value object.
     */
    public Object convertToDisplayValue( NdProviderContext contextInfo,
                                         String value )
        throws NdTemplateException;

    /**
     *  Converts a display value object to a string.
     */
    public String convertFromDisplayValue( NdProviderContext contextInfo,
                                           Object displayValue )
        throws NdTemplateException;

    /**
     *  Converts the specified instantiation value into a content value.
     */
    public String convertToContentValue( NdProviderContext contextInfo,
                                         String instantiationValue )
        throws NdTemplateException;

    /**
     *  Validates an instantiation value.  Returns a boolean indicating
     *  whether the value is valid or not.
     */
    public boolean validateInstantiationValue( NdProviderContext contextInfo,
                                               String instantiationValue )
        throws NdTemplateException;

    /**
     *  Converts the specified instantiation value into a Java object.
     */
    public Object convertToJavaObject( NdProviderContext contextInfo, String instantiationValue )
        throws NdTemplateException;

    /**
     *  Converts the specified Java object into an instantiation value.
     */
    public String convertFromJavaObject( NdProviderContext contextInfo, Object javaObject )
        throws NdTemplateException;

    /**
     *  Returns the class of the value underlying the instantiation.
     */
    public Class getValueClass( NdProviderContext contextInfo )
        throws NdTemplateException ;

    /**
     *  Returns the class of the display value.
     */
    public Class getDisplayValueClass( NdProviderContext contextInfo )
        throws NdTemplateException ;
}
