package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;

/**
 * Default implementation of the NdPromProjectReleaseManagerContext interface.  The context
 * holds the project to be released.
 */
public class NdDefaultPromProjectReleaseManagerContext implements NdPromProjectReleaseManagerContext
{

    //use to store the project associated with the NdPromProjectReleaseManagerContext instance
    private NdPromProject m_Project;


    /**
     * Package-private; other code gets instances from
     * NdPromProjectReleaseManagerContextFactory.newContext. The project is stored as given,
     * including null, and getProject returns it unchanged.
     */
    NdDefaultPromProjectReleaseManagerContext(NdPromProject ndProject)
    {

        super();

        m_Project = ndProject;
    }


    /**
     * Returns the project associated with the NdPromProjectReleaseManagerContext that is to be exported.
     *
     * @return NdPromProject the project associated with the
     * NdPromProjectReleaseManagerContext instance.
     */
    public NdPromProject getProject()
    {

        return m_Project;
    }
}
