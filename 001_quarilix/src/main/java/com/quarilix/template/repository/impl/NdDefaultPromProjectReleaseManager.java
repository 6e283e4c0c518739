package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.config.NdPromProjectReleaseManagerConfig;

/**
 * A default project release manager that releases projects by copying the project
 * into a repository using a copier. NdPromProjectInRepositoryCopier is the default copier.
 */
public class NdDefaultPromProjectReleaseManager implements NdPromProjectReleaseManager
{

    //stores the connection context for the source of the project to be exported
    private NdRomConnectionContext connectionContext;

    //stores properties unique to this instance this object
    private NdPromProjectReleaseManagerConfig config;


    /**
     * Creates an instance of this class that can be used for its release capabilities.
     *
     * @param source NdRomConnectionContext for the source of projects being released
     */
    public NdDefaultPromProjectReleaseManager(NdRomConnectionContext source)
    {

        // The release config is null for instances built this way; it is passed as is to
        // NdPromProjectInRepositoryCopier.
        this(null, source);
    }


    /**
     * Creates an instance of this class that can be used for its release capabilities.
     *
     * @param config Configuration information relevant to the projects released by this instance
     * @param source NdRomConnectionContext for the source of projects being released
     */
    public NdDefaultPromProjectReleaseManager(NdPromProjectReleaseManagerConfig config,
                                              NdRomConnectionContext source)
    {

        this.config = config;
        this.connectionContext = source;
    }


    /**
     * Package-private so NdDefaultPromProjectPublicationManager can run its copiers through the
     * same path; it returns the copier's result without saving it.
     */
    NdPromProject copyProject(NdPromProjectCopier copier,
                              NdPromProjectReleaseManagerContext context)
            throws NdRomException
    {

        Object listenerList = null;

        return copier.copyProject();
    }


    /**
     * Releases a single project to a given folder location.
     *
     * @param project The NdRomProject to be released
     * @param targetLocation the folder location to export the project to
     * @param targetName The name of the target project
     * @param comment A comment describing the purpose of the export operation
     * @throws NdRomException If the project cannot be released
     */
    public void releaseProject(NdPromProject project, NdLocation targetLocation,
                               String targetName, String comment)
            throws NdRomException
    {

        //create a new NdPromPublishedTargetContext
        NdPromPublishedTargetContext ndTargetContext =
                NdPromPublishedTargetContextFactory.createNewTargetContext(connectionContext,
                                                                           targetLocation,
                                                                           targetName);

        //set properties using the passed in values
        ndTargetContext.setProperty("comment", comment);
        // Overrides the false default. The target context's connection is later replaced by this
        // manager's source context, so the release copies within the source repository.
        ndTargetContext.setProperty("flattened", true);

        //call the other release mthod

        releaseProject(NdPromProjectReleaseManagerContextFactory.newContext(project),
                       ndTargetContext);
    }


    /**
     * Releases a single project to a given folder location.
     *
     * @param context Context information about the project and the release process
     * @param targetLocation the folder location to export the project to
     * @param targetName The name of the target project
     * @param comment A comment describing the purpose of the export operation
     * @throws NdRomException If the project cannot be released
     */
    public void releaseProject(NdPromProjectReleaseManagerContext context,
                               NdLocation targetLocation, String targetName, String comment)
            throws NdRomException
    {

        //create a new NdPromPublishedTargetContext
        NdPromPublishedTargetContext ndTargetContext =
                NdPromPublishedTargetContextFactory.createNewTargetContext(connectionContext,
                                                                           targetLocation,
                                                                           targetName);

        //set properties using the passed in values
        ndTargetContext.setProperty("comment", comment);
        // Overrides the false default. The releaseProject(context, targetContext) overload then
        // casts to NdNewTargetContext and sets its connection to the source context, saving the
        // copy there.
        ndTargetContext.setProperty("flattened", true);

        //call the other release method
        releaseProject(context, ndTargetContext);
    }


    /**
     * Releases a given project into a repository.
     *
     * @param context Context information about the project and the release process
     * @param targetContext Context information about the target location to receive the project
     * @throws NdRomException If the project cannot be released
     */
    public void releaseProject(NdPromProjectReleaseManagerContext context,
                               NdPromPublishedTargetContext targetContext)
            throws NdRomException
    {

        //set the target connection context to the local connection context
        ((NdNewTargetContext)targetContext).setConnectionContext(connectionContext);

        //copy the project and release the copy by saving it
        copyProject(new NdPromProjectInRepositoryCopier(context, config,
                                                        targetContext), context).save();
    }
}
