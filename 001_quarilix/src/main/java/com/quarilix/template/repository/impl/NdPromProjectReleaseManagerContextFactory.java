/*
 * Builds release-manager contexts for a project. Given only a project it returns a default
 * context; given an extractor config, a config plus an instance, or a source location it returns a
 * filtered context. The overloads that take a workspace connection and location first resolve the
 * project through the inherited getProject and then delegate to the matching project-based
 * overload. The copying overload makes a context of the same kind for another project.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.objects.NdPromInstance;

public class NdPromProjectReleaseManagerContextFactory extends NdAbstractPublisherContextFactory {

    public static NdPromProjectReleaseManagerContext newContext(NdPromProject project) {
        return new NdDefaultPromProjectReleaseManagerContext(project);
    }

    public static NdPromProjectReleaseManagerContext newContext(NdPromProject project, NdRomExtractorConfig config) {
        return new NdFilteredPromProjectReleaseManagerContext(project, config);
    }

    public static NdPromProjectReleaseManagerContext newContext(NdPromProject project, NdRomExtractorConfig config, NdPromInstance instance) {
        return new NdFilteredPromProjectReleaseManagerContext(project, config, instance);
    }

    public static NdPromProjectReleaseManagerContext newContext(NdPromProject project, NdLocation from) {
        return new NdFilteredPromProjectReleaseManagerContext(project, from);
    }

    /**
     * Copies only the kind of the given context, plus a filtered context's extractor config and
     * instance, onto the new project. Any other context, including null, falls through both
     * instanceof tests and yields null.
     */
    public static NdPromProjectReleaseManagerContext newContext(NdPromProject project, NdPromProjectReleaseManagerContext context) {
        NdPromProjectReleaseManagerContext rslt = null;
        if (context instanceof NdDefaultPromProjectReleaseManagerContext) {
            rslt = newContext(project);
        } else if (context instanceof NdFilteredPromProjectReleaseManagerContext) {
            NdFilteredPromProjectReleaseManagerContext ctx = (NdFilteredPromProjectReleaseManagerContext) context;
            NdRomExtractorConfig config = ctx.getExtractorConfig();
            NdPromInstance instance = ctx.getExtractorInstance();
            // Without an instance the config-only overload is used. So a filtered source with
            // config C and no instance becomes newContext(project, C), not a three-argument call
            // with a null instance.
            if (instance != null) {
                rslt = newContext(project, config, instance);
            } else {
                rslt = newContext(project, config);
            }
        }
        return rslt;
    }

    /**
     * Any NdRomException from the project lookup propagates before a context is built.
     */
    public static NdPromProjectReleaseManagerContext newContext(NdWorkspaceConnection connection, NdLocation location) throws NdRomException {
        return newContext(getProject(connection, location));
    }

    public static NdPromProjectReleaseManagerContext newContext(NdWorkspaceConnection connection, NdLocation location, NdRomExtractorConfig config) throws NdRomException {
        return newContext(getProject(connection, location), config);
    }

    public static NdPromProjectReleaseManagerContext newContext(NdWorkspaceConnection connection, NdLocation location, NdRomExtractorConfig config, NdPromInstance instance) throws NdRomException {
        return newContext(getProject(connection, location), config, instance);
    }

    public static NdPromProjectReleaseManagerContext newContext(NdWorkspaceConnection connection, NdLocation location, NdLocation from) throws NdRomException {
        return newContext(getProject(connection, location), from);
    }

}
