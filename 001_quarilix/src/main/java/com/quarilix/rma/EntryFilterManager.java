/*
 * Combines an exclusion controller and an inclusion filter manager into one entry filter for an
 * RMA project. Entries are checked one at a time through isEntryExcluded, or in arrays through
 * filterEntries, which runs the exclusion pass and then the inclusion pass. getFilteredProject
 * builds a filtered view of the underlying project while holding the project lock. When only one
 * filter is set it hands that work to the matching delegate, and when both are set it wraps them
 * in a combined item filter. The result is cached in filteredProject until a filter setter clears
 * it.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;

import java.util.Vector;

/**
 * This class manages the exclusion and inclusion filters for an Nd RMA project. It combines the
 * information from the exclusion filter controller and the inclusion filter manager.
 */

public class EntryFilterManager implements NdRmaEntryFilterManager {

    private NdRmaProject rmaProject;
    private NdPromProject promProject;
    /**
     * Cached result of getFilteredProject; each filter setter resets it to null so the next call
     * rebuilds it.
     */
    private NdPromProject filteredProject;
    private EntryExclusionController exclusionManager;
    private InclusionFilterManager inclusionFilter;
    /**
     * Interface classes for proxy creation, loaded by name on first use in createFilteredProject
     * and shared by all instances.
     */
    static Class cachedRulesProjectClass;
    static Class cachedPromProjectClass;

    /**
     * The project must be both an EmbeddedRmaProjectImpl and an RmaEntryBase, or the casts throw
     * ClassCastException.
     */
    public EntryFilterManager(NdRmaProject rmaProject) {
        this.rmaProject = rmaProject;
        this.promProject = ((EmbeddedRmaProjectImpl) rmaProject).getPromProject();
        exclusionManager = new EntryExclusionController(rmaProject);
        inclusionFilter = new InclusionFilterManager(((RmaEntryBase) rmaProject).getPromProject());
    }

    public void setEntryExclusionFilter(NdRmaEntryExclusionFilter exclusionFilter) {
        filteredProject = null;
        exclusionManager.setExclusionFilter(exclusionFilter);
    }

    /**
     * Unlike setEntryExclusionFilter, this adds the filter to the controller instead of replacing
     * the current one.
     */
    public void setSecondaryEntryExclusionFilter(NdRmaEntryExclusionFilter exclusionFilter) {
        filteredProject = null;
        exclusionManager.addExclusionFilter(exclusionFilter);
    }

    public NdRmaEntryExclusionFilter getEntryExclusionFilter() {
        return exclusionManager.getExclusionFilter();
    }

    public void setEntryInclusionFilter(String absoluteLocationPattern) throws NdRMAException {
        filteredProject = null;
        inclusionFilter.setRmaFilter(absoluteLocationPattern);
    }

    public NdRmaEntry getInclusionFilterEntry() throws NdRMAException {
        return inclusionFilter.lookupFilterEntry(rmaProject);
    }

    /**
     * An exclusion filter counts as applied whenever the controller returns a non-null filter.
     */
    public boolean isAnyFilterApplied() {
        return (getEntryExclusionFilter() != null || isAnyInclusionFilterApplied());
    }

    public boolean isAnyInclusionFilterApplied() {
        return inclusionFilter.isAnyFilterApplied();
    }

    /**
     * Returns null when no filter is applied, so callers must fall back to the unfiltered project
     * themselves.
     */
    public NdPromProject getFilteredProject() {
        if (!isAnyFilterApplied())
            return null;

        if (filteredProject == null) {
            NdPromProject project = ((RmaEntryBase) rmaProject).getPromProject();
            // The lock is held for the whole build and released in the finally block even if a
            // delegate throws; filteredProject then stays null and is rebuilt on the next call.
            project.acquireLock();

            try 
            {
                if (getEntryExclusionFilter() == null) {
                    // Only an inclusion filter is applied, so pass off the work to it.
                    filteredProject = inclusionFilter.getFilteredProject();
                } else if (!inclusionFilter.isAnyFilterApplied()) {
                    // Only an exclusion filter is applied, so pass off the work to it.
                    filteredProject = exclusionManager.getFilteredProject();
                } else {
                    // Both an exclusion filter and an inclusion filter are applied.
                    // Create an item filter that will exclude items from both filters.
                    NdPromItemFilter combinedFilter = createCombinedFilter();
                    filteredProject = createFilteredProject(combinedFilter);
                }
            } 
            finally 
            {
                project.releaseLock();
            }
        }

        return filteredProject;
    }

    /**
     * Builds a proxy over promProject from a factory given the filter, typed as NdPromRulesProject
     * when promProject is one and as NdPromProject otherwise, so the cast result matches the
     * project's own interface; a null filter yields null.
     */
    private NdPromProject createFilteredProject(NdPromItemFilter filter) {
        if (filter == null)
            return null;
        
        NdFilteredProjectContentProxyFactory factory = 
            new NdFilteredProjectContentProxyFactory(promProject, filter, null);
        
        NdPromProject filteredProject = null;
        if (promProject instanceof NdPromRulesProject) {
            // The ternary loads the class on the first call and reuses the static field
            // afterwards.
            filteredProject = (NdPromProject) factory.newProxyInstance(promProject, 
                ((cachedRulesProjectClass == null) ? (cachedRulesProjectClass = loadClass("com.quarilix.template.repository.NdPromRulesProject")) : cachedRulesProjectClass));
        } else {
            filteredProject = (NdPromProject) factory.newProxyInstance(promProject, 
                ((cachedPromProjectClass == null) ? (cachedPromProjectClass = loadClass("com.quarilix.template.repository.NdPromProject")) : cachedPromProjectClass));
        }
        
        return filteredProject;
    }
    
    /**
     * Neither delegate result is checked here, because CombinedItemFilter treats a null filter as
     * accepting everything.
     */
    private NdPromItemFilter createCombinedFilter() {
        NdPromItemFilter filter1 = exclusionManager.createItemFilter();
        NdPromItemFilter filter2 = inclusionFilter.getPromItemFilter();
        return new CombinedItemFilter(filter1, filter2);
    }

    private static class CombinedItemFilter implements NdPromItemFilter {
        private NdPromItemFilter mFilter1, mFilter2;

        public CombinedItemFilter(NdPromItemFilter filter1, NdPromItemFilter filter2) {
            mFilter1 = filter1;
            mFilter2 = filter2;
        }

        /**
         * Both filters are always evaluated, even when the first rejects, so an exception from the
         * second can still surface. Example: first accepts and second rejects gives false; first
         * null and second accepts gives true.
         */
        public boolean isPromItemIncluded(NdPromItem promItem) throws NdRomException {
            final boolean isFirstIncluded =
                ((mFilter1 == null) ? true : mFilter1.isPromItemIncluded(promItem));
            final boolean isSecondIncluded =
                ((mFilter2 == null) ? true : mFilter2.isPromItemIncluded(promItem));

            return (isFirstIncluded && isSecondIncluded);
        }
    }

    /**
     * Suspends both delegates; resumeFilters re-enables them in the same order.
     */
    public void suspendFilters() {
        exclusionManager.disableFilter();
        inclusionFilter.suspend();
    }

    public void resumeFilters() {
        exclusionManager.enableFilter();
        inclusionFilter.resume();
    }

    /**
     * Returns the exclusion filter controller the entry filter manager delegates to.
     */
    public EntryExclusionController getExclusionManager() {
        return exclusionManager;
    }

    public InclusionFilterManager getInclusionFilter() {
        return inclusionFilter;
    }

    /**
     * The exclusion filter is checked first, and the inclusion filter decides only when one is
     * applied, so with no inclusion filter an entry that passes exclusion is never excluded.
     */
    public boolean isEntryExcluded(NdRmaEntry entry) {

        if (! isAnyFilterApplied()) 
            return false;

        final NdRmaEntryExclusionFilter filter1 = getEntryExclusionFilter();
        
        if ((filter1 != null) && (filter1.isEntryToBeExcluded(entry)))
            return true;
        
        if (inclusionFilter.isAnyFilterApplied() && (!inclusionFilter.isEntryAccepted(entry)))
            return true;

        return false;
    }

    /**
     * Exclusion runs before inclusion, which sees only the survivors. Example: for 5 entries,
     * exclusion keeps 3 and inclusion keeps 2 of those, giving an array of length 2. Without any
     * filter, the same array is returned rather than a copy.
     */
    public NdRmaEntry[] filterEntries(NdRmaEntry[] entries) {
        if (!isAnyFilterApplied())
            return entries;

        final Vector v = exclusionManager.filterEntries(entries);
        final int vsize = v.size();
        final NdRmaEntry[] tmp = new NdRmaEntry[vsize];
        // copyInto is skipped for an empty vector, which leaves a zero-length array.
        if (vsize > 0) 
            v.copyInto(tmp);

        Vector v2 = inclusionFilter.filterEntries(tmp);
        final int v2size = v2.size();
        final NdRmaEntry[] tmp2 = new NdRmaEntry[v2size];
        if (v2size > 0) 
            v2.copyInto(tmp2);

        return tmp2;
    }

    /**
     * Loads a class by name, rethrowing a missing class as a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            // The single-argument Class.forName resolves through this class's loader, so the named
            // interfaces must be visible to it.
            return Class.forName(className);
        } catch (ClassNotFoundException e1) {
            throw new NoClassDefFoundError(e1.getMessage());
        }
    }
}
