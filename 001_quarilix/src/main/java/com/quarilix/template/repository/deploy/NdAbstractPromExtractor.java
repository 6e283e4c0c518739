/*
 * Base class for extractors that run repository queries and build filters for a project. The main
 * constructor takes the query manager and schema manager from the connection context and the query
 * config from the extractor config. lookupQuery finds or creates a query, executeQuery runs it
 * against a project, and the three filter getters build a filter from the extractor config and
 * check its type. The constructor that takes only a schema support leaves the manager and configs
 * null. In that case lookupQuery and executeQuery throw for non-null input, and the filter getters
 * return null until setExtractorConfig is called.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryConfig;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

public abstract class NdAbstractPromExtractor {

    /**
     * Scope codes passed into NdPromProjectFilterContext, so a filter factory knows which kind of
     * extraction it is building a filter for.
     */
    public static final int ENTITY_EXTRACTOR = 0;
    public static final int ITEM_EXTRACTOR = 1;
    public static final int ENTITY_CONTENT_EXTRACTOR = 2;

    private NdRomQueryManager queryManager;
    private NdRomQueryConfig queryConfig;
    private NdRomSchemaManager schemaManager;
    private NdRomSchemaSupport schemaSupport;
    private NdRomExtractorConfig extractorConfig;
    private boolean failOnUnauthorizedContent;

    /**
     * @param config    non-null extractor configuration for this extractor
     * @param ctx       non-null connection context for this extractor
     */
    public NdAbstractPromExtractor(final NdRomExtractorConfig config,
                                   final NdRomConnectionContext ctx) {

        // Both arguments are dereferenced without checks, so a null config or context fails here
        // with a NullPointerException.
        this.extractorConfig = config;
        this.queryManager = ctx.getQueryManager();
        this.queryConfig = config.getRomQueryConfig();
        this.schemaManager = ctx.getSchemaManager();
        // The schema support wraps the same schema manager taken from the context.
        this.schemaSupport = new NdRomSchemaSupport(this.schemaManager);
    }

    /**
     * Sets only the schema support; every other field keeps its default of null or false.
     */
    protected NdAbstractPromExtractor(final NdRomSchemaSupport schemaSupport) {
        this.schemaSupport = schemaSupport;
    }

    public NdRomSchemaSupport getSchemaSupport() {
        return this.schemaSupport;
    }

    /**
     * Resolution order: with a name, the manager's registered query wins. If that lookup fails and
     * the config has no factory, it throws. If there is no name or the lookup fails, the factory
     * builds a new query. A null config returns null without touching the manager.
     */
    protected NdRomQuery lookupQuery(NdRomQueryConfig queryConfig) throws NdRomException {
        NdRomQuery query = null;
        if (queryConfig != null) {
            if (getQueryManager() == null) {
                throw new NdRomException(NdStrings.getString("CannotFindQueryManager"));
            }
            String queryName = queryConfig.getName();
            if (queryName != null) {
                query = getQueryManager().lookupQuery(queryName);
                // Throws only when the factory fallback below is also unavailable.
                if (query == null && queryConfig.getRomQueryFactory() == null) {
                    throw new NdRomException(
                        NdStrings.formatOne("CannotFindQuery", queryName));
                }
            }
            if (query == null && queryConfig.getRomQueryFactory() != null) {
                query = queryConfig.getRomQueryFactory().newQuery(getQueryManager());
            }
        }
        return query;
    }

    /**
     * A null query yields a null result set rather than an error, so callers must handle null.
     */
    protected NdRomQueryResultSet executeQuery(NdRomQuery query, NdPromProject project) throws NdRomException {
        if (query != null) {
            if (getQueryManager() == null) {
                throw new NdRomException(NdStrings.getString("CannotFindQueryManager"));
            }
            // The query context carries the manager and the project, with null for its second
            // argument.
            return query.execute(new NdPromDefaultQueryContext(getQueryManager(), null, project)).getResultSet();
        }
        return null;
    }

    /**
     * Returns null when there is no extractor config or no item filter config. Otherwise the
     * config's factory builds the filter in ITEM_EXTRACTOR scope.
     */
    protected NdPromItemFilter getItemFilter(NdPromProject prj) throws NdRomException {
        if (getExtractorConfig() == null) return null;
        
        NdPromItemFilter filter = null;
        NdPromItemFilterConfig filterConfig = null;

        if (getExtractorConfig().getPromItemFilterConfig() != null) {
            filterConfig = getExtractorConfig().getPromItemFilterConfig();
        }
        
        if (filterConfig != null) {
            NdPromProjectFilterContext ctx =
                    new NdPromProjectFilterContext(prj, ITEM_EXTRACTOR);
            NdRomExtractorFilter f =
                filterConfig.getRomExtractorFilterFactory().newExtractorFilter(
                    filterConfig, ctx);
            // The factory may return any filter type. A null result also fails this test and takes
            // the error path, whose message names the expected interface.
            if (f instanceof NdPromItemFilter) {
                filter = (NdPromItemFilter) f;
            } else {
                throw new NdRomException(
                    NdStrings.formatTwo("FilterTypeError",
                                        f, ((itemFilterClass == null) ? itemFilterClass = loadClass("com.quarilix.template.repository.deploy.NdPromItemFilter") : itemFilterClass).getName()));
            }
        }

        return filter;
    }

    /**
     * Same steps as getItemFilter, using the entity filter config and ENTITY_EXTRACTOR scope.
     */
    protected NdPromEntityFilter getEntityFilter(NdPromProject prj) throws NdRomException {
        if (getExtractorConfig() == null) return null;
        
        NdPromEntityFilter filter = null;
        NdPromEntityFilterConfig filterConfig = null;

        if (getExtractorConfig().getPromEntityFilterConfig() != null) {
            filterConfig = getExtractorConfig().getPromEntityFilterConfig();
        }
        
        if (filterConfig != null) {
            NdPromProjectFilterContext ctx =
                    new NdPromProjectFilterContext(prj, ENTITY_EXTRACTOR);
            NdRomExtractorFilter f =
                filterConfig.getRomExtractorFilterFactory().newExtractorFilter(
                    filterConfig, ctx);
            if (f instanceof NdPromEntityFilter) {
                filter = (NdPromEntityFilter) f;
            } else {
                throw new NdRomException(
                    NdStrings.formatTwo("FilterTypeError",
                                        f, ((entityFilterClass == null) ? entityFilterClass = loadClass("com.quarilix.template.repository.deploy.NdPromEntityFilter") : entityFilterClass).getName()));
            }
        }

        return filter;
    }

    /**
     * Reuses the entity filter config but in ENTITY_CONTENT_EXTRACTOR scope, so the same factory
     * must yield an NdPromEntityContentFilter for this scope.
     */
    protected NdPromEntityContentFilter getEntityContentFilter(NdPromProject prj) throws NdRomException {
        if (getExtractorConfig() == null) return null;

        NdPromEntityContentFilter filter = null;
        NdPromEntityFilterConfig filterConfig = null;

        if (getExtractorConfig().getPromEntityFilterConfig() != null) {
            filterConfig = getExtractorConfig().getPromEntityFilterConfig();
        }

        if (filterConfig != null) {
            NdPromProjectFilterContext ctx =
                    new NdPromProjectFilterContext(prj, ENTITY_CONTENT_EXTRACTOR);
            NdRomExtractorFilter f =
                filterConfig.getRomExtractorFilterFactory().newExtractorFilter(
                    filterConfig, ctx);
            // The compound filters in this package implement the entity, item and entity-content
            // interfaces together, so one such config can pass all three checks.
            if (f instanceof NdPromEntityContentFilter) {
                filter = (NdPromEntityContentFilter) f;
            } else {
                throw new NdRomException(
                    NdStrings.formatTwo("FilterTypeError",
                                        f, ((entityContentFilterClass == null) ? entityContentFilterClass = loadClass("com.quarilix.template.repository.deploy.NdPromEntityContentFilter") : entityContentFilterClass).getName()));
            }
        }

        return filter;
    }

    public NdRomExtractorConfig getExtractorConfig() {
        return this.extractorConfig;
    }

    /**
     * Swapping the config changes only what the filter getters read; the query config stays the
     * one captured in the constructor.
     */
    public void setExtractorConfig(NdRomExtractorConfig extractorConfig) {
        this.extractorConfig = extractorConfig;
    }

    public NdRomQueryManager getQueryManager() {
        return this.queryManager;
    }

    public NdRomQueryConfig getQueryConfig() {
        return this.queryConfig;
    }

    /**
     * Only stored and exposed here; nothing in this class reads it.
     */
    public void setFailOnUnauthorizedContent(final boolean failOnUnauthorizedContent) {
        this.failOnUnauthorizedContent = failOnUnauthorizedContent;
    }

    public boolean isFailOnUnauthorizedContent() {
        return this.failOnUnauthorizedContent;
    }

    // Class literal support

    static Class itemFilterClass;

    /**
     * Filled lazily the first time a filter type check fails; the resolved class supplies only its
     * name for the error message.
     */
    static Class entityFilterClass;

    static Class entityContentFilterClass;

    /**
     * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * filter getters need no extra throws clause.
     */
    static Class loadClass(String name) {

        try {

            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());

        }
    }
}
