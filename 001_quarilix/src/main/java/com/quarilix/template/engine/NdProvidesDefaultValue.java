package com.quarilix.template.engine;

/**
 * An interface that provides for the generation of a unique 
 * default value.
 */
public interface NdProvidesDefaultValue {

    /**
     * This is what you should return from capability if you implement one of
     * the capabilities interfaces defined in this package.
     */
    public static final int PROVIDE_DEFAULT_VALUE = 100;
    
    
    /**
     * This is what you should return from capability if you implement one of
     * the capabilities interfaces defined in this package.
     */
    public static final int PROVIDE_UNIQUE_DEFAULT_VALUES = 101;    

    
    /**
     * Provides a default value based on the logical value context.
     * @param context the context to use to deduce the default value
     * @return return a new, unique default value
     */
    public String provideDefaultValue(NdProviderContext context)
        throws NdTemplateException;
        

    /**
     * Provides an array of unique default values based on the specified
     * requisites.
     * @param context contextual information to deduce the default values
     * @param number the number of default values to return
     * @return an array with number values for the default values
     */
    public String[] provideUniqueDefaultValues(NdProviderContext context, int number)
        throws NdTemplateException;
        
        
}  // end interface NdProvidesDefaultValue
