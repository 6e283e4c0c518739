/*
 * Adds a suspend switch and entry-level checks on top of the location-based filtering inherited
 * from RmaFilterManagerImpl. The enabled flag is consulted only by isEntryAccepted, which
 * filterEntries relies on, and setRmaFilter always leaves the manager enabled. lookupFilterEntry
 * resolves the filter's own location to an entry while the filter is suspended, under the project
 * lock.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.deploy.NdPromItemFilter;

import java.util.Vector;

/**
 * This class manages inclusion filters for a project. It can be suspended and resumed; while
 * suspended, every entry is accepted.
 */
public class InclusionFilterManager extends RmaFilterManagerImpl {

    private boolean enabled = true;
    private NdPromProject project;

    public InclusionFilterManager(NdPromProject project) {
        super(project);
        this.project = project;
    }

    public void suspend() {
        enabled = false;
    }

    public void resume() {
        enabled = true;
    }

    /**
     * A null pattern clears the filter instead of applying one; either way the manager ends up
     * resumed, which undoes any earlier suspend.
     */
    public void setRmaFilter(String absoluteLocationPattern) throws NdRMAException {
        if (absoluteLocationPattern == null) {
            clearCurrentRmaFilter();
        } else {
            applyRmaFilter(absoluteLocationPattern);
        }

        resume();
    }

    /**
     * Returns null when no filter is applied or when the filter has no absolute location.
     */
    public NdRmaEntry lookupFilterEntry(NdRmaProject rmaProject) throws NdRMAException {
        NdRmaEntry entry = null;

        if (isRmaFilterApplied()) {
            final NdLocation absoluteLocation = getRmaFilterAbsoluteLocation();
            if (absoluteLocation != null) {
                project.acquireLock();
                try {
                    // The filter is suspended so the lookup itself is not filtered.
                    suspend();

                    entry = rmaProject.lookupEntryByLocation(absoluteLocation);
                    
                    resume();
                } finally {
                    project.releaseLock();
                }
            }
        }

        return entry;
    }
    
    /**
     * The entry must be an RmaEntryBase, and the check runs on its underlying prom entry.
     */
    public boolean isEntryAccepted(NdRmaEntry entry) {
        if (!enabled)
            return true;

        final NdPromEntry promEntry = ((RmaEntryBase) entry).getEntry();

        return isEntryIncluded(promEntry);
    }

    /**
     * Keeps the input order; if no filter is applied, every item is kept.
     */
    public Vector filterEntries(NdRmaEntry[] items) {
        Vector vector = new Vector();

        for (int i = 0; i < items.length; i++) {
            NdRmaEntry item = items[i];

            if (isAnyFilterApplied() && (!isEntryAccepted(item)))
                continue;

            vector.addElement(item);
        }

        return vector;
    }

    /**
     * Delegates to the inherited getRmaItemFilter, which EntryFilterManager combines with the
     * exclusion filter.
     */
    public NdPromItemFilter getPromItemFilter() {
        return getRmaItemFilter();
    }
}
