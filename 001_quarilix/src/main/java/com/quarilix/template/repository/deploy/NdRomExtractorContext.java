package com.quarilix.template.repository.deploy;

/**
 * Marker interface for repository extractor contexts.
 */
public interface NdRomExtractorContext {

}
