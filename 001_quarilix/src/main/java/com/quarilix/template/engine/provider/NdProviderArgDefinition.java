package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Interface representing the metadata definition and state of a provider attribute.
 * Instances are added to a {@link NdProviderArgManager}.
 */
public interface NdProviderArgDefinition {
    
    // Metadata methods
    
    /**
     * @return the name of the associated attribute
     */
    String getArgName();

    /**
     * Gets the descriptor of this arg.
     */
    NdProviderArgDescriptor getArgInfo();
    
    // Value and State support
    
    /** @return the single value of the attribute */
    String getArgValue();

    /** @return the multiple values of this attribute */
    String[] getArgValues();

    /** @return whether the arg allows multiple values */
    boolean isMultiple();
    
    /** Sets an arg value */
    void setArg(NdProviderContext context, NdProviderStaticArg value);

    /** Resets the state of the provider argument */
    void resetArg();
    
    /** @return whether the attribute can have an empty value */
    boolean canBeEmpty();
    
    /** @return whether a value for the attribute is not available */
    boolean isArgNotAvailable();
    
    /** @return the error that is causing the value to not be available */
    NdTemplateException getArgNotAvailableReason();
    
    /** Validates the attribute value */
    void validateArg(String value);

    /**
     * @param context the context
     * @return the argument wrapper, or null
     */
    NdDesignProviderArg getDesignProviderArg(NdProviderContext context);
}
