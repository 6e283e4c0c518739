package com.quarilix.template.repository.deploy;

/**
 * Marker interface implemented by repository extractor classes.
 * 
 */
public interface NdRomExtractor {
}
