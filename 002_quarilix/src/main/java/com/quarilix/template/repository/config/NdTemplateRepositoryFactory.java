package com.quarilix.template.repository.config;

import com.quarilix.dynobj.NdFactoryBase;

/**
 * Each constructor only passes its arguments on to NdFactoryBase. This class adds no behavior of
 * its own.
 */
public class NdTemplateRepositoryFactory extends NdFactoryBase
{
	/**
     * Default constructor.
     */
    public NdTemplateRepositoryFactory() {}


    /**
     * Creates a factory with the given default value.
     *
     * @param defaultVal The default value
     */
    public NdTemplateRepositoryFactory( String defaultVal ) { super( defaultVal ); }


    /**
     * Creates a factory with the given default value and properties.
     *
     * @param defaultVal The default value
     * @param props The properties
     */
    public NdTemplateRepositoryFactory( String defaultVal, Object[] props )
    {
        super( defaultVal, props );
    }


    /**
     * Copy constructor.
     *
     * @param baseFactory The factory to copy
     */
    public NdTemplateRepositoryFactory( NdTemplateRepositoryFactory baseFactory ) {
        // Builds this factory from another factory of the same type.
        super( baseFactory );
    }

}
