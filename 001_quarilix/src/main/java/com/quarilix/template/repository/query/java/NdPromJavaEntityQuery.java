/*
 * Finds the entities of a project or directory whose type, and optionally subtype, match integer
 * codes given as the query target. isApplicable checks the scope kind and the target shape.
 * runQuery then asks createExtractor for an extractor whose filter is derived from that target,
 * and wraps each found entity in a result item. A single code, or a one- or two-element code
 * array, becomes one type/subtype filter. An array of such arrays becomes a composite filter that
 * accepts an entity if any member accepts it.
 */
package com.quarilix.template.repository.query.java;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityExtractionException;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromEntityTypeSubTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdSystemProperties;

import java.lang.reflect.Array;

/**
 * NdPromJavaEntityQuery finds the entities of a project or directory whose
 * type (and optional subtype) match the query target. The target is an
 * Integer type, an array of Integers (type, subtype) or an array of such arrays.
 */
public class NdPromJavaEntityQuery extends NdRomJavaQuery {

    public NdPromJavaEntityQuery(NdRomQueryManager queryManager) {
        super(queryManager);
        setName("entity");
        setShortDescription(NdStrings.getString("entityShortDescription"));
        setDescription(NdStrings.getString("entityDescription"));
    }

    /**
     * True for an array whose every element is an Integer, including an empty array. A primitive
     * int[] also passes because Array.get wraps its elements as Integer. Any non-array gives
     * false.
     */
    private boolean isIntegerArray(Object object) {
        boolean retVal = false;
        if (object.getClass().isArray()) {
            int len = Array.getLength(object);
            boolean allInts = true;
            for (int i=0; i<len && allInts; i++) {
                if (!(Array.get(object, i) instanceof Integer))
                    allInts = false;
            }

            if (allInts)
                retVal = true; 
        }

        return retVal;
    }

    /**
     * True for an array whose every element is itself an Integer array as judged by
     * isIntegerArray. An empty outer array also passes, and so does {{}}, since an empty inner
     * array counts.
     */
    private boolean isIntegerArrayArray(Object object) {
        boolean retVal =false;
        if (object.getClass().isArray()) {
            int len = Array.getLength(object);
            boolean allInts = true;
            for (int i=0; i<len && allInts; i++) {
                Object element = Array.get(object, i);
                if (!element.getClass().isArray() || !isIntegerArray(element))
                    allInts = false;
            }

            if (allInts)
                retVal = true; 
        }

        return retVal;
    }

    /**
     * Builds a new schema wrapper around the connection's schema manager on each call.
     */
    protected NdRomSchemaSupport getSchemaSupport() {
        NdRomSchemaManager schemaMgr = 
            getQueryManager().getConnectionContext().getSchemaManager();

        return new NdRomSchemaSupport(schemaMgr);
    }

    /**
     * Wraps each entity in its own result item, keeping order and length; an empty input yields an
     * empty array.
     */
    protected NdRomQueryResultItem[] extractResults(Object[] objects) {
        NdRomQueryResultItemImpl retArr[] = new NdRomQueryResultItemImpl[objects.length];
        for (int i=0; i<objects.length; i++)
            retArr[i] = new NdRomQueryResultItemImpl(objects[i]);
        return retArr;
    }

    /**
     * Only projects and directories can be searched. runQuery relies on this check, so its branch
     * for other scopes is reached only if a subclass widens this method.
     */
    protected boolean isScopeApplicable(Object scope) {
        return scope instanceof NdPromProject ||
               scope instanceof NdPromDirectory;
    }

    /**
     * The Integer test comes first, so a plain type code is accepted without the array checks.
     */
    public boolean isApplicable(NdRomQueryContext queryContext) 
            throws NdRomQueryException {
        Object target = queryContext.getTarget();
        boolean retVal = isScopeApplicable(queryContext.getScope()) &&
               (target instanceof Integer ||
               isIntegerArray(target) || isIntegerArrayArray(target));

        return retVal;
    }

    /**
     * Includes an entity if any of its filters includes it.
     */
    static class CompositeEntityFilter implements NdPromEntityFilter {

        /**
         * Leaves filters null, so this filter includes nothing; createExtractor uses it for an
         * empty code array.
         */
        public CompositeEntityFilter() {}

        public CompositeEntityFilter(NdPromEntityFilter[] filters) {
            this.filters = filters;
        }

        public NdPromEntityFilter[] getFilters() { return filters; }

        /**
         * Tries the filters in order and stops at the first one that includes the entity. A filter
         * that throws NdRomException counts as not including it, and the next filter is tried.
         * With no filters the result is false.
         */
        public boolean isEntityIncluded(NdPromEntity entity) {
            boolean retVal = false;
            if (filters != null && filters.length > 0) {
                for (int i=0; i<filters.length && !retVal; i++) {
                    try {
                        retVal = filters[i].isEntityIncluded(entity);
                    }
                    catch (NdRomException e) {}
                }
            }

            return retVal;
        }

        private NdPromEntityFilter filters[];
    }

    /**
     * Reads the first element as the type and the second, when present, as the subtype. Further
     * elements are ignored, and a single element gives subtype -1. For example {5} gives (5, -1)
     * and {5, 3, 9} gives (5, 3). The caller must pass a non-empty array of Integers.
     */
    private NdPromEntityTypeSubTypeFilter createTypeSubTypeFilter(Object objects) {
        NdPromEntityTypeSubTypeFilter retVal = null;
        if (Array.getLength(objects)>1) {
            retVal = new NdPromEntityTypeSubTypeFilter(
                ((Integer)Array.get(objects, 0)).intValue(),
                ((Integer)Array.get(objects, 1)).intValue());
        }
        else {
            retVal = new NdPromEntityTypeSubTypeFilter(
                ((Integer)Array.get(objects, 0)).intValue(),
                -1);
        }

        return retVal;
    }

    private NdPromDefaultEntityExtractor createExtractor(NdRomQueryContext queryContext) {
        NdPromDefaultEntityExtractor retVal = 
            NdPromQueryUtil.createQueryEntityExtractor(getSchemaSupport());

        NdPromEntityFilter filter = null;

        Object target = queryContext.getTarget();
        // Tested before isIntegerArrayArray because an empty array passes both checks; here it
        // gets a filter that matches nothing.
        if (isIntegerArray(target)) {
            filter = Array.getLength(target)>0 ? createTypeSubTypeFilter(target) : new CompositeEntityFilter();
        }
        else if (isIntegerArrayArray(target)) {
            // Builds one filter per inner array and combines them, so an entity matching any inner
            // (type, subtype) pair is included. An empty inner array adds a filter that matches
            // nothing.
            int len = Array.getLength(target);
            NdPromEntityFilter filters[] = 
                new NdPromEntityFilter[len];

            for (int i=0; i<len; i++) {
                Object element = Array.get(target, i);
                filters[i] = Array.getLength(element)>0 ? createTypeSubTypeFilter(element) : new CompositeEntityFilter();
            }

            filter = new CompositeEntityFilter(filters);
        }
        else {
            // Reached only with an Integer target, since runQuery calls this only after
            // isApplicable has rejected other shapes.
            filter = new NdPromEntityTypeSubTypeFilter(((Integer)target).intValue(), -1);
        }

        if (filter != null) 
            retVal.setFilter(filter);

        retVal.setSearchDepth(2);

        return retVal;
    }

    public void runQuery(NdRomQuerySession querySession) 
            throws NdRomQueryException {
        // Starts as an empty array, so an inapplicable context still sets an empty, non-null
        // result list.
        NdPromEntity retVal[] = new NdPromEntity[0];

        NdRomQueryContext queryContext = 
            querySession.getQueryExecContext().getQueryContext();

        if (isApplicable(queryContext)) {
            NdPromDefaultEntityExtractor extractor = createExtractor(queryContext);
            Object scope = queryContext.getScope();
            try {
                if (scope instanceof NdPromProject) {
                    retVal = extractor.extract((NdPromProject)scope);
                }
                else if (scope instanceof NdPromDirectory) {
                    retVal = extractor.extract((NdPromDirectory)scope);
                }
                else {
                    throw new NdRomQueryException(
                        NdStrings.formatWithOne("UnhandledScopeType", 
                            scope.getClass().getName()));
                }
            }
            catch (NdPromEntityExtractionException e) {
                // Keeps the entities extracted before the failure, so the query still returns
                // partial results.
                retVal = e.getEntities();

                // Each underlying exception is added to the context's result set when one exists.
                // Otherwise the failure is only printed, and only in debug mode.
                if (queryContext instanceof NdPromQueryContext && 
                    ((NdPromQueryContext)queryContext).getResultSet()!=null) {
                    NdRomException[] exceptions = e.getRomExceptions();
                    for (int i=0; i<exceptions.length; i++) {
                        NdRomQueryResultSetImpl resultSetImpl =
                            (NdRomQueryResultSetImpl) ((NdPromQueryContext)queryContext).getResultSet();
                        resultSetImpl.addException(exceptions[i]);
                    }
                }
                else if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
            }
            catch (NdRomException e) {
                // Any other repository failure aborts the query, wrapped with a localized message
                // and the original cause.
                throw new NdRomQueryException(
                    NdStrings.getString("ErrorGettingElements"),
                    e);
            }
        }

        // Runs on every path that does not throw, including the inapplicable one.
        querySession.getResultSet().setResults(extractResults(retVal));
    }


}
