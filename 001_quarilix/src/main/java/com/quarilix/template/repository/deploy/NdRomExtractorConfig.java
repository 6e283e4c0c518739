/*
 * Bundles the settings that drive a repository extractor: the factory that instantiates the
 * extractor class, optional item and entity filter configurations, and a query configuration.
 * Either constructor creates the factory at once, so getRomExtractorFactory is non-null unless a
 * setter replaces it. The filter and query configurations stay null until their setters run.
 * NdRomExtractorFactory.newExtractor later passes this object as the first constructor argument of
 * the extractor it creates.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.config.NdRomServiceConfig;
import com.quarilix.template.repository.query.NdRomQueryConfig;

/**
 * Configuration of a repository extractor: the factory used to create the
 * extractor, the item and entity filter configurations and the query
 * configuration.
 */
public class NdRomExtractorConfig extends NdRomServiceConfig {
    private static final long serialVersionUID = -5419982482642635699L;

    public static final String ROM_EXTRACTOR = "com_quarilix_rom_extractor_class";

    public static final String ROM_EXTRACTOR_FILTER = "com_quarilix_rom_extractor_filter_class";

    private NdRomExtractorFactory romExtractorFactory;

    private NdPromItemFilterConfig promItemFilterConfig;

    private NdPromEntityFilterConfig promEntityFilterConfig;

    private NdRomQueryConfig romQueryConfig;

    public NdRomExtractorConfig() {
        // Falls back to NdPromDefaultEntityContentExtractor as the class that the factory
        // instantiates.
        this("com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor");
    }

    public NdRomExtractorConfig(String extractorFactoryCn) {
        // The class name is handed to a new factory; the class itself is only resolved when the
        // factory creates an instance.
        setRomExtractorFactory(new NdRomExtractorFactory(extractorFactoryCn));
    }

    public NdRomExtractorFactory getRomExtractorFactory() {
        return romExtractorFactory;
    }

    public void setRomExtractorFactory(NdRomExtractorFactory romExtractorFactory) {
        this.romExtractorFactory = romExtractorFactory;
    }

    public NdRomQueryConfig getRomQueryConfig() {
        return romQueryConfig;
    }

    public void setRomQueryConfig(NdRomQueryConfig romQueryConfig) {
        this.romQueryConfig = romQueryConfig;
    }

    /**
     * Returns null unless setPromEntityFilterConfig was called, so callers must handle a missing
     * entity filter.
     */
    public NdPromEntityFilterConfig getPromEntityFilterConfig() {
        return promEntityFilterConfig;
    }

    public void setPromEntityFilterConfig(
            NdPromEntityFilterConfig promEntityFilterConfig) {
        this.promEntityFilterConfig = promEntityFilterConfig;
    }

    /**
     * Returns null unless setPromItemFilterConfig was called.
     */
    public NdPromItemFilterConfig getPromItemFilterConfig() {
        return promItemFilterConfig;
    }

    public void setPromItemFilterConfig(
            NdPromItemFilterConfig promItemFilterConfig) {
        this.promItemFilterConfig = promItemFilterConfig;
    }
}
