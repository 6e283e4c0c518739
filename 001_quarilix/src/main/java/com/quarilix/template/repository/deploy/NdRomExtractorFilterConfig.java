/*
 * Holds the factory that creates a repository extractor filter. The class-name constructor builds
 * that factory at once, while the no-argument constructor leaves it null until
 * setRomExtractorFilterFactory is called.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.dynobj.xml.NdConfigurationItem;
import com.quarilix.template.repository.config.NdRomServiceConfig;

import java.io.IOException;

/**
 * Configuration class for filters applied while an entry extractor runs through
 * the repository.
 */
public class NdRomExtractorFilterConfig extends NdRomServiceConfig implements NdConfigurationItem {
    private static final long serialVersionUID = -7337256595142829073L;

    private NdRomExtractorFilterFactory romExtractorFilterFactory;

    public NdRomExtractorFilterConfig() {
        super();
    }

    public NdRomExtractorFilterConfig(String classname) {
        super();
        // The class name is only stored in the factory here and is not resolved until the factory
        // creates a filter.
        setRomExtractorFilterFactory(new NdRomExtractorFilterFactory(classname));
    }

    public NdRomExtractorFilterFactory getRomExtractorFilterFactory() {
        return romExtractorFilterFactory;
    }

    public void setRomExtractorFilterFactory(
            NdRomExtractorFilterFactory romExtractorFilterFactory) {
        this.romExtractorFilterFactory = romExtractorFilterFactory;
    }

    /**
     * Has an empty body, so it leaves this object unchanged and never throws the declared
     * IOException.
     */
    public void updateBaseFilePath(String baseFilePath) throws IOException {
        //does nothing
    }
}
