package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdPromProjectPublicationManager;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.admin.NdSystemRepositoryAdmin;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;

/**
 * Used to publish projects.
 */
public class NdDefaultPromProjectPublicationManager extends NdDefaultPromProjectReleaseManager
        implements NdPromProjectPublicationManager
{

    /**
     * Stays null when the single-argument constructor is used, and the default copiers built below
     * then receive null. This is separate from the base class config, which this class always
     * leaves null.
     */
    private NdPromProjectPublicationManagerConfig config2;

    /**
     * Creates an instance of this class that can be used for its publication capabilities.
     *
     * @param source Connection context representing the source of projects that are checked in or published.
     */
    public NdDefaultPromProjectPublicationManager(NdRomConnectionContext source)
    {

        // The base class gets a null release config.
        super(source);
    }


    /**
     * Creates an instance of this class that can be used for its publication capabilities.
     *
     * @param config Configuration information relevant to all projects published by this object
     * @param source Connection context representing the source of projects that are checked in or published.
     */
    public NdDefaultPromProjectPublicationManager(NdPromProjectPublicationManagerConfig config,
                                                  NdRomConnectionContext source)
    {

        this(source);

        config2 = config;
    }


    /**
     * Opens a connection and hands ownership to the caller, who must disconnect the returned
     * manager.
     */
    private NdRomConnectionManager connectManager(NdWorkspaceConnection targetRepositoryConnection)
            throws NdRomException
    {

        //obtain a connection manager for the specified repository connection
        NdRomConnectionManager connectionManager =
                NdRomFactory.newRepositoryConnectionManager(targetRepositoryConnection);

        //connect
        connectionManager.connect(1);
        return connectionManager;
    }


    /**
     * Returns null instead of throwing when targetLocation holds nothing or holds something other
     * than a project; replaceProject and updateProject pass that null on to
     * createExistingTargetContext.
     */
    private NdPromProject lookupProject(NdWorkspaceConnection targetRepositoryConnection,
                                        NdLocation targetLocation)
            throws NdRomException
    {

        NdPromProject targetProject = null;

        //obtain a connection manager for the specified repository connection
        NdRomConnectionManager connectionManager =
                NdRomFactory.newRepositoryConnectionManager(targetRepositoryConnection);

        //open the connection
        connectionManager.connect(1);

        //get the connection context from the connection manager
        NdRomConnectionContext connectionContext = connectionManager.getConnectionContext();

        //lookup the entry in the project representing the target project
        NdRomEntry entry = connectionContext.getRoot().lookupEntry(targetLocation);

        //if the entry exists and it is a project then create the target project
        if (entry instanceof NdRomProject)
            targetProject = connectionContext.getProjectFactory().createProject((NdRomProject)entry);

        return targetProject;
    }


    private NdPromProject copyProjectSecurely(NdPromProjectReleaseManagerContext context,
                                              NdRomConnectionContext connectionContextTarget,
                                              NdPromProjectCopier copier)
            throws NdRomException
    {

        // Encryption on both workspaces is switched off only when the source repository has a
        // security config. The source workspace's entries are reset first. The same test runs
        // after the copy, so encryption is switched back on under the same condition.
        if (context.getProject().getRomConnectionContext().getConfiguration().getRepositoryConfig().getSecurityConfig() !=
            null) {
            NdWorkspace workspace =
                    context.getProject().getRomConnectionContext().getWorkspace();
            workspace.resetEntries();

            workspace.enableEncryption(false);
            connectionContextTarget.getWorkspace().enableEncryption(false);
        }
        NdPromProject results;
        try {
            // The system folder is synchronized on every call, whether or not a security config
            // exists, and always before the copy starts.
            NdSystemRepositoryAdmin.synchronizeSystemFolder(context.getProject().getRomConnectionContext(),
                                                            connectionContextTarget);

            //copy the project
            results = copyProject(copier, context);
        } finally {
            if (context.getProject().getRomConnectionContext().getConfiguration().getRepositoryConfig().getSecurityConfig() !=
                null) {
                context.getProject().getRomConnectionContext().getWorkspace().enableEncryption(true);
                connectionContextTarget.getWorkspace().enableEncryption(true);
            }
        }

        // The copy is returned unsaved; each caller resets the target root's entries and then
        // saves it.
        return results;
    }


    /**
     * Publish a given project into the specified repository.
     *
     * @param context Context information about the project and the publish process
     * @param targetRepositoryConnection repository connection in which to publish the project
     * @param targetLocation Location to which to publish the project
     * @param targetName The name of the target project
     * @param comment A comment to be associated with the project
     * @throws NdRomException If the project cannot be published
     */
    public void publishProject(NdPromProjectReleaseManagerContext context,
                               NdWorkspaceConnection targetRepositoryConnection,
                               NdLocation targetLocation, String targetName, String comment)
            throws NdRomException
    {

        //create a new NdPromPublishedTargetContext
        NdPromPublishedTargetContext ndTargetContext =
                NdPromPublishedTargetContextFactory.createNewTargetContext(connectManager(targetRepositoryConnection).getConnectionContext(),
                                                                           targetLocation,
                                                                           targetName);

        //set properties using the passed in values
        ndTargetContext.setProperty("comment", comment);
        // Overrides the false default set by the target context's constructor.
        ndTargetContext.setProperty("flattened", true);

        //call the other public publish mthod
        publishProject(context, ndTargetContext);
    }


    /**
     * Replace an existing project with the specified project.
     *
     * @param context Context information about the project and the replace process
     * @param targetRepositoryConnection Workspace connection/context in which to replace the project
     * @param targetLocation Location of an existing project to be overwritten
     * @param comment A comment to be associated with the project
     * @return NdPromProjectCopierSessionData the session data that can be used
     * to determine the results of the copy or allow the session to be reverted
     * @throws NdRomException If the project cannot be replaced
     */
    public NdPromProjectCopierSessionData replaceProject(NdPromProjectReleaseManagerContext context,
                                                         NdWorkspaceConnection targetRepositoryConnection,
                                                         NdLocation targetLocation, String comment)
            throws NdRomException
    {

        //create a new NdPromPublishedTargetContext
        NdPromPublishedTargetContext ndTargetContext =
                NdPromPublishedTargetContextFactory.createExistingTargetContext(lookupProject(targetRepositoryConnection,
                                                                                              targetLocation));

        //set properties using the passed in values
        ndTargetContext.setProperty("comment", comment);
        // Same override of the "flattened" default as in publishProject.
        ndTargetContext.setProperty("flattened", true);

        //call the other public replace method
        NdPromProjectCopierSessionData sessionData = replaceProject(context, ndTargetContext);

        //disconnect the connection opened for the lookup
        ((NdExistingTargetContext)ndTargetContext).getConnectionContext().getConnectionManager().disconnect();
        return sessionData;
    }


    /**
     * Update an existing project with the specified project.
     *
     * @param context Context information about the project and the update process
     * @param targetRepositoryConnection Workspace connection/context in which to update the project
     * @param targetLocation Location of an existing project to be updated
     * @param comment A comment to be associated with the project
     * @throws NdRomException If the project cannot be updated
     * @return NdPromProjectCopierSessionData the session data that can be used
     * to determine the results of the copy or allow the session to be reverted
     */
    public NdPromProjectCopierSessionData updateProject(NdPromProjectReleaseManagerContext context,
                                                        NdWorkspaceConnection targetRepositoryConnection,
                                                        NdLocation targetLocation, String comment)
            throws NdRomException
    {

        //create a new NdPromPublishedTargetContext
        NdPromPublishedTargetContext ndTargetContext =
                NdPromPublishedTargetContextFactory.createExistingTargetContext(lookupProject(targetRepositoryConnection,
                                                                                              targetLocation));

        //set properties using the passed in values
        ndTargetContext.setProperty("comment", comment);
        // Same override of the "flattened" default as in publishProject.
        ndTargetContext.setProperty("flattened", true);

        //call the other public update method
        NdPromProjectCopierSessionData sessionData = updateProject(context, ndTargetContext);

        //disconnect the connection opened for the lookup
        ((NdExistingTargetContext)ndTargetContext).getConnectionContext().getConnectionManager().disconnect();
        return sessionData;
    }


    /**
     * Publish a given project into the specified repository
     *
     * @param context Context information about the project and the publish process
     * @param targetContext Context information about the target location to receive the project
     * @throws NdRomException If the project cannot be published
     */
    public void publishProject(NdPromProjectReleaseManagerContext context,
                               NdPromPublishedTargetContext targetContext)
            throws NdRomException
    {

        //create a new default copier to perform the publish
        publishWithCopier(context, targetContext,
                          new NdPromProjectCrossRepositoryCopier(context, config2,
                                                                 targetContext));
    }


    /**
     * Publish a given project into the specified repository using a custom PromProjectCopier
     *
     * @param context Context information about the project and the publish process
     * @param targetContext Context information about the target location to receive the project
     * @param copier the PromProjectCopier to do the copy
     * @throws NdRomException If the project cannot be published
     */
    public void publishProject(NdPromProjectReleaseManagerContext context,
                               NdPromPublishedTargetContext targetContext,
                               NdPromProjectCopier copier)
            throws NdRomException
    {

        // The caller's copier replaces the default NdPromProjectCrossRepositoryCopier; both paths
        // go through publishWithCopier.
        publishWithCopier(context, targetContext, copier);
    }


    //use the passed in copier to perform copy
    private void publishWithCopier(NdPromProjectReleaseManagerContext context,
                                   NdPromPublishedTargetContext targetContext,
                                   NdPromProjectCopier pCopier)
            throws NdRomException
    {

        // targetContext must be an NdNewTargetContext, or the cast below throws ClassCastException
        // before the try block is entered.
        NdPromProject pTarget = null;

        //a reference to the connection context to which the publish operation is being made
        NdRomConnectionContext ndCtxTarget = ((NdNewTargetContext)targetContext).getConnectionContext();

        try {
            // If this call throws, pTarget stays null, and the finally block only disconnects.
            pTarget = copyProjectSecurely(context, ndCtxTarget, pCopier);
            // The target root's entries are reset between the copy and the save; replace, update
            // and revert keep the same order.
            ndCtxTarget.getRoot().resetEntries();
            pTarget.save();
        } catch (NdPromProjectCopyException ndpce) {
            // The exception carries the partial copy, which is disposed here before rethrowing;
            // pTarget is still null, so the finally block does not dispose anything a second time.
            ndpce.getProjectCopy().dispose();
            throw ndpce;
        } finally {
            // The published project is not returned; it is disposed here after saving, unless it
            // is already disposed.
            if (pTarget != null && !pTarget.isDisposed())
                pTarget.dispose();
            // Runs on success and on failure, closing the target connection, including the one
            // opened by the first publishProject overload through connectManager.
            ndCtxTarget.getConnectionManager().disconnect();
        }
    }


    /**
     * Replace an existing project with the specified project
     *
     * @param context Context information about the project and the replace process
     * @param targetContext Context information about the target location to receive the project
     * @return NdPromProjectCopierSessionData the session data that can be used
     * to determine the results of the copy or allow the session to be reverted
     * @throws NdRomException If the project cannot be replaced
     */
    public NdPromProjectCopierSessionData replaceProject(NdPromProjectReleaseManagerContext context,
                                                         NdPromPublishedTargetContext targetContext)
            throws NdRomException
    {

        //create a new default copier to perform the replace
        return replaceWithCopier(context, targetContext,
                                 new NdPromProjectReplaceCopier(context, config2,
                                                                targetContext));
    }


    /**
     * Replace an existing project with the specified project using a
     * custom PromProjectCopier
     *
     * @param context Context information about the project and the replace process
     * @param targetContext Context information about the target location to receive the project
     * @param copier PromProjectCopier used to do the copy
     * @return NdPromProjectCopierSessionData the session data that can be used
     * to determine the results of the copy or allow the session to be reverted
     * @throws NdRomException if the replace cannot be done
     */
    public NdPromProjectCopierSessionData replaceProject(NdPromProjectReleaseManagerContext context,
                                                         NdPromPublishedTargetContext targetContext,
                                                         NdPromProjectCopier copier)
            throws NdRomException
    {

        return replaceWithCopier(context, targetContext, copier);
    }


    //use the passed in copier to perform the replace oepration
    private NdPromProjectCopierSessionData replaceWithCopier(NdPromProjectReleaseManagerContext context,
                                                             NdPromPublishedTargetContext targetContext,
                                                             NdPromProjectCopier pCopier)
            throws NdRomException
    {

        // targetContext must be an NdExistingTargetContext. A new connection is opened to the
        // repository of that existing project, and the save goes through it.
        NdPromProject pTarget = null;

        //a reference to the target connection manager
        NdRomConnectionManager ndMgrTarget =
                connectManager((NdWorkspaceConnection)((NdExistingTargetContext)targetContext).getProject().getRomConnectionContext().getRepositoryConnection());

        //a reference to the connection context to which the publish operation is being made
        NdRomConnectionContext ndCtxTarget = ndMgrTarget.getConnectionContext();

        //copy to the project
        pTarget = copyProjectSecurely(context, ndCtxTarget, pCopier);
        ndCtxTarget.getRoot().resetEntries();

        // Unlike publishWithCopier, there is no try/finally here, so the project is neither
        // disposed nor disconnected on a failure path.
        pTarget.save();

        //disconnect from repository
        ndMgrTarget.disconnect();

        // The session data comes from the copier after the save; revertModifiedProject takes it to
        // undo this replace.
        return pCopier.getSessionData();
    }


    /**
     * Update an existing project with the specified project
     *
     * @param context Context information about the project and the update process
     * @param targetContext Context information about the target location to receive the project
     * @return NdPromProjectCopierSessionData the session data that can be used
     * to determine the results of the copy or allow the session to be reverted
     * @throws NdRomException If the project cannot be updated
     */
    public NdPromProjectCopierSessionData updateProject(NdPromProjectReleaseManagerContext context,
                                                        NdPromPublishedTargetContext targetContext)
            throws NdRomException
    {

        //create a new default copier to perform the update
        return updateWithCopier(context, targetContext,
                                new NdPromProjectUpdateCopier(context, config2,
                                                              targetContext));
    }


    /**
     * Update an existing project with the specified project
     *
     * @param context Context information about the project and the update process
     * @param targetContext Context information about the target location to receive the project
     * @param copier PromProjectCopier used to do the copy
     * @return NdPromProjectCopierSessionData the session data that can be used
     * to determine the results of the copy or allow the session to be reverted
     * @throws NdRomException If the project cannot be updated
     */
    public NdPromProjectCopierSessionData updateProject(NdPromProjectReleaseManagerContext context,
                                                        NdPromPublishedTargetContext targetContext,
                                                        NdPromProjectCopier copier)
            throws NdRomException
    {

        //use the provided copier to perform the update
        return updateWithCopier(context, targetContext, copier);
    }


    //use the passed in copier to do the update operation
    private NdPromProjectCopierSessionData updateWithCopier(NdPromProjectReleaseManagerContext context,
                                                            NdPromPublishedTargetContext targetContext,
                                                            NdPromProjectCopier pCopier)
            throws NdRomException
    {

        // Same flow as replaceWithCopier: cast to NdExistingTargetContext, open a fresh
        // connection, copy, reset, save, then disconnect.
        NdPromProject pTarget = null;

        //retrieve the target connection manager
        NdRomConnectionManager ndMgrTarget =
                connectManager((NdWorkspaceConnection)((NdExistingTargetContext)targetContext).getProject().getRomConnectionContext().getRepositoryConnection());

        //a reference to the connection context to which the publish operation is being made
        NdRomConnectionContext ndCtxTarget = ndMgrTarget.getConnectionContext();

        //copy to the project
        pTarget = copyProjectSecurely(context, ndCtxTarget, pCopier);

        ndCtxTarget.getRoot().resetEntries();

        pTarget.save();

        //disconnect from repository
        ndMgrTarget.disconnect();

        // The returned session data can be passed to revertModifiedProject.
        return pCopier.getSessionData();
    }


    /**
     * Reverts a project previously modified during an copy session.
     *
     * @param ndPromProject The target project modified during a copy session
     * @param pSessionData The session data that describes how the target project was modified during a copy session
     * @throws NdRomException If the target project cannot be reverted to its original state
     */
    public void revertModifiedProject(NdPromProject ndPromProject,
                                      NdPromProjectCopierSessionData pSessionData)
            throws NdRomException
    {

        //establish a connection to the target repository
        NdRomConnectionManager ndMgrTarget =
                connectManager((NdWorkspaceConnection)ndPromProject.getRomConnectionContext().getRepositoryConnection());

        //get a reference to the connection context for the target repository
        NdRomConnectionContext ndCtxTarget = ndMgrTarget.getConnectionContext();

        //create a project reverted to its original state during the copier session that is provided
        NdDefaultPromProjectReverter reverter =
                new NdDefaultPromProjectReverter(ndPromProject, pSessionData);
        // The reverter rebuilds the project from the original data stored in the session data:
        // data stores for modified entries, the marker for added ones, and the Vector of data
        // stores for deleted ones.
        NdPromProject fixedProject = reverter.revertProject();

        // Follows the same reset-then-save order as the copy operations, on a connection opened
        // just for this revert.
        ndCtxTarget.getRoot().resetEntries();

        fixedProject.save();

        //disconnect from repository
        ndMgrTarget.disconnect();
    }
}
