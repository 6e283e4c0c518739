package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.config.NdRomServiceFactory;

/**
 * This factory class will create ROM extractor filter instances.
 * 
 */
public class NdRomExtractorFilterFactory extends NdRomServiceFactory {
    /**
     * A fixed serialVersionUID keeps serialized factories readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 732166173938199282L;

    /**
     * Constructor. Will initialize to create instances of the
     * default ROM export filter.
     */
    public NdRomExtractorFilterFactory() {
        // The superclass decides which filter class is the default.
        super();
    }

    /**
     * Constructor. Will initialize to create instances of the ROM
     * export filter class with the provided name.
     * 
     * @param ndRomExtractorFilterClassName  The filter class name.
     */
    public NdRomExtractorFilterFactory(String ndRomExtractorFilterClassName) {
        super(ndRomExtractorFilterClassName);
    }

    /**
     * Constructor. Will initialize to create instances of the ROM
     * export filter class with the provided name and tge provided
     * arguments for the constructor.
     *  
     * @param ndRomExtractorFilterClassName The filter class name.
     * @param args The filter constructor arguments.
     */
    public NdRomExtractorFilterFactory(String ndRomExtractorFilterClassName, Object[] args) {
        super(ndRomExtractorFilterClassName,args);
    }

	/**
	 * Creates the object arguments for the constructor based on the configuration.
	 * 
	 * @param config The <code>NdRomExtractorFilterConfig</code>.
     * @param context The <code>NdRomExtractorFilterContext</code>.
	 * @return The arguments.
	 */
	public Object[] createConstructorArgs(NdRomExtractorFilterConfig config,NdRomExtractorFilterContext context) {
		Object[] as = getJavaMethodArg();
	
		// The resulting order is always config, then context, then the configured arguments. For
		// example, two configured arguments give a four-element array: [config, context, a0, a1].
		Object[] convertedArgs = new Object[as.length + 2];
		convertedArgs[0] = config;
		convertedArgs[1] = context;
	
		System.arraycopy(as, 0, convertedArgs, 2, as.length);
	
		return convertedArgs;
	}

    /**
     * Creates a new instance of the filter based on the provided
     * config and context.
     * 
     * @param config the <code>NdRomExtractorFilterConfig</code>.
     * @param context the <code>NdRomExtractorFilterContext</code>.
     * @return The new filter.
     */
    public synchronized NdRomExtractorFilter newExtractorFilter(
                                    NdRomExtractorFilterConfig config, 
                                    NdRomExtractorFilterContext context) {

        // Holding the factory's lock means only one filter is created at a time per factory
        // instance. The arguments are rebuilt on every call, so each filter gets its own array.
        return (NdRomExtractorFilter)newInstance(createConstructorArgs(config, context));
    }
}
