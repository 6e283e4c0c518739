/*
 * Adds the rules-project calls to the filtered project proxy. BOMs, BOM support and project
 * attributes are read from the wrapped target, the BOM merging switches and invalidation are
 * forwarded to it, and only mergeBoms is refused with NdNotImplementedYetException.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.util.NdNotImplementedYetException;

public class NdFilteredPromRulesProjectProxy extends NdFilteredPromProjectProxy implements NdPromRulesProject {

    public NdFilteredPromRulesProjectProxy(final Object argTarget, final NdFilteredProjectContentProxyFactory argFactory) {
        super(argTarget, argFactory);
    }

    /**
     * Recasts the same target the base class holds, so the project view and the rules-project view
     * always refer to one object.
     */
    protected NdPromRulesProject getTargetRulesProject() {
        return (NdPromRulesProject) getProxyTarget();
    }

    public NdProjectAttributes getProjectAttributes() {
        return getTargetRulesProject().getProjectAttributes();
    }

    /**
     * BOMs come straight from the target and are not run through the filtering factory.
     */
    public NdPromBom[] getBoms() {
        return getTargetRulesProject().getBoms();
    }

    public NdPromBomSupport getBomSupport() {
        return getTargetRulesProject().getBomSupport();
    }

    public boolean isBomMergeNeeded() {
        return getTargetRulesProject().isBomMergeNeeded();
    }

    /**
     * enableBomMerging and disableBomMerging change the target's state, even though mergeBoms
     * itself cannot be run through the proxy.
     */
    public void enableBomMerging() {
        getTargetRulesProject().enableBomMerging();
    }

    public void disableBomMerging() {
        getTargetRulesProject().disableBomMerging();
    }

    public void mergeBoms() {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void invalidateBom() {
        getTargetRulesProject().invalidateBom();
    }
}
