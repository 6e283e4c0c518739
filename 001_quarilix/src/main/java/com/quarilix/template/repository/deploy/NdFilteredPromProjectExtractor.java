/*
 * Declares an extractor that returns a filtered project from a given one, with separate setters
 * supplying item and entity filter configuration.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

public interface NdFilteredPromProjectExtractor extends NdRomExtractor
{
    NdPromProject extractFilteredProject(NdPromProject project) throws NdRomException;

    void setItemFilterConfig(NdPromItemFilterConfig config);

    void setEntityFilterConfig(NdPromEntityFilterConfig config);
}
