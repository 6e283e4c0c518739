package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * A filter that allows extraction of certain entity content objects.
 *
 * @see com.quarilix.template.repository.deploy.NdPromEntityContentSubTypeFilter
 **/
public interface NdPromEntityContentFilter extends NdRomExtractorFilter, NdRomSchemaConstants
{
    /**
     * Determines if a given entity content is included in extraction results.
     *
     * @param content the entity content instance to inspect.
     *
     * @return true if the content should be included in extraction results; false otherwise.
     *
     * @exception NdRomException if issues exist with the input object
     * that prevent proper filter evaluation.
     */
    boolean isEntityContentIncluded(NdPromEntityContent content) throws NdRomException;
}
