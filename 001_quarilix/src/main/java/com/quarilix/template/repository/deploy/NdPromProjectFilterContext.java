/*
 * Immutable holder passed to extraction filters, pairing the extracted project with a filter type
 * code. The connection context is not stored; it is read from the project.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;

/**
 * Filter context for the filters of a project extraction: the extracted project and the kind of
 * filter (one of the NdPromExtractorFilterContext codes).
 */
public class NdPromProjectFilterContext implements NdPromExtractorFilterContext
{
    private final NdPromProject project;
    private final int filterType;

    public NdPromProjectFilterContext(NdPromProject project, int filterType)
    {
        this.project = project;
        this.filterType = filterType;
    }

    public int getFilterType()
    {
        return filterType;
    }

    public NdRomConnectionContext getRomConnectionContext()
    {
        // Fetched from the project on every call, never cached here.
        return project.getRomConnectionContext();
    }

    public NdPromProject getPromProject()
    {
        return project;
    }
}
