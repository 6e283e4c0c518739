package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

/**
 * Extracts items from a PROM project.
 */
public interface NdPromItemExtractor extends NdRomExtractor
{
    /**
     * Breadth codes 0, 1 and 2. Each value must stay distinct, because a single int selects the
     * breadth.
     */
    public final static int BREADTH_ALL = 0;
    public final static int BREADTH_NON_SYSTEM = 1;
    public final static int BREADTH_SYSTEM = 2;
        
    /**
     * Extracts items based on the configuration settings.
     *
     * @param promProject the project to extract from.
     *
     * @return the extracted items.
     *
     * @exception NdRomException if extraction fails.
     */
    NdPromItem[] extract(NdPromProject promProject)
        throws NdRomException;
}
