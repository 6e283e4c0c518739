package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * Extracts entity contents from a PROM project.
 */
public interface NdPromEntityContentExtractor extends NdRomExtractor
{
    /**
     * Extracts entity contents from an extracted project.
     *
     * @param promProject the project to extract from.
     *
     * @return the extracted entity contents.
     *
     * @exception NdRomException if extraction fails.
     */
    NdPromEntityContent[] extract(NdPromProject promProject)
        throws NdRomException;
}
