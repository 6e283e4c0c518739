/*
 * Reads WVCM properties of ClearCase-backed resources and returns them to callers as WVCM
 * resources or response iterators. Plain reads pass one of the fixed PropertyRequest constants to
 * the provider's doReadProperties. Status, lock-status and history reads instead work out each
 * value locally, through NdCcSupport checks and NdCcRemoteCmd describe or history calls, and wrap
 * every input resource in a decorator that carries a property map. Those results go back through
 * MultiResponseIterator, which walks the new list and, on release, frees any provider iterators
 * the method drained. The logger and the debug flag are static and are set once, when the class is
 * initialised.
 */
package com.quarilix.repository.scm.wvcm.cc;

import com.quarilix.repository.scm.wvcm.NdWvcmPropertyRequest;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdConsoleLogHandler;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.logging.NdNamedLogManager;
import com.ibm.rational.clearcase.remote_core.cmds.GetHistory;
import com.ibm.rational.clearcase.remote_core.filestate.FileAttributeKind;
import com.ibm.rational.clearcase.remote_core.filestate.IFileDescription;
import com.ibm.rational.clearcase.remote_core.filestate.SyncState;
import com.ibm.rational.stp.client.internal.cc.CcSubproviderImpl;
import com.ibm.rational.wvcm.stp.StpResource;
import com.ibm.rational.wvcm.stp.cc.CcResource;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Provider;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.ResourceList.ResponseIterator;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * Version Control utility class that provides access to the underlying properties of WVCM resources configured
 * to use ClearCase.
 */
public class NdCcPropertyReader implements NdWvcmPropertyRequest {
  /**
   * Shared by every instance; its level is set only in the static block below.
   */
  private static NdLogger logger = NdNamedLogManager.getInstance()
    .getLogger("CcPropertyReader");
  /**
   * Set to true only in debug mode; trace(String) and isTracingEnabled read it, so tracing costs
   * nothing when it is false.
   */
  private static boolean debugEnabled = false;

  static {
    // In debug mode the level starts at OFF and is raised only when nd.debugLogLevel is present
    // and parses; a parse failure is swallowed and leaves OFF in place.
    if (NdSystemProperties.isDebugModeEnabled()) {
      NdLogLevel logLevel = NdLogLevel.OFF;

      String logLevelProperty =
        NdSystemProperties.getSystemProperty("nd.debugLogLevel");

      if (logLevelProperty != null) {
        try {
          // Any exception from parsing keeps the OFF level set above rather than failing class
          // initialisation.
          logLevel = NdLogLevel.parse(logLevelProperty);
        } catch (Exception ex) {

          // ignore
        }
      }

      logger.setLevel(logLevel);
      // debugEnabled is set even when the level stayed OFF, so trace still calls logger.fine. The
      // following lines cast the first handler to NdConsoleLogHandler, so the logger must have at
      // least one handler of that type, or class initialisation fails.
      debugEnabled = true;

      ((NdConsoleLogHandler) logger.getHandlers()[0])
        .setStdOut(false);
      ((NdConsoleLogHandler) logger.getHandlers()[0])
        .setFormat("{4,choice,0#|1#[{5}]} - {6}");
    } else {
      // Outside debug mode the level is OFF and debugEnabled stays false, so trace never reaches
      // the logger.
      logger.setLevel(NdLogLevel.OFF);
    }
  }

  /**
   * Used by isCheckedOut for resources that are not CcResource instances, so the check costs a
   * single-property read.
   */
  private static final PropertyRequest checkedOutFlagRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_CHECKED_OUT });

  /**
   * Used by isVersionControlled for resources that are not CcResource instances.
   */
  private static final PropertyRequest versionControlledFlagRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED });

  /**
   * Chosen by readProperties(Resource) for a file that is not checked out, and by
   * readProperties(ResourceList) for every list, whatever its contents.
   */
  private static final PropertyRequest defaultPropertiesRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_VERSION_CONTROLLABLE,
      Resource.PARENT_LIST, ControllableResource.IS_CHECKED_OUT });

  /**
   * Same as the default request minus IS_VERSION_CONTROLLED, for resources already known to be
   * checked out.
   */
  private static final PropertyRequest checkedOutPropertiesRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLABLE,
      Resource.PARENT_LIST, ControllableResource.IS_CHECKED_OUT });

  /**
   * Folders also get CHILD_MAP, so one read returns their children.
   */
  private static final PropertyRequest folderPropertiesRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_VERSION_CONTROLLABLE,
      ControllableResource.IS_CHECKED_OUT, Resource.PARENT_LIST,
      Folder.CHILD_MAP });

  /**
   * Workspaces get their checkout list and all custom properties instead of the flags used for
   * files.
   */
  private static final PropertyRequest workspacePropertiesRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      Workspace.WORKSPACE_CHECKOUT_LIST, Resource.ALL_CUSTOM_PROPERTIES });

  /**
   * Used by readStatusProperties and readVersionStatusProperties only when the input list is
   * empty; the nested items read creator, checkout list and version name of the checked-in
   * version.
   */
  private static final PropertyRequest statusRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_VERSION_CONTROLLABLE,
      ControllableResource.IS_CHECKED_OUT,
      ControllableResource.CHECKED_IN.nest(new PropertyRequestItem[] {
        StpResource.CREATOR_LOGIN_NAME, Version.CHECKOUT_LIST,
        Version.VERSION_NAME }) });

  /**
   * Read for the checked-out partition in readVersionStatusProperties; it nests under CHECKED_OUT,
   * not CHECKED_IN.
   */
  private static final PropertyRequest checkedOutStatusRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLABLE,
      ControllableResource.IS_CHECKED_OUT,
      ControllableResource.CHECKED_OUT.nest(new PropertyRequestItem[] {
        StpResource.CREATOR_LOGIN_NAME, Version.VERSION_NAME }) });

  /**
   * Read for the checked-in partition in readVersionStatusProperties; its items match
   * statusRequest.
   */
  private static final PropertyRequest checkedInStatusRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_VERSION_CONTROLLABLE,
      ControllableResource.IS_CHECKED_OUT,
      ControllableResource.CHECKED_IN.nest(new PropertyRequestItem[] {
        StpResource.CREATOR_LOGIN_NAME, Version.CHECKOUT_LIST,
        Version.VERSION_NAME }) });

  /**
   * Nests CHECKOUT_LIST inside CHECKED_IN so that each checkout's creator login name comes back in
   * the same read.
   */
  private static final PropertyRequest checkedInCreatorRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_VERSION_CONTROLLABLE,
      ControllableResource.IS_CHECKED_OUT,
      ControllableResource.CHECKED_IN.nest(new PropertyRequestItem[] {
        Version.CHECKOUT_LIST.nest(new PropertyRequestItem[] {
          StpResource.CREATOR_LOGIN_NAME }) }) });

  /**
   * Like the previous request but without IS_VERSION_CONTROLLABLE.
   */
  private static final PropertyRequest checkedOutCreatorRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_CHECKED_OUT,
      ControllableResource.CHECKED_IN.nest(new PropertyRequestItem[] {
        Version.CHECKOUT_LIST.nest(new PropertyRequestItem[] {
          StpResource.CREATOR_LOGIN_NAME }) }) });

  /**
   * Used for empty lists in the lock and checkout-list reads, and by readCheckoutListProperties to
   * fetch the checked-out flags before it builds its own values.
   */
  private static final PropertyRequest lockStatusRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_CHECKED_OUT });

  /**
   * Used only for empty lists in readHistoryProperties; it has the same shape that method builds
   * by hand: version history, then child list, then name, parent, comment, date and creator for
   * each version.
   */
  private static final PropertyRequest historyRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.IS_VERSION_CONTROLLED,
      ControllableResource.IS_CHECKED_OUT,
      ControllableResource.VERSION_HISTORY.nest(new PropertyRequestItem[] {
        Folder.CHILD_LIST.nest(new PropertyRequestItem[] {
          Version.VERSION_NAME, Resource.PARENT_LIST, Resource.COMMENT,
          Resource.CREATION_DATE, Resource.CREATOR_DISPLAY_NAME }) }) });

  /**
   * Requests only the version history link of a resource.
   */
  private static final PropertyRequest versionHistoryRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.VERSION_HISTORY });

  private static final PropertyRequest versionHistoryLinkRequest =
    new PropertyRequest(new PropertyRequestItem[] {
      ControllableResource.VERSION_HISTORY });

  /**
   * Creates an instance of <code>NdCcPropertyReader</code>. This is a utility class providing access to properties of
   * WVCM resources configured to use ClearCase.
   */
  public NdCcPropertyReader() {
    super();
  }

  /**
   * Create an empty resource list using the given provider.
   *
   * @param p provider
   *
   * @return new resource list
   */
  ResourceList<Resource> createResourceList(final Provider p) {
    // Every list this class builds comes from here, so the provider must be a CcSubproviderImpl;
    // any other Provider fails the cast with ClassCastException.
    return ((CcSubproviderImpl) p).resourceList(new Resource[0]);
  }

  /**
   * Read <code>Resource</code> properties.
   *
   * @param resource A StpResource
   *
   * @return The same StpResource instance read with properties added.
   *
   * @throws WvcmException
   */
  public Resource readProperties(final Resource resource)
    throws WvcmException {
    // Evaluated before the type checks, even for workspaces and folders whose branch ignores it;
    // for a resource that is not a CcResource this is itself a doReadProperties call.
    final boolean isCheckedOut = this.isCheckedOut(resource);

    // Order matters: Workspace is tested before Folder, and both before the checked-out flag, so a
    // workspace that is also a folder gets the workspace request. Each branch casts to
    // StpResource, which the resource must be.
    if (resource instanceof Workspace) {
      return ((StpResource) resource).doReadProperties(resource,
                                                       workspacePropertiesRequest);
    } else if (resource instanceof Folder) {
      return ((StpResource) resource).doReadProperties(resource,
                                                       folderPropertiesRequest);
    } else if (isCheckedOut) {
      return ((StpResource) resource).doReadProperties(resource,
                                                       checkedOutPropertiesRequest);
    }

    return ((StpResource) resource).doReadProperties(resource,
                                                     defaultPropertiesRequest);
  }

  /**
   * Read the properties of the list of <code>Resource</code> objects.
   *
   * @param resources The list of WVCM Resource objects
   *
   * @return An iterator of resources.
   *
   * @throws WvcmException
   */
  public ResourceList.ResponseIterator<?> readProperties(
    final ResourceList resources) throws WvcmException {
    // Every resource in the list gets defaultPropertiesRequest; the per-type choice made for a
    // single resource is not applied here.
    return readProperties(resources, defaultPropertiesRequest);
  }

  /**
   * Return the value of the filtered property of the Resource.
   *
   * @param resource
   * @param filter
   *
   * @return The value of filtered property.
   *
   * @throws WvcmException
   */
  public Object readProperty(final Resource resource,
                             final PropertyName filter)
    throws WvcmException {
    // The same PropertyName both drives the read and selects the value from the returned resource.
    return requestProperty(resource, filter).getProperty(filter);
  }

  /**
   * Return resource having properties matching filter.
   *
   * @param resource
   * @param filter
   *
   * @return Resource read with the filtered property.
   *
   * @throws WvcmException
   */
  public Resource requestProperty(final Resource resource, final PropertyName filter)
    throws WvcmException {
    // A fresh one-item request is built on each call, since the filter varies.
    final PropertyRequest request =
      new PropertyRequest(new PropertyRequestItem[] {
        new PropertyNameList(new PropertyName[] { filter }) });

    return resource.doReadProperties(request);
  }

  /**
   * Read properties of resources corresponding to status properties of resources.
   *
   * @param resources
   *
   * @return iterator
   *
   * @throws WvcmException
   */
  public ResourceList.ResponseIterator<?> readStatusProperties(
    final ResourceList resources) throws WvcmException {
    // An empty list has no first element to take the provider from, so the plain provider read
    // with statusRequest is used instead.
    if (resources.isEmpty()) {
      return readProperties(resources, statusRequest);
    }

    // The provider comes from the first element only, so every element must be a
    // ControllableResource of that workspace provider; each must also be a CcResource, or toArray
    // throws ArrayStoreException.
    final WorkspaceProvider p =
      ((ControllableResource) resources.get(0)).workspaceProvider();

    final ResourceList<Resource> newResources = createResourceList(p);
    final CcResource[] nodes =
      (CcResource[]) resources.toArray(new CcResource[0]);
    final NdCcRemoteCmd cmd = new NdCcRemoteCmd(p);

    // One describe call covers all nodes; its result maps each location to an IFileDescription,
    // looked up per node below.
    final Map f = cmd.describe(nodes);

    with: for (int i = 0; i < nodes.length; i++) {
      final Map<PropertyName, Object> props = new HashMap<PropertyName, Object>();

      // Every node is marked version-controllable, whichever branch it takes below.
      props.put(ControllableResource.IS_VERSION_CONTROLLABLE,
                Boolean.TRUE);

      final ControllableResource controllableResource = (ControllableResource) nodes[i];

      // Each node takes exactly one of three branches (checked out, checked in under version
      // control, or neither), and each sets both flags, so the decorator can answer them without
      // another read.
      if (isCheckedOut(controllableResource)) {
        props.put(ControllableResource.IS_CHECKED_OUT,
                  Boolean.TRUE);
        props.put(ControllableResource.IS_VERSION_CONTROLLED,
                  Boolean.TRUE);

        // When describe returned nothing for this location, CHECKED_OUT is left out of the map
        // entirely.
        final IFileDescription fileDescription =
          (IFileDescription) f.get(nodes[i].location());

        if (fileDescription != null) {
          // A proxy version at the child path vh/v_checked_out under the resource only carries the
          // version name; it is built locally from the location.
          final Location vhoid =
            controllableResource.location().child("vh").child("v_checked_out");

          final Version vo = p.version(vhoid);
          final Map<PropertyName, Object> versionMap =
            new HashMap<PropertyName, Object>();
          final Map map = fileDescription.getAttributes();

          // The name is taken directly from the VERSION attribute and may be null.
          versionMap.put(Version.VERSION_NAME,
                         map.get(FileAttributeKind.VERSION));
          props.put(ControllableResource.CHECKED_OUT,
                    createDelegate((CcResource) vo, versionMap));
        }
      } else if (isVersionControlled(controllableResource)) {
        props.put(ControllableResource.IS_CHECKED_OUT,
                  Boolean.FALSE);
        props.put(ControllableResource.IS_VERSION_CONTROLLED,
                  Boolean.TRUE);

        // The checked-in version proxy uses the child path vh/v_checked_in.
        final Location vhoid =
          controllableResource.location().child("vh").child("v_checked_in");

        final Version vi = p.version(vhoid);
        final Map<PropertyName, Object> versionMap =
          new HashMap<PropertyName, Object>();
        // A non-empty successor list marks a file that is behind its branch or hijacked; it stays
        // empty otherwise.
        final ResourceList<Resource> successors = createResourceList(p);
        final IFileDescription locationDesc =
          (IFileDescription) f.get(nodes[i].location());

        if (locationDesc != null) {
          String version =
            (String) locationDesc.getAttributes().get(FileAttributeKind.VERSION);

          if (locationDesc.getFileState() != null) {
            // For a file needing update, the successor name replaces the last path segment with
            // LATEST: "/main/dev/4" gives parent "/main/dev" and successor "/main/dev/LATEST". The
            // version must contain a "/" for substring to succeed.
            if ((locationDesc.getFileState().syncState() == SyncState.NEEDS_UPDATE)
                && (version != null)) {
              final String parent =
                version.substring(0, version.lastIndexOf("/"));
              final String successorString = parent + "/LATEST";
              final Map<PropertyName, Object> successorMap =
                new HashMap<PropertyName, Object>();

              successorMap.put(Version.VERSION_NAME,
                               successorString);
              successors.add(createDelegate((CcResource) vi, successorMap));
            } else if (locationDesc.getFileState().isHijacked()) {
              version = NdStrings.getMessage("HijackedVersion");
              successors.add(createDelegate((CcResource) vi,
                                            new HashMap<PropertyName, Object>()));
            }
          }

          // Applies only when a description exists; without one, VERSION_NAME is never put in the
          // map.
          if (version == null) {
            version = NdStrings.getMessage("UnknownVersion");
          }

          versionMap.put(Version.VERSION_NAME, version);
        }

        // SUCCESSOR_LIST is always set, even when empty or when no description was found.
        versionMap.put(Version.SUCCESSOR_LIST, successors);

        props.put(ControllableResource.CHECKED_IN,
                  createDelegate((CcResource) vi, versionMap));
      } else {
        props.put(ControllableResource.IS_CHECKED_OUT,
                  Boolean.FALSE);
        props.put(ControllableResource.IS_VERSION_CONTROLLED,
                  Boolean.FALSE);
      }

      // One decorator per input node, in input order.
      newResources.add(createDelegate(nodes[i], props));
    }

    trace("internal status obtained for " + resources.size() + " items.");

    // No provider iterator was opened here, so release has nothing to free.
    return new MultiResponseIterator(newResources);
  }

  /**
   * Splits the list by checked-out state, reads each part with its own request, runs describe on
   * the results, and adds successor information to the checked-in ones.
   */
  private ResponseIterator<?> readVersionStatusProperties(
                                                          final ResourceList<Resource> resources)
    throws WvcmException {
    if (resources.isEmpty()) {
      return readProperties(resources, statusRequest);
    }

    final Provider p = resources.get(0).provider();

    final ResourceList<Resource> lockedResources = createResourceList(p);
    final ResourceList<Resource> unlockedResources = createResourceList(p);

    partitionByCheckedOut(resources,
                          unlockedResources,
                          lockedResources);

    // Collects the read results: the checked-out part first, then the checked-in part, so output
    // order can differ from input order.
    final Vector<Resource> properties = new Vector<Resource>();
    ResponseIterator lockedIterator = null, unlockedIterator = null;

    // A partition is read only when it has members; otherwise its iterator stays null.
    if (!lockedResources.isEmpty()) {
      lockedIterator =
        readPropertiesInternal(properties,
                               lockedResources,
                               checkedOutStatusRequest);
    }

    if (!unlockedResources.isEmpty()) {
      unlockedIterator =
        readPropertiesInternal(properties,
                               unlockedResources,
                               checkedInStatusRequest);
    }

    // copyInto requires every returned resource to be a CcResource, or it throws
    // ArrayStoreException.
    final CcResource[] nodes = new CcResource[properties.size()];

    properties.copyInto(nodes);

    final NdCcRemoteCmd cmd = new NdCcRemoteCmd(p);

    final Map f = cmd.describe(nodes);
    final ResourceList<Resource> newResources = createResourceList(p);

    with: for (int i = 0; i < nodes.length; i++) {
      final Map<PropertyName, Object> props = new HashMap<PropertyName, Object>();
      final Object desc = f.get(nodes[i].location());

      // Nodes with no description, or that are not controllable, get an empty map, so their
      // decorator adds no properties.
      if ((desc != null)
          && (nodes[i] instanceof ControllableResource)) {
        final ControllableResource controllableResource = (ControllableResource) nodes[i];

        // getIsCheckedOut and getCheckedIn answer from the properties read above by
        // checkedInStatusRequest.
        if (!controllableResource.getIsCheckedOut()
            && (controllableResource.getCheckedIn() != null)) {
          final Map<PropertyName, Object> versionMap =
            new HashMap<PropertyName, Object>();
          final ResourceList<Resource> successors = createResourceList(p);
          final IFileDescription locationDesc =
            (IFileDescription) f.get(nodes[i].location());

          if (locationDesc != null) {
            if ((locationDesc.getFileState() != null)
                && (locationDesc.getFileState().syncState() == SyncState.NEEDS_UPDATE)) {
              // For a file needing update, the checked-in version itself is the successor entry.
              successors.add(controllableResource.getCheckedIn());
            }
          }

          versionMap.put(Version.SUCCESSOR_LIST, successors);

          props.put(ControllableResource.CHECKED_IN,
                    createDelegate((CcResource) controllableResource.getCheckedIn(),
                                   versionMap));
        }
      }

      newResources.add(createDelegate(nodes[i], props));
    }

    // The drained provider iterators are kept only so release can free them; the checked-in one is
    // passed first.
    return new MultiResponseIterator(newResources,
                                     unlockedIterator,
                                     lockedIterator);
  }

  /**
   * Read properties sufficient for determining lock status.
   *
   * @param resources
   *
   * @return iterator
   *
   * @throws WvcmException
   */
  public ResourceList.ResponseIterator readLockStatusProperties(
    final ResourceList resources) throws WvcmException {
    // Same three-way branching as readStatusProperties, but decided purely by the local checks,
    // with no describe call.
    if (resources.isEmpty()) {
      return readProperties(resources, lockStatusRequest);
    }

    final WorkspaceProvider p =
      ((ControllableResource) resources.get(0)).workspaceProvider();

    final ResourceList<Resource> newResources = createResourceList(p);
    final CcResource[] nodes =
      (CcResource[]) resources.toArray(new CcResource[0]);

    with: for (int i = 0; i < nodes.length; i++) {
      final Map<PropertyName, Object> props = new HashMap<PropertyName, Object>();
      final ControllableResource controllableResource = (ControllableResource) nodes[i];

      if (isCheckedOut(controllableResource)) {
        props.put(ControllableResource.IS_CHECKED_OUT,
                  Boolean.TRUE);
        props.put(ControllableResource.IS_VERSION_CONTROLLED,
                  Boolean.TRUE);
      } else if (isVersionControlled(controllableResource)) {
        props.put(ControllableResource.IS_CHECKED_OUT,
                  Boolean.FALSE);
        props.put(ControllableResource.IS_VERSION_CONTROLLED,
                  Boolean.TRUE);

        // The checked-in proxy sits at the child path vh/v_checkout_list, and its CHECKOUT_LIST is
        // always an empty list here.
        final Location vhoid = controllableResource.location().child("vh");
        final Map<PropertyName, Object> versionMap =
          new HashMap<PropertyName, Object>();
        final ResourceList<Resource> creators = createResourceList(p);
        final Version vi =
          p.version(vhoid.child("v_checkout_list"));

        versionMap.put(Version.CHECKOUT_LIST, creators);
        props.put(ControllableResource.CHECKED_IN,
                  createDelegate((CcResource) vi, versionMap));
      } else {
        props.put(ControllableResource.IS_CHECKED_OUT,
                  Boolean.FALSE);
        props.put(ControllableResource.IS_VERSION_CONTROLLED,
                  Boolean.FALSE);
      }

      newResources.add(createDelegate(nodes[i], props));
    }

    trace("internal lock status obtained for " + resources.size() + " items.");

    return new MultiResponseIterator(newResources);
  }

  /**
   * Reads the checked-out flags through the provider first, then builds a checkout-list view for
   * each returned resource that is not checked out.
   */
  private ResponseIterator readCheckoutListProperties(
                                                      final ResourceList<Resource> resources)
    throws WvcmException {
    if (resources.isEmpty()) {
      return readProperties(resources, lockStatusRequest);
    }

    final WorkspaceProvider p =
      ((ControllableResource) resources.get(0)).workspaceProvider();

    final ResourceList<Resource> newResources = createResourceList(p);
    // This iterator is drained into propVector, then handed to MultiResponseIterator so release
    // frees it.
    final ResponseIterator lockProperties =
      readProperties(resources, lockStatusRequest);
    final Vector propVector = new Vector();

    while (lockProperties.hasNext()) {
      propVector.addElement(lockProperties.next());
    }

    final CcResource[] nodes = new CcResource[propVector.size()];

    propVector.copyInto(nodes);

    final Map f = new HashMap();

    with: for (int i = 0; i < nodes.length; i++) {
      final Map<PropertyName, Object> props = new HashMap<PropertyName, Object>();
      final ControllableResource controllableResource = (ControllableResource) nodes[i];

      // Checked-out resources get an empty map; only checked-in ones receive a CHECKED_IN proxy
      // carrying a checkout list.
      if (!controllableResource.getIsCheckedOut()) {
        final Map<PropertyName, Object> versionMap =
          new HashMap<PropertyName, Object>();
        final Location vhoid = controllableResource.location().child("vh");
        final Version vi =
          p.version(vhoid.child("v_checkout_list"));
        final ResourceList<Resource> creators = createResourceList(p);
        final IFileDescription locationDesc =
          (IFileDescription) f.get(nodes[i].location());

        if (locationDesc != null) {
          // When a description reports the file as checked out, a proxy at vh/v_co with the
          // localized UnknownUser display name is added as the only checkout entry.
          if ((locationDesc.getFileState() != null)
              && locationDesc.getFileState().isCheckedOut()) {
            final Map<PropertyName, Object> creatorMap =
              new HashMap<PropertyName, Object>();
            final Version vco =
              p.version(vhoid.child("v_co"));

            creatorMap.put(Resource.CREATOR_DISPLAY_NAME,
                           NdStrings.getMessage("UnknownUser"));
            creators.add(createDelegate((CcResource) vco,
                                        creatorMap));
          }
        }

        versionMap.put(Version.CHECKOUT_LIST, creators);
        props.put(ControllableResource.CHECKED_IN,
                  createDelegate((CcResource) vi, versionMap));
      }

      newResources.add(createDelegate(nodes[i], props));
    }

    return new MultiResponseIterator(newResources, lockProperties);
  }

  /**
   * Read history related properties.
   *
   * @param resources
   *
   * @return iterator over ControllableResource
   *
   * @throws WvcmException
   */
  public ResourceList.ResponseIterator readHistoryProperties(
    final ResourceList resources) throws WvcmException {
    // Full history, with no ancestral filtering.
    return readHistoryProperties(resources, false, null);
  }

  /* (non-Javadoc)
   * @see com.quarilix.repository.scm.wvcm.NdWvcmPropertyRequest#readAncestralHistoryProperties(javax.wvcm.ResourceList,
   * java.lang.String)
   */
  public ResourceList.ResponseIterator readAncestralHistoryProperties(
    final ResourceList resources, final String ancestralVersion)
    throws WvcmException {
    // Restricts the history to what NdCcRemoteCmd.getVersionHistory returns for the given version.
    return readHistoryProperties(resources, true, ancestralVersion);
  }

  /**
   * Makes three passes over each node's history events. The first excludes branches whose "/0"
   * version appears and records that version's time. The second excludes "/0" versions along the
   * path of a "/1" version created at the same time as its branch's "/0". The third turns every
   * remaining event into a version decorator.
   */
  public ResourceList.ResponseIterator readHistoryProperties(
    final ResourceList resources, boolean ancestral, String version)
    throws WvcmException {
    if (resources.isEmpty()) {
      return readProperties(resources, historyRequest);
    }

    // As in the other list reads, every element must be a ControllableResource sharing the first
    // element's workspace provider.
    final WorkspaceProvider p =
      ((ControllableResource) resources.get(0)).workspaceProvider();

    final ResourceList<Resource> modResources = createResourceList(p);
    final ResourceList<Resource> pullResources = createResourceList(p);
    final ResponseIterator modProperties = null;
    final ResponseIterator pullIterator = null;

    final CcResource[] nodes =
      (CcResource[]) resources.toArray(new CcResource[resources.size()]);
    final NdCcRemoteCmd cmd = new NdCcRemoteCmd(p);
    final ResourceList<Resource> newResources = createResourceList(p);

    for (int i = 0; i < nodes.length; i++) {
      final Map<PropertyName, Object> props = new HashMap<PropertyName, Object>();
      final ControllableResource controllableResource = (ControllableResource) nodes[i];

      List historyList = null;
      
      if (ancestral) {
        // One remote history call per node; the returned list must not be null.
        historyList = cmd.getVersionHistory(nodes[i],version);
      }
      else {
        historyList = cmd.getHistory(nodes[i]);
      }
      
      Iterator iterator = historyList.iterator();

      final Map<PropertyName, Object> historyPropertyMap =
        new HashMap<PropertyName, Object>();
      final ResourceList<Resource> publicChildList = createResourceList(p);
      final ResourceList<Resource> parentList = createResourceList(p);

      // One parent list per node, shared by all of that node's version decorators.
      parentList.add(controllableResource);

      final Location vhroot =
        controllableResource.location().child("vh");
      final VersionHistory versionHistory = p.versionHistory(vhroot);
      // Numbers the proxy locations v1, v2, … in the order of kept events, restarting at zero for
      // each node.
      int versionIndex = 0;
      
      // badVersions holds exact version strings left out of the result; claims maps each
      // normalised "/0" version name to its event time.
      final Set badVersions = new HashSet();
      final Map claims = new HashMap();
      
      while (iterator.hasNext()) {
        final GetHistory.EventInfo event = (GetHistory.EventInfo) iterator.next();
        final String eversion = event.getVersion();
        
        if ((eversion != null) && (eversion.length() != 0)) {          
          // Backslashes become slashes so the tests below handle either separator; the string
          // length is unchanged, so indices found in eos also apply to eversion.
          final String eos = eversion.replace('\\','/');
                    
          if (eos.endsWith("/0")) {
            claims.put(eos,new Long(event.getTime()));
            
            // For "/main/dev/0" this stores claim "/main/dev/0" and excludes "/main/dev", the
            // branch itself, which keeps the original separators of the event.
            String bv = eversion.substring(0,eos.lastIndexOf("/0"));
            badVersions.add(bv);
            
            trace("Exclude branch tag: " + bv);
          }
        }
      }
      
      iterator = historyList.iterator();
      
      while (iterator.hasNext()) {
        final GetHistory.EventInfo event =
          (GetHistory.EventInfo) iterator.next();

        final String eversion = event.getVersion();
        
        if ((eversion != null) && (eversion.length() != 0)) {
          final String eos = eversion.replace('\\','/');
          int sindex = 1;
          
          // For "/main/dev/1", root is "/main/dev/" and the claim looked up is "/main/dev/0"; a
          // match requires equal event times.
          if (eos.endsWith("/1")) {
            String root = eos.substring(0,eos.length()-1);
            
            Long anchorTime = (Long)claims.get(root + "0");
            
            if ((anchorTime != null) && (anchorTime.longValue() == event.getTime())) {
              String prefix = eversion;
              int check = 0;
              
              // The walk starts at index 1 to skip the leading separator. For "/main/dev/1" it
              // finds '/' at 5 and excludes "/main/0", then '/' at 9 and excludes "/main/dev/0".
              while((check = eos.indexOf('/',sindex)) != -1) {
                prefix = eversion.substring(0,check);
                prefix += "/0";
                badVersions.add(prefix);
                trace("Exclude creation artifact: " + prefix);
                sindex = check + 1;
              }
            }
          }
        }
      }
      
      iterator = historyList.iterator();
      
      while (iterator.hasNext()) {
        final GetHistory.EventInfo event =
          (GetHistory.EventInfo) iterator.next();

        final String eversion = event.getVersion();
        
        if ((eversion != null) && (eversion.length() != 0)) {
          // Skips versions whose last separator is at index 0, such as "/main"; a missing
          // separator gives -1 and passes.
          if ((eversion.lastIndexOf("/") != 0) &&
              (eversion.lastIndexOf("\\") != 0)) {          
            // A raw string match against the exclusions gathered in the two earlier passes.
            if (!badVersions.contains(eversion)) {
              final Map<PropertyName, Object> eventPropertyMap =
                new HashMap<PropertyName, Object>();
              final Version ve =
                p.version(vhroot.child("v"
                                       + (++versionIndex)));
              
              eventPropertyMap.put(Version.VERSION_NAME,
                                   event.getVersion());
              eventPropertyMap.put(Resource.COMMENT,
                                   event.getComment());
              // Event times are scaled by 1000L in long arithmetic, so for example 60 becomes
              // 60000 milliseconds.
              eventPropertyMap.put(Resource.CREATION_DATE,
                                   new Date(1000L * event.getTime()));
              eventPropertyMap.put(Resource.CREATOR_DISPLAY_NAME,
                                   event.getUser());
              eventPropertyMap.put(Resource.PARENT_LIST, parentList);
              
              trace("EventKind: " + event.getComment() + " " + event.getKind());
              publicChildList.add(createDelegate((CcResource) ve,
                                                 eventPropertyMap));
            }
          }
        }
      }

      // The kept versions become the children of the version history proxy at vh.
      historyPropertyMap.put(ControllableFolder.CHILD_LIST,
                             publicChildList);

      props.put(ControllableResource.VERSION_HISTORY,
                createDelegate((CcResource) versionHistory, historyPropertyMap));

      newResources.add(createDelegate(nodes[i], props));
    }

    return new MultiResponseIterator(newResources,
                                     modProperties,
                                     pullIterator);
  }

  /**
   * Read properties of resources based on the given property request.
   *
   * @param resources Resources
   * @param request Property Request
   *
   * @return ResponseIterator<?>
   *
   * @throws WvcmException
   */
  public ResourceList.ResponseIterator<?> readProperties(
    final ResourceList resources, final PropertyRequest request)
    throws WvcmException {
    // The provider performs the read; nothing is computed locally.
    return resources.doReadProperties(request);
  }

  /**
   * Return flag indicating whether <code>resource</code> is version controlled.
   *
   * @param resource represents a local ControllableResource
   */
  protected boolean isVersionControlled(final Resource resource)
    throws WvcmException {
    boolean isControlled = false;

    // Workspaces always count as version-controlled.
    if (resource instanceof Workspace) {
      return true;
    }

    if (resource instanceof CcResource) {
      // A CcResource counts as version-controlled when NdCcSupport.createCopyAreaFile returns
      // non-null; no property read is made.
      return NdCcSupport.createCopyAreaFile((CcResource) resource) != null;
    } else {
      // Other resources must be StpResource instances; the result stays false unless the read
      // returns a ControllableResource.
      final Resource r =
        ((StpResource) resource).doReadProperties(resource,
                                                  versionControlledFlagRequest);

      if (r instanceof ControllableResource) {
        final ControllableResource cr = (ControllableResource) r;

        isControlled = cr.getIsVersionControlled();
      }
    }

    return isControlled;
  }

  protected boolean isCheckedOut(final Resource resource)
    throws WvcmException {
    boolean isCheckedOut = false;

    // Workspaces always report not checked out; a CcResource is checked locally through
    // NdCcSupport, and anything else with a flag read.
    if (!(resource instanceof Workspace)) {
      if (resource instanceof CcResource) {
        return NdCcSupport.isCheckedOut((CcResource) resource);
      } else {
        final Resource r =
          ((StpResource) resource).doReadProperties(resource,
                                                    checkedOutFlagRequest);

        if (r instanceof ControllableResource) {
          final ControllableResource cr = (ControllableResource) r;

          isCheckedOut = cr.getIsCheckedOut();
        }
      }
    }

    return isCheckedOut;
  }

  /**
   * Drains the iterator into properties and returns it exhausted, so the caller can pass it to
   * MultiResponseIterator for release.
   */
  protected ResponseIterator<?> readPropertiesInternal(
                                                       final Vector properties,
                                                       final ResourceList resources,
                                                       final PropertyRequest request)
    throws WvcmException {
    final ResponseIterator iterator = readProperties(resources, request);

    while (iterator.hasNext()) {
      properties.addElement(iterator.next());
    }

    return iterator;
  }

  protected Resource createDelegate(final CcResource node,
                                    final Map propertyMap) {
    // ControllableFolder must be tested before ControllableResource, or folders would get the
    // resource decorator. Unrecognised types come back unwrapped, and the property map is dropped.
    if (node instanceof ControllableFolder) {
      return new ControllableFolderDecorator((ControllableFolder) node,
                                             propertyMap);
    } else if (node instanceof ControllableResource) {
      return new ControllableResourceDecorator((ControllableResource) node,
                                               propertyMap);
    } else if (node instanceof VersionHistory) {
      return new com.quarilix.repository.scm.wvcm.cc.VersionHistoryWrapper((VersionHistory) node,
                                                                       propertyMap);
    } else if (node instanceof Version) {
      return new VersionDecorator((Version) node,
                                  propertyMap);
    }

    return node;
  }

  /**
   * Every element must be a CcResource. Forgetting the property that does not apply to each side
   * keeps a cached CHECKED_IN or CHECKED_OUT value from being served after the split.
   */
  private void partitionByCheckedOut(
                                     final ResourceList<Resource> sourceResources,
                                     final ResourceList<Resource> unlockedResources,
                                     final ResourceList<Resource> lockedResources)
    throws WvcmException {
    final Iterator iterator = sourceResources.iterator();

    while (iterator.hasNext()) {
      final CcResource sourceResource = (CcResource) iterator.next();

      if (isCheckedOut(sourceResource)) {
        sourceResource.forgetProperty(ControllableResource.CHECKED_IN);
        lockedResources.add(sourceResource);
      } else {
        sourceResource.forgetProperty(ControllableResource.CHECKED_OUT);
        unlockedResources.add(sourceResource);
      }
    }
  }

  /**
   * Iteration covers only the resources list; the two provider iterators are held just so release
   * can free them.
   */
  private static class MultiResponseIterator implements
                                             ResponseIterator<ControllableResource> {

    private Iterator<Resource> resources;

    private ResponseIterator<Resource> firstIterator;

    private ResponseIterator<Resource> secondIterator;

    public MultiResponseIterator(final ResourceList<Resource> resources) {
      this(resources, null);
    }

    public MultiResponseIterator(final ResourceList<Resource> resources,
                                 final ResponseIterator<Resource> baselineIterator) {
      this(resources, baselineIterator, null);
    }

    public MultiResponseIterator(final ResourceList<Resource> resources,
                                 final ResponseIterator<Resource> baselineIterator,
                                 final ResponseIterator<Resource> versionIterator) {
      this.resources = resources.iterator();
      this.firstIterator = baselineIterator;
      this.secondIterator = versionIterator;
    }

    /*
     * (non-Javadoc)
     * @see javax.wvcm.ResourceList.ResponseIterator#hasNext()
     */
    public boolean hasNext() {
      return this.resources.hasNext();
    }

    /*
     * (non-Javadoc)
     * @see javax.wvcm.ResourceList.ResponseIterator#next()
     */
    public ControllableResource next() throws WvcmException,
                                              NoSuchElementException {
      // Each element must be a ControllableResource, or this cast throws ClassCastException.
      return (ControllableResource) this.resources.next();
    }

    /*
     * (non-Javadoc)
     * @see javax.wvcm.ResourceList.ResponseIterator#release()
     */
    public void release() {
      // Either iterator may be null; the resources iterator needs no release.
      if (this.firstIterator != null) {
        this.firstIterator.release();
      }

      if (this.secondIterator != null) {
        this.secondIterator.release();
      }
    }
  }

  /**
   * Appends the resource location in brackets, building the string only when tracing is on.
   */
  protected void trace(final String method, final Resource resource) {
    if (this.isTracingEnabled()) {
      this.trace(method
                 + "["
                 + resource.location()
                 + "]");
    }
  }

  /**
   * Messages go to logger.fine only in debug mode.
   */
  protected void trace(final String method) {
    if (debugEnabled) {
      logger.fine(method);
    }
  }

  protected boolean isTracingEnabled() {
    return NdCcPropertyReader.debugEnabled;
  }
}
