/*
 * Compares two targets held in a NdPromDiffQueryContext and adds the differences it finds to the
 * query session's result set. runQuery and executeDirectly both go through executeDiff.
 * executeDiff skips a pair that matches on both entry and version id, works out the comparison
 * level from the target types, and then compares the targets themselves, the child pairs produced
 * by the traversal engine, or both. Every pair passes through compareAndRecord, which swaps in
 * versioned entries when a special version id is set. It then records a comparator result, a
 * deleted element or an added element.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.java.NdRomJavaQuery;
import com.quarilix.util.NdBaseObject;

/**
 * Java query that finds the differences between two targets (projects or
 * entries inside a project).
 * 
 * The caller has to pass a valid query context for the query (having two
 * targets to compare).
 * 
 * It uses {@link NdPromQueryComparatorFactory} to determine the
 * correct comparator
 */
public class NdPromDiffQuery extends NdRomJavaQuery
{
    /**
     * Constructor
     * 
     * @param queryMgr
     *            NdRomQueryManager
     */
    public NdPromDiffQuery(NdRomQueryManager queryMgr)
    {
        super(queryMgr);
    }

    /**
     * True for null, and for an NdPromItem that is not an NdPromProject. A missing side therefore
     * counts as a non-project item, while other NdPromEntry kinds give false.
     */
    private boolean isNonProjectItem(NdPromEntry entry)
    {
        return entry == null || (entry instanceof NdPromItem && (!(entry instanceof NdPromProject)));
    }
    
    private boolean isNonProjectPair(NdPromEntry entry1, NdPromEntry entry2)
    {
        // Excludes the all-null pair. For example, (item, null) gives true, (null, null) gives
        // false and (project, item) gives false.
        return !(entry1 == null && entry2 == null) && isNonProjectItem(entry1) && isNonProjectItem(entry2);
    }
    
    private boolean bothAreProjects(NdPromEntry entry1, NdPromEntry entry2)
    {
        // instanceof is false for null, so a missing side always makes this false.
        return (entry1 instanceof NdPromProject) && (entry2 instanceof NdPromProject);
    }
    
    private boolean isSpecialVersionId(String id)
    {
        // Only these two ids trigger a versioned lookup. Calling equals on the literal also
        // accepts a null id.
        return "BaseVersion".equals(id) || "LatestInRepositoryVersion".equals(id);
    }
    
    private boolean areEntryOrNull(Object[] targets)
    {
        // Reads only indexes 0 and 1, so the array needs at least two slots. Objects that are not
        // entries, such as item contents, make this false.
        return (targets[0] == null || targets[0] instanceof NdPromEntry) && (targets[1] == null || targets[1] instanceof NdPromEntry);
    }

    private Object[] resolveVersionedEntries(Object[] targets, NdPromDiffQueryContext queryContext)
            throws NdRomQueryException
    {
        Object[] versionedEntries = new Object[2];

        // If either id is special, both sides are resolved, each with its own version id.
        if(areEntryOrNull(targets) && 
            (isSpecialVersionId(queryContext.getVersionId1()) || isSpecialVersionId(queryContext.getVersionId2())))
        {
            versionedEntries[0] = NdPromContainerVersionedEntryGenerator.getVersionedEntry((NdPromEntry) targets[0],
                    queryContext.getVersionId1());
            versionedEntries[1] = NdPromContainerVersionedEntryGenerator.getVersionedEntry((NdPromEntry) targets[1],
                    queryContext.getVersionId2());
        }
        else
        {
            // Returns the caller's array itself rather than a copy.
            versionedEntries = targets;
        }
        return versionedEntries;
    }

    private void compareAndRecord(NdRomQuerySession querySession, NdPromQueryComparatorFactory comparatorFactory,
            Object[] targets, NdPromDiffQueryContext queryContext) throws NdRomQueryException
    {
        // Runs outside the try below, so an exception during version resolution propagates instead
        // of being recorded.
        targets = resolveVersionedEntries(targets, queryContext);
            
        NdRomQueryResultItem resultItem = null;

        // An NdRomQueryException raised while comparing one pair is stored in the result set, so
        // the traversal loop moves on to the next pair.
        try
        {
            // Cases: both present goes to the comparator, only the first gives deleted, only the
            // second gives added, and both null records nothing.
            if(targets[0] != null)
        	{
        	    if(targets[1] != null)
                {
        	        /*
        	         * Compare both the targets
        	         */
        	        NdPromQueryComparator comparator = comparatorFactory.getComparator(targets[0], targets[1]);
                    // The factory picks the comparator from the pair's runtime types. A null
                    // result leaves nothing to add.
                    resultItem = comparator.compareTargetElements(targets[0], targets[1]);
                }
                else
                {
                    /*
                     * Target missing in the second
                     */
                    NdPromDiffQueryElementDeleted queryElement = new NdPromDiffQueryElementDeleted(targets[0], getLocationString(targets[0]), 
                            NdPromDiffQueryUtil.getType(targets[0]));
                    // A deleted element carries the first target along with its location and type.
                    resultItem = new NdRomQueryResultItemImpl(queryElement);
                }
        	}
            else if(targets[1] != null)
            {
                /*
                 * Target is missing in first
                 */
                NdPromDiffQueryElementAdded queryElement = new NdPromDiffQueryElementAdded(targets[1], getLocationString(targets[1]), 
                        NdPromDiffQueryUtil.getType(targets[1]));
                // An added element carries the second target, because the first one is absent.
                resultItem = new NdRomQueryResultItemImpl(queryElement);
            }
            
            // resultItem stays null when both sides are null or when the comparator found nothing.
            if (resultItem != null)
            {
                querySession.getResultSet().addResultItem(resultItem);
            }
        }
        catch (NdRomQueryException e)
        {
            /*
             * Add the exception to result set
             */
            ((NdRomQueryResultSetImpl) querySession.getResultSet()).addException(e);
        }
    }

    /**
     * Returns the entry's location, the owning item's location for item content, or the storage
     * name for an NdAddedElement. Any other type, including null, gives null.
     */
    private String getLocationString(Object target)
    {
        String locationStr = null;
        
        /*
         * For NdPromItemContent objects the location of the owning item is used.
         */
        if(target instanceof NdPromEntry)
        {
            locationStr = ((NdPromEntry)target).getLocation().toString();
        }        
        else if(target instanceof NdPromItemContent)
        {
            locationStr = ((NdPromItemContent)target).getItem().getLocation().toString();
        }
        else if(target instanceof NdAddedElement)
        {
            locationStr = ((NdAddedElement)target).getStorageName();
        }
        
        return locationStr;
    }

    /**
     * When this is true, executeDiff records nothing at all, not even the additional context on
     * the result set.
     */
    private boolean isSameTarget(NdPromEntry target1, NdPromEntry target2, NdPromDiffQueryContext queryContext)
    {
        /*
         * Same entry is only skipped when both versions are the same too
         */
        return NdBaseObject.areEqual(target1, target2)
                && NdBaseObject.areEqual(queryContext.getVersionId1(), queryContext.getVersionId2());
    }

    /**
     * Only the project level is re-derived, and folder and entity levels come back unchanged. At
     * project level, two projects stay at project, (item, null) becomes entity, and (project,
     * item) or (null, null) becomes folder.
     */
    private int resolveComparisonLevel(int comparisonLevel, NdPromEntry target1, NdPromEntry target2)
    {
        if(comparisonLevel == NdPromDiffQueryConfig.COMPARISON_LEVEL_PROJECT)
        {
            if (bothAreProjects(target1, target2))
            {
                comparisonLevel = NdPromDiffQueryConfig.COMPARISON_LEVEL_PROJECT;
            }
            else if (isNonProjectPair(target1, target2))
            {
                comparisonLevel = NdPromDiffQueryConfig.COMPARISON_LEVEL_ENTITY;
            }
            else // anything else, including both of the pair being null
            {
                comparisonLevel = NdPromDiffQueryConfig.COMPARISON_LEVEL_FOLDER;
            }
        }
        return comparisonLevel;
    }

    private void traverseTargets(NdRomQuerySession querySession, NdPromDiffQueryContext queryContext,
            NdPromQueryComparatorFactory comparatorFactory) throws NdRomQueryException
    {
        // Each call builds a fresh engine, so the traversal always starts from the beginning of
        // the context's targets.
        NdPromQueryTraversalEngine traversalEngine = new NdPromQueryTraversalEngineImpl(queryContext);
        
        Object[] targets = null;
        
        // nextTargets returns pair arrays until it returns null, which ends the loop.
        while ((targets = traversalEngine.nextTargets()) != null)
        {
            compareAndRecord(querySession, comparatorFactory, targets, queryContext);
        }
    }

    private void executeDiff(NdRomQuerySession querySession, NdPromDiffQueryContext queryContext)
            throws NdRomQueryException
    {
        NdPromDiffQueryConfig diffConfig = queryContext.getDiffQueryConfig();

        NdPromQueryComparatorFactory comparatorFactory = queryContext.getComparatorFactory();

        /*
         * Current targets to be compared
         */
        NdPromEntry target1 = (NdPromEntry) queryContext.getTarget1();
        // Both targets must be NdPromEntry or null, because any other object makes this cast throw
        // ClassCastException.
        NdPromEntry target2 = (NdPromEntry) queryContext.getTarget2();
        
        /*
         * Don't execute if comparing same entity
         */
        if (!isSameTarget(target1, target2, queryContext))
        {
            int comparisonLevel = diffConfig.getComparisonLevel();
            
            // Until this step, a project-level setting is only a default that the target types can
            // narrow.
            comparisonLevel = resolveComparisonLevel(comparisonLevel, target1, target2);
            
            // At entity level nothing is traversed, and only the top pair is compared. Resolution
            // never turns two projects into entity level, so the project branch below runs only
            // when the config sets entity level explicitly.
            if (comparisonLevel == NdPromDiffQueryConfig.COMPARISON_LEVEL_ENTITY)
            {
                if(bothAreProjects(target1, target2))
                {
                    /*
                     * We are comparing project with project
                     */
                    try
                    {
                        // For projects, their item contents are compared rather than the project
                        // entries themselves.
                        NdPromItemContent pic1 = ((NdPromProject) target1).getItemContent();
                        NdPromItemContent pic2 = ((NdPromProject) target2).getItemContent();
                        
                        compareAndRecord(querySession, comparatorFactory, new Object[]{pic1, pic2}, queryContext);
                    }
                    catch (NdRomException e)
                    {
                        // Wrapping this exception lets it leave executeDiff. runQuery rethrows it,
                        // while executeDirectly records it.
                        throw new NdRomQueryException(e);
                    }
                }
                else
                {
                    // A single item pair, or a pair with one side missing, is compared directly.
                    // An added or deleted result is recorded when a side is null.
                    compareAndRecord(querySession, comparatorFactory, new NdPromEntry[]{target1, target2}, queryContext);
                }
            }
            else if (comparisonLevel == NdPromDiffQueryConfig.COMPARISON_LEVEL_FOLDER)
            {
                /*
                 * Compare only the traversed children of the targets
                 */
                traverseTargets(querySession, queryContext, comparatorFactory);
            }
            else
            {
                /* 
                 * Compare the targets themselves and then their traversed children
                 */
                compareAndRecord(querySession, comparatorFactory, new NdPromEntry[]{target1, target2}, queryContext);
                // Project level, and any value other than folder or entity, ends here. The
                // targets' own result goes in first, followed by the traversed children.
                traverseTargets(querySession, queryContext, comparatorFactory);
            }
            ((NdRomQueryResultSetImpl) querySession.getResultSet()).setAdditionalContext(queryContext);
        }
    }

    /**
     * Only a project is accepted as scope, and null is rejected.
     */
    protected boolean isScopeApplicable(Object scope)
    {
        return (scope instanceof NdPromProject);
    }
    
    /**
     * Executes the Diff Query in the current thread
     * 
     * @param queryContext
     * @return NdRomQuerySession  
     */
    public NdRomQuerySession executeDirectly(NdPromDiffQueryContext queryContext)
    {
        // Uses the session held by the context and returns that same session object.
        NdRomQuerySession querySession = queryContext.getCurrentQuerySession();
        
        try
        {
            // Exceptions are stored in the result set instead of being thrown to the caller.
            executeDiff(querySession, queryContext);
        }
        catch (NdRomQueryException e)
        {
            /*
             * Add the exception to result set
             */
            ((NdRomQueryResultSetImpl) querySession.getResultSet()).addException(e);
        }
        
        return querySession;
    }
    
    /**
     * Runs the diff query with the session's query context, which has to be
     * a NdPromDiffQueryContext
     * 
     * @param querySession Current Query Session
     */
    public void runQuery(NdRomQuerySession querySession) throws NdRomQueryException
    {
        NdRomQueryContext queryContext = querySession.getQueryExecContext().getQueryContext();
        
        // Any other context type, including null, is refused.
        if (queryContext instanceof NdPromDiffQueryContext)
        {
            executeDiff(querySession, (NdPromDiffQueryContext) queryContext);
        }
        else
        {
            String expCode = "DiffQueryCalledWithInvalidContext";
            // The message is looked up by key.
            throw new NdRomQueryException(NdStrings.getString(expCode));
        }
    }
}
