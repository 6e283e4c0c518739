/*
 * Keeps the working state of a rules project on a repository connection: the directories and
 * subprojects it has loaded, the template manager that indexes them, BOM merging and the listener
 * wiring. A constructor registers the project under its own location, loads its directories and
 * subprojects recursively through loadDirectory and loadSubProject, then pulls in the system
 * project and records what that step added. Workspace changes arrive through onWorkspaceEvent and
 * are mapped onto cached entries and event-manager notifications. Most public methods first check
 * that the project is not disposed and, when authorization is enabled, create a request, check it
 * and remove it in a finally block. The template manager's lock guards the directories map, and
 * dispose tears down only when the reference count reaches zero.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceRenamedEvent;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDirectoryIndexingException;
import com.quarilix.template.engine.NdDuplicateGUIDsInResolverException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdPromProjectLifecycleEvent;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomVersioningGUIDConflictException;
import com.quarilix.template.repository.NdRomVersioningGUIDException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorUtil;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.events.NdRomEntryAddedEvent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.PromTemplateFactory;
import com.quarilix.template.repository.objects.PromInstanceFactory;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenerator;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.security.NdPromProjectContentWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoryAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoryRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectEntryLookupAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectFilterWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectProjectAttributesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Acts both as the project model and as a listener on its own workspace; initializeState registers
 * each instance with the workspace, and dispose unregisters it once the reference count drops to
 * zero.
 */
public class NdPromProjectImpl extends AbstractPromProject implements NdPromRulesProject, NdWorkspaceListener {

  // location of the build-in template for NdPromProjectEntity objects
  static final NdLocation projectTemplateLocation = NdLocationFactory.createLocation("/ProjectEntityTemplate");

  /**
   * Passed to getEntryAttributes by getGuidReference; only the first returned attribute's value is
   * used.
   */
  private static final String[] guidAttributeNames = {"guid"};
  /**
   * Every loaded project keyed by its location, including this project under its ROM location once
   * it has one; loadSubProject registers a project here before recursing, so its containsKey check
   * stops cycles.
   */
  private NdHashMap subProjects;

  /**
   * Loaded directories keyed by absolute location; most reads and writes take acquireLock, and
   * loadDirectory refuses a location nested inside, or containing, an already loaded non-root
   * location.
   */
  private NdHashMap directories;

  /**
   * trackNewLocations fills both sets with locations that were first loaded while pulling in the
   * system project; getAllNonSystemDirectories filters by the directory set.
   */
  private NdHashMap newSubProjectLocations;
  private NdHashMap newDirectoryLocations;

  /**
   * Created once per project in initializeState; its lock serves as the project's lock, and it
   * indexes the loaded directories.
   */
  private NdTemplateManager templateManager;
  private NdRomConnectionContext romConnectionContext;
  private NdPromEventManager eventManager;

  /**
   * Created lazily by rebuildBoms; while it is null, the add and remove methods skip BOM
   * processing.
   */
  private BomMerger bomMerger;

  /**
   * Set to null on dispose; sendProjectErrorEvent throws when it holds no listeners.
   */
  private Vector errorListeners;

  /**
   * Wraps the ProjectAttributes instance found by loadProjectAttributes; getProjectAttributes
   * hands out this object itself.
   */
  private StructuredProjectAttributes attributes;

  /**
   * merging is true only while rebuildBoms runs, so getBoms and getBomSupport do not start a
   * nested merge; bomInvalid makes the next rebuild replace the merger instead of refreshing it.
   */
  private boolean merging;
  private boolean bomMergingEnabled;
  private boolean bomInvalid;

  /**
   * Cleared by dispose and tested by ensureNotDisposed; because acquireLock goes through
   * getTemplateManager, any attempt to take the lock after dispose fails as well.
   */
  private boolean active;
  /**
   * Set to 1 by each constructor; dispose decrements it and tears the project down only at zero or
   * below.
   */
  private int referenceCount;

  /**
   * Absolute location of the directory that holds the project's storage; the location-based
   * constructor rejects a relative one.
   */
  private NdLocation projectLocation;

  // Stashed away here until an exception can be thrown for the client:
  private Exception[] indexingErrors;

  /**
   * The count changes under the template manager lock, and taking that lock requires the project
   * to be active, so this works only after initializeState.
   */
  final int incrementReferenceCount() {
    acquireLock();
    try {
      return ++referenceCount;
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Returns the new count; dispose treats zero or less as the signal to tear down.
   */
  final int decrementReferenceCount() {
    acquireLock();
    try {
      return --referenceCount;
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Opens an existing project from its ROM entry. Directories and subprojects are loaded with
   * detectErrors false, so indexing failures are stashed in indexingErrors instead of stopping the
   * load; after everything is loaded they are thrown together as one invalid-project exception
   * that carries this project.
   */
  NdPromProjectImpl(NdRomProject rom,
                    NdRomConnectionContext ctx) throws NdRomException {
    super(rom, null);
    // Must come before incrementReferenceCount, because taking the lock checks that the project is
    // active and initializeState is what sets it.
    initializeState(ctx);
    incrementReferenceCount();
    // The storage location is the directory that holds the ROM project entry.
    projectLocation = rom.getParentDirectory().getLocation();

    // The finally block runs even when loading storage content fails, so the project is still
    // registered and its directories indexed before the original exception propagates, unless the
    // finally block throws first.
    try {
      loadStorageContent();
    }
    finally {
      // Load external subproject & directories from storage:
      subProjects.put(rom.getLocation(), this);
      // This project's own directories load before its subprojects, so a subproject directory
      // nested inside one of them makes loadDirectory return null rather than throw.
      NdLocation[] directoryLocations = getDirectoryLocations();
      for (int i = 0; i < directoryLocations.length; ++i) {
        loadDirectory(directoryLocations[i], false);
      }
      NdLocation[] subprojectLocations = getSubProjectLocations();
      for (int i = 0; i < subprojectLocations.length; ++i) {
        loadSubProject(subprojectLocations[i], false);
      }
      // Runs after this project's own tree is loaded, so only locations that the system project
      // adds beyond that tree count as new.
      trackNewLocations();
      // Needs the project instance loaded above, because it looks up that instance's
      // ProjectAttributes child.
      loadProjectAttributes();
    }
    // The field is cleared before the throw so later stashing starts from an empty list and does
    // not carry errors already reported.
    if (indexingErrors != null) {
      Exception[] errors = indexingErrors;
      indexingErrors = null;
      throw new NdPromInvalidProjectException(this, new NdDirectoryIndexingException(errors));
    }
    indexingErrors = null;
  }

  /**
   * Creates a new project that has not been stored yet, with storage under the given absolute
   * directory location. Its storage comes from the built-in template, its attributes start from
   * their defaults, and its parent is a virtual directory; saveProjectInstance creates the ROM
   * project entry on the first save.
   */
  NdPromProjectImpl(NdLocation location,
                    NdRomConnectionContext ctx) throws NdRomException {
    super();
    if (!location.isAbsolute()) {
      throw new NdRomException(NdStrings.formatString("NotAnAbsoluteLocation", (Object)location));
    }
    projectLocation = location;
    initializeState(ctx);
    incrementReferenceCount();
    initializeStorageFromTemplate();
    trackNewLocations();
    initManagementProperties();
    loadProjectAttributes();
    // Must follow loadProjectAttributes, because it acts on the wrapper that call creates.
    attributes.resetDefaults();
    NdRomEntry entry = getRomConnectionContext().getRoot().lookupEntry(projectLocation);
    // No ROM project entry exists yet, so the parent is a virtual directory over the ROM entry at
    // the storage location; the cast assumes that entry is a directory.
    setParentDirectory(new VirtualParentDirectory((NdRomDirectory)entry, null, this));
  }

  /**
   * Goes through getTemplateManager, so it throws NdRomRuntimeException once the project is
   * disposed; releaseLock and tryLock read the field directly and make no disposal check.
   */
  public void acquireLock() {
    // Delegates to the template manager:
    getTemplateManager().acquireLock();
  }

  public void releaseLock() {
    // Delegates to the template manager:
    templateManager.releaseLock();
  }

  public boolean tryLock(long maxTime) {
    // Delegates to the template manager:
    return templateManager.tryLock(maxTime);
  }

  public NdWorkspace getWorkspace() {
    return templateManager.getWorkspace();
  }

  //
  // Internal utilities
  //

  private void loadProjectAttributes() throws NdRomException {
    // The child is the ProjectAttributes parameter declared by createProjectTemplate; the cast
    // assumes it holds a structured instance.
    NdStructuredInstance instance = (NdStructuredInstance)getProjectInstance().lookup("ProjectAttributes");
    attributes = new StructuredProjectAttributes(instance);
  }

  /**
   * Sets up what the rest of the class relies on. active is set first because the lock helpers
   * check it, then the template manager is connected to the workspace and this project registers
   * as a listener. A connection failure is rethrown as NdRomException.
   */
  private void initializeState(NdRomConnectionContext ctx) throws NdRomException {
    active = true;
    setProject(this);

    // Both factories are bound to this project, so the templates and instances they create belong
    // to it.
    templateManager = new NdTemplateManager(new PromTemplateFactory(this),
                                            new PromInstanceFactory(this),
                                            this);
    NdProviderContext providerContext = templateManager.getProviderContext();
    // Makes this project reachable through the provider context of the template manager, and gives
    // that context the connection's class loading context.
    NdPromProviderUtil.setPromProject(providerContext, this);
    providerContext.setClassLoadingContext(ctx.getRepositoryConnection().getClassLoadingContext());

    NdWorkspace ws = ctx.getWorkspace();
    try {
      templateManager.connectToWorkspace(ws);
      // Registration happens only after a successful connect, so a failed connect leaves no
      // listener behind.
      ws.addWorkspaceListener(this);
    }
    catch (NdRepositoryException ex) {
      throw new NdRomException(ex);
    }

    // Needs the connected template manager, because the template is built from its built-in string
    // template and registered with it.
    registerBuiltInTemplate();

    // Maps start empty and BOM merging starts enabled, with no merger until the first rebuild.
    romConnectionContext = ctx;
    eventManager = new NdPromEventManager();
    errorListeners = new Vector();
    directories = new NdHashMap();
    subProjects = new NdHashMap();
    merging = false;
    bomMergingEnabled = true;
    bomInvalid = false;

    // Only the default query manager is wired to this project's event manager; any other query
    // manager is left alone.
    NdRomQueryManager queryManager = ctx.getQueryManager();
    if (queryManager != null && queryManager instanceof NdRomDefaultQueryManager) {
      ((NdRomDefaultQueryManager)queryManager).addPromObjectEventListenerToEventManager(eventManager);
    }
  }

  /**
   * Any failure while building or registering the template is wrapped unchecked, so
   * initializeState does not have to declare it.
   */
  private void registerBuiltInTemplate() {
    try {
      NdPromTemplate template = createProjectTemplate();
      templateManager.addBuiltInTemplate(template, projectTemplateLocation);
    }
    catch (Exception ex) {
      throw new NdRomRuntimeException(ex);
    }
  }

  /**
   * Snapshots the keys of both maps, loads the system project with its tree, and stores the keys
   * that were absent before. Example: with directories {/a} before and {/a, /sys/x} after,
   * newDirectoryLocations becomes {/sys/x}. If the system project was already loaded,
   * loadSubProject does nothing and both sets come out empty.
   */
  private void trackNewLocations() throws NdRomException {
    // Remember the old directories and subprojects:
    NdHashMap old = new NdHashMap();
    Enumeration enm = subProjects.keys();
    while (enm.hasMoreElements()) {
      old.put(enm.nextElement(), Boolean.TRUE);
    }

    NdHashMap oldDirectories = new NdHashMap();
    enm = directories.keys();
    while (enm.hasMoreElements()) {
      oldDirectories.put(enm.nextElement(), Boolean.TRUE);
    }

    // detectErrors is false, so errors inside the system project are stashed rather than thrown.
    loadSubProject(NdRomConstants.SYSTEM_PROJECT_LOCATION, false);

    // Compute and remember the newly added directories and subprojects:
    newSubProjectLocations = new NdHashMap();
    enm = subProjects.keys();
    while (enm.hasMoreElements()) {
      NdLocation location = (NdLocation)enm.nextElement();
      if (!old.containsKey(location)) {
        newSubProjectLocations.put(location, Boolean.TRUE);
      }
    }

    newDirectoryLocations = new NdHashMap();
    enm = directories.keys();
    while (enm.hasMoreElements()) {
      NdLocation location = (NdLocation)enm.nextElement();
      if (!oldDirectories.containsKey(location)) {
        newDirectoryLocations.put(location, Boolean.TRUE);
      }
    }
  }

  /**
   * Maps one workspace event onto the cached entries. Type 5 events, attribute-only events and the
   * root are ignored, and for this project's own location only type 1 goes on. Otherwise the
   * parent entry is looked up by absolute location and the child is found by name, then types 1,
   * 3, 2 and 6 are treated as an add, a removal, a modification and a rename. No exception leaves
   * this listener; each one goes to fireMiscellaneousExceptionEvent.
   */
  public void onWorkspaceEvent(NdWorkspaceEvent event) {
    int type = event.getEventType();
    if (type == 5) {
      return;
    }
    try {
      if (event.areOnlyAttributesAffected()) {
        return;
      }
      NdLocation location = event.getLocation();
      // Ignore the root location
      if (location.getComponentLength() == 0) {
        return;
      }

      NdPromEntry entry;
      NdPromDirectoryImpl parentCasted = null;
      NdLocation relLocation = null;

      if (getLocation().equals(location)) {
        entry = this;
        if (type != 1) {
          // Only allow adding this project
          return;
        }
      }
      else {
        // For a rename, the old parent is looked up the same way, so tracked directories under a
        // location that is no longer known can be forgotten.
        NdLocation parentLocation = location.removeLastExternalComponent();
        NdPromEntry parent = lookupEntryByAbsoluteLocation(parentLocation);
        NdLocation oldLocation;
        if (event instanceof NdWorkspaceRenamedEvent) {
          oldLocation = ((NdWorkspaceRenamedEvent)event).getOldLocation();
        }
        else {
          oldLocation = null;
        }
        NdLocation oldParentLocation = (oldLocation != null) ? oldLocation.removeLastExternalComponent() : null;
        NdPromEntry oldParent;
        if (oldParentLocation != null) {
          oldParent = lookupEntryByAbsoluteLocation(oldParentLocation);
        }
        else {
          oldParent = null;
        }
        if (parent == this) {
          // The parent is the project itself, nothing to track
          return;
        }
        if (parent == null) {
          // Unknown parent: forget the directories tracked below the affected location
          if (type == 3) {
            forgetDirectoryTree(location);
          }
          else if (type == 6) {
            forgetDirectoryTree(oldLocation);
          }
          return;
        }
        else if (type == 6 && oldParent == null) {
          // Unknown old parent so remove from directories
          forgetDirectoryTree(oldLocation);
        }

        // By this point the parent is neither the project nor null; the cast assumes that any
        // other entry found at a parent location is a loaded directory implementation.
        parentCasted = (NdPromDirectoryImpl)parent;
        // Only the last component is used, as a one-name location relative to the parent.
        String name = location.getComponent(location.getComponentLength() - 1);
        relLocation = NdLocationFactory.createLocation(new String[] { name }, false);
        entry = (NdPromEntry)parentCasted.findEntry(relLocation, false);
      }

      switch (type) {
        case 1:
          // entry is null when nothing is cached under that name; each check below then does
          // nothing, and the case only resets nothing and breaks.
          NdRomEntry romEntry = entry != null ? entry.getRomEntry() : null;
          if (romEntry != null && romEntry.getWorkspaceEntry().isDeleted()) {
            // The entry had been deleted and is now added again: drop the cached entry and re-create it
            parentCasted.removeCachedEntry(entry);
            parentCasted.findEntry(relLocation, true);

            // Notify listeners:
            eventManager.fireEntryAddedEvent(new NdRomEntryAddedEvent(parentCasted, location, event.isDirectoryEvent()));
            break;
          }
          // Only an item content change reaches the inner block. Directory events, attribute-only,
          // version-status-only and locally deleted modifications, directory entries and
          // protection changes are all excluded.
          if (!event.isDirectoryEvent() && !event.areOnlyAttributesAffected() &&
              !event.isOnlyVersionStatusAffected() && !event.isModificationLocallyDeleted() &&
              !(entry instanceof NdPromDirectoryImpl) &&
              !templateManager.getWorkspace().isProtectionBeingChanged(location)) {
            NdPromItem item = (NdPromItem)entry;
            if (item != null) {
              // Mark the item as added when synchronization is supported, otherwise drop its loaded content
              if (romConnectionContext.getPromWorkspaceOperationManager().isSynchronizationSupported()) {
                ((PromItemBase)item).setSyncState(1);
              }
              else {
                ((NdPromItem)entry).revert();
              }
            }
          }

          // if the event is for a Entry on the Cache, reset the Cache data
          if (templateManager.getWorkspace().isVersioned() && entry instanceof NdPromItem) {
            // Only content that an item in a versioned workspace has already loaded is reset, and
            // only when that content is an instance.
            NdPromItem item2 = (NdPromItem)entry;
            if (item2.isItemStorageContentLoaded()) {
              NdPromItemContent content = item2.getItemContent();
              if (content instanceof NdPromInstance) {
                ((NdPromInstance)content).resetCacheForEntryInformationChanged();
              }
            }
          }
          break;
        case 3:
          handleEntryRemoved(entry, parentCasted);
          break;
        case 2:
          handleEntryModified(event, location, entry, parentCasted);
          break;
        case 6:
          // A rename is handled as a removal at the old location followed by a modification at the
          // new one; the old entry and old parent are looked up again here, and a null old entry
          // makes the removal a no-op.
          NdLocation oldLocation = ((NdWorkspaceRenamedEvent)event).getOldLocation();
          NdPromEntry oldPromEntry = lookupEntryByAbsoluteLocation(oldLocation);
          NdPromEntry oldPromParent = lookupEntryByAbsoluteLocation(oldLocation.removeLastExternalComponent());
          handleEntryRemoved(oldPromEntry, (NdPromDirectoryImpl)oldPromParent);
          handleEntryModified(event, location, entry, parentCasted);
          break;
      }
    }
    catch (Exception ex) {
      // The workspace never sees an exception from this listener; each is reported through the
      // project utility instead.
      NdPromProjectUtil.fireMiscellaneousExceptionEvent(this, ex);
    }
  }

  // Remove the given location and all directories below it from the directories map
  private void forgetDirectoryTree(NdLocation location) {
    // The location itself is removed first. Every tracked key that the location contains is then
    // collected and removed after the walk, so the map is not changed while its keys are
    // enumerated.
    directories.remove(location);

    // Collect the nested directories
    Vector list = new Vector();
    Enumeration enm = directories.keys();
    while (enm.hasMoreElements()) {
      NdLocation directoryLocation = (NdLocation)enm.nextElement();
      if (location.contains(directoryLocation)) {
        list.addElement(directoryLocation);
      }
    }

    int count = list.size();
    for (int i = 0; i < count; i++) {
      directories.remove(list.elementAt(i));
    }
  }

  /**
   * Used both for modifications and for the new side of a rename. When synchronization is
   * supported, an item that is being saved is reverted first so the incoming change can be
   * applied. Every call then fires an entry-added event for the location, with impl as the source
   * directory.
   */
  private void handleEntryModified(NdWorkspaceEvent event,
                                   NdLocation location,
                                   NdPromEntry entry,
                                   NdPromDirectoryImpl impl) throws NdRomException {
    // Invalidate being saved item so the changes can be applied
    if (entry instanceof NdPromItem &&
        romConnectionContext.getPromWorkspaceOperationManager().isSynchronizationSupported()) {
      if (((NdPromItem)entry).isBeingSaved()) {
        ((NdPromItem)entry).revert();
      }
    }

    // Notify listeners:
    eventManager.fireEntryAddedEvent(new NdRomEntryAddedEvent(impl, location, event.isDirectoryEvent()));
  }

  /**
   * A null entry means nothing was cached, so nothing is done. When synchronization is supported,
   * an item stays cached and gets sync state 2; otherwise the entry is dropped from the parent's
   * cache.
   */
  private void handleEntryRemoved(NdPromEntry entry, NdPromDirectoryImpl impl) {
    if (entry != null) {
      if (entry instanceof NdPromItem &&
          romConnectionContext.getPromWorkspaceOperationManager().isSynchronizationSupported()) {
        ((PromItemBase)entry).setSyncState(2);
      }
      else {
        impl.removeCachedEntry(entry);
      }
    }
  }

  /**
   * Fires lifecycle event 6 through the project factory; a disposed project or a failing
   * notification becomes NdRomRuntimeException.
   */
  public void prepareToReplace() {
    // Notify listeners that the project is about to be replaced
    try {
      ensureNotDisposed();
      romConnectionContext.getProjectFactory().notifyProjectLifecycleEvent(new NdPromProjectLifecycleEvent(this, 6, this));
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
  }

  //
  // NdPromProject
  //

  public void dispose() {
    // The dispose lifecycle event is the first one:
    boolean toDispose;
    // Each call consumes one reference. Example: with a count of 2, the first call leaves 1 and
    // stops there; the second call reaches 0, fires event 3, unregisters from the workspace,
    // disconnects, drops the listeners, marks the project inactive and finally fires event 4. A
    // call on a disposed project throws NdRomRuntimeException.
    try {
      ensureNotDisposed();
      toDispose = (decrementReferenceCount() <= 0);
      if (toDispose) {
        romConnectionContext.getProjectFactory().notifyProjectLifecycleEvent(new NdPromProjectLifecycleEvent(this, 3, this));
      }
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    if (toDispose) {
      // The lock is taken before active is cleared, because acquireLock itself fails once the
      // project is inactive.
      acquireLock();
      try {
        templateManager.getWorkspace().removeWorkspaceListener(this);
        templateManager.disconnectFromWorkspace();
        errorListeners = null;
        active = false;
      }
      finally {
        releaseLock();
      }
      // The dispose lifecycle event is the last one:
      try {
        romConnectionContext.getProjectFactory().notifyProjectLifecycleEvent(new NdPromProjectLifecycleEvent(this, 4, this));
      }
      catch (NdRomException ex) {
        throw new NdRomRuntimeException(ex);
      }
    }
  }

  public boolean isDisposed() {
    return !active;
  }

  /**
   * Authorizes the add, lets the superclass add the directory, and then, if a merger exists and
   * merging is enabled, passes the directory to processDirectoryBoms and rebuilds. The request is
   * removed in finally whether authorization or the add succeeded or failed.
   */
  public NdPromDirectory addDirectory(NdLocation location) throws NdRomException {
    ensureNotDisposed();
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProjectDirectoryAddAuthorizationRequest request = null;
    NdPromDirectory directory;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectDirectoryAddRequest(getProject(), location);
        checkAuthorization(request);
      }

      // Add directory to parent
      directory = super.addDirectory(location);
      // Then process BOMs for the directory tree
      if (bomMerger != null && bomMergingEnabled) {
        bomMerger.processDirectoryBoms(directory);
        rebuildBoms();
      }
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }
    return directory;
  }

  /**
   * Unlike addDirectory, this checks disposal after authorization, and the whole removal runs
   * under the project lock. A loaded directory goes to processDirectoryBoms before the superclass
   * removes it. If removal throws for a directory that was not loaded, it is removed through
   * removeDirectoryInternal without reporting and the BOMs are merged again; a failure for a
   * loaded directory is rethrown.
   */
  public void removeDirectory(NdLocation location) throws NdRomException {
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProjectDirectoryRemoveAuthorizationRequest request = null;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectDirectoryRemoveRequest(getProject(), location);
        checkAuthorization(request);
      }

      ensureNotDisposed();
      NdPromDirectory directory = null;
      acquireLock();
      try {
        directory = (NdPromDirectory)directories.get(location);
        // First process removal of BOMs for the directory tree
        if (bomMerger != null && bomMergingEnabled && directory != null) {
          // Remove directory from BOMs
          bomMerger.processDirectoryBoms(directory);
        }
        // Then remove directory itself
        super.removeDirectory(location);
        if (bomMerger != null && bomMergingEnabled) {
          rebuildBoms();
        }
      }
      // The directory was not loaded: remove it directly and merge the BOMs again.
      catch (NdRomException ex) {
        if (directory != null) {
          throw ex;
        }
        else {
          super.removeDirectoryInternal(location, false); // Remove without reporting
          mergeBoms();
        }
      }
      finally {
        releaseLock();
      }
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }
  }

  /**
   * Mirrors addDirectory for subprojects: authorize, let the superclass add, then hand the new
   * subproject to processSubProjectBoms and rebuild when a merger exists and merging is enabled.
   */
  public NdPromProject addSubProject(NdLocation location)
      throws NdRomException {
    ensureNotDisposed();
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProject subProject;
    NdPromProjectSubprojectAddAuthorizationRequest request = null;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectSubprojectAddRequest(getProject(), location);
        checkAuthorization(request);
      }

      // Add subproject to parent
      subProject = super.addSubProject(location);

      // Then process BOMs for the subproject tree
      if (bomMerger != null && bomMergingEnabled) {
        bomMerger.processSubProjectBoms(subProject);
        rebuildBoms();
      }
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }

    return subProject;
  }

  /**
   * Mirrors removeDirectory for subprojects but without taking the project lock. A loaded
   * subproject goes through processSubProjectBoms before removal, and a failure for one that was
   * not loaded leads to another superclass removal followed by mergeBoms.
   */
  public void removeSubProject(NdLocation location)
      throws NdRomException {
    ensureNotDisposed();
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProjectSubprojectRemoveAuthorizationRequest request = null;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectSubprojectRemoveRequest(getProject(), location);
        checkAuthorization(request);
      }

      NdPromProject promProject = null;

      try {
        promProject = (NdPromProject)subProjects.get(location);
        // Process the BOMs of the subproject tree
        if (bomMerger != null && bomMergingEnabled && promProject != null) {
          bomMerger.processSubProjectBoms(promProject);
        }
        // Then remove subproject
        super.removeSubProject(location);

        // Rebuild the BOMs
        if (bomMerger != null && bomMergingEnabled) {
          rebuildBoms();
        }
      }
      // The subproject was not loaded: remove it directly and merge the BOMs again.
      catch (NdRomException ex) {
        if (promProject != null) {
          throw ex;
        }
        else {
          super.removeSubProject(location);
          mergeBoms();
        }
      }
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }
  }

  /**
   * Loads and indexes one directory and records it in the directories map. It returns null when
   * the location is already loaded; with detectErrors false it also returns null for a nested
   * location, for a non-directory or after a repository exception, cases that throw when
   * detectErrors is true. With detectErrors false, duplicate GUIDs and indexing failures are
   * stashed and the directory is still loaded.
   */
  NdPromDirectory loadDirectory(NdLocation location,
                                boolean detectErrors) throws NdRomException {
    NdPromDirectoryImpl directory = null;
    boolean contains;
    Enumeration locationsEnum;
    acquireLock();
    try {
      contains = directories.containsKey(location);
      locationsEnum = directories.keys();
    }
    finally {
      releaseLock();
    }
    if (!contains) {
      // Root locations have no components, so the nesting check is skipped for them, and existing
      // root entries are skipped too. Example: with /a/b loaded, both /a/b/c and /a count as
      // nested, while /a/bc does not.
      if (location.getComponentLength() > 0) {
        // Do not add directories that are nested under each other.
        while (locationsEnum.hasMoreElements()) {
          NdLocation loc = (NdLocation)locationsEnum.nextElement();
          if (loc.getComponentLength() <= 0) {
            continue;
          }
          if (isNestedUnder(loc, location) || isNestedUnder(location, loc)) {
            if (detectErrors) {
              throw new NdRomException(NdStrings.formatString2("ParentChildDirectory",
                  TemplateLocationNames.describeLocation(loc, getTemplateManager().getWorkspace()),
                  TemplateLocationNames.describeLocation(location, getTemplateManager().getWorkspace())));
            }
            else {
              return null;
            }
          }
        }
      }
      NdRomEntry entry = romConnectionContext.getRoot().lookupEntry(location);
      if (entry instanceof NdRomDirectory) {
        NdLocation[] features = new NdLocation[] { location };
        try {
          templateManager.indexDirectories(features);
        }
        catch (NdDuplicateGUIDsInResolverException ex) {
          // Report duplicate GUIDs as a project level exception:
          NdPromDuplicateGUIDsInProjectException modEx = new NdPromDuplicateGUIDsInProjectException(ex);
          // Duplicate GUIDs are rewrapped as a project-level exception; when not thrown, that
          // exception is stashed inside a one-element indexing exception so that addIndexingErrors
          // can merge it.
          if (detectErrors) {
            throw modEx;
          }
          else {
            addIndexingErrors(new NdDirectoryIndexingException(new Exception[]{modEx}));
          }
        }
        catch (NdDirectoryIndexingException ex) {
          if (detectErrors) {
            throw new NdRomException(ex);
          }
          else {
            addIndexingErrors(ex);
          }
        }
        catch (NdRepositoryException ex) {
          // Only this failure undoes the indexing and returns without mapping anything; in that
          // case directory is still null.
          getTemplateManager().unindexDirectories(features);
          if (detectErrors) {
            throw new NdRomException(ex);
          }
          else {
            addIndexingError(ex);
            return directory;
          }
        }
        // The lock was released during indexing, so the map write takes it again.
        directory = new NdPromDirectoryImpl((NdRomDirectory)entry, null, this);
        acquireLock();
        try {
          directories.put(location, directory);
        }
        finally {
          releaseLock();
        }
      }
      else if (detectErrors) {
        throw new NdRomException(NdStrings.formatString("IsNotADirectory", TemplateLocationNames.describeLocation(location, getTemplateManager().getWorkspace())));
      }
    }
    return directory;
  }

  /**
   * Appends the exception's errors to the stash in order. Example: 2 stashed errors plus 3 new
   * ones give a 5-element array, with the new ones at indexes 2 to 4.
   */
  private void addIndexingErrors(NdDirectoryIndexingException ex) {
    if (indexingErrors == null) {
      indexingErrors = ex.getErrors();
    }
    else {
      Exception[] newErrors = ex.getErrors();
      Exception[] tmp = new Exception[indexingErrors.length + newErrors.length];
      System.arraycopy(indexingErrors, 0, tmp, 0, indexingErrors.length);
      System.arraycopy(newErrors, 0, tmp, indexingErrors.length, newErrors.length);
      indexingErrors = tmp;
    }
  }

  /**
   * Appends a single repository exception to the stash, growing the array by one or creating a
   * one-element array.
   */
  private void addIndexingError(NdRepositoryException ex) {
    if (indexingErrors == null) {
      indexingErrors = new NdRepositoryException[] { ex };
    }
    else {
      Exception[] tmp = new Exception[indexingErrors.length + 1];
      System.arraycopy(indexingErrors, 0, tmp, 0, indexingErrors.length);
      tmp[indexingErrors.length] = ex;
      indexingErrors = tmp;
    }
  }

  /**
   * True only when location is strictly longer than parent and begins with all of parent's
   * components. Example: /a/b/c under /a/b is true; /a/b under /a/b is false because the lengths
   * are equal; /a/bc under /a/b is false because whole components are compared.
   */
  private static boolean isNestedUnder(NdLocation location, NdLocation parent) {
    boolean contains = false;
    int len = location.getComponentLength();
    int parLen = parent.getComponentLength();
    if (len > parLen) {
      contains = true;
      for (int i = 0; i < parLen; i++) {
        if (!location.getComponent(i).equals(parent.getComponent(i))) {
          contains = false;
          break;
        }
      }
    }
    return contains;
  }

  /**
   * A directory still listed by any project in subProjects is kept, and null is returned.
   * Otherwise it is unindexed and removed under the lock, and the removed directory is returned,
   * which is null if it was never loaded.
   */
  NdPromDirectory unloadDirectory(NdLocation location) throws NdRomException {
    boolean used = false;
    Enumeration enm = subProjects.elements();
    // The label lets a match in the inner loop leave both loops at once.
    podras:
    while (enm.hasMoreElements()) {
      NdPromProject subProject = (NdPromProject)enm.nextElement();
      NdLocation[] locations = subProject.getDirectoryLocations();
      for (int i = 0; i < locations.length; i++) {
        NdLocation projectLocation = locations[i];
        if (projectLocation.equals(location)) {
          used = true;
          break podras;
        }
      }
    }

    NdPromDirectory directory = null;
    if (!used) {
      acquireLock();
      try {
        templateManager.unindexDirectories(new NdLocation[] { location });
        directory = (NdPromDirectory)directories.remove(location);
      }
      finally {
        releaseLock();
      }
    }
    return directory;
  }

  /**
   * Wraps a ROM project in a PromProjectFacade and loads its directories and subprojects depth
   * first. The facade goes into the map before recursing, so a subproject that lists a project
   * already being loaded is skipped rather than looped over. Returns null when the location was
   * already loaded, or, with detectErrors false, when it is not a project.
   */
  NdPromProject loadSubProject(NdLocation location,
                               boolean detectErrors) throws NdRomException {
    NdPromProject subProject = null;
    if (!subProjects.containsKey(location)) {
      NdRomEntry entry = romConnectionContext.getRoot().lookupEntry(location);
      if (entry instanceof NdRomProject) {
        subProject = new PromProjectFacade((NdRomProject)entry, this);
        subProjects.put(location, subProject);

        NdLocation[] locations = subProject.getDirectoryLocations();

        for (int i = 0; i < locations.length; i++) {
          loadDirectory(locations[i], detectErrors);
        }
        NdLocation[] subs = subProject.getSubProjectLocations();
        for (int i = 0; i < subs.length; ++i) {
          loadSubProject(subs[i], detectErrors);
        }
      }
      else if (detectErrors) {
        throw new NdRomException(NdStrings.formatString("IsNotAProject", TemplateLocationNames.describeLocation(location, getTemplateManager().getWorkspace())));
      }
    }
    return subProject;
  }

  /**
   * Drops every loaded project and directory that can no longer be reached once loc is ignored,
   * and returns the dropped project at loc, or null. This project and the system project are
   * always kept. Reachability is collected from the system project with nothing excluded and from
   * this project with loc excluded. Example: if only loc lists /p, loc and /p are both dropped,
   * but if the system project also lists /p, /p stays.
   */
  NdPromProject unloadUnreachableProjects(NdLocation loc) throws NdRomException {
    NdPromProject rc = null;
    Vector projects = new Vector();
    projects.addElement(getLocation());
    projects.addElement(NdRomConstants.SYSTEM_PROJECT_LOCATION);
    Vector dirs = new Vector();
    collectReachableLocations(getSystemProject(), null, projects, dirs);
    collectReachableLocations(this, loc, projects, dirs);
    Enumeration enm = subProjects.keys();
    while (enm.hasMoreElements()) {
      NdLocation projectLocation = (NdLocation)enm.nextElement();
      if (projects.contains(projectLocation)) {
        continue;
      }
      // Only the project at loc is returned; other unreachable projects are just removed from the
      // map.
      NdPromProject unreachable = (NdPromProject)subProjects.remove(projectLocation);
      if (loc.equals(projectLocation)) {
        rc = unreachable;
      }
    }
    Vector unreachableDirs = new Vector();
    acquireLock();
    try {
      // Unreachable directories are removed under the lock and then unindexed after the lock is
      // released, all in one unindexDirectories call.
      enm = directories.keys();
      while (enm.hasMoreElements()) {
        NdLocation directoryLocation = (NdLocation)enm.nextElement();
        if (dirs.contains(directoryLocation)) {
          continue;
        }
        directories.remove(directoryLocation);
        unreachableDirs.addElement(directoryLocation);
      }
    }
    finally {
      releaseLock();
    }
    NdLocation[] locationArray = new NdLocation[unreachableDirs.size()];
    unreachableDirs.copyInto(locationArray);
    templateManager.unindexDirectories(locationArray);
    return rc;
  }

  /**
   * Depth-first walk that adds each subproject location to projects and each directory location to
   * dirs. A location already in projects, or equal to loc, is not entered again, which also stops
   * cycles. A listed project that is not loaded still counts as reachable, but its children are
   * not walked.
   */
  private void collectReachableLocations(NdPromProject promProject,
                                         NdLocation loc,
                                         Vector projects,
                                         Vector dirs) throws NdRomException {
    NdLocation[] locations = promProject.getSubProjectLocations();
    for (int i = 0; i < locations.length; i++) {
      if (projects.contains(locations[i]) || locations[i].equals(loc)) {
        continue;
      }
      projects.addElement(locations[i]);
      NdPromProject subProject = (NdPromProject)subProjects.get(locations[i]);
      if (subProject == null) {
        continue;
      }
      collectReachableLocations(subProject, loc, projects, dirs);
    }
    locations = promProject.getDirectoryLocations();
    for (int i = 0; i < locations.length; i++) {
      if (dirs.contains(locations[i])) {
        continue;
      }
      dirs.addElement(locations[i]);
    }
  }

  void updateProjectAttributes(StructuredProjectAttributes attbs) throws NdRomException {
    // Copy the current attributes to the given attributes
    attributes.copyTo(attbs);
  }

  NdPromProject getLoadedProject(NdLocation location) {
    return (NdPromProject)subProjects.get(location);
  }

  NdPromDirectory getLoadedDirectory(NdLocation location) {
    acquireLock();
    try {
      return (NdPromDirectory)directories.get(location);
    }
    finally {
      releaseLock();
    }
  }

  public NdTemplateManager getTemplateManager() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    return templateManager;
  }

  /**
   * Null until the system project has been loaded under SYSTEM_PROJECT_LOCATION by
   * trackNewLocations.
   */
  public NdPromProject getSystemProject() throws NdRomException {
    ensureNotDisposed();
    return (NdPromProject)subProjects.get(NdRomConstants.SYSTEM_PROJECT_LOCATION);
  }

  protected NdLocation getProjectStorageLocation() {
    return projectLocation;
  }

  /**
   * Writes the project after authorization. A project created from a location has no ROM entry
   * yet, so its first save creates one: the storage location must be a ROM directory, that
   * directory becomes the parent's ROM entry, and the project entry gets a free storage name and
   * schema attributes built from the four keys. The project then registers in subProjects, and
   * lifecycle event 5 fires only after a save that did not throw.
   */
  void saveProjectInstance() throws NdRomException {
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProjectContentWriteAuthorizationRequest request = null;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectContentWriteRequest(getProject());
        checkAuthorization(request);
      }

      // Create the ROM project entry when the project has not been stored yet
      if (getRomEntry() == null) {
        NdRomEntry entry = getRomConnectionContext().getRoot().lookupEntry(projectLocation);
        if (entry == null || !(entry instanceof NdRomDirectory)) {
          throw new NdRomException(NdStrings.formatString("CouldNotFindRomDirectory",
              TemplateLocationNames.describeLocation(projectLocation, getTemplateManager().getWorkspace())));
        }
        NdRomDirectoryImpl romDirectory = (NdRomDirectoryImpl)entry;
        ((NdPromDirectoryImpl)getParentDirectory()).setRomEntry(romDirectory);

        // Find a storage name that is not used yet
        String storageName = getStorageName();
        // The suffix is appended to the name built so far. Example: if "p" and "p_1" are both
        // taken, the tries are "p", "p_1" and then "p_1_2".
        int suffix = 0;
        while (romDirectory.lookupEntry(storageName) != null) {
          storageName = storageName + "_" + (++suffix);
        }
        RomProjectEntry romProject = (RomProjectEntry)romDirectory.createProjectEntry(storageName, "",
            RepositoryEntryUtil.createSchemaAttributes(getRomConnectionContext(), getKeyOne(), getKeyTwo(),
                getKeyThree(), getKeyFour()));
        // The same four keys written into the schema attributes are cached on the new entry.
        romProject.cacheAttributes(getKeyOne(), getKeyTwo(), getKeyThree(),
            getKeyFour());
        setRomEntry(romProject);
        subProjects.put(romProject.getLocation(), this);
      }
      super.saveProjectInstance();
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }
    romConnectionContext.getProjectFactory().notifyProjectLifecycleEvent(new NdPromProjectLifecycleEvent(this, 5, this));
  }

  /**
   * Public entry point: throws NdRomRuntimeException after dispose and does nothing while BOM
   * merging is disabled.
   */
  public void mergeBoms() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    if (bomMergingEnabled) {
      rebuildBoms();
    }
  }

  /**
   * merging stays true for the whole rebuild, and the argument value cache is pushed before it and
   * popped after; both are restored in finally even on failure. With no merger, one is created; an
   * invalid merger is disposed and replaced; otherwise the existing merger refreshes. Creating or
   * replacing the merger clears bomInvalid, and the second pass runs only when the merger asks for
   * it.
   */
  private void rebuildBoms() {
    merging = true;
    templateManager.pushArgumentValueCache();
    try {
      if (bomMerger == null) {
        bomMerger = new BomMerger(this);
        bomInvalid = false;
      }
      else if (bomInvalid) {
        // Start over with a fresh merger
        bomMerger.dispose();
        bomMerger = new BomMerger(this);
        bomInvalid = false;
      }
      else {
        bomMerger.refreshMerge();
      }
      if (bomMerger.requiresSecondPass()) {
        bomMerger.fixSrlBom();
      }
    }
    finally {
      merging = false;
      templateManager.popArgumentValueCache();
    }
  }

  /**
   * Only sets the flag, with no disposal check; the next rebuild replaces the merger, and getBoms
   * and getBomSupport trigger that rebuild when merging is enabled.
   */
  public void invalidateBom() {
    bomInvalid = true;
  }

  /**
   * While merging is disabled, the add and remove methods skip BOM work and mergeBoms does
   * nothing, so getBoms keeps returning the last merge, or an empty array if no merger was ever
   * built.
   */
  public void disableBomMerging() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    bomMergingEnabled = false;
  }

  public void enableBomMerging() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    bomMergingEnabled = true;
  }

  /**
   * A snapshot taken under the lock in map enumeration order; later changes to the map do not
   * affect the returned array.
   */
  public NdPromDirectory[] getAllDirectories() {
    acquireLock();
    try {
      NdPromDirectory[] results = new NdPromDirectory[directories.size()];
      Enumeration enm = directories.elements();
      int idx = 0;
      while (enm.hasMoreElements()) {
        results[idx] = (NdPromDirectory)enm.nextElement();
        ++idx;
      }
      return results;
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Leaves out directories first loaded by trackNewLocations while it pulled in the system
   * project.
   */
  public NdPromDirectory[] getAllNonSystemDirectories() {
    acquireLock();
    try {
      Vector v = new Vector();
      Enumeration enm = directories.keys();
      while (enm.hasMoreElements()) {
        NdLocation location = (NdLocation)enm.nextElement();
        // Directories added while loading the system project are skipped
        if (!newDirectoryLocations.containsKey(location)) {
          v.addElement(directories.get(location));
        }
      }
      NdPromDirectory[] results = new NdPromDirectory[v.size()];
      v.copyInto(results);
      return results;
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Includes this project itself once it is registered under its ROM location; the read takes no
   * lock.
   */
  NdPromProject[] getLoadedSubProjects() {
    NdPromProject[] array = new NdPromProject[subProjects.size()];
    Enumeration enm = subProjects.elements();
    int idx = 0;
    while (enm.hasMoreElements()) {
      array[idx] = (NdPromProject)enm.nextElement();
      ++idx;
    }
    return array;
  }

  /**
   * Several loaded directories can share a storage name, so every match is returned, in map order.
   */
  private NdPromDirectory[] getDirectoriesByStorageName(String storageName) {
    acquireLock();
    try {
      Vector v = new Vector();
      Enumeration enm = directories.elements();
      while (enm.hasMoreElements()) {
        NdPromDirectory promDirectory = (NdPromDirectory)enm.nextElement();
        if (storageName.equals(promDirectory.getStorageName())) {
          v.addElement(promDirectory);
        }
      }
      NdPromDirectory[] results = new NdPromDirectory[v.size()];
      v.copyInto(results);
      return results;
    }
    finally {
      releaseLock();
    }
  }

  //
  // NdPromEntryContainer
  //

  public NdPromEntry lookupEntry(NdLocation location) throws NdRomException {
    // Resolves a relative location whose first component is a directory storage name. Example: for
    // rules/a/b, each loaded directory stored as rules is asked for a/b in map order, the first
    // non-null result wins, and null means none of them had it. An empty location returns the
    // project itself.
    ensureNotDisposed();
    RepositoryEntryUtil.checkRelativeLocation(location);
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProjectEntryLookupAuthorizationRequest request = null;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectEntryLookupRequest(getProject(), location);
        checkAuthorization(request);
      }

      NdPromEntry entry;
      String[] names = location.getComponents();
      if (names.length != 0) {
        NdPromDirectory[] dirs = getDirectoriesByStorageName(names[0]);
        String[] relNames = new String[names.length - 1];
        System.arraycopy(names, 1, relNames, 0, names.length - 1);
        NdLocation relLocation = NdLocationFactory.createLocation(relNames, false);

        entry = null;
        for (int i = 0; i < dirs.length; ++i) {
          entry = (NdPromEntry)dirs[i].lookupEntry(relLocation);
          if (entry != null) {
            break;
          }
        }
      }
      else {
        entry = this;
      }

      return entry;
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }
  }

  /**
   * The first loaded directory, in map order, whose location is a component prefix of the input is
   * asked for the rest of the input; no other directory is tried, even if that lookup returns
   * null. Example: with /x/y loaded, /x/y/z/w is looked up there as z/w, and /x/y itself as an
   * empty location. Every exception, including a disposal error, is wrapped in a new
   * NdRomException.
   */
  public NdPromEntry lookupEntryByAbsoluteLocation(NdLocation location)
      throws NdRomException {
    try {
      ensureNotDisposed();
      if (location.equals(getLocation())) {
        return this;
      }

      NdPromDirectory promDirectory = null;
      NdLocation relLocation = null;

      String[] inputComps = location.getComponents();
      int inputComponentLength = inputComps.length;

      NdPromDirectory[] dirs = getAllDirectories();
      for (int i = 0; i < dirs.length; i++) {

        String[] dirComps = dirs[i].getLocation().getComponents();
        int dirComponentLength = dirComps.length;
        if (inputComponentLength >= dirComponentLength) {
          boolean match = true;
          for (int j = 0; j < dirComponentLength; ++j) {
            if (!inputComps[j].equals(dirComps[j])) {
              match = false;
              break;
            }
          }
          if (match) {
            promDirectory = dirs[i];
            String[] relNames = new String[inputComponentLength - dirComponentLength];
            System.arraycopy(inputComps, dirComponentLength, relNames, 0, inputComponentLength - dirComponentLength);
            relLocation = NdLocationFactory.createLocation(relNames, false);
            break;
          }
        }
      }

      return (promDirectory != null) ? (NdPromEntry)promDirectory.lookupEntry(relLocation) : null;
    }
    catch (Exception ex) {
      throw new NdRomException(ex);
    }
  }

  //
  // NdPromEntry
  //

  public NdPromProjectReleaseManager getReleaseManager() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    // Null until the project has a ROM entry, for example a new project before its first save.
    NdRomEntry rom = getRomEntry();
    if (rom != null) {
      return ((RomEntryBase)rom).getConnectionContext().getProjectReleaseManager();
    }
    return null;
  }

  public NdRomConnectionContext getRomConnectionContext() {
    return romConnectionContext;
  }

  public NdPromEventManager getEventManager() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    return eventManager;
  }

  /**
   * Merges lazily on first use or after invalidateBom, but not while a merge is already running; a
   * call made during rebuildBoms gets the current merger's BOMs, or an empty array if there is no
   * merger yet.
   */
  public NdPromBom[] getBoms() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }

    if ((bomMerger == null || bomInvalid) && !merging) {
      mergeBoms();
    }

    return (bomMerger != null) ? bomMerger.getMergedBoms() : new NdPromBom[0];
  }

  public boolean isBomMergeNeeded() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    // getBoms and getBomSupport use only the first two conditions to decide on a lazy merge; the
    // third comes from the merger itself.
    return bomMerger == null || bomInvalid || bomMerger.isBomMergeNeeded();
  }

  public NdPromBomSupport getBomSupport() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }

    // Uses the same lazy merge as getBoms, but can return null when merging is disabled and no
    // merger was ever built.
    if ((bomMerger == null || bomInvalid) && !merging) {
      mergeBoms();
    }

    return bomMerger;
  }

  public NdRomManagementPropertiesManager getManagementPropertiesManager() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    return romConnectionContext.getManagementPropertiesManager();
  }

  //
  // NdPromRulesProject
  //

  public NdProjectAttributes getProjectAttributes() {
    // Authorization is checked before disposal here, and an NdRomException from either becomes
    // NdRomRuntimeException; the request is still removed in finally.
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProjectProjectAttributesReadAuthorizationRequest request = null;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectProjectAttributesReadRequest(getProject());
        checkAuthorization(request);
      }

      // Error if this project has been disposed:
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }
    return attributes;
  }

  public void addProjectErrorListener(NdPromProjectErrorListener listener) {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    // errorListeners is null after dispose, but ensureNotDisposed rejects the call before it is
    // reached.
    errorListeners.addElement(listener);
  }

  public void removeProjectErrorListener(NdPromProjectErrorListener listener) {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    errorListeners.removeElement(listener);
  }

  /**
   * Throws NdRomRuntimeException, with the event's error as its cause, when no listener is
   * registered. Listeners are copied into an array first, so a listener that adds or removes
   * listeners during delivery does not disturb the loop.
   */
  public void sendProjectErrorEvent(NdPromProjectErrorEvent event) {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    int numListeners = errorListeners.size();
    if (numListeners == 0) {
      throw new NdRomRuntimeException(NdStrings.formatString("NoErrorListeners",
          TemplateLocationNames.describeLocation(getLocation(), getTemplateManager().getWorkspace())), event.getError());
    }
    NdPromProjectErrorListener[] listeners = new NdPromProjectErrorListener[numListeners];
    errorListeners.copyInto(listeners);
    for (int i = 0; i < numListeners; ++i) {
      listeners[i].projectErrorOcurred(event);
    }
  }

  public NdPromDirectory[] getDirectories() throws NdRomException {
    ensureNotDisposed();
    return super.getDirectories();
  }

  public NdPromProject[] getSubProjects()
      throws NdRomException {
    ensureNotDisposed();
    return super.getSubProjects();
  }

  public void setDisplayName(String name) {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    super.setDisplayName(name);
  }

  public NdReferenceFactory getReferenceFactory() {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    return super.getReferenceFactory();
  }

  public NdPromProvider getBuiltinProvider(int builtin) {
    // Error if this project has been disposed:
    try {
      ensureNotDisposed();
    }
    catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    return super.getBuiltinProvider(builtin);
  }

  //
  // Internal methods
  //

  private void ensureNotDisposed() throws NdRomException {
    if (!active) {
      throw new NdRomException(NdStrings.getString("ProjectHasBeenDisposed"));
    }
  }

  /**
   * Builds the built-in template that project instances are created from: folders and subprojects
   * lists, a filter parameter and a nested attributes template, with every parameter typed by the
   * reference of built-in template 5. The ProjectAttributes parameter, which points at the nested
   * template, is the child that loadProjectAttributes looks up.
   */
  private NdPromTemplate createProjectTemplate() throws Exception {
    PromTemplateFactory factory = new PromTemplateFactory(this);
    factory.setManager(templateManager);
    NdPromTemplate prom = (NdPromTemplate)factory.createStructuredTemplate("ProjectEntityTemplate");
    prom.setRepositoryLocation(NdLocationFactory.createLocation("/ProjectEntityTemplate"));
    prom.setFamily("Project Template");

    NdRepositoryItemReference strRef = templateManager.getBuiltinTemplate(5).getReference();

    // Add lists to hold all of the directories and subprojects
    NdTemplateParameterList folders = new NdTemplateParameterList("folders", strRef, false);
    NdTemplateParameterList subprojects = new NdTemplateParameterList("subprojects", strRef, false);

    NdTemplateParameter filter = new NdTemplateParameter("filter", strRef);
    prom.addParameter(folders);
    prom.addParameter(subprojects);
    prom.addParameter(filter);

    NdPromTemplate attbTemplate = (NdPromTemplate)factory.createStructuredTemplate("ProjectAttributesTemplate");
    attbTemplate.setFamily("Information template");
    prom.addTemplate(attbTemplate);

    attbTemplate.addParameter(new NdTemplateParameter("RuleAgentClassName", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("LanguageName", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("CountryName", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("LocaleVariantName", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("TimeZoneName", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("MappingCurrencyName", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("UsesLocalizedNumbers", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("GarbageCollectionLevel", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("EngineOptimizations", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("WarningOptions", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("FlowOptions", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ClockHeartbeat", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ClockUpdateLevel", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("CloneUsingSerialization", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ResourceCompressionEnabled", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("BuiltInsFactoryClassName", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("Comment", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("AdditionalClasspathEntries", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ProjectAdditionalExternalClasspath", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ExternalProjectReferences", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ComEnabledRequest", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("CorbaEnabledRequest", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("OrbixEnabledRequest", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("Orbix2EnabledRequest", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("EjbEnabledRequest", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("Java2EnabledRequest", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("XmlEnabledRequest", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("UseCompiledExecutionModeByDefault", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("RuleSetDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("FunctionDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("EventRuleDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("DecisionTableDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("DecisionTreeDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("DecisionGraphDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ScoreModelDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("SRLClassDefaultExecutionMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("DecisionTableDefaultSequentialModeOptimization", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("DecisionTreeDefaultSequentialModeOptimization", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("DecisionGraphDefaultSequentialModeOptimization", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("ScoreModelDefaultSequentialModeOptimization", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("SetOperationSpecialValueChecking", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("SetOperationUseCompiledMode", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("NativeImperativeOptions", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("MaxInlineNativeStatementsPerBlock", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("MaxInlineCompiledStatementsPerPremiseEvaluator", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("MaxInlineDepth", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("MaxNativeStatementsPerClass", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("MaxNativeCodeMBPerEvaluatorClass", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("AllowDuplicatesInCollectionPatterns", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("NativePatternCacheOption", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("AutoUpdateLevel", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("CalendarType", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("CodeGenFactoryClass", strRef));
    attbTemplate.addParameter(new NdTemplateParameter("IdeBuildOption", strRef));

    prom.addParameter(new NdTemplateParameter("ProjectAttributes", attbTemplate.getReference()));

    return prom;
  }

  // Make sure the filter points to a valid location
  private void checkFilterLocation(NdLocation filterLocation) throws NdRomException {
    // A null location passes unchecked; any other must resolve to an entry that NdRomExtractorUtil
    // accepts as a filter.
    if (filterLocation != null) {
      NdPromEntry filter = lookupEntryByAbsoluteLocation(filterLocation);
      if (filter == null) {
        throw new NdRomException(NdStrings.formatString("FilterLocationPointsToNull", filterLocation.toString()));
      }
      else {
        if (!NdRomExtractorUtil.isEntryFilter(this, filter)) {
          throw new NdRomException(NdStrings.formatString("FilterLocationPointsToNonFilter", filterLocation.toString()));
        }
      }
    }
  }

  /**
   * Validation runs before authorization, so a bad location is rejected even for a caller who is
   * not allowed to write the filter.
   */
  public void setFilterLocation(NdLocation location) throws NdRomException {
    ensureNotDisposed();
    checkFilterLocation(location);
    boolean authorize = isPromAuthorizationEnabled();
    NdPromProjectFilterWriteAuthorizationRequest request = null;
    try {
      // Check authorization when enabled:
      if (authorize) {
        request = NdRomAuthorizationRequestFactory.newPromProjectFilterWriteRequest(getProject(), location);
        checkAuthorization(request);
      }

      super.setFilterLocation(location);
    }
    finally {
      if (authorize) {
        removeAuthorizationRequest(request);
      }
    }
  }

  /**
   * Null when the filter location yields no extractor config.
   */
  public NdPromItemFilter getItemFilter() throws NdRomException {
    NdPromItemFilter filter = null;
    NdRomExtractorConfig config = NdRomExtractorUtil.getExtractorConfigFromLocation(this, getFilterLocation());

    if (config != null) {
      filter = NdRomExtractorUtil.getItemFilterFromExtractorConfig(this, config);
    }
    return filter;
  }

  /**
   * Both this method and checkRestore flag entries marked for deletion whose GUID still resolves,
   * using the given message key for the error text.
   */
  public void checkCancelCheckOut(NdPromEntry[] tobeCancelledEntries) throws NdRomException {
    // Check GUID conflicts
    checkConflicts(tobeCancelledEntries, "CancelCheckoutConflict");
  }

  public void checkRestore(NdPromEntry[] tobeRestoredEntries) throws NdRomException {
    // Check GUID conflicts
    checkConflicts(tobeRestoredEntries, "RestoreConflict");
  }

  /**
   * A conflict arises when an entry being checked in shares its GUID with a locally deleted entry
   * that is not also in this batch. Example: new item A with GUID g and locally deleted B with g;
   * checking in A alone fails, while checking in A and B together passes. All conflicts are
   * gathered and thrown as one NdRomVersioningGUIDException.
   */
  public void checkCheckIn(NdPromEntry[] tobeCheckedInEntries) throws NdRomException {
    NdReferenceResolver refResolver = getTemplateManager().getReferenceResolver();
    // Filter out deleted entries and put them to the map
    NdHashMap deletedMap = new NdHashMap(tobeCheckedInEntries.length, (float)1.0);
    for (int i = 0; i < tobeCheckedInEntries.length; i++) {
      NdPromEntry entry = tobeCheckedInEntries[i];
      if (entry.getRomEntry().getWorkspaceEntry().isMarkedForDeletion()) {
        deletedMap.put(getGuidReference(entry), tobeCheckedInEntries[i]);
      }
    }

    // A locally deleted entry with the same GUID is a conflict,
    // unless that entry is checked in as well.
    Vector conflicts = new Vector();
    for (int i = 0; i < tobeCheckedInEntries.length; i++) {
      if (tobeCheckedInEntries[i].getRomEntry().getWorkspaceEntry().isMarkedForDeletion()) {
        continue;
      }

      // Check the GUID conflicts
      NdRepositoryItemReference ref = getGuidReference(tobeCheckedInEntries[i]);
      NdLocation deletedLoc = refResolver.resolveLocallyDeletedReference(ref);

      // No locally deleted holder, or a holder that is itself in this batch, means no conflict.
      if (deletedLoc == null || deletedMap.get(ref) != null ) {
        continue;
      }

      NdRomVersioningGUIDConflictException ex =
      new NdRomVersioningGUIDConflictException(NdStrings.formatString2("CheckinConflict",
      describeLocation(tobeCheckedInEntries[i].getLocation()),
      describeLocation(deletedLoc)),
      tobeCheckedInEntries[i].getLocation(), deletedLoc);
      conflicts.addElement(ex);
    }

    if (conflicts.size() != 0) {
      NdRomVersioningGUIDConflictException[] array =
      new NdRomVersioningGUIDConflictException[conflicts.size()];
      conflicts.copyInto(array);
      throw new NdRomVersioningGUIDException(array);
    }
  }

  /**
   * Only entries marked for deletion are checked, and one conflicts when its GUID still resolves
   * through the reference resolver; all conflicts are collected before a single exception is
   * thrown.
   */
  private void checkConflicts(NdPromEntry[] tobeCheckedEntries, String conflictException) throws NdRomException {
    NdReferenceResolver refResolver = getTemplateManager().getReferenceResolver();
    Vector conflicts = new Vector();

    for (int i = 0; i < tobeCheckedEntries.length; i++) {
      if (!tobeCheckedEntries[i].getRomEntry().getWorkspaceEntry().isMarkedForDeletion()) {
        // it is not in the delete status, needn't to check the GUID
        continue;
      }
      // Check the GUID conflict
      NdLocation loc = refResolver.resolveReference(getGuidReference(tobeCheckedEntries[i]));
      if (loc != null) {
        NdRomVersioningGUIDConflictException ex =
        new NdRomVersioningGUIDConflictException(NdStrings.formatString2(conflictException,
        describeLocation(tobeCheckedEntries[i].getLocation()),
        describeLocation(loc)),
        tobeCheckedEntries[i].getLocation(), loc);
        conflicts.addElement(ex);
      }
    }

    if (conflicts.size() != 0) {
      NdRomVersioningGUIDConflictException[] array =
      new NdRomVersioningGUIDConflictException[conflicts.size()];
      conflicts.copyInto(array);
      throw new NdRomVersioningGUIDException(array);
    }
  }

  /**
   * Throws MissingGUID when the entry has no guid attribute or that attribute's value is null.
   */
  private NdRepositoryItemReference getGuidReference(NdPromEntry entry) throws NdRomException {
    NdRepositoryEntryAttribute[] attbs = entry.getEntryAttributes(guidAttributeNames);
    if (attbs.length != 0 && attbs[0].getAttbValue() != null) {
      return getTemplateManager().getReferenceFactory().createRepositoryItemReference(attbs[0].getAttbValue());
    }
    throw new NdRomException(NdStrings.formatString("MissingGUID", describeLocation(entry.getLocation())));
  }

  private String describeLocation(NdLocation location) {
    return TemplateLocationNames.describeLocation(location, getWorkspace());
  }

  //
  // Inner classes
  //

  private static class BomMerger extends NdPromBomSupport {
    BomMerger(NdPromRulesProject project) {
      super(project);
    }

    /**
     * rebuildBoms calls this while the current merger is still valid, instead of building a new
     * merger.
     */
    void refreshMerge() {
      mergeProjectBoms(true);
    }
  }

  // static initializer, register built-in content generators
  static {
    // Runs once when the class loads, before any project is built, registering the generator class
    // for the srl content kind.
    NdContentSection.registerContentGenerator("srl", NdPromSrlGenerator.class);
  }
}
