package com.quarilix.template.repository.deploy;

/**
 * Carries filter configuration for entity filters.
 * Derived from {@link com.quarilix.template.repository.deploy.NdRomExtractorFilterConfig}.
 */
public class NdPromEntityFilterConfig extends NdRomExtractorFilterConfig
{
    /**
     * Constructs this object.
     */
    public NdPromEntityFilterConfig()
    {
    }

    /**
     * Constructs this object using the include filter expression, which is a string representation
     * of a filter.
     *
     * @param includeFilterExpression the string representation of an inclusion filter.
     */
    public NdPromEntityFilterConfig(String includeFilterExpression)
    {
        // The expression is handled by NdRomExtractorFilterConfig. This class only adds a distinct
        // type for entity filters.
        super(includeFilterExpression);
    }

    /**
     * Keep this id unchanged so that serialized configurations still deserialize.
     */
    private static final long serialVersionUID = -8682910629667795011L; 
}
