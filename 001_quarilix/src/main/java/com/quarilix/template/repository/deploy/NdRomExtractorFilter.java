package com.quarilix.template.repository.deploy;

/**
 * Interface implemented by repository extractor filter classes.
 * 
 */
public interface NdRomExtractorFilter {
}
