package com.quarilix.template.repository.deploy;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;

/**
 * A class that extracts a filtered project.
 * <br><br>
 * This class optionally takes an item filter configuration and an
 * entity filter configuration and configures a project proxy to 
 * deliver a filtered collection of entities and/or items.
 */
public class NdDefaultFilteredPromProjectExtractor
        implements NdFilteredPromProjectExtractor {

    /**
     * Either config may be null, which leaves that side unfiltered.
     */
    private NdPromItemFilterConfig itemFilterConfig;
    private NdPromEntityFilterConfig entityFilterConfig;

    /**
     * No-argument constructor to facilitate creation/use of this
     * class by applications that programmatically determine filter
     * configuration and set the filter configs directly
     */
    public NdDefaultFilteredPromProjectExtractor() {
    }

    /**
     * Complete constructor
     *
     * @param extractorConfig
     *      the extractor configuration
     * @param ctx
     *      the connection context
     */
    public NdDefaultFilteredPromProjectExtractor(
            final NdRomExtractorConfig extractorConfig,
            final NdRomConnectionContext ctx) {
        
        // extractorConfig must be non-null. ctx is not used.
        this.itemFilterConfig = extractorConfig.getPromItemFilterConfig();
        this.entityFilterConfig = extractorConfig.getPromEntityFilterConfig();
    }

    /**
     * Utility method to instantiate a filter from a filter config
     * @param config
     *         <code>filterConfig</code> from which to instantiate
     *         the filter
     * @param ctx
     *         <code>filterContext</code> used in the instantiation
     * @return
     *         <code>NdRomExtractorFilter</code> which may or may not
     *         be valid
     */
    private NdRomExtractorFilter createFilter(
                NdRomExtractorFilterConfig config,
                NdRomExtractorFilterContext ctx)
            throws NdRomException {

        // A config without a factory is an error, not a missing filter.
        NdRomExtractorFilterFactory filterFactory =
            config.getRomExtractorFilterFactory();
        if (filterFactory != null) {
            return filterFactory.newExtractorFilter(config, ctx);
        } else {
            throw new NdRomException(NdStrings.getString("FilterConfigMissingFactory"));
        }
    }

    /**
     * Utility method to determine the state of the version manager
     * @param project
     *          <code>NdPromProject</code> object used to determine
     *          connection status.
     * @return
     *          <code>true</code> if the version manager is offline.
     */
    private boolean isVersionManagerOffline(NdPromProject project) {
        // Dereferences the project's connection context and workspace, so the project must have
        // both.
        return !project.getRomConnectionContext().getWorkspace().isVersionManagerOnline();
    }   

    /**
     * Utility method that determines whether or not <code>filters</code>
     * contains a versioned filter.
     * @param containsVersionedFilter
     *          state indicating whether or not a versioned filter
     *          has already been located
     * @param filters
     *          array of <code>NdRomExtractorFilter</code> objects
     * @return 
     *          <code>true</code> if a versioned filter was already
     *          located or <code>filters</code> contains one or more
     *          versioned filters; else <code>false</code>.
     */
    private boolean hasVersionedFilter(
                boolean containsVersionedFilter,
                NdRomExtractorFilter[] filters) {

        // A null array counts as empty. If the incoming flag is already true, the loop body never
        // runs.
        int filtersLength = (filters != null) ? filters.length : 0;
        // The update clause ORs in the current element before advancing, so the condition stops
        // the loop right after the first versioned filter.
        for (int i = 0; 
             !containsVersionedFilter && i < filtersLength;
             containsVersionedFilter |= isVersioned(filters[i]), i++)
            ;
        return containsVersionedFilter;
    }

    /**
     * Utility method to determine if this filter is 'versioned',
     * i.e., it is a <code>NdPromAbstractVersionHistoryFilter</code>
     * or a compound filter containing one.
     * @param filter
     *          <code>NdRomExtractorFilter</code> that is to be tested
     * @return
     *          <code>true</code> if <code>filter</code> represents
     *          a version based filter
     */
    private boolean isVersioned(NdRomExtractorFilter filter) {

        boolean containsVersionedFilter = false;

        if (filter != null) {

            if (filter instanceof NdPromAbstractVersionHistoryFilter) {
                containsVersionedFilter = true;
            }

            // A compound filter is searched through all four of its filter lists. isVersioned and
            // hasVersionedFilter call each other, so nested compound filters are found at any
            // depth.
            if (!containsVersionedFilter
                    && filter instanceof NdAbstractCompoundFilter) {
                NdAbstractCompoundFilter compoundFilter =
                    (NdAbstractCompoundFilter) filter;

                // test each filter type to see if contains a versioned filter
                containsVersionedFilter |=
                    hasVersionedFilter(containsVersionedFilter,
                            compoundFilter.getItemFilters());
                containsVersionedFilter |=
                    hasVersionedFilter(containsVersionedFilter,
                            compoundFilter.getEntityFilters());
                containsVersionedFilter |=
                    hasVersionedFilter(containsVersionedFilter,
                            compoundFilter.getEntityContentFilters());
                containsVersionedFilter |=
                    hasVersionedFilter(containsVersionedFilter,
                            compoundFilter.getContentFilters());
            }
        }

        return containsVersionedFilter;
    }

    /**
     * Set up, configure and return the appropriate filtered project.
     * This method will return the unfiltered project if no filter
     * configurations are set.
     *
     * @param project
     *          <code>NdPromProject</code> object to filter
     * @return
     *          <code>NdPromProject</code> object, either filtered
     *          or non-filtered, depending on the existence of filters
     *          used to construct the proxy.
     * @throws <code>NdRomException</code> if the version manager is
     *          offline and versioned filters are involved in the
     *          filtering process
     */
    public NdPromProject extractFilteredProject(NdPromProject project)
            throws NdRomException {

        NdPromItemFilter itemFilter = null;
        NdPromEntityFilter entityFilter = null;

        if (itemFilterConfig != null) {
            // The cast assumes the factory returned an item filter. Any other type fails here with
            // ClassCastException, not with the FilterTypeError raised by the base extractor.
            itemFilter = (NdPromItemFilter) createFilter(
                            itemFilterConfig,
                            new NdPromProjectFilterContext(
                                    project, NdAbstractPromExtractor.ITEM_EXTRACTOR));
        }

        if (entityFilterConfig != null) {
            entityFilter = (NdPromEntityFilter) createFilter(
                            entityFilterConfig,
                            new NdPromProjectFilterContext(
                                    project, NdAbstractPromExtractor.ENTITY_EXTRACTOR));
        }

        // Both filters are built before this check, so factory errors still surface when offline.
        // The workspace's connection exception, when present, is kept as the cause.
        if (isVersionManagerOffline(project)
                && (isVersioned(itemFilter) || isVersioned(entityFilter))) {
            // versioned filters cannot be used while the version manager is offline
            NdRepositoryException re =
                project.getRomConnectionContext().getWorkspace().getConnectionException();
            if (re != null) {
                throw new NdRomException(NdStrings.getString("VersionedFilterWillNotWorkInOfflineMode"), re);
            } else {
                throw new NdRomException(NdStrings.getString("VersionedFilterWillNotWorkInOfflineMode"));
            }
        }

        // return appropriately configured and instantiated proxy object
        if (itemFilter != null || entityFilter != null) {
            NdFilteredProjectContentProxyFactory proxyFactory =
                    new NdFilteredProjectContentProxyFactory(project, itemFilter, entityFilter);
            // A rules project is proxied against NdPromRulesProject and any other project against
            // NdPromProject.
            NdPromProject filteredProject =
                    (project instanceof NdPromRulesProject) ? /* a rules project? */
                            (NdPromProject) proxyFactory.newProxyInstance(project,
                                (rulesProjectClass == null) ? rulesProjectClass = loadClass("com.quarilix.template.repository.NdPromRulesProject") : rulesProjectClass) :
                            (NdPromProject) proxyFactory.newProxyInstance(project,
                                (projectClass == null) ? projectClass = loadClass("com.quarilix.template.repository.NdPromProject") : projectClass);
            return filteredProject;
        }
        return project;
    }

    public void setItemFilterConfig(NdPromItemFilterConfig filterConfig) {
        this.itemFilterConfig = filterConfig;
    }

    public void setEntityFilterConfig(NdPromEntityFilterConfig filterConfig) {
        this.entityFilterConfig = filterConfig;
    }

    // Class literal support

    static Class rulesProjectClass;

    static Class projectClass;

    /**
     * Resolves and caches the Class handed to the proxy factory. A missing class becomes
     * NoClassDefFoundError.
     */
    static Class loadClass(String name) {

        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());

        }
    }
}
