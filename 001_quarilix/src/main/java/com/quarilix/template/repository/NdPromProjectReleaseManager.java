/*
 * Releases a project to a target location, given either the project itself or a context whose
 * getProject supplies it, along with a source and an override version comment string. A third
 * overload takes a published target context instead of a location and comments.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;

public interface NdPromProjectReleaseManager {
    public abstract void releaseProject (NdPromProject sourceProject, NdLocation releaseTargetLocation, String versionCommentSource, String versionCommentOverride) throws NdRomException;

    public abstract void releaseProject (NdPromProjectReleaseManagerContext projectReleaseManagerContext, NdLocation releaseTargetLocation, String versionCommentSource, String versionCommentOverride) throws NdRomException;

    public abstract void releaseProject (NdPromProjectReleaseManagerContext projectectReleaseManagerContext, NdPromPublishedTargetContext contect) throws NdRomException;
}
