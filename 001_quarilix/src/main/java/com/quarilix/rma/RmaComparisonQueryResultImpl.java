/*
 * Holds the result of comparing two targets in the template repository and prepares it for a
 * compare-and-merge display. It is built either around an existing comparison query instance,
 * whose settings and result items it reads, or from an entry path, an optional sub-instance path
 * and two versions, in which case the constructor runs a version comparison under the project lock
 * through loadComparison. The prepareVisualDiff methods then select one difference and fill shared
 * state: the difference, both target elements, their connection contexts, the target configs and
 * the result items. The display-name, summary, lock and status methods read that state. A
 * caller-supplied diff item tree is indexed into two lookup maps, and most of the state can be
 * saved and restored as a chain of snapshots.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Every target lookup here treats the name "TARGET1", compared ignoring case, as the first target
 * and any other string as the second. Most setting getters prefer the comparison query instance
 * and fall back to queryConfig when no instance is set. The connection contexts and target
 * elements are only meaningful after the constructor or one of the prepare methods has run.
 */
public class RmaComparisonQueryResultImpl implements NdRmaComparisonQueryResult, NdRmaComparisonQueryResultConstants
{

    // Project that is doing the comparison
    private NdRmaProject rmaProject = null;

    /**
     * When non-null, the setting getters, getRmaComparisonQueryResultItems, findDifference and
     * getPromItem read from this instance, casting it to ComparisonQuery to reach its result
     * items. It is null after the path-and-version constructor, which sends those calls to
     * queryConfig and queryResultItems instead.
     */
    private NdRmaComparisonQueryInstance comparisonQueryInstance;
    /**
     * Wrappers handed out by getRmaComparisonQueryResultItems. They are cached when built from the
     * query instance, but rebuilt on every call in the fallback branch. Their count also sets the
     * initial size of the two diff item maps.
     */
    private QueryResultItemWrapper[] queryResultItemWrappers = null;
    /**
     * Root of the diff item tree given by the caller. Only its nodes typed "differenceItem" end up
     * in the two maps below.
     */
    private NdRmaComparisonQueryResultDiffItemData rootDiffItemData = null;
    /**
     * Maps each indexed diff item's unique id to the item. It stays null until
     * setRootComparisonQueryResultDiffItemData runs, and is replaced on every later call.
     */
    private NdHashMap diffItemsByUid = null;
    /**
     * Maps each indexed diff item's difference object back to the item. It is built in the same
     * pass as diffItemsByUid, so both maps hold the same nodes.
     */
    private NdHashMap diffItemsByDifference = null;

    // Viewer id
    private String viewId = null;

    /**
     * Entry path and sub-instance path as first given or first resolved.
     * getDiffQueryDisplayElementInstancePath fills them only while they are null, except that its
     * external sub-instance branch always overwrites origSubInstancePath.
     */
    private String origEntryPath=null;;
    private String origSubInstancePath=null;;

    /**
     * Current entry location and the dotted uid path inside it. Each call to
     * getDiffQueryDisplayElementInstancePath resets them to null before resolving the display
     * element.
     */
    private String entryPath=null;;
    private String subInstancePath=null;;
    private String subInstanceSectionName=null;;

    /**
     * Versions of the first and second target. The prepare methods set each one to null unless its
     * target's connection context is version controlled.
     */
    private String version1=null;;
    private String version2=null;;

    /**
     * True when a non-blank sub-instance path was given. isTargetVersionForSubInstance recomputes
     * it from origSubInstancePath whenever that is set.
     */
    private boolean targetVersionForSubInstance = false;

    /**
     * Set to true only by prepareVisualDiffForHistoryVersionComparison; nothing here clears it.
     */
    private boolean historyVersionsComparison = false;

    /**
     * Slot 0 configures the first target and slot 1 the second. getTargetConfig, createQueryConfig
     * and the prepare methods rely on both slots existing.
     */
    private NdPromDiffQueryTargetConfig[] targetConfigs = null;
    private NdPromDiffQueryConfig queryConfig = null;
    /**
     * The difference currently selected for display. It comes from loadComparison, findDifference
     * or an id lookup, and may be null when nothing matched.
     */
    private NdPromDiffQueryDifference difference = null;

    /**
     * Result items derived from difference, normally through toResultItems; the history path wraps
     * the whole difference as a single item instead.
     */
    private NdRomQueryResultItem[] queryResultItems = null;
    /**
     * Contexts of the two target projects. Each is null unless its target element is an
     * NdPromInstance.
     */
    private NdRomConnectionContext connectionContext1 = null;
    private NdRomConnectionContext connectionContext2 = null;
    /**
     * Raw target elements of the selected difference. They may be prom instances, items, other
     * instantiation elements or null.
     */
    private Object targetElement1 = null;
    private Object targetElement2 = null;

    /**
     * Most recent snapshot taken by captureRecoveryState. Each snapshot points to the one taken
     * before it, so together they form a stack.
     */
    private NdRmaComparisonQueryResult recoveryState = null;

    /**
     * Creates a new <code>RmaComparisonQueryResultImpl</code> instance.
     */
    public RmaComparisonQueryResultImpl() {}

    /**
     * Creates a <code>RmaComparisonQueryResultImpl</code> object from the
     * specified <code>RmaProject</code object and a <code>
     * RmaComparisonQueryInstance</code> object.
     *
     * @param  rmaProject the <code>RmaProject</code> object.
     * @param  comparisonQueryInstance a <code>RmaComparisonQueryInstance</code>
     *         object.
     */
    public RmaComparisonQueryResultImpl (NdRmaProject rmaProject, NdRmaComparisonQueryInstance comparisonQueryInstance)
    {
        this.rmaProject = rmaProject;
        this.comparisonQueryInstance = comparisonQueryInstance;

        // Both configs are taken from the query instance, which therefore has to be a
        // ComparisonQuery, or the cast throws ClassCastException.
        targetConfigs = ((ComparisonQuery)this.comparisonQueryInstance).getTargetConfigs();
        queryConfig = ((ComparisonQuery)this.comparisonQueryInstance).getQueryConfig();
    }

    /**
     * Retrieves the project for which this <code>RmaComparisonQueryResult</code>
     * object is generated.
     *
     * @return the <code>RmaProject</code> object.
     */
    public NdRmaProject getRmaProject()
    {
        return rmaProject;
    }

    /**
     * Creates a <code>RmaComparisonQueryResultImpl</code> object from the
     * specified <code>RmaProject</code object, an entity path, a sub-instance
     * path and two version types.
     *
     * @param  rmaProject the <code>RmaProject</code> object.
     * @param  entryPath the folder to run the comparison query on.
     * @param  subInstancePath the specified sub-instance path.
     * @param  version1 the first version.
     * @param  version2 the second version.
     */
    public RmaComparisonQueryResultImpl (NdRmaProject rmaProject,
                                         String entryPath,
                                         String subInstancePath,
                                         String subInstanceSectionName,
                                         String version1,
                                         String version2)
        throws NdRMAException
    {
        this.rmaProject = rmaProject;
        this.entryPath = entryPath;
        this.subInstancePath = subInstancePath;
        this.subInstanceSectionName = subInstanceSectionName;
        this.version1 = version1;
        this.version2 = version2;

        // Only a non-blank path counts; for example, both null and "" give false.
        targetVersionForSubInstance = RmaEntryUtil.isNonBlank(subInstancePath);

        // The current paths are saved as originals because later calls to
        // getDiffQueryDisplayElementInstancePath replace entryPath and subInstancePath.
        this.origEntryPath = this.entryPath;
        this.origSubInstancePath = this.subInstancePath;

        // The cast requires an embedded project; any other NdRmaProject implementation throws
        // ClassCastException here.
        NdPromProject promProject = ((EmbeddedRmaProjectImpl)rmaProject).getPromProject();
        // loadComparison takes no lock of its own, so the project lock is held around it here and
        // released in the finally block even when the comparison throws.
        promProject.acquireLock();
        try
        {
            loadComparison(promProject);
        }
        finally
        {
            promProject.releaseLock();
        }
    }

    /**
     * Returns the entity path of current comparison query.
     *
     */
    public String getEntryPath()
    {
        return entryPath;
    }

    /**
     * Returns the sub-instance path of the current comparison query for the
     * specified instance node.
     *
     * @return the sub-instance path of the current comparison query.
     */
    public String getSubInstancePath()
    {
        return subInstancePath;
    }

    /**
     * Returns the original entity path.
     *
     */
    public String getOrigEntryPath()
    {
        return origEntryPath;
    }

    /**
     * Returns the original sub-instance path.
     *
     */
    public String getOrigSubInstancePath()
    {
        return origSubInstancePath;
    }

    /**
     * Returns the section name for the specified instance node.
     * 
     * @param      none.
     * @return     the section name.
     */
    public String getSubInstanceSectionName()
    {
        return subInstanceSectionName;
    }

    /**
     * Sets the section name for the specified instance node.
     * 
     * @param      sectionName the section name for the specified instance node.
     * @return     none.
     */
    public void setSubInstanceSectionName(String sectionName)
    {
        // Only the stored name changes; nothing is looked up again.
        subInstanceSectionName = sectionName;
    }

    /**
     * Returns true if it is a history version comparison query result,
     * otherwise, false.
     *
     */
    public boolean isHistoryVersionsComparison()
    {
        return historyVersionsComparison;
    }

    /**
     * Prepares for visual display for a history version comparison query.
     *
     */
    public void prepareVisualDiffForHistoryVersionComparison() throws NdRMAException
    {
        // The flag is set before the null check, so it becomes true even when no difference is
        // loaded.
        historyVersionsComparison = true;

        // Works on the difference already held, for example one built by the version-comparison
        // constructor; when it is null nothing else changes.
        if (difference != null) 
        {
            targetElement1 =
                NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET1");
            targetElement2 =
                NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET2");

            // Both contexts are cleared first, so a target that is not an NdPromInstance ends with
            // a null context instead of keeping one from an earlier difference.
            connectionContext1 = null;
            connectionContext2 = null;

            if (targetElement1 instanceof NdPromInstance)
                connectionContext1 = 
                    ((NdPromInstance)targetElement1).getProject().getRomConnectionContext();
            if (targetElement2 instanceof NdPromInstance)
                connectionContext2 = 
                    ((NdPromInstance)targetElement2).getProject().getRomConnectionContext();

            // Unlike toResultItems, this wraps the whole difference as one item even when it is
            // structured, which keeps the top-level id available to
            // prepareVisualDiffForVersionsComparison.
            queryResultItems = new NdRomQueryResultItemImpl[1];
            queryResultItems[0] = new NdRomQueryResultItemImpl(difference);

            try
            {
                // A version is reported only for a version-controlled repository and is otherwise
                // null. It is read from targetConfigs slot 0 or slot 1, so both slots have to be
                // filled.
                version1 = null;
                if (connectionContext1 != null &&
                    connectionContext1.isVersionControlledRepository())
                {
                    version1 = targetConfigs[0].getVersion();
                }

                version2 = null;
                if (connectionContext2 != null &&
                    connectionContext2.isVersionControlledRepository())
                {
                    version2 = targetConfigs[1].getVersion();
                }
            }
            catch(NdRomException ex)
            {
                // Repository errors are rethrown wrapped, leaving the elements and contexts
                // already set in place.
                throw new NdRMAException(ex);
            }
        }
    }

    /**
     * Prepares for visual display for system compare or visual user compare
     * query.
     *
     * @param  target1 the id of the difference.
     * @param  target2 the id of the nested difference, if any.
     */
    public void prepareVisualDiffForComparisonQueryInstance(
        String target1, String target2) throws NdRMAException
    {
        // findDifference returns null when no query instance is set or no id matches, and in that
        // case every other field keeps its previous value.
        difference = findDifference(target1, target2);

        if (difference != null) 
        {
            targetElement1 =
                NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET1");
            targetElement2 =
                NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET2");
        
            connectionContext1 = null;
            connectionContext2 = null;

            if (targetElement1 instanceof NdPromInstance)
                connectionContext1 = 
                    ((NdPromInstance)targetElement1).getProject().getRomConnectionContext();
            if (targetElement2 instanceof NdPromInstance)
                connectionContext2 = 
                    ((NdPromInstance)targetElement2).getProject().getRomConnectionContext();

            // A structured difference becomes one item per child here, unlike the single wrapped
            // item built on the history path.
            queryResultItems = toResultItems(difference);

            try
            {
                version1 = null;
                if (connectionContext1 != null &&
                    connectionContext1.isVersionControlledRepository())
                {
                    version1 = targetConfigs[0].getVersion();
                }

                version2 = null;
                if (connectionContext2 != null &&
                    connectionContext2.isVersionControlledRepository())
                {
                    version2 = targetConfigs[1].getVersion();
                }
            }
            catch(NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }
    }

    /**
     * Prepares for visual display for a versions comparison query.
     *
     * @param  id the id string for the difference.
     * @param  entityId the id of the nested difference, if any.
     * @param  version1 the specified version 1.
     * @param  version2 the specified version 2.
     */
    public void prepareVisualDiffForVersionsComparison(
        String id, String entityId, 
        String version1, String version2) throws NdRMAException
    {
        // Reuses the history path to load the targets and one wrapped result item from the current
        // difference, then narrows difference by the given ids.
        prepareVisualDiffForHistoryVersionComparison();
        if (queryResultItems != null) 
        {
            // The top-level id is resolved against the single item just built; when there are no
            // items the current difference is kept.
            difference =
                NdPromDiffQueryUtil.convertIdToDifferenceObject(queryResultItems, id);
        }

        // A non-blank nested id selects a difference inside the one found by the top-level id.
        if (RmaEntryUtil.isNonBlank(entityId))
        {
            difference =
                NdPromDiffQueryUtil.convertIdToDifferenceObject(difference, entityId);
        }

        // The caller's versions replace the ones the history path derived from the repository
        // contexts.
        this.version1 = version1;
        this.version2 = version2;
    
        // For example, id "d1", a null entityId and versions "1.2" and "1.3" give
        // "d1_null_1.2_1.3", because string concatenation renders null as "null".
        String queryName = 
            id + "_" +
            entityId + "_" +
            version1 + "_" +
            version2;

        // A new two-slot array replaces the old configs rather than editing them, so a snapshot
        // holding the previous array is not affected.
        targetConfigs = new NdPromDiffQueryTargetConfig[2];
        try
        {
            targetElement1 =
                NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET1");
            NdIInstantiationElement target1 = null;
            // A target that is not an NdIInstantiationElement is passed on as null to
            // createDiffQueryTargetConfigs.
            if (targetElement1 instanceof NdIInstantiationElement)
                target1 = (NdIInstantiationElement)targetElement1;

            targetElement2 =
                NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET2");
            NdIInstantiationElement target2 = null;
            if (targetElement2 instanceof NdIInstantiationElement)
                target2 = (NdIInstantiationElement)targetElement2;

            // The contexts are derived again, because the narrowed difference can have different
            // targets from the one the history path used.
            connectionContext1 = null;
            connectionContext2 = null;

            if (targetElement1 instanceof NdPromInstance)
                connectionContext1 = 
                    ((NdPromInstance)targetElement1).getProject().getRomConnectionContext();
            if (targetElement2 instanceof NdPromInstance)
                connectionContext2 = 
                    ((NdPromInstance)targetElement2).getProject().getRomConnectionContext();

            // Only the first config of each generated array is kept. Its version is then forced to
            // the caller's value, so slot 0 carries version1 and slot 1 carries version2.
            targetConfigs[0] = NdPromDiffQueryUtil.createDiffQueryTargetConfigs(
                                     target1,
                                     this.version1,
                                     this.version2)[0];
            targetConfigs[0].setVersion(version1);

            targetConfigs[1] = NdPromDiffQueryUtil.createDiffQueryTargetConfigs(
                                     target2,
                                     this.version1,
                                     this.version2)[0];
            targetConfigs[1].setVersion(version2);
            
        }
        catch(NdRomException ex)
        {
            throw new NdRMAException(ex);
        }

        // The comparison level and target type of the new query config come from slot 0.
        queryConfig = createQueryConfig(targetConfigs, queryName);
        // Result items are rebuilt from the narrowed difference, so a structured difference is
        // split into its children.
        queryResultItems = toResultItems(difference);
    }

    /**
     * Returns true if this is a visual differencing setting if user's choice,
     * otherwise, false.
     *
     */
    public boolean doesIncludeSubFolders()
    {
        // The query instance wins when present; otherwise queryConfig is read and must be
        // non-null.
        boolean doesIncludeSubFolders=false;
        if (comparisonQueryInstance != null)
            doesIncludeSubFolders = comparisonQueryInstance.doesIncludeSubFolders();
        else
            doesIncludeSubFolders = queryConfig.isIncludeSubFolders();

        return doesIncludeSubFolders;
    }

    /**
     * Returns true if this is for comparing instance objects only. Otherwise,
     * false.
     *
     */
    public boolean isInstancesOnly()
    {
        boolean isInstancesOnly=false;
        if (comparisonQueryInstance != null)
            isInstancesOnly = comparisonQueryInstance.isInstancesOnly();
        else
            isInstancesOnly = queryConfig.isInstancesOnly();

        return isInstancesOnly;
    }

    /**
     * Returns the comparison target type for current folder on the first
     * target. For instance, "ComparisonTargetTypeProjectEntities".
     *
     */
    public String getComparisonTargetType()
    {
        // Without a query instance the value is the one createQueryConfig chose from the
        // comparison level, such as "ComparisonTargetTypeProjectFolders" for level 1.
        String comparisonTargetType="";
        if (comparisonQueryInstance != null)
            comparisonTargetType = comparisonQueryInstance.getComparisonTargetType();
        else
            comparisonTargetType = queryConfig.getComparisonTargetType();

        return comparisonTargetType;
    }

    /**
     * Returns the comparison level for current folder on the first target.
     *
     */
    public int getComparisonLevel()
    {
        // Without a query instance this is the level computed from targetConfigs slot 0 when the
        // query config was built.
        int comparisonLevel=0;
        if (comparisonQueryInstance != null)
            comparisonLevel = comparisonQueryInstance.getComparisonLevel();
        else
            comparisonLevel = queryConfig.getComparisonLevel();

        return comparisonLevel;
    }

    /**
     * Returns true if this excludes source and target reference for current
     * folder on the first target, otherwise, false.
     *
     */
    public boolean doesExcludeSourceReference()
    {
        boolean doesExcludeSourceReference=false;
        if (comparisonQueryInstance != null)
            doesExcludeSourceReference = comparisonQueryInstance.doesExcludeSourceReference();
        else
            doesExcludeSourceReference = queryConfig.isExcludeSourceReference();

        return doesExcludeSourceReference;
    }

    /**
     * Returns the unique query name for current folder on the first target.
     *
     */
    public String getQueryName()
    {
        // Without a query instance this is the name built by loadComparison or
        // prepareVisualDiffForVersionsComparison, joined with underscores.
        String queryName="";
        if (comparisonQueryInstance != null)
            queryName = comparisonQueryInstance.getQueryName();
        else
            queryName = queryConfig.getQueryName();

        return queryName;
    }

    /**
     * Returns the name of the specified repository for the specified target.
     *
     */
    public String getRepositoryName(String targetName)
    {
        // The config is dereferenced without a null check; any name other than TARGET1 reads slot
        // 1.
        return getTargetConfig(targetName).getConnection().getRepositoryName();
    }

    /**
     * Returns the display name of the specified project for the specified target.
     *
     * @param  targetName the specified target name.
     */
    public String getProjectDisplayName(String targetName) throws NdRMAException
    {
        // The context comes from the cached target contexts for TARGET1 and TARGET2, and from the
        // shared connection manager for any other name; the result is "" when there is no config.
        NdPromDiffQueryTargetConfig targetConfig = getTargetConfig(targetName);
        String displayName = "";
        if (targetConfig != null)
        {
            NdRomConnectionContext context =
                resolveConnectionContext(targetConfig, targetName);
            try
            {
                String projectLocation = targetConfig.getProjectLocation();
                // The project location is passed both as the path to display and as the base it is
                // resolved against.
                displayName = 
                    RepositoryEntryUtil.resolveDisplayPathInContext(context,
                                                          targetConfig.getProjectLocation(),
                                                          projectLocation);
            }
            catch(NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }
        return displayName;
    }

    /**
     * Returns the display name for the selected project folder for the
     * specified target.
     *
     * @param  targetName the specified target name.
     */
    public String getSelectedFolderDisplayName(String targetName) throws NdRMAException
    {
        NdPromDiffQueryTargetConfig targetConfig = getTargetConfig(targetName);
        String displayName = "";
        if (targetConfig != null)
        {
            NdRomConnectionContext context =
                resolveConnectionContext(targetConfig, targetName);
            try
            {
                String projectLocation = targetConfig.getProjectLocation();
                // The folder location is resolved relative to the target's project location within
                // the target's context.
                displayName = RepositoryEntryUtil.resolveDisplayPathInContext(
                                       context,
                                       targetConfig.getFolderLocation(),
                                       projectLocation);
            }
            catch(NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }
        return displayName;
    }

    /**
     * Returns the selected entity display name for the specified target.
     *
     * @param  targetName the specified target name.
     */
    public String getSelectedEntityDisplayName(String targetName) throws NdRMAException
    {
        NdPromDiffQueryTargetConfig targetConfig = getTargetConfig(targetName);
        String displayName = "";
        if (targetConfig != null)
        {
            NdRomConnectionContext context =
                resolveConnectionContext(targetConfig, targetName);
            try
            {
                String projectLocation = targetConfig.getProjectLocation();
                // The item location is resolved relative to the project location, the same way as
                // the folder path.
                displayName = RepositoryEntryUtil.resolveDisplayPathInContext(
                                       context,
                                       targetConfig.getItemLocation(),
                                       projectLocation);
            }
            catch(NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }
        return displayName;
    }

    /**
     * Returns the specified version for the specified target.
     *
     * @param  targetName the specified target name.
     */
    public String getTargetVersion(String targetName)
    {
        // Returns "" only when the selected slot holds null; a null version in the config is
        // returned as null.
        NdPromDiffQueryTargetConfig targetConfig = getTargetConfig(targetName);
        if (targetConfig != null) 
            return targetConfig.getVersion();
        return "";
    }

    /**
     * Returns the <code>RmaComparisonQueryInstance</code> object, which is
     * associated with this <code>RmaComparisonQueryResult</code> object.
     *
     */
    public NdRmaComparisonQueryInstance getRmaComparisonQueryInstance()
    {
        return comparisonQueryInstance;
    }

    @Override
    public void setComparisonQueryInstance(NdRmaComparisonQueryInstance comparisonQueryInstance) 
    {
        this.comparisonQueryInstance = comparisonQueryInstance;
    }

    /**
     * Builds one wrapper per item in the same order; an empty array gives an empty wrapper array,
     * and the argument must not be null.
     */
    private void wrapQueryResultItems(NdRomQueryResultItem[] qrItems)
    {
        Vector qrtiVec = new Vector();
        for (int i=0; i<qrItems.length; i++)
        {
            qrtiVec.addElement(new QueryResultItemWrapper(qrItems[i]));
        }

        queryResultItemWrappers = new QueryResultItemWrapper[qrItems.length];
        qrtiVec.copyInto(queryResultItemWrappers);
    }
    /**
     * Retrieves result items of the <code>RmaComparisonQueryInstance</code> 
     * object as a flat array of <code>RmaComparisonQueryResultItem</code> objects.
     *
     */
    public NdRmaComparisonQueryResultItem[] getRmaComparisonQueryResultItems()
    {
        // With a query instance, the wrappers are built once and cached, so items added to the
        // instance later are not picked up.
        if (comparisonQueryInstance != null)
        {
            if (queryResultItemWrappers == null)
            {
                NdRomQueryResultItem[] qrItems =
                    ((ComparisonQuery)comparisonQueryInstance).getQueryResultItems();
                wrapQueryResultItems(qrItems);
            }
        }
        else
        {
            // Without a query instance, the wrappers are rebuilt on each call. When there are no
            // items, the previous wrappers are returned, and these are null if none were ever
            // built.
            if (queryResultItems != null && queryResultItems.length > 0)
                wrapQueryResultItems(queryResultItems);
        }
        return queryResultItemWrappers;
    }

    public NdPromDiffQueryConfig getQueryConfig()
    {
        return queryConfig;
    }

    public NdPromDiffQueryTargetConfig[] getTargetConfigs()
    {
        return targetConfigs;
    }

    public NdPromDiffQueryDifference getDifference()
    {
        return difference;
    }

    public NdRomQueryResultItem[] getQueryResultItems()
    {
        return queryResultItems;
    }

    /**
     * Any name other than TARGET1, compared ignoring case, returns the second context.
     */
    private NdRomConnectionContext getTargetConnectionContext(String targetName)
    {
        if (targetName.equalsIgnoreCase("TARGET1"))
            return connectionContext1;
        else
            return connectionContext2;
    }

    /**
     * Returns target element for the specified target.
     *
     * @param  targetName the name of the specified target.
     */
    public Object getTargetElement(String targetName)
    {
        // The same name rule applies here: anything other than TARGET1 returns the second element.
        if (targetName.equalsIgnoreCase("TARGET1"))
            return targetElement1;
        else
            return targetElement2;
    }

    /**
     * Returns <code>RmaComparisonQueryResultSummaryInfo</code> object, which
     * encapsulates the number of additions, deletions, modifications and order
     * changes for current compare and merge display.
     *
     */
    public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo()
    {
        // All four counts stay 0 when no difference is selected.
        int additionCount = 0;
        int deletionCount = 0;
        int modificationCount = 0;
        int orderChangeCount = 0;

        if (difference != null) 
        {
            // The counts are always computed as if the source entry were read-only.
            final boolean isSourceEntryReadOnly = true;
            Vector visibleInstantiationElements = new Vector();
            // The collector is passed for the first target only; the second target's lookup
            // receives null.
            Vector sourceResult = new Vector();
            int sourceInstantiationElementsStartIndex = 0;
            try
            {
                // Both target elements are cast to NdIInstantiationElement, so they must be such
                // elements or null.
                Vector sourceInstantiationElements =
                    getVisibleInstantiationElements(
                        difference, "TARGET1",
                        (NdIInstantiationElement)targetElement1, sourceResult);
                Vector targetInstantiationElements = 
                    getVisibleInstantiationElements(
                        difference, "TARGET2",
                        (NdIInstantiationElement)targetElement2, null);

                // Source elements come first and target elements second in the merged list.
                int size = sourceInstantiationElements.size();
                for (int i=0; i<size; i++)
                    visibleInstantiationElements.addElement(sourceInstantiationElements.elementAt(i));
                size = targetInstantiationElements.size();
                for (int i=0; i<size; i++)
                    visibleInstantiationElements.addElement(targetInstantiationElements.elementAt(i));
            }
            catch(NdWrappedException e)
            {
                // If either lookup throws a wrapped exception, the list becomes null and the
                // counts are taken with a null visibility list.
                visibleInstantiationElements = null;
            }

            RmaNgDiffQueryGenerator diffQueryGenerator = new RmaNgDiffQueryGenerator();
            // The counting methods take an array, so the selected difference is wrapped as a
            // one-element array.
            NdPromDiffQueryDifference[] differences =
                new NdPromDiffQueryDifference[1];
            differences[0] = difference;
            additionCount =
                diffQueryGenerator.getAdditionsCount(
                    differences, visibleInstantiationElements, isSourceEntryReadOnly);
            deletionCount =
                diffQueryGenerator.getDeletionsCount(
                    differences, visibleInstantiationElements, isSourceEntryReadOnly);
            modificationCount =
                diffQueryGenerator.getModificationsCount(
                    differences, visibleInstantiationElements, isSourceEntryReadOnly);
            orderChangeCount =
                diffQueryGenerator.getOrderChangeCount(
                    differences, visibleInstantiationElements, isSourceEntryReadOnly);
        }

        return new NdRmaComparisonQueryResultSummaryInfo(
                       additionCount, deletionCount, modificationCount, orderChangeCount);
    }

    /**
     * Returns the entity path and the relative path of the display element for
     * the instance object of the specified target.
     *
     * @param  targetName the name of the specified target.
     */
    public String getDiffQueryDisplayElementInstancePath(String targetName) throws NdRMAException
    {
        // Both paths are cleared first, so a missing display element leaves them null and the
        // method returns null.
        entryPath=null;
        subInstancePath=null;

        NdInstantiationElement displayElement = getDiffQueryDisplayElement(difference, targetName);
        try
        {
            if (displayElement != null)
            {
                NdInstantiation inst = displayElement.getInstantiation();
                if (inst instanceof NdPromInstance)
                {
                    NdPromItem item = ((NdPromInstance)inst).getItem();
                    // When the display element's item is stored as an external sub-instance, the
                    // paths are taken from the structured instance that owns that file, not from
                    // the item itself.
                    if (NdPromInstanceUtil.isEntryExternalSubInstance(item))
                    {
                        NdInstantiationElement element =
                            NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance(item);
                        if (element instanceof NdInstantiationInstance ||
                            element instanceof NdInstantiationList)
                        {
                            NdInstantiationElement el = element;
                            // For example, an owner uid path "A.B" and a display element uid path
                            // "C" give "A.B.C". The suffix is skipped when the display element is
                            // the owner itself or the whole instantiation.
                            subInstancePath = el.getUidPath();
                            // In this branch the original sub-instance path is always overwritten,
                            // while the original entry path is set only once.
                            origSubInstancePath = subInstancePath;
                            if ((el != displayElement) && (displayElement != inst))
                            {
                                String sPath = displayElement.getUidPath();
                                subInstancePath += "." + sPath;
                            }
                            NdPromInstance promInstance = (NdPromInstance)el.getInstantiation();
                            // The entry path is the location of the item holding the owning
                            // instance, not the location of the external file.
                            entryPath = promInstance.getItem().getLocation().toString();
                            if (origEntryPath == null)
                                origEntryPath = entryPath;
                            return entryPath;
                        }
                    }
                }

                // Otherwise the entry path is the location of the nearest prom instance that
                // contains the display element.
                NdPromInstance instance =
                    NdPromDiffQueryUtil.findPromInstanceForInstantiationElement(displayElement);
                entryPath = instance.getItem().getLocation().toString();
                // subInstancePath is set only when the display element lies below the instance;
                // for the instance itself it stays null.
                if (instance != displayElement)
                    subInstancePath = displayElement.getUidPath();

                // The originals are filled only the first time, so later calls for other targets
                // do not move them.
                if (origSubInstancePath == null)
                    origSubInstancePath = subInstancePath;
                if (origEntryPath == null)
                    origEntryPath = entryPath;
            }
        }
        catch(NdRomException ex)
        {
            throw new NdRMAException(ex);
        }

        return entryPath;
    }
    /**
     * Returns null when the target is not an NdInstantiationElement; otherwise it returns the
     * element chosen for display by the utility.
     */
    private NdInstantiationElement getDiffQueryDisplayElement(
        NdPromDiffQueryDifference difference, String targetName)
    {
        Object targetElement =
            NdPromDiffQueryUtil.getTargetElementFromDifference(difference, targetName);
        if (targetElement instanceof NdInstantiationElement) 
        {
            NdInstantiationElement instElm = (NdInstantiationElement)targetElement;
            instElm = NdPromDiffQueryUtil.getDiffQueryDisplayElement(instElm);
            return instElm;
        }

        return null;
    }

    /** 
     * Collects the visible instantiation elements of the specified target
     * while holding the project lock.
     */
     
    private Vector getVisibleInstantiationElements(
        NdPromDiffQueryDifference difference,
        String targetName, NdIInstantiationElement instElm, Vector result) 
        throws NdRMAException
    {
        // getPromProject returns null for a project that is not embedded, so this path needs an
        // embedded project.
        NdPromProject promProject = getPromProject();
        promProject.acquireLock();
        try
        {
            return 
                NdPromDiffQueryUtil.getVisibleInstantiationElements(
                    difference, targetName, instElm, result);
        }
        catch(NdRomException ex)
        {
            // Both repository and template errors are rethrown as the same wrapped type, after the
            // lock is released in the finally block.
            throw new NdRMAException(ex);
        }
        catch(NdTemplateException ex)
        {
            throw new NdRMAException(ex);
        }
        finally
        {
            promProject.releaseLock();
        }
    }

    /**
     * An entry is matched if it is either a smart forms ruleset file or a smart forms page file.
     */
    private boolean isSmartFormsEntry(NdRmaEntry entry)
    {
        if (NdRmaSessionSupport.isSmartFormsRulesetFile(entry) ||
            NdRmaSessionSupport.isSmartFormsPageFile(entry))
        {
            return true;
        }
        return false;
    }

    // Used by constructor only. It focuses on the construction
    // of the local data, but does not handle the locking. See the
    // constructor use above to see the locking.
    private void loadComparison(NdPromProject promProject)
        throws NdRMAException
    {
        // loc starts as the entry path; for a sub-instance it is replaced by the separate file's
        // location, so the lookup and the query name follow the file that is actually compared.
        NdLocation loc = NdLocationFactory.createLocation(entryPath);
        try
        {
            NdPromEntry promEntry;

            NdRmaEntry entry = rmaProject.lookupEntryByLocation(loc);

            // A non-blank sub-instance path means the compared content is the file that stores
            // that node separately, not the entry itself.
            if (RmaEntryUtil.isNonBlank(subInstancePath))
            {
                // Entity in external file
                RmaInstanceImpl rmaInstance =
                    (RmaInstanceImpl)NdRmaSessionSupport.getEntryAsInstance(entry);
                // The node is found by section name and uid path inside the entry's instance; the
                // entry must convert to an RmaInstanceImpl.
                NdAbstractInstanceNode instanceNode =
                    (NdAbstractInstanceNode)rmaInstance.lookupInstanceElementNode(
                        subInstanceSectionName, subInstancePath, false);
                NdRmaEditableFile file =
                    instanceNode.getInstanceStoredSeparatelyFile();

                // Smart forms files are refused with a localized message in both branches, before
                // any comparison work begins.
                if (isSmartFormsEntry(file))
                {
                    throw new NdRMAException(
                                  NdStrings.getString("ExceptionInfoBlockSFEntityInDiffQuery"));
                }

                loc = NdLocationFactory.createLocation(file.getLocation().toString());
                promEntry = promProject.lookupEntryByAbsoluteLocation(loc);

                // If we didn't find a match, look inside an "__Items for__" folder
                if (promEntry == null)
                {
                    // For example, the location "a/__Items for__b/c" has three components, and the
                    // component at index 1 starts with the prefix, so the item is searched for
                    // inside that folder. At least two components are needed for that index.
                    if (loc.getComponentLength() >= 2)
                    {
                        String parentName = 
                            loc.getComponent(loc.getComponentLength()-2);
                        if (parentName.startsWith("__Items for__"))
                            promEntry = PromRepositoryOperations.findItemByLocation(promProject, loc);
                    }
                }
            }
            else
            {
                if (isSmartFormsEntry(entry))
                {
                    throw new NdRMAException(
                                  NdStrings.getString("ExceptionInfoBlockSFEntityInDiffQuery"));
                }

                promEntry = promProject.lookupEntryByAbsoluteLocation(loc);
            }

            // The cast requires an item rather than another kind of entry; a null entry passes
            // through unchanged.
            NdPromItem promItem = (NdPromItem)promEntry;

            // The name is the location string followed by the two versions; for versions 1.1 and
            // 1.2 it ends in "_1.1_1.2".
            String queryName = loc.toString() +
                               "_" +
                               version1 +
                               "_" +
                               version2;

            // Both configs describe the same item at the two versions, which compareVersions then
            // compares.
            targetConfigs =
                NdPromDiffQueryUtil.createDiffQueryTargetConfigs(
                    promItem, version1, version2);
            queryConfig = createQueryConfig(targetConfigs, queryName);

            difference =
                NdPromDiffQueryUtil.compareVersions(
                    promItem, queryName, targetConfigs[0], targetConfigs[1]);

            // A null difference gives an empty item array, so the items are never null on this
            // path.
            queryResultItems = toResultItems(difference);

            // The targets and contexts are filled only when a difference exists; otherwise they
            // keep their field defaults.
            if (difference != null) 
            {
                targetElement1 =
                    NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET1");
                targetElement2 =
                    NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET2");
            
                connectionContext1 = null;
                connectionContext2 = null;

                if (targetElement1 instanceof NdPromInstance)
                    connectionContext1 = 
                        ((NdPromInstance)targetElement1).getProject().getRomConnectionContext();
                if (targetElement2 instanceof NdPromInstance)
                    connectionContext2 = 
                        ((NdPromInstance)targetElement2).getProject().getRomConnectionContext();
            }
        }
        catch(NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
    }
    /**
     * The level from slot 0 selects the target type: 2 gives project entities, 1 gives project
     * folders, and any other value, such as 0, gives projects.
     */
    private NdPromDiffQueryConfig createQueryConfig(
        NdPromDiffQueryTargetConfig[] targetConfigs, String queryName)
    {
        NdPromDiffQueryConfig queryConfig = new NdPromDiffQueryConfig();
        queryConfig.setQueryName(queryName);

        queryConfig.setComparisonLevel(targetConfigs[0].calculateComparisonLevel());
        if (queryConfig.getComparisonLevel() == 2)
            queryConfig.setComparisonTargetType("ComparisonTargetTypeProjectEntities");
        else if (queryConfig.getComparisonLevel() == 1)
            queryConfig.setComparisonTargetType("ComparisonTargetTypeProjectFolders");
        else
            queryConfig.setComparisonTargetType("ComparisonTargetTypeProjects");

        queryConfig.setComparisonLevel(targetConfigs[0].calculateComparisonLevel());

        return queryConfig;
    }
    /**
     * A null difference gives an empty array. A structured difference with children gives one item
     * per child, so three children give three items. A structured difference with no children
     * gives null, and any other difference gives a single item.
     */
    private NdRomQueryResultItem[] toResultItems(NdPromDiffQueryDifference difference)
    {
        if (difference == null)
            return new NdRomQueryResultItemImpl[0];
        if (difference instanceof NdPromDiffQueryStructuredDifference)
        {
            NdPromDiffQueryDifference[] differences =
                ((NdPromDiffQueryStructuredDifference)difference).getDifferences();
            if (RmaEntryUtil.isNotEmptyArray(differences))
            {
                NdRomQueryResultItemImpl[] packagedResults =
                    new NdRomQueryResultItemImpl[differences.length];
                for (int i = 0; i < differences.length; i++)
                {
                    packagedResults[i] = new NdRomQueryResultItemImpl(differences[i]);
                }
                return packagedResults;
            }
            else
            {
                return null;
            }
	    }
		else
		{
        	NdRomQueryResultItemImpl[] packagedResults = new NdRomQueryResultItemImpl[1];
			packagedResults[0] = new NdRomQueryResultItemImpl(difference);
			return packagedResults;
		}
    }

    /**
     * Names are compared ignoring case, so "target1" picks slot 0, while any other string,
     * including a misspelled name, picks slot 1.
     */
    private NdPromDiffQueryTargetConfig getTargetConfig(String targetName)
    {
        NdPromDiffQueryTargetConfig targetConfig = null;
        if (targetName.equalsIgnoreCase("TARGET1"))
            targetConfig = targetConfigs[0];
        else
            targetConfig = targetConfigs[1];
        return targetConfig;
    }

    /**
     * Returns the RomConnectionContext for the specified diff query target
     * config.
     *
     */
    private NdRomConnectionContext resolveConnectionContext(
        NdPromDiffQueryTargetConfig targetConfig, String targetName)
        throws NdRMAException
    {
        // The two known names use the cached contexts, which are null until the constructor or a
        // prepare method sets them, or when a target is not a prom instance. Any other name asks
        // the shared connection manager for the config's connection.
        if (targetName.equalsIgnoreCase("TARGET1"))
        {
            return getTargetConnectionContext("TARGET1");
        }
        else if (targetName.equalsIgnoreCase("TARGET2"))
        {
            return getTargetConnectionContext("TARGET2");
        }
        else
        {
            try
            {
                NdRomConnectionManager manager = getConnectionManager(targetConfig);
                if (manager != null)
                    return manager.getConnectionContext();
                else
                    return null;
            }
            catch(NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }
    }

    private NdRomConnectionManager getConnectionManager(
        NdPromDiffQueryTargetConfig config) throws NdRomConnectionException
    {
        // The shared manager is looked up while holding the project lock, which is released in the
        // finally block even if the lookup throws.
        NdPromProject promProject = this.getPromProject();

        promProject.acquireLock();
        try
        {
            NdRomConnectionManager connectionManager =
                NdPromProjectUtil.getSharedRepositoryConnectionManager(
                    config.getConnection(), promProject);

            return connectionManager;
        }
        finally
        {
            promProject.releaseLock();
        }
    }

    // Looks up the project on every call instead of caching it.
    protected NdPromProject getPromProject()
    {
        // Returns null for a missing project or one that is not embedded, and the result is not
        // cached, so each call looks again.
        NdPromProject project = null;

        if (rmaProject != null && rmaProject instanceof EmbeddedRmaProjectImpl)
            project = ((EmbeddedRmaProjectImpl)rmaProject).getPromProject();

        return project;
    }

    /**
     * target1 selects a top-level difference among the query instance's items, and a non-blank
     * target2 selects a nested one inside it. The result is null when there is no query instance.
     */
    private NdPromDiffQueryDifference findDifference(String target1, String target2)
    {
        if (comparisonQueryInstance != null) 
        {
            NdRomQueryResultItem[] resultItems =
                ((ComparisonQuery)comparisonQueryInstance).getQueryResultItems();
            NdPromDiffQueryDifference diff = null;
            if (resultItems != null) 
                diff = NdPromDiffQueryUtil.convertIdToDifferenceObject(resultItems, target1);

            if (RmaEntryUtil.isNonBlank(target2))
                diff = NdPromDiffQueryUtil.convertIdToDifferenceObject(diff, target2);

            return diff;
        }

        return null;
    }

    /**
     * The instance comes from the no-argument constructor, so no comparison is loaded;
     * captureRecoveryState fills its fields directly.
     */
    private NdRmaComparisonQueryResult createRecoveryInstance()
    {
        synchronized (this)
        {
            return new RmaComparisonQueryResultImpl();
        }
    }

    /**
     * Captures the current query result state into a recovery state object
     */
    public void captureRecoveryState()
    {
        synchronized (this)
        {
            // The previous snapshot is kept so that it can be chained behind the new one.
            NdRmaComparisonQueryResult latestBackup = this.recoveryState;
            // Most fields are copied by reference. Only the targetConfigs and queryResultItems
            // arrays are cloned, and only shallowly, so the config objects themselves stay shared.
            // The original paths, the flags, the view id, the wrappers and the diff item maps are
            // not captured.
            this.recoveryState = createRecoveryInstance();
                    
            ((RmaComparisonQueryResultImpl)this.recoveryState).rmaProject = 
                rmaProject;
            ((RmaComparisonQueryResultImpl)this.recoveryState).comparisonQueryInstance = 
                comparisonQueryInstance;
            ((RmaComparisonQueryResultImpl)this.recoveryState).entryPath = 
                entryPath;
            ((RmaComparisonQueryResultImpl)this.recoveryState).subInstancePath = 
                subInstancePath;
            ((RmaComparisonQueryResultImpl)this.recoveryState).subInstanceSectionName = 
                subInstanceSectionName;
            ((RmaComparisonQueryResultImpl)this.recoveryState).version1 = 
                version1;
            ((RmaComparisonQueryResultImpl)this.recoveryState).version2 = 
                version2;

            ((RmaComparisonQueryResultImpl)this.recoveryState).queryConfig = 
                queryConfig;
            ((RmaComparisonQueryResultImpl)this.recoveryState).difference = 
                difference;

            ((RmaComparisonQueryResultImpl)this.recoveryState).connectionContext1 = 
                connectionContext1;
            ((RmaComparisonQueryResultImpl)this.recoveryState).connectionContext2 = 
                connectionContext2;
            ((RmaComparisonQueryResultImpl)this.recoveryState).targetElement1 = 
                targetElement1;
            ((RmaComparisonQueryResultImpl)this.recoveryState).targetElement2 = 
                targetElement2;
            
            ((RmaComparisonQueryResultImpl)this.recoveryState).targetConfigs = 
                targetConfigs.clone();
            ((RmaComparisonQueryResultImpl)this.recoveryState).queryResultItems = 
                queryResultItems.clone();

            ((RmaComparisonQueryResultImpl)this.recoveryState).recoveryState = 
                latestBackup;
        }
    }

    /**
     * Restores the current query result state from the recovery state
     */
    public void restoreRecoveryState()
    {
        // Does nothing when there is no snapshot. Otherwise it copies the captured fields back and
        // sets recoveryState to the snapshot's predecessor, so repeated restores walk back through
        // earlier captures.
        if (recoveryState == null)
            return;

        synchronized (this)
        {
            rmaProject = 
                ((RmaComparisonQueryResultImpl)recoveryState).rmaProject;
            comparisonQueryInstance = 
                ((RmaComparisonQueryResultImpl)recoveryState).comparisonQueryInstance;
            entryPath = 
                ((RmaComparisonQueryResultImpl)recoveryState).entryPath;
            subInstancePath = 
                ((RmaComparisonQueryResultImpl)recoveryState).subInstancePath;
            subInstanceSectionName = 
                ((RmaComparisonQueryResultImpl)recoveryState).subInstanceSectionName;
            version1 = 
                ((RmaComparisonQueryResultImpl)recoveryState).version1;
            version2 = 
                ((RmaComparisonQueryResultImpl)recoveryState).version2;

            queryConfig = 
                ((RmaComparisonQueryResultImpl)recoveryState).queryConfig;
            difference = 
                ((RmaComparisonQueryResultImpl)recoveryState).difference;

            connectionContext1 = 
                ((RmaComparisonQueryResultImpl)recoveryState).connectionContext1;
            connectionContext2 = 
                ((RmaComparisonQueryResultImpl)recoveryState).connectionContext2;

            targetElement1 = 
                ((RmaComparisonQueryResultImpl)recoveryState).targetElement1;
            targetElement2 = 
                ((RmaComparisonQueryResultImpl)recoveryState).targetElement2;

            targetConfigs = 
                ((RmaComparisonQueryResultImpl)recoveryState).targetConfigs;
            queryResultItems = 
                ((RmaComparisonQueryResultImpl)recoveryState).queryResultItems;

            recoveryState = 
                ((RmaComparisonQueryResultImpl)recoveryState).recoveryState;
        }
    }
    
    /**
     * Returns status on whether a comparison query result is for a base or version
     * object.
     * 
     * @param      none.
     * @return     true for a version entity object, otherwise, false.
     */
    public boolean isTargetVersionForSubInstance()
    {
        // Recomputed from origSubInstancePath whenever that is set, for example after
        // getDiffQueryDisplayElementInstancePath has resolved it; otherwise the value from the
        // constructor stays.
        if (origSubInstancePath != null)
            targetVersionForSubInstance = RmaEntryUtil.isNonBlank(origSubInstancePath);

        return targetVersionForSubInstance;
    }

    /**
     * Returns true if an element of the specified target is stored separately,
     * otherwise, false.
     *
     * @param  targetName the specified target name.
     */
    public boolean isSubInstanceStoredSeparately(String targetName)
        throws NdRMAException
    {
        // Any name other than TARGET1 selects the second target.
        NdInstantiationElement displayElement = null;
        if (targetName.equalsIgnoreCase("TARGET1"))
            displayElement = getDiffQueryDisplayElement(difference, "TARGET1");
        else
            displayElement = getDiffQueryDisplayElement(difference, "TARGET2");

        try
        {
            if (displayElement != null)
            {
                NdInstantiation inst = displayElement.getInstantiation();
                if (inst instanceof NdPromInstance)
                {
                    NdPromItem item = ((NdPromInstance)inst).getItem();
                    // True only when the display element belongs to a prom instance whose item is
                    // an external sub-instance; targets that are not instantiation elements give
                    // false.
                    if (NdPromInstanceUtil.isEntryExternalSubInstance(item))
                        return true;
                }
            }
        }
        catch(NdRomException ex)
        {
            throw new NdRMAException(ex);
        }

        return false;
    }

    /**
     * Sets the <code>RmaComparisonQueryResultDiffItemData</code> object for
     * difference item root input parameter. Creates number of entries in
     * hashMap by the size of the differences.
     *
     * @param  rootDiff the argument <code>RmaComparisonQueryResultDiffItemData</code>
     *         object to be set as the root diff item data.
     */
    public void setRootComparisonQueryResultDiffItemData(
        NdRmaComparisonQueryResultDiffItemData rootDiff)
    {
        // The map size is the number of wrappers when they exist and 1 otherwise; for example, 12
        // wrappers give an initial size of 12. Both maps are replaced, so items indexed by an
        // earlier call are dropped.
        rootDiffItemData = rootDiff;
        int size = 1;
        if (queryResultItemWrappers!=null)
            size = queryResultItemWrappers.length;

        diffItemsByUid = new NdHashMap(size);
        diffItemsByDifference = new NdHashMap(size);

        // The root must be non-null, because indexing reads its type before anything else.
        indexDiffItemData(rootDiffItemData);
    }
    private void indexDiffItemData(NdRmaComparisonQueryResultDiffItemData rootDiffItemData)
    {
        // Only nodes typed "differenceItem" are indexed, but the children of every node are
        // visited depth-first, so difference items under grouping nodes are still reached.
        if (rootDiffItemData.getDiffItemDataType().equals("differenceItem"))
        {
            diffItemsByUid.put(rootDiffItemData.getUniqueId(), rootDiffItemData);
            diffItemsByDifference.put
                (rootDiffItemData.getPromDiffQueryDifference(), rootDiffItemData);
        }
        int childCount = rootDiffItemData.getNumberOfChildDiffItemData();
        for (int counter = 0; counter < childCount; counter++)
        {
            indexDiffItemData
                (rootDiffItemData.getOneChildDiffItemData(counter));
        }
    }

    /**
     * Returns the <code>RmaComparisonQueryResultDiffItemData</code> object for
     * difference item root.
     *
     */
    public NdRmaComparisonQueryResultDiffItemData getRootComparisonQueryResultDiffItemData()
    {
        return rootDiffItemData;
    }

    /**
     * Returns a hashMap collection of <code>RmaComparisonQueryResultDiffItemData</code>
     * objects for difference items. The objects in hashMap are indexed by the
     * unique id of the diffItemData.
     *
     */
    public NdHashMap getDiffItemsByUid()
    {
        return diffItemsByUid;
    }

    /**
     * Returns the <code>NdPromDiffQueryDifference</code> object 
     * associated with the UID of the differences for difference
     * items.
     * 
     * @param passed-in UID.
     * @return the <code>NdPromDiffQueryDifference</code> object.
     */
    public NdPromDiffQueryDifference getPromDiffQueryDifferenceFromUID(int passedUID)
    {
        NdPromDiffQueryDifference promDiffQueryDiff = null;
        // Returns null when the map is unset or empty or has no entry for the id. The key is boxed
        // as an Integer, as getComparisonQueryResultDifferenceItems also assumes.
        if ((diffItemsByUid != null ) && (diffItemsByUid.size() > 0 ))
        {
            NdRmaComparisonQueryResultDiffItemData diffItemData = (NdRmaComparisonQueryResultDiffItemData )diffItemsByUid.get(new Integer (passedUID));
            if ((diffItemData != null ))
            {
                promDiffQueryDiff = diffItemData.getPromDiffQueryDifference();
            }
        }
        
        return promDiffQueryDiff;
    }

    /**
     * Retrieves the RmaComparisonQueryResultDiffItemData for the specified difference
     * 
     * @param diff the NdPromDiffQueryDifference object.
     * @return <code>RmaComparisonQueryResultDiffItemData</code> object or null.
     */
    public NdRmaComparisonQueryResultDiffItemData getQueryResultDiffItemDataFromPromQueryDifference(NdPromDiffQueryDifference diff)
    {
        // Returns null until the maps are built and non-empty, or when the difference was not
        // indexed.
        if ((diffItemsByDifference != null ) && (diffItemsByDifference.size() > 0 ))
        {
            return (NdRmaComparisonQueryResultDiffItemData)diffItemsByDifference
                .get(diff);
        }
        return null;
    }

    /**
     * Returns the viewer id of current query result.
     *
     * @param      none.
     * @return the viewer id.
     */
    public String getViewId()
    {
    return viewId;
    }

    /**
     * Sets the viewer id of current query result.
     * 
     * @param      viewId the viewer id.
     * @return     none.
     */
    public void setViewId(String viewId)
    {
    this.viewId = viewId;
    }

    /**
     * Returns the lockInfo of current query result for the specified difference
     * item and target.
     *
     */
    public NdRepositoryEntryLockInfo getTargetItemLockInfo(
    String targetName, NdRmaComparisonQueryResultDiffItemData diffItem)
        throws NdRMAException
    {
        // Returns null when the diff item has no difference or no item can be found for the
        // target. The difference is cast to the abstract difference type so that its targets and
        // parent can be walked.
        NdPromDiffQueryDifference difference = diffItem.getPromDiffQueryDifference();
        if (difference != null) 
        {
            // The item is searched for on this difference first and then on each parent in turn.
            NdPromItem item =
                getPromItemForTarget(
                    (NdPromAbstractDiffQueryDifference)difference, targetName);
            if (item != null) 
            {
                NdRepositoryEntryLockInfo lockInfo;
                try
                {
                    lockInfo = RepositoryEntryUtil.getLockInfo(item);
                }
                catch(NdRomException ex)
                {
                    throw new NdRMAException(ex);
                }

                return lockInfo;
            }
        }
        return null;
    }

    /**
     * Returns the statusInfo of current query result for the specified
     * difference item and target.
     *
     */
    public NdRepositoryVersionResultSet getTargetItemStatusInfo(
    String targetName, NdRmaComparisonQueryResultDiffItemData diffItem)
        throws NdRMAException
    {
        // Follows the same lookup as the lock variant, but asks for the repository status instead
        // of the lock.
        NdPromDiffQueryDifference difference = diffItem.getPromDiffQueryDifference();
        if (difference != null) 
        {
            NdPromItem item =
                getPromItemForTarget((NdPromAbstractDiffQueryDifference)difference, targetName);
            if (item != null) 
            {
                NdRepositoryVersionResultSet statusInfo;
                try
                {
                    statusInfo = RepositoryEntryUtil.getStatus(item);
                }
                catch(NdRomException ex)
                {
                    throw new NdRMAException(ex);
                }

                return statusInfo;
            }
        }
        return null;
    }

    /**
     * Returns the lockInfo of 'selected target version' of current query result.
     *
     * @param      targetName the specified target.
     * @return the lockInfo of 'selected target version' of current query result.
     */
    public NdRepositoryEntryLockInfo getTargetItemLockInfo(
        String targetName) throws NdRMAException
    {
        // Uses the first difference found in the result items, not the currently selected
        // difference, so it reports on the overall selected target.
        NdPromItem item = getPromItem(targetName);
        if (item != null) 
        {
            try
            {
                NdRepositoryEntryLockInfo lockInfo = RepositoryEntryUtil.getLockInfo(item);
                return lockInfo;
            }
            catch(NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }

        return null;
    }

    /**
     * Returns the statusInfo of 'selected target version' of current query result.
     *
     * @param      targetName the specified target.
     * @return the statusInfo of 'selected target version' of current query result.
     */
    public NdRepositoryVersionResultSet getTargetItemStatusInfo
        (String targetName) throws NdRMAException
    {
        // The same item lookup as the lock variant, returning the repository status, or null when
        // no item is found.
        NdPromItem item = getPromItem(targetName);
        if (item != null) 
        {
            try
            {
                NdRepositoryVersionResultSet status = RepositoryEntryUtil.getStatus(item);
                return status;
            }
            catch(NdRomException ex)
            {
                throw new NdRMAException(ex);
            }
        }

        return null;
    }

    /**
     * Returns a difference object's corresponding RmaComparisonQueryResultDiffItemData.
     * 
     * @param      none.
     * @return an array of RmaComparisonQueryResultDiffItemData objects.
     */
    public NdRmaComparisonQueryResultDiffItemData[] getComparisonQueryResultDifferenceItems()
    {
        // setRootComparisonQueryResultDiffItemData must have been called first, because the map is
        // null before that. The result follows the map's key order, not tree order.
        NdRmaComparisonQueryResultDiffItemData[] finalDiffItemData = null;
        Vector output = new Vector();
        NdHashMap diffUid = this.getDiffItemsByUid();
        Enumeration allKeys = diffUid.keys();

        while(allKeys.hasMoreElements())
        {
            Integer kk = (Integer)allKeys.nextElement();

            NdRmaComparisonQueryResultDiffItemData ndRmaDiffData =
                (NdRmaComparisonQueryResultDiffItemData)diffUid.get(kk);
            if (ndRmaDiffData != null)
            {
                // Indexed items without a difference are left out of the returned array.
                if (ndRmaDiffData.getPromDiffQueryDifference() != null)
                    output.addElement(ndRmaDiffData);
            }
        }

        finalDiffItemData = new NdRmaComparisonQueryResultDiffItemData[output.size()];
        output.copyInto(finalDiffItemData);

        return finalDiffItemData;
    }
    /**
     * Reads the query instance's items when one exists and this object's own items otherwise,
     * returning null when there are none.
     */
    private NdPromItem getPromItem(String targetName)
    {
        NdPromDiffQueryDifference difference = null;
        NdRomQueryResultItem[] resultItems = null;
        if (comparisonQueryInstance != null)
            resultItems = ((ComparisonQuery)comparisonQueryInstance).getQueryResultItems();
        else
            resultItems = queryResultItems;

        if (resultItems != null)
        {
            difference = findDifferenceInItems(resultItems);
            if (difference != null) 
                return getPromItemForTarget((NdPromAbstractDiffQueryDifference)difference, targetName);
        }

        return null;
    }
    private NdPromDiffQueryDifference findDifferenceInItems(
        NdRomQueryResultItem[] resultItems)
    {
        // Searches depth-first in array order: an item whose result object is a difference is
        // returned at once; otherwise its children are searched before the next sibling. For
        // example, [group with child d1, d2] returns d1.
        for (int i=0; i<resultItems.length; i++) 
        {
            NdRomQueryResultItem item = resultItems[i];
            Object obj = item.getResultObject();
            if (obj instanceof NdPromAbstractDiffQueryDifference)
                return (NdPromDiffQueryDifference)item.getResultObject();
            else 
            {
                NdPromDiffQueryDifference diff = 
                    findDifferenceInItems(item.getChildren());
                if (diff != null)
                    return diff;
            }
        }
        return null;
    }

    private NdPromItem getPromItemForTarget(NdPromAbstractDiffQueryDifference difference,
                                            String targetName)
    {
        // A null difference ends the walk up the parent chain.
        if (difference == null)
            return null;

        Object targetElement = null;
        if (targetName.equalsIgnoreCase("TARGET1"))
            targetElement = difference.getTargetElement1();
        else
            targetElement = difference.getTargetElement2();

        // A structured instance is mapped to the item that stores it, under the project lock; the
        // cast requires an embedded project.
        if (targetElement instanceof NdStructuredInstance)
        {
            NdPromProject promProject = ((EmbeddedRmaProjectImpl)rmaProject).getPromProject();

            promProject.acquireLock();
            try 
            {
                targetElement = NdPromInstanceUtil.lookupPromItemForSubInstance(
                                        (NdStructuredInstance)targetElement);
            }
            catch (NdRomException ex)
            {
            }
            finally
            {
                promProject.releaseLock();
            }
        }

        // An item is returned directly, and item content yields its owning item when that is
        // non-null.
        if (targetElement instanceof NdPromItem)
            return (NdPromItem)targetElement;
        else if (targetElement instanceof NdPromItemContent) 
        {
            NdPromItem item = ((NdPromItemContent)targetElement).getItem();
            if (item != null)
                return item;
        }

        // When neither target form gives an item, the parent difference is tried with the same
        // target name, climbing until a parent yields an item or is null.
        return getPromItemForTarget((NdPromAbstractDiffQueryDifference)difference.getParent(), targetName);
    }
}
