package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromEntity;

/**
 * A filter that allows extraction of certain entities.
 *
 * @see com.quarilix.template.repository.deploy.NdPromEntitySubTypeFilter
 **/
public interface NdPromEntityFilter extends NdRomExtractorFilter, NdRomSchemaConstants
{
    /**
     * Determines if a given entity is included in extraction results.
     *
     * @param entity the entity instance to inspect.
     *
     * @return true if the entity should be included in extraction results; false otherwise.
     *
     * @exception NdRomException if issues exist with the input object
     * that prevent proper filter evaluation.
     */
    boolean isEntityIncluded(NdPromEntity entity)
        throws NdRomException;
}
