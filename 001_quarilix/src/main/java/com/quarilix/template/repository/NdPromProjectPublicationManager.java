/*
 * Publishes, updates or replaces the project held by an NdPromProjectReleaseManagerContext in a
 * target. The target is given either as a workspace connection, location and version, or as an
 * NdPromPublishedTargetContext; the context overloads can also take an NdPromProjectCopier. Update
 * and replace return NdPromProjectCopierSessionData, and revertModifiedProject accepts that object
 * together with a project. Publish returns nothing, so a publish yields no session data to revert
 * with.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;

public interface NdPromProjectPublicationManager {
    /**
     * This is the only overload that takes a name; the explicit-target update and replace take a
     * version but no name.
     */
    public abstract void publishProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdWorkspaceConnection targetWorkspaceConnection, NdLocation targetLocation, String name, String version) throws NdRomException;

    public abstract NdPromProjectCopierSessionData updateProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdWorkspaceConnection targetWorkspaceConnection, NdLocation targetLocation, String version) throws NdRomException;

    public abstract NdPromProjectCopierSessionData replaceProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdWorkspaceConnection targetWorkspaceConnection, NdLocation targetLocation, String version) throws NdRomException;

    /**
     * Here the target is a property bag whose keys include PROP_FLATTENED, PROP_SUBPROJECT_PROCESS
     * and PROP_COMMENT, so these options are read from it rather than passed as parameters.
     */
    public abstract void publishProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdPromPublishedTargetContext publishedTargetContext) throws NdRomException;

    public abstract void publishProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdPromPublishedTargetContext publishedTargetContext, NdPromProjectCopier projectCopier) throws NdRomException;

    public abstract NdPromProjectCopierSessionData updateProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdPromPublishedTargetContext publishedTargetContext) throws NdRomException;

    public abstract NdPromProjectCopierSessionData updateProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdPromPublishedTargetContext publishedTargetContext, NdPromProjectCopier projectCopier) throws NdRomException;

    public abstract NdPromProjectCopierSessionData replaceProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdPromPublishedTargetContext targetContext) throws NdRomException;

    public abstract NdPromProjectCopierSessionData replaceProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdPromPublishedTargetContext publishedTargetContext, NdPromProjectCopier projectCopier) throws NdRomException;

    /**
     * Takes the NdPromProjectCopierSessionData returned by updateProject or replaceProject,
     * together with the project it applies to.
     */
    public abstract void revertModifiedProject (NdPromProject project, NdPromProjectCopierSessionData copierSessionData) throws NdRomException;
}
