package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.provider.NdRepositoryConnectionInstanceProvider;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryPreloader;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryPreloaderImpl;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Vector;

/**
 * The ComparisonQuery class is used to execute Comparison Queries.
 */
public class ComparisonQuery extends ExecutingQueryInstance implements NdRmaComparisonQueryInstance, NdRmaComparisonQueryResultConstants
{
    /**
     * Slot 0 always holds "target1" and slot 1 "target2"; the public getters address them as
     * TARGET1 and TARGET2. Both slots stay null until loadTargetConfigs runs. Most getters return
     * "" unless both are set.
     */
    private NdPromDiffQueryTargetConfig[] targetConfigs = new NdPromDiffQueryTargetConfig[2];
    private NdPromDiffQueryConfig queryConfig = null;
    /**
     * Each manager is created on the first getConnectionContext call for its target and then
     * reused. Reloading the target configs does not reset it.
     */
    private NdRomConnectionManager target1ConnectionManager = null;
    private NdRomConnectionManager target2ConnectionManager = null;
    /**
     * The result array last converted by getQueryResultItems. It is compared by identity to decide
     * whether queryResultItems is stale.
     */
    private NdRmaQueryResultItem cachedQueryResults[];
    private NdRomQueryResultItem queryResultItems[];

    /**
     * Returns the query configuration containing information on defining options for the comparison
     * query, such as the comparison type.
     *
     * @return an object containing query configuration information such as the comparison type
     */
    public NdPromDiffQueryConfig getQueryConfig()
    {
        return queryConfig;
    }

    /**
     * Copies data retrieved from another instance.
     *
     * @param instance an instance of a comparison query
     */
    public void copyResultsFrom(NdRmaQueryInstance instance)
    {
        super.copyResultsFrom(instance);
        // Throws ClassCastException unless the instance is a ComparisonQuery. The fields below are
        // assigned by reference, so both objects then share one targetConfigs array, and a later
        // loadTargetConfigs on either one writes into both.
        ComparisonQuery other = (ComparisonQuery) instance;
        targetConfigs = other.targetConfigs;
        queryConfig = other.queryConfig;
        target1ConnectionManager = other.target1ConnectionManager;
        target2ConnectionManager = other.target2ConnectionManager;
        cachedQueryResults = other.cachedQueryResults;
        queryResultItems = other.queryResultItems;
    }

    /**
     * Returns an reference to comparison query data.
     *
     * @return an array of comparison query objects
     */
    public NdRomQueryResultItem[] getQueryResultItems()
    {
        NdRmaQueryResultItem[] queryResults = getQueryResults();
        // This is an identity check, not equals. The wrapper array is rebuilt only when the
        // superclass hands back a different array object. If both arrays are still null, this
        // returns null.
        if (cachedQueryResults != queryResults)
        {
            queryResultItems = new NdRomQueryResultItem[queryResults.length];

            for (int i = 0; i < queryResults.length; i++)
            {
                // Every result must be a QueryResultItemWrapper, or this throws
                // ClassCastException. A wrapper with no item puts a null entry in the array.
                QueryResultItemWrapper qr = (QueryResultItemWrapper) queryResults[i];
                queryResultItems[i] = qr.getRomResultItem();
            }
            cachedQueryResults = queryResults;
        }
        return queryResultItems;
    }

    /**
     * Returns a reference to the target configuration settings.
     *
     * @return an object containing information on the two instances to compare
     */
    public NdPromDiffQueryTargetConfig[] getTargetConfigs()
    {
        return targetConfigs;
    }

    /**
     * Constructor.
     */
    public ComparisonQuery(NdRmaInstanceFile instancefile)
    {
        super(instancefile);
    }

    /**
     * This method executes the comparison query.
     *
     * @exception NdRMAException on error executing the query
     */
    public void executeQuery() throws NdRMAException
    {
        // The configs are rebuilt from the instance before every run, so each run sees the
        // instance's current target settings.
        loadTargetConfigs();
        super.executeQuery();
    }

    /**
     * This method executes the comparison query.
     *
     * @exception NdRMAException on error executing the query
     */
    public void executeQueryForTOC() throws NdRMAException
    {
        loadTargetConfigs();
        super.executeQueryForTOC();
    }

    /**
     * Executes the comparison query in the background.
     *
     * @exception NdRMAException on error executing the query
     */
    public void executeQueryAsynchronously() throws NdRMAException
    {
        loadTargetConfigs();
        super.executeQueryAsynchronously();
    }

    /**
     * Executes the comparison query in the background.
     *
     * @exception NdRMAException on error executing the query
     */
    public void executeQueryAsynchronouslyForTOC() throws NdRMAException
    {
        loadTargetConfigs();
        super.executeQueryAsynchronouslyForTOC();
    }

    /**
     * Returns an array of {@link com.quarilix.rma.NdRmaQueryResultItem} objects containing the
     * comparison query results.
     *
     *
     * @return an array of results from the query execution
     */
    public NdRmaQueryResultItem[] getQueryResults()
    {
        return super.getQueryResults();
    }

    /**
     * Load Target configs
     */
    private void loadTargetConfigs() throws NdRMAException
    {

        NdPromProject promProject = getPromProject();
        // The lock covers all reads of the instance and is released even when createTargetConfig
        // throws. In that case queryConfig is already replaced, while targetConfigs may still hold
        // values from the previous load.
        promProject.acquireLock();
        try
        {
            NdPromInstance comparisonQueryInstance = getPromInstance();

            queryConfig = createQueryConfig(comparisonQueryInstance);

            // Names are matched case-sensitively against element display names, unlike the
            // case-insensitive TARGET1 and TARGET2 checks in the getters.
            targetConfigs[0] = createTargetConfig(queryConfig, comparisonQueryInstance, "target1"); //$NON-NLS-1$
            targetConfigs[1] = createTargetConfig(queryConfig, comparisonQueryInstance, "target2"); //$NON-NLS-1$

        }
        finally
        {
            promProject.releaseLock();
        }
    }

    /**
     * Create target config
     */
    private NdPromDiffQueryTargetConfig createTargetConfig(NdPromDiffQueryConfig queryConfig, NdPromInstance comparisonQueryInstance, String targetName)
            throws NdRMAException
    {
        NdPromDiffQueryTargetConfig targetConfig = null;

        try
        {
            NdInstantiationElement[] instantiationElements = comparisonQueryInstance.getElements();
            NdInstantiationElement instantiationElement = null;

            // The loop does not stop at the first match, so the last structured element with the
            // name wins. With no match, this returns null and the slot stays null.
            for (int i = 0; i < instantiationElements.length; i++)
            {
                instantiationElement = instantiationElements[i];

                if (((instantiationElement instanceof NdStructuredInstance) && (instantiationElement.getDisplayName().equals(targetName))))
                {
                    targetConfig = new NdPromDiffQueryTargetConfig();
                    NdRepositoryConnection connection = targetConfig.initializePromDiffQueryTargetConfig(queryConfig, instantiationElement);

                    // A connection named with the current-repository prefix is replaced by the
                    // project's own repository connection. Without a project, the configured
                    // connection is kept.
                    if (connection.getName() != null
                            && connection.getName().startsWith(NdRepositoryConnectionInstanceProvider.CURRENT_REPOSITORY_CONNECTION))
                    {
                        NdPromProject project = comparisonQueryInstance.getProject();
                        if (project != null)
                        {
                            connection = project.getRomConnectionContext().getRepositoryConnection();
                        }
                    }

                    // Throws ClassCastException if the chosen connection is not an
                    // NdWorkspaceConnection.
                    targetConfig.setConnection((NdWorkspaceConnection) connection);
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRMAException(e);
        }
        catch (NdRomConfigException e)
        {
            throw new NdRMAException(e);
        }
        return targetConfig;
    }

    /**
     * Create query config
     */
    private NdPromDiffQueryConfig createQueryConfig(NdPromInstance comparisonQueryInstance)
    {
        NdPromDiffQueryConfig queryConfig = new NdPromDiffQueryConfig();
        queryConfig.initializePromDiffQueryConfig(comparisonQueryInstance, true);
        return queryConfig;
    }


    /**
     * Returns a boolean indicating whether subfolders where traversed during the query
     *
     * @return Boolean indicating whether subfolders were traversed
     */
    public boolean doesIncludeSubFolders()
    {
        // The getters below return fixed defaults (false, "" or 0) until a query config has been
        // loaded.
        if (queryConfig != null)
        {
            return queryConfig.isIncludeSubFolders();
        }
        return false;
    }

    /**
     * Returs a boolean indicating whether instances or items where compared during the query
     *
     * @return boollean indicating whether instances or items were compared
     */
    public boolean isInstancesOnly()
    {
        if (queryConfig != null)
        {
            return queryConfig.isInstancesOnly();
        }
        return false;
    }

    /**
     * Returns a String indicating the object type of the objcts being compared.
     *
     * @return object type of the odbects being compared
     */
    public String getComparisonTargetType()
    {
        if (queryConfig != null)
        {
            return queryConfig.getComparisonTargetType();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Returns an integer value indicating how deeply to compare objects recursively under
     * the two objects being compared
     *
     * @return how deeply to compare objects recursively under the items being compared
     */
    public int getComparisonLevel()
    {
        if (queryConfig != null)
        {
            return queryConfig.getComparisonLevel();
        }
        return 0;
    }

    /**
     * Returns a boolean indicating whether or not source references were excluded from the comparison
     *
     * @return boolean indicating whether source references were excluded
     */
    public boolean doesExcludeSourceReference()
    {
        if (queryConfig != null)
        {
            return queryConfig.isExcludeSourceReference();
        }
        return false;
    }

    /**
     * Returns the name of the comparison query object
     *
     * @return Name of the comparison query
     */
    public String getQueryName()
    {
        if (queryConfig != null)
        {
            return queryConfig.getQueryName();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Returns the name of the repository containing the object being compared.
     *
     * @param targetName name of the item being compared
     * @return name of the repository containing the item being compared
     */
    public String getRepositoryName(String targetName)
    {
        String sRepositoryName = ""; //$NON-NLS-1$
        // Both targets must be loaded, even when only one is asked about. An unrecognised target
        // name also yields "".
        if ((targetConfigs[0] == null) || (targetConfigs[1] == null))
        {
            return sRepositoryName;
        }

        if (targetName.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$
        {
            return getConnectionName(targetConfigs[0].getConnection());
        }
        if (targetName.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
        {
            return getConnectionName(targetConfigs[1].getConnection());
        }
        return sRepositoryName;
    }

    /**
     * Get connection name
     */
    private String getConnectionName(NdRepositoryConnection connection)
    {
        String name = connection.getName();
        // Falls back to the repository name when the connection has no name or an empty one. For
        // example, a connection named "" reports its repository name instead.
        if ((name == null) || (name.length() == 0))
        {
            name = connection.getRepositoryName();
        }
        return name;
    }

    /**
     * Returns the display name of the project containing the item being compared.
     *
     * @param targetName name indicating the object being compares
     * @return name of the project containing the item
     * @exception NdRMAException<UL>
     * <LI>On error retrieving the display name of the project
     * </UL>
     */
    public String getProjectDisplayName(String targetName) throws NdRMAException
    {
        String sProjectDisplayName = ""; //$NON-NLS-1$

        if ((targetConfigs[0] == null) || (targetConfigs[1] == null))
        {
            return sProjectDisplayName;
        }

        // This runs outside the try, so its NdRMAException propagates unwrapped. For an unknown
        // target name it returns null, but then no branch below uses it.
        NdRomConnectionContext connectionContext = getConnectionContext(targetName);

        try
        {
            String sProjectLocation = null;
            if (targetName.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$
            {
                sProjectLocation = targetConfigs[0].getProjectLocation();

                // The project location is passed both as the path and as the context location, so
                // the project's own path is resolved relative to itself.
                sProjectDisplayName = RepositoryEntryUtil.resolveDisplayPathInContext(connectionContext, targetConfigs[0].getProjectLocation(),
                        sProjectLocation);

            }
            else if (targetName.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
            {
                sProjectLocation = targetConfigs[1].getProjectLocation();

                sProjectDisplayName = RepositoryEntryUtil.resolveDisplayPathInContext(connectionContext, targetConfigs[1].getProjectLocation(),
                        sProjectLocation);
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        return sProjectDisplayName;
    }

    /**
     * Returns the location of the project containing the object being compared
     *
     * @param targetName name indicating the object being compared
     * @return location of the project containing the item
     */
    public String getProjectLocation(String targetName) throws NdRMAException
    {
        String sProjectLocation = ""; //$NON-NLS-1$

        if ((targetConfigs[0] == null) || (targetConfigs[1] == null))
        {
            return sProjectLocation;
        }

        if (targetName.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$
        {
            sProjectLocation = targetConfigs[0].getProjectLocation();
        }
        else if (targetName.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
        {
            sProjectLocation = targetConfigs[1].getProjectLocation();
        }

        return sProjectLocation;
    }

    /**
     * get rom connection context
     *
     * @param targetName represents target
     * @return rom connection context
     */
    public NdRomConnectionContext getConnectionContext(String targetName) throws NdRMAException
    {
        NdRomConnectionContext connectionContext = null;
        try
        {
            // A null targetName throws NullPointerException here. If the target slot is still
            // null, the manager lookup fails, which is why the public callers check both slots
            // first.
            if (targetName.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$
            {
                if (target1ConnectionManager == null)
                {
                    target1ConnectionManager = getSharedConnectionManager(targetConfigs[0]);
                }
                connectionContext = target1ConnectionManager.getConnectionContext();
            }
            else if (targetName.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
            {
                if (target2ConnectionManager == null)
                {
                    target2ConnectionManager = getSharedConnectionManager(targetConfigs[1]);
                }
                connectionContext = target2ConnectionManager.getConnectionContext();
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        if(connectionContext != null)
        {
            // The workspace version status cache is switched on for every context handed out,
            // including contexts fetched again from the cached manager.
            connectionContext.enableWorkspaceVersionStatusCache(true);
        }
        return connectionContext;
    }

    /**
     * Returns the repository connection
     *
     * @param targetName name indicating the object being compared
     * @return repository connection
     */
    public NdRepositoryConnection getRepositoryConnection(String targetName)
    {
        if (targetConfigs != null)
        {
            // An unrecognised target name returns null. getComparisonQueryTargetProject reports
            // that case as an unspecified repository.
            if (targetName.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$
            {
                return (targetConfigs[0] == null) ? null : targetConfigs[0].getConnection();
            }
            if (targetName.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
            {
                return (targetConfigs[1] == null) ? null : targetConfigs[1].getConnection();
            }
        }

        return null;
    }

    /**
     * Get Connection manager for the target
     */
    private NdRomConnectionManager getSharedConnectionManager(NdPromDiffQueryTargetConfig targetConfig) throws NdRomConnectionException
    {
        NdPromProject promProject = getPromProject();
        // This takes the same project lock as loadTargetConfigs, so looking up the shared manager
        // does not interleave with a config reload.
        promProject.acquireLock();
        try
        {
            NdRomConnectionManager connectionManager = NdPromProjectUtil.getSharedRepositoryConnectionManager(targetConfig.getConnection(), promProject);
            return connectionManager;
        }
        finally
        {
            promProject.releaseLock();
        }
    }

    /**
     * get selected folder display name
     *
     * @param targetName represents target
     * @return selected folder display name
     */
    public String getSelectedFolderDisplayName(String targetName) throws NdRMAException
    {
        String sSelectedFolderName = ""; //$NON-NLS-1$

        if ((targetConfigs[0] == null) || (targetConfigs[1] == null))
        {
            return sSelectedFolderName;
        }

        NdRomConnectionContext connectionContext = getConnectionContext(targetName);
        try
        {
            String sProjectLocation;
            if (targetName.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$
            {
                sProjectLocation = targetConfigs[0].getProjectLocation();

                sSelectedFolderName = RepositoryEntryUtil.resolveDisplayPathInContext(connectionContext, targetConfigs[0].getFolderLocation(),
                        sProjectLocation);
            }
            else if (targetName.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
            {
                sProjectLocation = targetConfigs[1].getProjectLocation();

                sSelectedFolderName = RepositoryEntryUtil.resolveDisplayPathInContext(connectionContext, targetConfigs[1].getFolderLocation(),
                        sProjectLocation);
            }

        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        return sSelectedFolderName;
    }

    /**
     * get selected entity display name
     *
     * @param targetName represents target
     * @return selected entity display name
     */
    public String getSelectedEntityDisplayName(String targetName) throws NdRMAException
    {
        String sSelectedEntityDisplayName = ""; //$NON-NLS-1$

        if ((targetConfigs[0] == null) || (targetConfigs[1] == null))
        {
            return sSelectedEntityDisplayName;
        }

        NdRomConnectionContext connectionContext = getConnectionContext(targetName);

        try
        {
            String sProjectLocation;
            if (targetName.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$

            {
                sProjectLocation = targetConfigs[0].getProjectLocation();

                sSelectedEntityDisplayName = RepositoryEntryUtil.resolveDisplayPathInContext(connectionContext, targetConfigs[0].getItemLocation(),
                        sProjectLocation);

            }
            else if (targetName.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
            {
                sProjectLocation = targetConfigs[1].getProjectLocation();

                sSelectedEntityDisplayName = RepositoryEntryUtil.resolveDisplayPathInContext(connectionContext, targetConfigs[1].getItemLocation(),
                        sProjectLocation);
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        return sSelectedEntityDisplayName;
    }

    /**
     * Returns the version of the object being compared
     *
     * @param strTarget represents target
     * @return the version of the object being compared
     */
    public String getTargetVersion(String strTarget)
    {
        // A version is reported only when both targets are loaded. Otherwise, and for an unknown
        // name, this returns "".
        if ((targetConfigs[0] == null) || (targetConfigs[1] == null))
        {
            return ""; //$NON-NLS-1$
        }

        if (strTarget.equalsIgnoreCase("TARGET1")) //$NON-NLS-1$
        {
            return targetConfigs[0].getVersion();
        }
        if (strTarget.equalsIgnoreCase("TARGET2")) //$NON-NLS-1$
        {
            return targetConfigs[1].getVersion();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Returns all execution exceptions in an array of string objects.
     *
     * @return all execution exceptions in an array of string objects
     */
    public String[] getAllExceptions()
    {
        Vector stringVector = new Vector();
        // Returns null rather than an empty array when there are no errors or the execution status
        // is 4. Messages keep the order of the errors, and null messages stay as null entries.
        if (hasQueryExecutionErrors() && getQueryExecutionStatus() != 4)
        {
            NdRMAException exceptions[] = getQueryExecutionErrors();
            for (int i = 0; i < exceptions.length; i++)
            {
                stringVector.addElement(exceptions[i].getMessage());
            }
            String[] allExceptions = new String[stringVector.size()];
            stringVector.copyInto(allExceptions);
            return allExceptions;
        }
        return null;
    }

    /**
     * returns the project being compared by the comparison query
     *
     * @param session to be used for opening projects
     * @param targetName name of the target item comparing
     * @return the project being compared
     * @exception NdRMAException <UL>
     * <LI> if the selected repository is not specified,
     * <LI> if the target project location is empty
     * </UL>
     */
    public NdRmaProject getComparisonQueryTargetProject(NdRmaSession session, String targetName) throws NdRMAException
    {
        // A null queryConfig means no configs have been loaded yet. This lets the target project
        // be resolved before any execution.
        if (queryConfig == null)
        {
            loadTargetConfigs();
        }
        NdRepositoryConnection connection = getRepositoryConnection(targetName);
        if (connection == null)
        {
            throw new NdRMAException(NdStrings.getString("RepositoryUnspecified")); //$NON-NLS-1$
        }

        String currentRepositoryName = getSessionRepositoryName(session);

        NdRmaProject project = null;

        String connectionName = connection.getName();
        // Matches the literal "<current repository>" prefix or the session's repository name
        // ignoring case. Either way the target is treated as living in the session's repository.
        if ((connectionName != null)
                && (connectionName.startsWith("<current repository>") || connectionName.equalsIgnoreCase(currentRepositoryName))) //$NON-NLS-1$
        {
            String projectLocation;
            projectLocation = getProjectLocation(targetName);
            // An empty location is rejected only on this path. The other-repository branch passes
            // the location straight to createLocation.
            if ((projectLocation == null) || (projectLocation.length() == 0))
            {
                throw new NdRMAException(NdStrings.getString("TargetProjectLocationIsEmpty")); //$NON-NLS-1$
            }


            NdRmaProject sessionProject = session.getProject();
            // Locations are compared ignoring case. When they match, the session's open project is
            // reused; otherwise the project is opened through the session's repository.
            if (!sessionProject.getLocation().toString().equalsIgnoreCase(projectLocation))
            {
                NdRmaRepository repository = session.getRepository();
                project = repository.openProject(NdLocationFactory.createLocation(projectLocation));
            }
            else
            {
                project = sessionProject;
            }
        }
        else
        {
            // Targets in any other repository get a separate repository connection made from the
            // target's connection.
            NdRmaRepository repository = NdRmaRepositoryFactory.connectToRepository(connection);
            project = repository.openProject(NdLocationFactory.createLocation(getProjectLocation(targetName)));
        }
        return project;
    }

    /**
     * get current session repository name
     */
    private String getSessionRepositoryName(NdRmaSession session)
    {
        NdRmaRepository currentRepository = session.getRepository();
        String currentRepositoryName = currentRepository.getRepositoryConnection().getName();
        // Falls back to the repository name under the same rule as getConnectionName, so the two
        // names compared above are derived alike.
        if ((currentRepositoryName == null) || (currentRepositoryName.length() == 0))
        {
            currentRepositoryName = currentRepository.getRepositoryConnection().getRepositoryName();
        }
        return currentRepositoryName;
    }

    /**
     * Builds the diff query context from the two preloaded targets and their versions.
     * Errors while preloading a target are added to the current result set.
     */
    public NdPromDiffQueryContext createDiffQueryContext()
    {
        NdPromDefaultQueryContext queryContext = getQueryContext();
        NdPromDiffQueryPreloader preloader = new NdPromDiffQueryPreloaderImpl(queryContext);
        NdPromEntry entries[] = new NdPromEntry[2];
        try
        {
            entries[0] = preloader.getTarget(targetConfigs[0]);
            entries[1] = preloader.getTarget(targetConfigs[1]);
        }
        catch (NdRomQueryException e)
        {
            ((NdRomQueryResultSetImpl) queryContext.getCurrentQuerySession().getResultSet()).addException(e);
        }
        NdPromDiffQueryContext diffQueryContext = new NdPromDiffQueryContext(queryContext, entries, queryConfig);
        // The versions come from targetConfigs, so this requires the configs to have been loaded
        // first.
        diffQueryContext.setVersionId1(targetConfigs[0].getVersion());
        diffQueryContext.setVersionId2(targetConfigs[1].getVersion());
        return diffQueryContext;
    }

}
