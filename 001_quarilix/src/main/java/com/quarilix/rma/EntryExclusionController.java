/*
 * Decides which RMA entries are hidden, using one replaceable exclusion filter that can be
 * switched off and can be chained with further filters into a dual filter. Callers either test
 * entries in memory through filterEntries, or ask getFilteredProject for a proxy of the underlying
 * project whose items pass through a ProjectItemFilter. The proxy is built lazily and cached, and
 * the methods that replace the filter, drop a chained filter or disable filtering clear that cache
 * so the next getFilteredProject call rebuilds it. Three shared filters keep only directories,
 * only template files or only instance files.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;

import java.util.Vector;

public class EntryExclusionController {
    //-- attributes
    private NdRmaEntryExclusionFilter exclusionFilter;
    /**
     * Starts true; when false, both the in-memory check and createItemFilter let every entry
     * through, whatever exclusionFilter holds.
     */
    private boolean enabled = true;
    /**
     * Proxy returned by getFilteredProject, built on first request; reset to null when the filter
     * changes or is disabled, and left null while no item filter can be made.
     */
    private NdPromProject filteredProjectCache;

    private NdPromProject baseProject;
    private NdRmaProject rmaProject;
    
    public static final NdRmaEntryExclusionFilter DIRECTORY_FILTER
            = new DirectoryExclusionFilter();
    public static final NdRmaEntryExclusionFilter TEMPLATE_FILE_FILTER
            = new TemplateFileExclusionFilter();
    public static final NdRmaEntryExclusionFilter INSTANCE_FILE_FILTER
            = new InstanceFileExclusionFilter();

    public EntryExclusionController(final NdRmaProject rmaProj) {
        rmaProject = rmaProj;
        // The cast assumes the embedded implementation; any other NdRmaProject raises
        // ClassCastException here.
        EmbeddedRmaProjectImpl embeddedRmaProject = (EmbeddedRmaProjectImpl)rmaProj;
        baseProject = embeddedRmaProject.getPromProject();
    }

    public void setExclusionFilter(NdRmaEntryExclusionFilter eFilter) {
        exclusionFilter = eFilter;
        // Clearing the cache forces the proxy to be rebuilt with the new filter; setting a filter
        // also turns filtering back on.
        filteredProjectCache = null;
        enableFilter();
    }

    public void addExclusionFilter(NdRmaEntryExclusionFilter eFilter) {
        // A null argument undoes chaining: if the current filter is a dual filter it falls back to
        // that dual's first filter and drops the cached proxy; otherwise null changes nothing.
        if(eFilter == null) {
            if(exclusionFilter instanceof NdRmaEntryDualExclusionFilter) {
                exclusionFilter = ((NdRmaEntryDualExclusionFilter)exclusionFilter).getFirstFilter();
                filteredProjectCache = null;
            }
        } else {    
            // The existing filter becomes the first part and the new one the second, so repeated
            // adds nest: adding B and then C to A gives a dual of (dual of A and B) and C.
            NdRmaEntryExclusionFilter filter = new NdRmaEntryDualExclusionFilter(exclusionFilter, eFilter);
            setExclusionFilter(filter);
        }
    }

    public NdRmaEntryExclusionFilter getExclusionFilter() {
        return exclusionFilter;
    }
    
    /**
     * Disabling drops the cached proxy but enabling does not rebuild it; after re-enabling, the
     * next getFilteredProject call builds a fresh proxy.
     */
    public void disableFilter() {
        enabled = false;
        filteredProjectCache = null;
    }
    
    public void enableFilter() {
        enabled = true;
    }
    
    //a quicker way to check if an entry can be included 
    //without getting a filtered project.
    private boolean isEntryIncluded(final NdRmaEntry rmaEntry) {
        boolean result;
        if(!enabled) {
            result = true;
        }
        else {
            // Included when no filter is set or the filter does not exclude the entry; unlike
            // ProjectItemFilter this needs no location lookup and takes no lock.
            result = exclusionFilter == null || !exclusionFilter.isEntryToBeExcluded(rmaEntry);
        }
        return result;
    }
    
    /**
     * Keeps the input order and returns a new Vector of the included entries only; an empty array
     * gives an empty Vector, and a null array throws NullPointerException at entries.length.
     */
    public Vector filterEntries(NdRmaEntry[] entries) {
        Vector filteredEntries = new Vector();
        for(int i = 0; i < entries.length; i++) {
            NdRmaEntry entry = entries[i];
            if(isEntryIncluded(entry)) {
                filteredEntries.addElement(entry);
            }
        }
        return filteredEntries;
    }
    
    /**
     * Returns a filtered project proxy.
     */
    public NdPromProject getFilteredProject() {
        // A null result leaves the cache empty, so while no filter applies each call repeats the
        // check and returns null.
        if(filteredProjectCache == null) {
            filteredProjectCache = createFilteredProject(createItemFilter());
        }
        return filteredProjectCache;
    }
    
    private NdPromProject createFilteredProject(final NdPromItemFilter itemFilter) {
        if(itemFilter == null) {
            return null;
        }
        NdPromProject proxy;
        NdFilteredProjectContentProxyFactory proxyFactory = 
            new NdFilteredProjectContentProxyFactory(baseProject,
                                                     itemFilter,
                                                     null);

        // The interface passed to the factory follows the base project's type: NdPromRulesProject
        // when the base implements it, otherwise NdPromProject.
        if(baseProject instanceof NdPromRulesProject) {
            proxy = (NdPromProject)proxyFactory.newProxyInstance(baseProject,
                                                                 NdPromRulesProject.class);
        } else {
            proxy = (NdPromProject)proxyFactory.newProxyInstance(baseProject,
                                                                 NdPromProject.class);
        }
                                                     
        return proxy;    
    }

    public NdPromItemFilter createItemFilter() {
        // The checks and construction run under the base project's lock, and the finally block
        // releases it on every path, including both early null returns.
        baseProject.acquireLock();
        try  {
            if(exclusionFilter == null) {
                return null;
            }
            if(!enabled) {
                return null;
            }
            // The item filter keeps its own reference to the current filter and flag, so later
            // setExclusionFilter or disableFilter calls do not change a filter already built;
            // clearing the cached proxy is what makes them take effect.
            return new ProjectItemFilter(rmaProject, exclusionFilter, enabled);
        } finally {
            baseProject.releaseLock();
        }
    }
    
    /**
     * Item filter handed to the proxy factory; it decides each project item by finding the RMA
     * entry at the item's location and asking the exclusion filter about it.
     */
    private static class ProjectItemFilter implements NdPromItemFilter {
       
        private NdRmaEntryExclusionFilter exclusionFilter;
        private NdRmaProject rmaProject;
        private boolean enabled;
        
        public ProjectItemFilter(final NdRmaProject project, 
                                 final NdRmaEntryExclusionFilter eFilter,
                                 boolean en) {
            rmaProject = project;
            exclusionFilter = eFilter;
            enabled = en;
        }
        
        /**
         * An item is included only if it maps to an RMA entry that the filter does not exclude.
         */
        public boolean isPromItemIncluded(NdPromItem promItem)
            throws NdRomException {

            boolean result;
            if(exclusionFilter == null) {
                result = true;
            }
            else if(!enabled) {
                result = true;
            }
            else {
                NdLocation promLocation = promItem.getLocation();
                
                //check if the current item corresponds
                //to an RMA entry
                Object templateObject = null;
                NdPromProject promProject = promItem.getProject();
                // The lookup runs with the item's project locked and the RMA project's entry
                // filters suspended; the finally block resumes the filters and releases the lock
                // even when the lookup throws.
                promProject.acquireLock();
                NdRmaEntry rmaEntry = null;
                try {
                    ((EntryFilterManager)rmaProject.getEntryFilterManager()).suspendFilters();
                    rmaEntry = rmaProject.lookupEntryByLocation(promLocation);
                } catch(NdRMAException _ex) {
                    // A lookup failure is rethrown wrapped as NdRomException, the only checked
                    // exception this method declares.
                    throw new NdRomException(_ex);
                } finally {
                    ((EntryFilterManager)rmaProject.getEntryFilterManager()).resumeFilters();
                    promProject.releaseLock();
                }
                
                // An item whose location maps to no RMA entry is excluded, so the proxy hides it
                // rather than showing it unfiltered.
                if(rmaEntry != null) {
                    result = !exclusionFilter.isEntryToBeExcluded(rmaEntry);
                }
                else {
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Shared base that answers true for every directory asked about, leaving only
     * isEntryToBeExcluded to the subclasses.
     */
    private abstract static class BaseExclusionFilter
        implements NdRmaEntryExclusionFilter {

        public boolean isExcludedDirectoryToBeBrowsed(final NdRmaDirectory rmaDirectory) {
            return true;
        }
    }

    private static class DirectoryExclusionFilter extends BaseExclusionFilter {
        private DirectoryExclusionFilter() {
            super();
        }

        /**
         * Excludes everything that is not an NdRmaDirectory, so this filter keeps directories
         * only; the two filters below follow the same pattern for template and instance files.
         */
        public boolean isEntryToBeExcluded(NdRmaEntry rmaEntry) {
            return !(rmaEntry instanceof NdRmaDirectory);
        }
    }
    
    private static class TemplateFileExclusionFilter extends BaseExclusionFilter {
        private TemplateFileExclusionFilter() {
            super();
        }

        public boolean isEntryToBeExcluded(NdRmaEntry rmaEntry) {
            return !(rmaEntry instanceof NdRmaTemplateFile);
        }
    }
    
    private static class InstanceFileExclusionFilter extends BaseExclusionFilter {
        private InstanceFileExclusionFilter() {
            super();
        }

        public boolean isEntryToBeExcluded(NdRmaEntry rmaEntry) {
            return !(rmaEntry instanceof NdRmaInstanceFile);
        }
    }
    
        
}
