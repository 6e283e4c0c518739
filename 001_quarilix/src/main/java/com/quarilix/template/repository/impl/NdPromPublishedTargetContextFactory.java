/*
 * Builds published-target contexts. An existing target wraps a project, and a new target takes a
 * connection context, a location and a target package. The overloads that take a workspace
 * connection first resolve it through the inherited getProject or getRomConnectionContext and then
 * build the same context as their counterparts.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomException;

public class NdPromPublishedTargetContextFactory extends NdAbstractPublisherContextFactory {

    public static NdPromPublishedTargetContext createExistingTargetContext(NdWorkspaceConnection connection, NdLocation location) throws NdRomException {
        return createExistingTargetContext(getProject(connection, location));
    }

    public static NdPromPublishedTargetContext createExistingTargetContext(NdPromProject project) {
        return new NdExistingTargetContext(project);
    }

    public static NdPromPublishedTargetContext createNewTargetContext(NdRomConnectionContext connectionContext, NdLocation location, String targetPackage) {
        return new NdNewTargetContext(connectionContext, location, targetPackage);
    }

    /**
     * Errors from getting the connection context propagate before the new-target context is
     * created.
     */
    public static NdPromPublishedTargetContext createNewTargetContext(NdWorkspaceConnection connection, NdLocation location, String targetPackage) throws NdRomConnectionException, NdRomException {
        NdRomConnectionContext connectionContext = getRomConnectionContext(connection);
        return new NdNewTargetContext(connectionContext, location, targetPackage);
    }
}
