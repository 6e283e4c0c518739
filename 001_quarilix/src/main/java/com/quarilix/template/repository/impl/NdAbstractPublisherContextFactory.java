package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;

/**
 * Base class for publisher context factories.  Provides helpers to connect to a repository
 * and to look up a project in it.
 */
public class NdAbstractPublisherContextFactory
{

    //utility method used to gain the context of an open rom connection
    protected static NdRomConnectionContext getRomConnectionContext(NdWorkspaceConnection repositoryConnection)
            throws NdRomConnectionException, NdRomException
    {

        //request a rom connection manager
        NdRomConnectionManager connectionManager = NdRomFactory.newRepositoryConnectionManager(repositoryConnection);

        //connect
        connectionManager.connect(1);

        // Only the context is returned, and the connection stays open; the caller closes it
        // through getConnectionManager().disconnect() on the returned context.
        return connectionManager.getConnectionContext();
    }


    /**
     * Returns the project that is located at the provided location.
     *
     * @param repositoryConnection The repository connection containing the project
     * @param projectLocation The absolute folder path of the project to be obtained
     * @return A modifiable NdPromProject
     * @throws NdRomException If the project cannot be retrieved
     */
    protected static NdPromProject getProject(NdWorkspaceConnection repositoryConnection,
                                              NdLocation projectLocation)
            throws NdRomException
    {

        //get the context of an open connection
        NdRomConnectionContext connectionContext = getRomConnectionContext(repositoryConnection);

        //look up the entry at the location
        NdRomEntry entry = connectionContext.getRoot().lookupEntry(projectLocation);

        //retrieve the project
        NdPromProject project = null;

        // A location with no entry, or with an entry that is not a project, leaves project null
        // and ends in the exception below; so does a project factory that returns null.
        if (entry instanceof NdRomProject)
            project = connectionContext.getProjectFactory().createProject((NdRomProject)entry);

        if (project == null) {

            // Guards the message against a null location, so the exception is still built and
            // thrown in that case.
            String strLocation = (projectLocation != null) ? projectLocation.toString() : null;

            connectionContext.getConnectionManager().disconnect();

            throw new NdRomException(
                    NdStrings.formatString("CannotGetProjectAtLocation",
                                           strLocation));
        }

        return project;
    }
}
