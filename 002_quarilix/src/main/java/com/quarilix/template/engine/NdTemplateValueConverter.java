package com.quarilix.template.engine;

/**
 * The methods of this interface convert a string instantiation value to
 * and from a display value object.
 */
public interface NdTemplateValueConverter {
    /**
     *  Converts the passed string value to a display value object.
     */
    public Object convertStringToDisplayValue( NdProviderContext providerContext,
                                               String value )
        throws NdTemplateException ;

    /**
     *  Converts a display value object to a string.
     */
    public String convertDisplayValueToString( NdProviderContext providerContext,
                                               Object displayValue )
        throws NdTemplateException ;
}
