package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.config.NdRomServiceFactory;

/**
 * @see NdRomServiceFactory
 */
public class NdRomExtractorFactory extends NdRomServiceFactory {
    private static final long serialVersionUID = -5493604827014538139L;

    public NdRomExtractorFactory() {
        super();
    }

    public NdRomExtractorFactory(String classname) {
        super(classname);
    }

    public NdRomExtractorFactory(String classname, Object[] javaMethodArg) {
        super(classname, javaMethodArg);
    }

    /**
     * Constructs a new repository extractor given the configuration and context
     * objects. The configuration and context are passed ahead of the factory's
     * own arguments; the original arguments are restored afterwards.
     * 
     * @param config the configuration to initialize the extractor.
     * @param context the connection context for the extractor.
     * @return a newly created extractor.
     */
    public synchronized NdRomExtractor newExtractor(NdRomExtractorConfig config,
            NdRomConnectionContext context) {
        Object[] oldArg = getJavaMethodArg();

        // The config and context go in front of the factory's own arguments. For example,
        // arguments {a, b} become {config, context, a, b}.
        Object[] newArg = new Object[oldArg.length + 2];
        newArg[0] = config;
        newArg[1] = context;

        System.arraycopy(oldArg, 0, newArg, 2, oldArg.length);

        // The arguments are changed only for this one instantiation. The method is synchronized so
        // concurrent calls do not see each other's arguments.
        setJavaMethodArg(newArg);

        NdRomExtractor result = null;
        try {
            result = (NdRomExtractor) newInstance();
        } finally {
            // The original arguments are restored even if newInstance throws, so later calls start
            // from the factory's own arguments.
            setJavaMethodArg(oldArg);
        }

        return result;
    }
}
