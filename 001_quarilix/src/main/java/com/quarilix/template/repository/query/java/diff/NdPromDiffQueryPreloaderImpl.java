package com.quarilix.template.repository.query.java.diff;

import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromItemFilterConfig;
import com.quarilix.template.repository.deploy.NdPromProjectFilterContext;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;
import com.quarilix.template.repository.deploy.proxy.NdFilteredPromProjectProxy;
import com.quarilix.template.repository.query.NdRomDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Resolves diff query targets from a target config and tracks the connection managers it opens, so
 * cleanup can disconnect them.
 */
public class NdPromDiffQueryPreloaderImpl implements
                                          NdPromDiffQueryPreloader
{
  private NdRomQueryContext queryContext;
  private Vector connectionManagers;

  /**
   * Errors reported by projects this preloader opens are added to the current query session's
   * result set. With no query context, they are dropped.
   */
  private static class ProjectErrorForwarder implements NdPromProjectErrorListener
  {
    private NdRomQueryContext queryContext;

    public ProjectErrorForwarder(NdRomQueryContext queryContext)
    {
      this.queryContext = queryContext;
    }

    public void projectErrorOcurred(NdPromProjectErrorEvent evt)
    {
      // Assumes the context is an NdRomDefaultQueryContext whose result set is an
      // NdRomQueryResultSetImpl. Any other type fails the cast at runtime.
      if (queryContext != null)
      {
        ((NdRomQueryResultSetImpl)(((NdRomDefaultQueryContext)queryContext).getCurrentQuerySession().getResultSet())).addException(evt.getError());
      }
    }

  }

  private static abstract class TargetExtractor
  {
    TargetExtractor()
    {
    }

    public abstract NdPromEntry extract() throws NdRomQueryException;

    /**
     * Factory runtime failures are rethrown as the checked query exception, so callers handle a
     * single exception type.
     */
    private NdPromItemFilter createItemFilter(NdPromItemFilterConfig config, NdPromProjectFilterContext context) throws NdRomQueryException
    {
      try
      {
        return (NdPromItemFilter) config.getRomExtractorFilterFactory().newExtractorFilter(config, context);
      }
      catch (NdDynObjRuntimeException ex)
      {
        throw new NdRomQueryException(NdStrings.getString("UnableToCreateFilterFromConfig"), ex);
      }
    }

    /**
     * Never returns null: a missing item filter config is reported as an exception instead.
     */
    protected NdFilteredProjectContentProxyFactory createFilterFactory(NdRomExtractorConfig extractorConfig, NdPromProject project) throws NdRomQueryException
    {
      NdFilteredProjectContentProxyFactory filterFactory = null;

      NdPromItemFilterConfig itemFilterConfig = extractorConfig.getPromItemFilterConfig();
      if (itemFilterConfig != null)
      {
        NdPromItemFilter itemFilter = createItemFilter(itemFilterConfig, new NdPromProjectFilterContext(project, 1));
        filterFactory = new NdFilteredProjectContentProxyFactory(project, itemFilter, null);
      }
      else
      {
        throw new NdRomQueryException(NdStrings.getString("UnableToGetItemFilterConfig"));
      }

      return filterFactory;
    }

    /**
     * Only one proxy level is unwrapped. Returns null for any entry that is not a project,
     * directory or item, and filterEntry reports that as UnknownTypeToFilter.
     */
    public static TargetExtractor forEntry(NdPromEntry entry, NdRomConnectionContext connectionContext, NdRomExtractorConfig extractorConfig)
    {
      TargetExtractor extractor = null;

      NdPromEntry promEntry = entry;

      if (promEntry instanceof NdFilteredContentProxy)
      {
        promEntry = (NdPromEntry) ((NdFilteredContentProxy) promEntry).getProxyTarget();
      }

      // Projects are tested before directories and items, so an entry matching several types takes
      // the project path.
      if (promEntry instanceof NdPromProject)
      {
        extractor = new ProjectExtractor((NdPromProject) promEntry, connectionContext, extractorConfig);
      }
      else if (promEntry instanceof NdPromDirectory)
      {
        extractor = new DirectoryExtractor((NdPromDirectory) promEntry, extractorConfig);
      }
      else if (promEntry instanceof NdPromItem)
      {
        extractor = new ItemExtractor((NdPromItem) promEntry, extractorConfig);
      }

       return extractor;
    }
  }

  private static class ProjectExtractor extends TargetExtractor
  {
    private NdPromProject project;
    private NdRomConnectionContext connectionContext;
    private NdRomExtractorConfig extractorConfig;

    public ProjectExtractor(NdPromProject project, NdRomConnectionContext connectionContext, NdRomExtractorConfig extractorConfig)
    {
      this.project = project;
      this.connectionContext = connectionContext;
      this.extractorConfig = extractorConfig;
    }

    public NdPromEntry extract() throws NdRomQueryException
    {
      NdPromEntry extractedEntry = null;

      NdFilteredPromProjectExtractor extractor = (NdFilteredPromProjectExtractor) (extractorConfig.getRomExtractorFactory().newExtractor(extractorConfig, connectionContext));
      try
      {
        extractedEntry = extractor.extractFilteredProject(project);
      }
      catch (NdRomException ex)
      {
        throw new NdRomQueryException(NdStrings.getString("UnableToFilterProject"), ex);
      }
      catch (NdDynObjRuntimeException ex)
      {
        throw new NdRomQueryException(NdStrings.getString("UnableToCreateFilterFromConfig"), ex);
      }

      return extractedEntry;
    }
  }

  private static class DirectoryExtractor extends TargetExtractor
  {
    private NdPromDirectory directory;
    private NdRomExtractorConfig extractorConfig;

    public DirectoryExtractor(NdPromDirectory directory, NdRomExtractorConfig extractorConfig)
    {
      this.directory = directory;
      this.extractorConfig = extractorConfig;
    }

    public NdPromEntry extract() throws NdRomQueryException
    {
      NdPromDirectory extractedEntry = null;

      NdFilteredProjectContentProxyFactory filterFactory = createFilterFactory(extractorConfig, directory.getProject());

      // The single directory is passed as an array because the factory works on arrays.
      NdPromDirectory[] filteredDirs = filterFactory.getDirectoryProxies(new NdPromDirectory[] { directory });

      // This should only return a single value, since we only sent it one
      if (filteredDirs != null && filteredDirs.length == 1 && filteredDirs[0] != null)
      {
        extractedEntry = filteredDirs[0];
      }
      else
      {
        throw new NdRomQueryException(NdStrings.getString("UnableToFilterDirectory"));
      }

      return extractedEntry;
    }
  }

  private static class ItemExtractor extends TargetExtractor
  {
    private NdPromItem item;
    private NdRomExtractorConfig extractorConfig;

    public ItemExtractor(NdPromItem item, NdRomExtractorConfig extractorConfig)
    {
      this.item = item;
      this.extractorConfig = extractorConfig;
    }

    public NdPromEntry extract() throws NdRomQueryException
    {
      NdPromItem extractedEntry = null;

      NdFilteredProjectContentProxyFactory filterFactory = createFilterFactory(extractorConfig, item.getProject());

      NdRomEntry[] filteredItems;
      try
      {
        filteredItems = filterFactory.getFilteredEntryProxies(new NdPromEntry[]{item});
      }
      catch (NdRomException ex)
      {
        throw new NdRomQueryException(NdStrings.getString("UnableToFilterItem"), ex);
      }

      // An empty result returns null without an error. A non-item first element is an error.
      if (filteredItems.length > 0)
      {
        if (filteredItems[0] != null && (filteredItems[0] instanceof NdPromItem))
        {
          extractedEntry = (NdPromItem) filteredItems[0];
        }
        else
        {
          throw new NdRomQueryException(NdStrings.getString("UnableToFilterItem"));
        }
      }

      return extractedEntry;
    }
  }

  /**
   * Created lazily and then kept, so every connection made without a project scope shares one key
   * for this preloader.
   */
  private Object sharedScope;

  /**
   * Creates a preloader with the given query context, so it can be used in a query context during diff queries.
   *
   * @param queryContext Query context to use.
   */
  public NdPromDiffQueryPreloaderImpl(NdRomQueryContext queryContext)
  {
    this.queryContext = queryContext;
    this.connectionManagers = new Vector();
  }

  /**
   * Creates a plain preloader independent from any query context.
   */
  public NdPromDiffQueryPreloaderImpl()
  {
    this(null);
  }

  /**
   * Validates the target repository/project configuration before creating the objects in the given repository/project.
   *
   * @param config Target repository/project config.
   *
   * @exception NdRomQueryException Validation failed for this config.
   */
  private void checkTargetConfig(NdPromDiffQueryTargetConfig config) throws NdRomQueryException
  {
    // The config itself must not be null. Only connection and project location are required here;
    // item, folder, version and extractor config are optional.
    if (config.getConnection() == null)
    {
      throw new NdRomQueryException(NdStrings.getString("CannotPreloadWithoutConnection"));
    }

    if (config.getProjectLocation() == null)
    {
      throw new NdRomQueryException(NdStrings.getString("CannotPreloadWithoutProject"));
    }
  }

  /**
   * Throws a RomQueryException corresponding to a versioned-item error.
   * 
   * @param item Item whose version was requested.
   * @param version Requested version.
   * @param cause Underlying exception, may be null.
   * 
   * @exception NdRomQueryException failure during preloading
   */
  private void throwVersionedItemError(NdPromItem item, String version, NdRomException cause) throws NdRomQueryException
  {
    // Always ends by throwing. A failure to read the display name is swallowed so it cannot hide
    // the version error.
    String itemName = null;

    try
    {
      itemName = (item != null) ? item.getDisplayName() : null;
    }
    catch (NdRomException ex)
    {
      // If the name could not be obtained, it stays null and nothing has to be rethrown
    }

    String message = NdStrings.formatPair("UnableToGetVersionedItem", version, itemName);
    if (cause != null)
    {
      throw new NdRomQueryException(message, cause);
    }
    else
    {
      throw new NdRomQueryException(message);
    }
  }

  /**
   * Connects to the given workspace.
   *
   * @param workspaceConnection Workspace to which to connect.
   *
   * @return a connection context that can be used to access objects from the given target workspace.
   *
   * @exception NdRomQueryException Failed to connect.
   */
  private NdRomConnectionContext connectToTargetWorkspace(NdWorkspaceConnection workspaceConnection) throws NdRomQueryException
  {
    NdRomConnectionManager connectionManager;

    try
    {
      NdPromProject currentProject = getCurrentProject(queryContext);
      // With a project scope, the manager is shared through the project. Otherwise it is shared
      // under this preloader's own scope key.
      if (currentProject != null)
      {
        // If we are being used from a project context, the connection used for the query is reused

        connectionManager = NdPromProjectUtil.getSharedRepositoryConnectionManager(workspaceConnection, currentProject);
      }
      else
      {
        if (sharedScope == null)
        {
          sharedScope = new DeterminatorKey(queryContext);
        }

        connectionManager = NdRomFactory.getSharedRepositoryConnectionManager(workspaceConnection, sharedScope);
      }
      connectionManager.connect();

      // connect runs on every call, but each manager is registered only once, so cleanup
      // disconnects it once.
      if (!connectionManagers.contains(connectionManager))
      {
        // Register the current connection manager, so it can be cleaned up when no longer needed
        connectionManagers.addElement(connectionManager);
      }
    }
    catch (NdRomException ex)
    {
      throw new NdRomQueryException(NdStrings.getString("UnableToConnectToTargetWorkspace"), ex);
    }

    return connectionManager.getConnectionContext();
  }

  private NdPromProject getCurrentProject(NdRomQueryContext queryContext)
  {
    NdPromProject currentProject = null;
    if (queryContext != null)
    {
      Object scopeObject = queryContext.getScope();

      if (scopeObject != null && scopeObject instanceof NdPromProject)
      {
        currentProject = (NdPromProject) scopeObject;
      }
    }

    return currentProject;
  }

  private NdPromProject openProject(NdRomConnectionContext context, NdRomEntry projectEntry)  throws NdRomException
  {
    // Every project opened here gets its own forwarder. A reused current project gets none.
    NdPromProject opened = context.getProjectFactory().createProject((NdRomProject)projectEntry);

    NdPromProjectErrorListener errorListener = new ProjectErrorForwarder(queryContext);
    opened.addProjectErrorListener(errorListener);

    return opened;
  }

  /**
   * Finds and opens the project with the given location.
   *
   * @param connectionContext Connection context to use to perform this operation.
   * @param projectLocation Location of the target project.
   *
   * @return the requested project.
   *
   * @exception NdRomQueryException Unable to open target project.
   */
  private NdPromProject lookupProject(NdRomConnectionContext connectionContext, String projectLocation) throws NdRomQueryException
  {
    NdPromProject openedProject;

    NdLocation location = NdLocationFactory.createLocation(projectLocation);

    try
    {
      NdRomEntry projectEntry = connectionContext.getRoot().lookupEntry(location);
      if (projectEntry != null && projectEntry instanceof NdRomProject)
      {
        // Try to use the current project, if it matches the requested one

        NdPromProject currentProject = getCurrentProject(queryContext);
        if (currentProject != null)
        {
          if (isSameProject(projectEntry, currentProject))
          {
            openedProject = currentProject;
          }

          else
          {
            // The current project is a different one; open the requested project
            openedProject = openProject(connectionContext, projectEntry);
          }
        }
        else
        {
          // Open the requested project
          openedProject = openProject(connectionContext, projectEntry);
        }
      }
      else
      {
        throw new NdRomQueryException(NdStrings.formatSingle("UnableToOpenTargetProject", projectLocation));
      }
    }
    catch (NdRomException ex)
    {
      // The not-found error thrown inside the try is caught here too. It is rethrown unchanged so
      // it is not wrapped twice.
      if (!(ex instanceof NdRomQueryException))
      {
        throw new NdRomQueryException(NdStrings.formatSingle("UnableToOpenTargetProject", projectLocation), ex);
      }
      else
      {
        throw (NdRomQueryException) ex;
      }
    }

    return openedProject;
  }

  /**
   * A missing GUID on either side means not the same, so the project is opened again. Workspaces
   * are compared by identity, locations with equals.
   */
  private boolean isSameProject(NdRomEntry projectEntry, NdPromProject currentProject)
  {
    String projectEntryGuid = NdPromDiffQueryUtil.getGUIDFromEntry(projectEntry);
    String currentProjectGuid = NdPromDiffQueryUtil.getGUIDFromEntry(currentProject);

    boolean isSame = projectEntryGuid != null && 
                     currentProjectGuid != null &&
                     projectEntryGuid.equals(currentProjectGuid) &&
                     projectEntry.getWorkspace() == currentProject.getWorkspace() &&
                     projectEntry.getLocation().equals(currentProject.getLocation());

    return isSame;
  }

  /**
   * Finds the folder with the given location in the target project.
   *
   * @param targetProject Project in which to look up the folder.
   * @param location Absolute location of the folder.
   *
   * @return requested folder.
   *
   * @exception NdRomQueryException Unable to get requested folder.
   */
  private NdPromDirectory lookupFolder(NdPromProject targetProject, String location) throws NdRomQueryException
  {
    NdPromDirectory folder = null;

    NdLocation ndLocation = NdLocationFactory.createLocation(location);

    NdPromEntry targetEntry;
    try
    {
      targetEntry = targetProject.lookupEntryByAbsoluteLocation(ndLocation);
    }
    catch (NdRomException ex)
    {
      throw new NdRomQueryException(NdStrings.formatSingle("UnableToOpenTargetFolder", location), ex);
    }

    if (targetEntry != null && targetEntry instanceof NdPromDirectory)
    {
      folder = (NdPromDirectory)targetEntry;
    }
    else
    {
      throw new NdRomQueryException(NdStrings.formatSingle("UnableToOpenTargetFolder", location));
    }

    return folder;
  }

  /**
   * Returns null, with no error, when no repository location maps to the given source location.
   */
  private NdPromItem lookupItemByInternalLocation(NdPromProject targetProject, NdLocation ndLocation) throws NdRomQueryException
  {
    NdPromItem targetItem = null;

    NdLocation standardItemLocation;
    try
    {
      standardItemLocation = RepositoryEntryUtil.findRepositoryLocationForSource(targetProject, ndLocation);
    }
    catch (NdRomException ex)
    {
      throw new NdRomQueryException(ex);
    }
    catch (NdInstantiationException ex)
    {
      throw new NdRomQueryException(ex);
    }

    if (standardItemLocation != null)
    {
      targetItem = lookupItem(targetProject, standardItemLocation, ndLocation.toString());
    }

    return targetItem;
  }

  /**
   * Finds the item with the given location in the target project.
   *
   * @param targetProject Project in which to look up the item.
   * @param ndLocation Absolute location of the item.
   * @param location Location text used in error messages.
   *
   * @return requested item.
   *
   * @exception NdRomQueryException Unable to get requested item.
   */
  private NdPromItem lookupItem(NdPromProject targetProject, NdLocation ndLocation, String location) throws NdRomQueryException
  {
    NdPromItem targetItem = null;

    NdPromEntry targetEntry;
    try
    {
      targetEntry = targetProject.lookupEntryByAbsoluteLocation(ndLocation);
    }
    catch (NdRomException ex)
    {
      throw new NdRomQueryException(NdStrings.formatSingle("UnableToOpenTargetItem", location), ex);
    }

    if (targetEntry != null && targetEntry instanceof NdPromItem)
    {
      targetItem = (NdPromItem)targetEntry;
    }
    else
    {
      throw new NdRomQueryException(NdStrings.formatSingle("UnableToOpenTargetItem", location));
    }

    return targetItem;
  }

  /**
   * Finds the required item by location.
   * 
   * @param targetProject Project in which to look up the item.
   * @param location Location of the item.
   * 
   * @return requested item.
   * 
   * @exception NdRomQueryException failed to retrieve requested item
   */
  private NdPromItem lookupItemByLocation(NdPromProject targetProject, String location) throws NdRomQueryException
  {
    NdPromItem targetItem;

    NdLocation ndLocation = NdLocationFactory.createLocation(location);

    // If the user requested an internal location, do some canonical lookup

    if (ndLocation.getInternalLocation() != null)
    {
      targetItem = lookupItemByInternalLocation(targetProject, ndLocation);
    }
    else
    {
      targetItem = lookupItem(targetProject, ndLocation, location);
    }

    return targetItem;
  }

  /**
   * Finds the given version of the item.
   * 
   * @param targetItem Item whose version is requested.
   * @param versionString Requested version.
   * 
   * @return target item.
   * 
   * @exception NdRomQueryException Target item not found.
   */
  private NdPromItem findItemVersion(NdPromItem targetItem, String versionString) throws NdRomQueryException
  {
    NdPromItem modifiedTarget = null;

    if (targetItem == null)
    {
      // No item was found for the requested location, so no version of it can be found either
      throwVersionedItemError(targetItem, versionString, null);
    }

    try
    {
      NdRomDirectory parent = targetItem.getParentDirectory();
      if (parent == null)
      {
        // Without a parent directory, fall back to the repository root
        parent = targetItem.getRomRoot();
      }

      // A matching version id on the item itself is accepted. Under a versioning parent, however,
      // the entry returned for the version replaces it.
      if (versionString.equals(targetItem.getVersionId()))
      {
        modifiedTarget = targetItem;
      }

      if (parent instanceof NdRomVersioningDirectory)
      {
        NdRomVersioningDirectory versionedParent = (NdRomVersioningDirectory) parent;

        NdRomVersioningEntrySet vSet = new NdRomVersioningEntrySet(parent, false, new NdRomEntry[] { targetItem }, new String[] { versionString });

        NdRomEntry[] versionedEntries = versionedParent.getEntriesByVersion(vSet);
        // An empty or non-item result keeps the earlier match, if there is one. Otherwise the
        // check below reports the version as not found.
        if (versionedEntries.length > 0)
        {
          NdRomEntry modifiedEntry = versionedEntries[0];
          if (modifiedEntry instanceof NdPromItem)
          {
            modifiedTarget = (NdPromItem) modifiedEntry;
          }
        }
      }

    }
    catch (NdRomException ex)
    {
      throwVersionedItemError(targetItem, versionString, ex);
    }

    if (modifiedTarget == null)
    {
      // No exception but no target either -> the given version was not found
      throwVersionedItemError(targetItem, versionString, null);
    }

    return modifiedTarget;
  }

  /**
   * Filters the given entry using the filter requested by the config
   * 
   * @param sourceEntry Entry to filter.
   * @param connectionContext Connection context used for the extraction.
   * @param extractorConfig Extractor configuration describing the filter.
   * 
   * @return requested entry
   * 
   * @exception NdRomQueryException failed to filter entry
   */
  private NdPromEntry filterEntry(NdPromEntry sourceEntry, NdRomConnectionContext connectionContext, NdRomExtractorConfig extractorConfig) throws NdRomQueryException
  {
    NdPromEntry filteredEntry = null;

    // A null source fails here instead of being returned, for example when an internal location
    // mapped to nothing.
    if (sourceEntry != null)
    {
      TargetExtractor extractor = TargetExtractor.forEntry(sourceEntry, connectionContext, extractorConfig);
      if (extractor != null)
      {
        filteredEntry = extractor.extract();
      }
      else
      {
        throw new NdRomQueryException(NdStrings.getString("UnknownTypeToFilter"));
      }
    }
    else
    {
      throw new NdRomQueryException(NdStrings.getString("UnableToFilterNullEntry"));
    }

    return filteredEntry;
  }

  private boolean isContainerVersion(NdPromDiffQueryTargetConfig config)
  {
    return NdPromDiffQueryUtil.isContainerLevelVersion(config.getVersion());
  }

  /**
   * The order of steps is: validate the config, connect, open the project, locate the item or
   * folder, apply the version (items only), then filter.
   */
  public NdPromEntry getTarget(NdPromDiffQueryTargetConfig targetConfig) throws NdRomQueryException
  {
    checkTargetConfig(targetConfig);

    // First connect to the target workspace, if possible using the same connection needed to get the left hand objects

    NdRomConnectionContext connectionContext = null;

    NdPromProject leftProject = getCurrentProject(queryContext);

    if (leftProject != null)
    {
      NdWorkspaceConnection leftConnection = targetConfig.getConnection();
      NdRepositoryConnection leftRepoConnection = leftProject.getWorkspace().getRepositoryConnection();
      // A reused left-hand connection is not registered in connectionManagers, so cleanup leaves
      // it connected.
      if (leftRepoConnection != null && leftRepoConnection.equals(leftConnection))
      {
        // The left hand side is opened in the same connection that is requested for the right hand side, so reuse it

        connectionContext = leftProject.getRomConnectionContext().getConnectionManager().getConnectionContext();
      }
    }

    if (connectionContext == null)
    {
      // Could not reuse the connection, so connect to a new one

      connectionContext = connectToTargetWorkspace(targetConfig.getConnection());
    }

    // Then open the requested target project
    NdPromEntry target;

    // Find the item
    if (targetConfig.getItemLocation() != null)
    {
      // Get and open the target project
      NdPromProject originalTargetProject = lookupProject(connectionContext, targetConfig.getProjectLocation());

      NdPromProject targetProject = originalTargetProject;

      // Unwrap the project, if it is already a filtered proxy
      if (targetProject instanceof NdFilteredPromProjectProxy)
      {
        // The item is looked up in the unfiltered project. Filtering is applied afterwards by
        // filterEntry, using the extractor config.
        targetProject = (NdPromProject)((NdFilteredPromProjectProxy)targetProject).getProxyTarget();
      }

      // Get the target item
      target = lookupItemByLocation(targetProject, targetConfig.getItemLocation());

      // If the target is not config-version, get the specified version
      if (targetConfig.getVersion() != null && ! isContainerVersion(targetConfig))
      {
        target = findItemVersion((NdPromItem) target, targetConfig.getVersion());
      }

      if (targetConfig.getExtractorConfig() != null)
      {
        // Filter the item using the extractor config

        target = filterEntry(target, connectionContext, targetConfig.getExtractorConfig());
      }

    }
    // Find the folder
    else
    {
      // Get and open the target project
      NdPromProject targetProject = lookupProject(connectionContext, targetConfig.getProjectLocation());

      // Folder and project targets are never versioned here. Only the extractor config is applied.
      if (targetConfig.getFolderLocation() != null)
      {
        // Get the target folder
        target = lookupFolder(targetProject, targetConfig.getFolderLocation());
      }
      else
      {
        // No particular folder was requested, so return the project
        target = targetProject;
      }

      if (targetConfig.getExtractorConfig() != null)
      {
        // Filter the folder or project using the extractor config

        target = filterEntry(target, connectionContext, targetConfig.getExtractorConfig());
      }
    }

    return target;
  }

  /**
   * Managers stay registered after cleanup. Only the last disconnect failure is rethrown; earlier
   * ones are lost.
   */
  public void cleanup() throws NdRomQueryException
  {
    Enumeration cmElements = connectionManagers.elements();
    NdRomException caughtException = null;

    // A failed disconnect does not stop the loop, so the remaining managers are still
    // disconnected.
    while (cmElements.hasMoreElements())
    {
      NdRomConnectionManager conMan = (NdRomConnectionManager)(cmElements.nextElement());

      try
      {
        conMan.disconnect();
      }
      catch (NdRomException ex)
      {
        // Try to disconnect all that can be disconnected, but keep track of the last exception, so that it can be rethrown later
        caughtException = ex;
      }
    }

    if (caughtException != null)
    {
      throw new NdRomQueryException(caughtException);
    }
  }
}
