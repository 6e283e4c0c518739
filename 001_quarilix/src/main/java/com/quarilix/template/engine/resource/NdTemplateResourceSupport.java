/*
 * Supports a template resource that lives inside a project. It stores the resource's properties
 * (the "template" location and the "connection" name|value tuples) in the parent project's
 * definition reader, and keeps one template manager per set of connection properties. Managers and
 * the set of dirty root templates are held in two Hashtables that bindParent stores as transient
 * properties on the project, so every resource bound to that project shares them. getTemplate,
 * setTemplate and getManager need these caches, so bindParent or shareState must run first. On a
 * project-saved event the dirty root template is written through its manager.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdFileProjectResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdProjectResourceListener;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdURLProjectResource;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateFactory;
import com.quarilix.template.engine.InstantiationFactory;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * Registers itself as a project-saved listener on whichever project bindParent attaches it to, so
 * projectSaved runs when that project is saved.
 */
public class NdTemplateResourceSupport implements NdProjectResourceListener,
        NdTemplateResourceConstants
{
  private NdTemplateResource resource;
  private NdTemplate template;
  /**
   * Definition reader of the parent project; properties are stored under this resource's location.
   * It is replaced by bindParent and shareState.
   */
  private NdDefResourceReader reader;

  /**
   * While true, addResource, setResourceProperty, removeResourceProperty and the property copy in
   * bindParent do nothing.
   */
  private boolean suspended;
  /**
   * Set by shareState; writes to the reader are then skipped, because the reader belongs to
   * another resource.
   */
  private boolean shared;
  /**
   * While true, property reads return null and bindParent is ignored.
   */
  private boolean detached;

  /**
   * Cached "name|value" tuples, loaded lazily from the "connection" property; for file projects
   * the base location tuple is made absolute when set through setConnectionProperties.
   */
  private String[] connectionProperties;
  private String templateLocation;

  /**
   * Private identity objects used as transient-property keys on the project, so they cannot
   * collide with keys other code uses.
   */
  private static final Object managerCacheKey = new Object();
  private static final Object rootTemplateCacheKey = new Object();

  /**
   * Public keys under which the project's transient properties supply the factories and sync mode
   * that createManager reads.
   */
  public static final Object classProviderKey = new Object();
  public static final Object providerRegistryKey = new Object();
  public static final Object referenceFactoryKey = new Object();
  public static final Object syncModeKey = new Object();

  private static final int SYNC_NONE = 0;
  private static final int SYNC_5X = SYNC_NONE + 1;
  /**
   * Boxed sync mode values; storing oneInteger under syncModeKey makes createManager call
   * set5xSrlProviders.
   */
  public static final Integer zeroInteger = new Integer(SYNC_NONE);
  public static final Integer oneInteger = new Integer(SYNC_5X);

  /**
   * Maps ManagerKey to a connected NdTemplateManager; shared by all resources bound to the same
   * project.
   */
  private Hashtable managerCache;
  /**
   * Set of root templates marked dirty (each stored as its own key and value); projectSaved saves
   * a root template only while it is present here.
   */
  private Hashtable rootTemplateCache;

  /**
   * Takes the reader from the parent if there is one; both caches stay null until bindParent or
   * shareState.
   */
  NdTemplateResourceSupport(NdTemplateResource resource)
  {
    this.resource = resource;
    suspended = false;
    shared = false;
    detached = false;

    NdDefResource parentResource = (NdDefResource) resource.getParent();
    if (parentResource != null)
    {
      reader = parentResource.getReader();
    }
  }

  /**
   * Registers the location with the reader and, when propertiesSource is given, copies every
   * property of that other location onto it.
   */
  void addResource(String location, String propertiesSource)
          throws NdResourceException
  {
    if (suspended || shared || reader == null)
    {
      return;
    }

    reader.addResource(location);

    if (propertiesSource != null)
    {
      copyResourceProperties(reader, location, reader, propertiesSource);
    }
  }

  /**
   * Copies each named string property from source to target; nothing happens when both the reader
   * and the location are the same, since the copy would overwrite each entry with itself.
   */
  private static void copyResourceProperties(NdDefResourceReader targetReader,
                                             String targetResource,
                                             NdDefResourceReader sourceReader,
                                             String sourceResource)
          throws NdResourceException
  {
    if (targetReader != sourceReader || !targetResource.equals(sourceResource))
    {
      String[] names = sourceReader.getResourcePropertyNames(sourceResource);
      for (int i = 0; i < names.length; i++)
      {
        targetReader.setResourceProperty(targetResource, names[i],
                sourceReader.getResourceStringProperty(sourceResource, names[i]));
      }
    }
  }

  void suspend()
  {
    suspended = true;
  }

  /**
   * Re-reads the template location; connection properties are loaded only if none are cached yet.
   */
  void resume() throws NdResourceException
  {
    suspended = false;
    connectionProperties = getConnectionProperties();
    templateLocation = getResourceProperty("template");
  }

  /**
   * Adopts the reader and both caches of another resource, which must be an NdTemplateResource, so
   * both resolve to the same managers.
   */
  void shareState(NdResource sharedResource)
  {
    shared = true;
    NdTemplateResourceSupport sharedSupport
            = ((NdTemplateResource) sharedResource).getSupport();
    reader = sharedSupport.reader;
    rootTemplateCache = sharedSupport.rootTemplateCache;
    managerCache = sharedSupport.managerCache;
  }

  /**
   * Only clears the flag; the borrowed reader and caches are kept.
   */
  void unshareState()
  {
    shared = false;
  }

  void detach()
  {
    detached = true;
  }

  void attach()
  {
    detached = false;
  }

  /**
   * Moves the save listener from the old parent to the new one and, unless shared or suspended,
   * carries this resource's properties into the new project's reader. A parent that is not a
   * project raises ClassCastException, which is rethrown wrapped with a message.
   */
  void bindParent(NdResource parent)
  {
    if (detached)
    {
      return;
    }

    try
    {
      NdProjectResource oldProject = (NdProjectResource) resource.getParent();
      if (oldProject != null)
      {
        oldProject.removeProjectSavedListener(this);
      }
      if (parent != null)
      {
        NdProjectResource newProject = (NdProjectResource) parent;
        newProject.addProjectSavedListener(this);

        NdDefResource defResource = (NdDefResource) newProject;
        NdDefResourceReader newReader = defResource.getReader();
        if (!shared && !suspended)
        {
          String location = resource.getLocation();
          if (location != null)
          {
            newReader.addResource(location);
          }
          if (reader != null)
          {
            // Copies from the old reader before it is replaced so the properties survive the move.
            copyResourceProperties(newReader, location, reader, location);
          }
        }
        // The reader is switched even when shared or suspended; only the property copy is skipped.
        reader = newReader;

        // Share the cached managers and root templates through the project

        synchronized (newProject)
        {
          if (managerCache == null)
          {
            managerCache = (Hashtable) newProject.getTransientProperty(managerCacheKey);

            if (managerCache == null)
            {
              // Initial capacity 101 with load factor 1.0, so the table does not grow until it
              // holds 101 entries.
              managerCache = new Hashtable(101, 1.0f);
            }
          }
          newProject.setTransientProperty(managerCacheKey, managerCache);

          if (rootTemplateCache == null)
          {
            rootTemplateCache = (Hashtable) newProject.getTransientProperty(rootTemplateCacheKey);

            if (rootTemplateCache == null)
            {
              rootTemplateCache = new Hashtable(101, 1.0f);
            }
          }
          newProject.setTransientProperty(rootTemplateCacheKey, rootTemplateCache);
        }
      }
    }
    catch (NdResourceException e)
    {
      throw new NdWrappedRuntimeException(e);
    }
    catch (ClassCastException cce)
    {
      throw new NdWrappedRuntimeException(NdStrings.getString(
              "ParentNotProject"), cce);
    }
  }

  String getResourceProperty(String key)
  {
    if (detached)
    {
      return null;
    }
    if (reader != null)
    {
      return reader.getResourceProperty(resource.getLocation(), key);
    }
    else
    {
      return null;
    }
  }

  /**
   * A null value removes the property; nothing is written while suspended or shared.
   */
  void setResourceProperty(String key, String value)
          throws NdResourceException
  {
    if (!suspended && !shared)
    {
      if (value != null)
      {
        reader.setResourceProperty(resource.getLocation(), key, value);
      }
      else
      {
        removeResourceProperty(key);
      }
    }
  }

  void removeResourceProperty(String key) throws NdResourceException
  {
    if (!suspended && !shared)
    {
      reader.removeResourceProperty(resource.getLocation(), key);
    }
  }

  /**
   * Returns the cached template, or resolves the "template" property through the manager's
   * reference factory; null when no such property exists.
   */
  NdTemplate getTemplate() throws NdResourceException
  {
    if (template != null)
    {
      return template;
    }

    String location = getResourceProperty("template");
    if (location == null)
    {
      return null;
    }

    NdTemplateManager templateManager = getManager();
    templateManager.acquireLock();
    try
    {
      // The looked-up template stays cached until clearTemplate or projectSaved drops it.
      template = templateManager.getReferenceFactory().createRepositoryItemReference(location)
              .lookupTemplate(templateManager);
    }
    catch (ClassCastException cce)
    {
      // A ClassCastException here means the location names something that is not a template, so it
      // gets a specific message.
      throw new NdResourceException(NdStrings.formatWithOneArg("LocationDoesNotSpecifyGlobalTemplate",
              TemplateLocationNames.describePath(location, templateManager.getRepository())));
    }
    catch (Exception e)
    {
      throw new NdResourceException(e);
    }
    finally
    {
      templateManager.releaseLock();
    }
    return template;
  }

  /**
   * With dirty set, the root template is entered in rootTemplateCache so the next project save
   * writes it, and its repository location becomes the "template" property.
   */
  void setTemplate(NdTemplate template, boolean dirty)
          throws NdResourceException
  {
    this.template = template;

    // Record the root template so that it is saved with the project

    if (dirty)
    {
      NdTemplate rootTemplate = template.getRootTemplate();
      rootTemplateCache.put(rootTemplate, rootTemplate);
      templateLocation = template.getRepositoryLocation().toString();
      setResourceProperty("template", templateLocation);
    }
  }

  /**
   * Removing the root template from the dirty set means the next project save will not write its
   * changes.
   */
  void clearTemplate()
  {
    if (template != null)
    {
      rootTemplateCache.remove(template.getRootTemplate());
      template = null;
    }
  }

  /**
   * Works on the current template, which must already be set; the whole operation runs under the
   * manager's lock.
   */
  void setExternalName(String name) throws NdResourceException
  {
    /*
      Set the external name on the root template.
    */

    NdTemplate rootTemplate = template.getRootTemplate();
    NdTemplateManager templateManager = getManager();
    templateManager.acquireLock();
    try
    {
      NdLocation location = NdLocationFactory.createLocation(name);
      /*
        Break off the internal portion of the location, if present.
      */
      rootTemplate.resetExternalName((location.getInternalLocation() != null) ?
              NdLocationFactory.createLocation(location.getComponents(), location.isAbsolute()) : location);
      // Renaming changes the template's repository location, so the stored "template" property is
      // rewritten to match.
      templateLocation = template.getRepositoryLocation().toString();
      setResourceProperty("template", templateLocation);
    }
    catch (NdTemplateException nte)
    {
      throw new NdResourceException(nte);
    }
    finally
    {
      templateManager.releaseLock();
    }
  }

  /**
   * Returns null when detached; otherwise loads the tuples from the reader on first use.
   */
  String[] getConnectionProperties() throws NdResourceException
  {
    if (detached)
    {
      return null;
    }

    if (connectionProperties == null)
    {
      loadConnectionProperties();
    }
    return connectionProperties;
  }

  private void loadConnectionProperties() throws NdResourceException
  {
    connectionProperties
            = reader.getResourceStringArrayProperty(resource.getLocation(),
            "connection");
  }

  /**
   * For file projects, rewrites the base location tuple in the given array in place; other project
   * types leave it unchanged.
   */
  private void resolveBaseLocations(NdProjectResource project, String[] connPropTupleArray)
  {
    if (!(project instanceof NdFileProjectResource))
    {
      return;
    }

    // The array is a clone of connectionProperties, so both have the same length.
    for (int i = 0; i < connectionProperties.length; i++)
    {
      /*
      Resolve an embedded base location against the project's path
      */
      connPropTupleArray[i]
              = resolveBaseLocation(connPropTupleArray[i], (NdFileProjectResource) project);
    }
  }

  /**
   * For a project path /proj, the tuple "com.quarilix.repository.file.baselocation|data" becomes
   * "com.quarilix.repository.file.baselocation|/proj/data". Other tuples are returned unchanged.
   */
  private static String resolveBaseLocation(String connectionPropertyTuple,
                                            NdFileProjectResource project)
  {
    // The prefix includes the '|' separator, so the remainder is exactly the path value.
    String pathPropertyKey = "com.quarilix.repository.file.baselocation|";
    if (connectionPropertyTuple.startsWith(pathPropertyKey))
    {
      String path = connectionPropertyTuple.substring(pathPropertyKey.length());
      String newPath = pathPropertyKey
              + absolutizePath(path, project);
      return newPath;
    }
    else
    {
      return connectionPropertyTuple;
    }
  }

  /**
   * Same resolution as resolveBaseLocation, but for a properties table keyed by bare property
   * name.
   */
  private static void resolveBaseLocationProperty(NdProjectResource project,
                                                  Hashtable repConnProps)
  {
    String path = (String) repConnProps.get("com.quarilix.repository.file.baselocation");
    if (path != null && project instanceof NdFileProjectResource)
    {
      repConnProps.put("com.quarilix.repository.file.baselocation",
              absolutizePath(path, (NdFileProjectResource) project));
    }
  }

  /**
   * For project path /proj: "data" gives "/proj/data", "" gives "/proj", and an absolute path such
   * as "/abs" is returned unchanged.
   */
  private static String absolutizePath(String path,
                                       NdFileProjectResource project)
  {
    File baseLocationFile = (path.length() > 0)
            ? new File(path + File.separator) : new File(path);
    if (!baseLocationFile.isAbsolute())
    {
      if (path.length() == 0)
      {
        path = project.getPath();
      }
      else
      {
        /* construct absolute path relative to the project's path */
        path = project.getPath() + File.separatorChar + path;
      }
    }
    return path;
  }

  /**
   * The cache receives the resolved copy, but the reader stores props unchanged, so a relative
   * base location persists as written. Null clears the cache; when shared only the cache changes.
   */
  void setConnectionProperties(String[] props) throws NdResourceException
  {
    if (props != null)
    {
      NdResource project = resource.getParent();
      connectionProperties = new String[props.length];
      if (project instanceof NdFileProjectResource)
      {
        for (int i = 0; i < props.length; i++)
        {
          connectionProperties[i]
                  = resolveBaseLocation(props[i], (NdFileProjectResource) project);
        }
      }
      else
      {
        System.arraycopy(props, 0, connectionProperties,
                0, props.length);
      }
    }
    else
    {
      connectionProperties = null;
    }

    if (!shared)
    {
      reader.setResourceStringArrayProperty(resource.getLocation(),
              "connection", props);
    }
  }

  /**
   * Saves the root template only if it was marked dirty. A disconnected manager is reconnected
   * with a copy of its properties; for a file project their base location is made absolute.
   */
  public void projectSaved(EventObject evt) throws NdResourceException
  {
    if (template == null)
    {
      return;
    }
    NdTemplateManager templateManager = template.getManager();
    templateManager.acquireLock();
    try
    {
      // rootTemplateCache is shared across the project, so locking it makes the dirty check and
      // the save one step with respect to other resources saving.
      synchronized (rootTemplateCache)
      {
        NdTemplate rootTemplate = template.getRootTemplate();
        /* Only save root templates that were marked dirty */

        if (rootTemplateCache.get(rootTemplate) != null)
        {
          if (!templateManager.isConnectedToRepository())
          {
            // Cloned so that making the base location absolute does not alter the properties the
            // manager keeps.
            Hashtable connectionProps
                    = (Hashtable) templateManager.getConnectionProps().clone();
            resolveBaseLocationProperty((NdProjectResource) resource.getParent(),
                    connectionProps);
            templateManager.connectToRepository(connectionProps);
          }
          templateManager.saveTemplate(rootTemplate);
        }
      }
    }
    catch (Exception e)
    {
      throw new NdResourceException(e);
    }
    finally
    {
      // Whether or not the save succeeds, the root template leaves the dirty set and the cached
      // template is dropped, so the next getTemplate looks it up again.
      rootTemplateCache.remove(template.getRootTemplate());
      template = null;
      templateManager.releaseLock();
    }
  }

  /**
   * Splits the tuples into parallel name and value arrays and returns the cached or newly
   * connected manager for them.
   */
  public NdTemplateManager getManager() throws NdResourceException
  {
    String[][] propArrays = splitConnectionProperties();
    return createManager(propArrays[0], propArrays[1]);
  }

  /**
   * Splits each tuple at its first '|': "a|b|c" gives name "a" and value "b|c". A tuple without
   * '|' throws, reporting its index.
   */
  private String[][] splitConnectionProperties() throws NdResourceException
  {
    String[] properties = getConnectionProperties();
    String[] names = new String[properties.length];
    String[] values = new String[properties.length];
    for (int i = 0; i < properties.length; i++)
    {
      int sep = properties[i].indexOf('|');
      if (sep == -1)
      {
        throw new NdResourceException(NdStrings.formatWithTwoArgs("InvalidConnectionProperty",
                String.valueOf(i),
                properties[i]));
      }
      names[i] = properties[i].substring(0, sep);
      values[i] = properties[i].substring(sep + 1);
    }
    String[][] result = new String[2][];
    result[0] = names;
    result[1] = values;
    return result;
  }

  /**
   * Tuples without '|' are skipped, and a later tuple with the same name overwrites an earlier
   * one.
   */
  private static Hashtable toHashtable(String[] propList)
  {
    Hashtable table = new Hashtable();
    for (int i = 0; i < propList.length; i++)
    {
      String tuple = propList[i];
      int separatorPos = tuple.indexOf("|");
      if (separatorPos > -1)
      {
        table.put(tuple.substring(0, separatorPos),
                tuple.substring(separatorPos + 1));
      }
    }

    return table;
  }

  private TemplateFactory getClassProvider(NdProjectResource parent)
  {
    return (TemplateFactory) parent.getTransientProperty(
            classProviderKey);
  }

  private InstantiationFactory getProviderRegistry(NdProjectResource parent)
  {
    return (InstantiationFactory) parent.getTransientProperty(
            providerRegistryKey);
  }

  private NdReferenceFactory getReferenceFactory(NdProjectResource parent)
  {
    return (NdReferenceFactory) parent.getTransientProperty(
            referenceFactoryKey);
  }

  private int getSyncMode(NdProjectResource parent)
  {
    Integer syncMode = (Integer) parent.getTransientProperty(syncModeKey);
    // No stored mode means SYNC_NONE.
    return (syncMode != null) ? syncMode.intValue() : SYNC_NONE;
  }

  /**
   * Holds the managerCache lock while looking up and creating, so concurrent callers with equal
   * keys get one manager. Because ManagerKey ignores the base location, properties that differ
   * only there share a manager.
   */
  private NdTemplateManager createManager(String[] keys, String[] values)
          throws NdResourceException
  {
    try
    {
      synchronized (managerCache)
      {
        ManagerKey key = new ManagerKey(keys, values);
        NdTemplateManager templateManager
                = (NdTemplateManager) managerCache.get(key);
        if (templateManager == null)
        {
          NdProjectResource project = (NdProjectResource) resource.getParent();
          TemplateFactory classProvider = getClassProvider(project);
          InstantiationFactory providerRegistry = getProviderRegistry(project);
          NdReferenceFactory referenceFactory
                  = getReferenceFactory(project);
          int syncMode = getSyncMode(project);
          // If any of the three factories is missing, the default constructor is used and the sync
          // mode is not applied.
          if (classProvider == null || providerRegistry == null
                  || referenceFactory == null)
          {
            templateManager = new NdTemplateManager();
          }
          else
          {
            templateManager = new NdTemplateManager(classProvider, providerRegistry,
                    referenceFactory);
            if (syncMode == SYNC_5X)
            {
              templateManager.set5xSrlProviders();
            }
          }
          NdProviderContext providerContext
                  = templateManager.getProviderContext();
          providerContext.setSetOperationEngineInfo(
                  (NdSetOperationEngineInfo) project.getClassProviderProvider());
          providerContext.setClassLoadingContext(project.getClassLoadingContext());
          /* clone so that the stored connection properties stay unchanged */
          String[] connPropTupleArray = getConnectionProperties().clone();
          // Base location is resolved on the clone, so the cached tuples are not modified.
          resolveBaseLocations(project, connPropTupleArray);
          Hashtable repConnProps = toHashtable(connPropTupleArray);
          // URL projects override the repository class and base location with the URL repository
          // and the project's base URL, then use the two-argument connect.
          if (project instanceof NdURLProjectResource)
          {
            configureUrlRepository(repConnProps, (NdURLProjectResource) project);
            templateManager.connectToRepository(repConnProps, 0);
          }
          else
          {
            templateManager.connectToRepository(repConnProps);
          }
          // The manager is cached only after it connects; if connecting throws, nothing is stored.
          managerCache.put(key, templateManager);
        }
        return templateManager;
      }
    }
    catch (NdRepositoryException nce)
    {
      throw new NdResourceException(nce);
    }
  }

  private static void configureUrlRepository(Hashtable repConnProps, NdURLProjectResource project)
          throws NdResourceException
  {
    String urlRepositoryClassName
            = "com.quarilix.repository.url.NdUrlRepository";

    repConnProps.put("com.quarilix.repository.base.repositoryclass",
            urlRepositoryClassName);
    repConnProps.put("com.quarilix.repository.file.baselocation", project.getBaseURL().toString());
  }

  /**
   * Does nothing without a current template. Otherwise it disconnects that template's manager
   * under its lock and removes the entry whose key matches the current connection properties; the
   * template field itself is kept.
   */
  void releaseManager() throws NdResourceException
  {
    try
    {
      /*
        Disconnect the current template's manager and drop it from the cache.
      */
      if (template != null)
      {
        NdTemplateManager templateManager = template.getManager();
        templateManager.acquireLock();
        try
        {
          if (templateManager.isConnectedToRepository())
          {
            templateManager.disconnectFromRepository();
          }
        }
        finally
        {
          templateManager.releaseLock();
        }
        String[][] propArrays = splitConnectionProperties();
        ManagerKey key = new ManagerKey(propArrays[0], propArrays[1]);
        managerCache.remove(key);
      }
    }
    catch (NdRepositoryException nce)
    {
      throw new NdResourceException(nce);
    }
  }

  /**
   * Value-based cache key over the connection properties. The base location is left out of both
   * hashCode and equals, so {repositoryclass=X, baselocation=/a} and {repositoryclass=X,
   * baselocation=/b} are equal and hash alike. XOR makes the hash independent of entry order.
   */
  private static class ManagerKey
  {
    private Hashtable properties;
    private int hashValue = 0;

    ManagerKey(String[] keys, String[] values)
    {
      properties = new Hashtable(11, 1.0f);
      for (int i = 0; i < keys.length; i++)
      {
        properties.put(keys[i], values[i]);
        // The base location is left out of the key's identity
        if (!keys[i].equals("com.quarilix.repository.file.baselocation"))
        {
          hashValue ^= keys[i].hashCode();
          hashValue ^= values[i].hashCode();
        }
      }
    }

    ManagerKey(Hashtable props)
    {
      properties = new Hashtable(11, 1.0f);
      Enumeration keys = props.keys();
      while (keys.hasMoreElements())
      {
        Object key = keys.nextElement();
        Object value = props.get(key);
        properties.put(key, value);
        // The base location is left out of the key's identity
        if (!key.equals("com.quarilix.repository.file.baselocation"))
        {
          hashValue ^= key.hashCode();
          hashValue ^= value.hashCode();
        }
      }
    }

    public int hashCode()
    {
      return hashValue;
    }

    /**
     * Sizes are compared including the base location, so a key with it never equals one without
     * it. A non-ManagerKey argument ends in ClassCastException, which yields false.
     */
    public boolean equals(Object key)
    {
      try
      {
        Hashtable props = ((ManagerKey) key).properties;
        if (properties.size() != props.size())
        {
          return false;
        }
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements())
        {
          String propertyName = (String) keys.nextElement();
          String propertyValue = (String) properties.get(propertyName);
          String otherPropertyValue = (String) props.get(propertyName);
          if (propertyName.equals("com.quarilix.repository.file.baselocation"))
          {
            continue;
          }
          if (otherPropertyValue == null || !propertyValue.equals(otherPropertyValue))
          {
            return false;
          }
        }
        return true;
      }
      catch (ClassCastException cce)
      {
        return false;
      }
    }
  }
}
