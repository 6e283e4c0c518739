package com.quarilix.template.repository.deploy;

/**
 * Carries filter configuration for item filters.
 * Derived from {@link com.quarilix.template.repository.deploy.NdRomExtractorFilterConfig}.
 */
public class NdPromItemFilterConfig extends NdRomExtractorFilterConfig
{
    /**
     * Constructs this object.
     */
    public NdPromItemFilterConfig()
    {
    }

    /**
     * Constructs this object using the include filter expression, which is a string representation
     * of a filter.
     *
     * @param includeFilterExpression the string representation of an inclusion filter.
     */
    public NdPromItemFilterConfig(String includeFilterExpression)
    {
        // The expression is handled by NdRomExtractorFilterConfig. This class only adds a distinct
        // type for item filters.
        super(includeFilterExpression);
    }

    /**
     * Keep this id unchanged so that serialized configurations still deserialize.
     */
    private static final long serialVersionUID = -4742461782646281988L; 
}
