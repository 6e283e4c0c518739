package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;

/**
 * Extracts entities from a PROM project.
 */
public interface NdPromEntityExtractor  extends NdRomExtractor
{
    /**
     * Extracts entities from an extracted project.
     *
     * @param project the project to extract from.
     *
     * @return the extracted entities.
     *
     * @exception NdRomException if extraction fails.
     */
    NdPromEntity[] extract(NdPromProject project)
        throws NdRomException;
}
