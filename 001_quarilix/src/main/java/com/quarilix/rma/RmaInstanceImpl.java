/*
 * Wraps the repository instance behind an instance file and offers display-node lookup, value
 * editing, list editing and validation, with nodes identified by uid path and section name. Public
 * calls first pass checkNotDisposed, and editing calls also pass assertNotFileVersion. Access to
 * the instantiation tree happens with the project lock held, and the lock is released in finally
 * blocks. DisplayNodeBuilder builds display nodes through findNodesInternal, and
 * getInstantiationElement maps a node back to its element, searching the file's current instance
 * when that differs from the wrapped one. Edits report many failures through editingErrors rather
 * than throwing, validation fills validationErrors and otherValidationErrors, and node-editing
 * calls reset affectedElements so later queries see only the latest call's side effects.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationFix;
import com.quarilix.template.engine.NdInstantiationFixer;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidValueMessageProvider;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdMissingValueException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.NdWhitespace;
import com.quarilix.template.engine.TemplateInstantiationException;
import com.quarilix.template.engine.TemplateInstantiationException2;
import com.quarilix.template.engine.provider.NdInstanceCloneProvider;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdAbstractInstanceNodeImpl;
import com.quarilix.template.introspector.NdDisplayIntrospectorImpl;
import com.quarilix.template.introspector.NdDisplayIntrospectorUtil;
import com.quarilix.template.introspector.NdDisplayNodeFactory;
import com.quarilix.template.introspector.NdError;
import com.quarilix.template.introspector.NdErrorNodeImpl;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceListNode;
import com.quarilix.template.introspector.NdInstanceNode;
import com.quarilix.template.introspector.NdStringNodeImpl;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.introspector.NdTableRowNode;
import com.quarilix.template.introspector.NdTableRowNodeImpl;
import com.quarilix.template.introspector.NdWhitespaceNodeImpl;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.provider.NdPromSrlTypeValuesProvider;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RmaInstanceImpl extends AbstractRmaFileReference implements NdRmaInstance {

  /**
   * Shared zero-length array used as the reset value of otherValidationErrors, so
   * hasValidationErrors can read its length without a null check.
   */
  private static final NdRMAException[]
      EMPTY_EXCEPTIONS = new NdRMAException[0];

  /**
   * Looked up by name in addListInstanceInternal; when this section and the clones section both
   * exist, new list entries are cloned from the location held in this section's value rather than
   * created empty.
   */
  private static final String SOURCE_SECTION_NAME = "ND_Instance_Source";
  /**
   * Named section that receives the cloned element in addListInstanceInternal when the source
   * section also exists; the clone is added here and not to the list being edited.
   */
  private static final String CLONES_SECTION_NAME = "ND_Instance_Clones";

  /**
   * Cached template, filled lazily by getTemplate or set directly by setTemplate; nothing in this
   * class resets it to null once it is set.
   */
  private NdRmaTemplate template;

  // Key = uidPath, value = NdRMAException
  private Hashtable editingErrors = new Hashtable();

  // Key = uidPath, value = NdRMAException
  private Hashtable validationErrors = new Hashtable();

  /**
   * Validation exceptions that carry no element, so they cannot be keyed by uid path; validate and
   * recordValidationErrors replace the whole array instead of appending to it.
   */
  private NdRMAException[] otherValidationErrors = EMPTY_EXCEPTIONS;
  /**
   * Elements changed as side effects of the latest edit, such as dependents, parents that were
   * re-initialised, and values reset to their defaults; clearAffectedElements replaces it at the
   * start of node edits, and getAffectedInstanceElementNodes reads it.
   */
  private Vector affectedElements;
  /**
   * Result of findFixes, reused until clearCachedFixes sets it back to null; null means the fixes
   * have not been computed yet.
   */
  private NdInstantiationFix[] cachedFixes;
  /**
   * Together with hasDisplayFormat, memoises hasTemplateDisplayFormat(); the flag is only ever set
   * to true here, so the first answer sticks for the life of this object.
   */
  private boolean displayFormatChecked;
  private boolean hasDisplayFormat;
  /**
   * Both flags are derived once from the file type in the constructor and are not recomputed
   * later, so a later change of file type is not reflected here.
   */
  private boolean filterInstance;
  private boolean queryInstance;
  /**
   * Set by dispose; once true, checkNotDisposed throws an NdAssertionException from every public
   * method that calls it.
   */
  private boolean disposed;


  /**
   * affectedElements is created before anything else so that a query made before any edit sees an
   * empty vector instead of null. The default change listeners are installed only when the file
   * has no original tip entry.
   */
  public RmaInstanceImpl(NdRmaInstanceFile file) {
    super(file);
    clearAffectedElements();
    filterInstance = RmaEntryUtil.isInstanceFileType56(getFile());
    queryInstance = RmaEntryUtil.isInstanceFileType54(getFile());
    if (getFile().getOriginalTipEntry() == null) {
      addDefaultListeners();
    }
  }

  /**
   * Registers three RmaInstanceChangeListener objects with arguments 0, 1 and 2 under the project
   * lock. Going through addListener puts them both on the repository instance and in the file's
   * listener list, which is the list releaseListeners later walks to remove them.
   */
  private void addDefaultListeners() {
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      addListener(new RmaInstanceChangeListener(this, 0));
      addListener(new RmaInstanceChangeListener(this, 1));
      addListener(new RmaInstanceChangeListener(this, 2));
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Idempotent through the disposed flag. releaseListeners runs first because it calls
   * checkNotDisposed itself and would throw once the flag is set. Lookup failures (NdRMAException,
   * NdRomException) are swallowed, so the file's instance is still cleared and the object still
   * marked disposed when listener removal cannot finish.
   */
  public void dispose() {
    if (!disposed) {
      NdPromProject project = getPromProject();
      project.acquireLock();
      try {
        NdPromInstance promInstance = null;
        try {
          promInstance = getPromInstance();
          releaseListeners();

          NdPromEventManager eventManager = project.getEventManager();
          eventManager.removeEntryListener(promInstance);
          try {
            // The tip item's current content can be a different object from the wrapped instance;
            // it is removed as an entry listener too, and only when it differs, so the same object
            // is not removed twice.
            NdPromInstance tipInstance =
                (NdPromInstance)promInstance.getItem().getItemContent();
            if (promInstance != tipInstance) {
              eventManager.removeEntryListener(tipInstance);
            }
          } catch (NdRomException exception) {
          }
        } catch (NdRMAException exception) {
        }
        // These two steps run even when the instance could not be fetched, which leaves the file
        // without a cached instance and this wrapper unusable.
        InstanceFileEntry file = (InstanceFileEntry)getFile();
        file.clearInstance();
        disposed = true;
      } finally {
        project.releaseLock();
      }
    }
  }

  /**
   * The listener is attached to a repository instance and also recorded on the file; the file's
   * list is what releaseListeners, removeAllListeners and reattachListeners iterate, so it must
   * stay in step with what is attached.
   */
  public void addListener(NdInstantiationModelListener listener) {
    checkNotDisposed();
    attachListener(listener);

    InstanceFileEntry file = (InstanceFileEntry)getFile();
    file.addListener(listener);
  }

  /**
   * A change listener carries the repository instance it belongs to and is attached there; other
   * listeners go to this wrapper's instance. When getPromInstance throws, the listener is quietly
   * not attached, although addListener still records it on the file.
   */
  private void attachListener(NdInstantiationModelListener listener) {
    NdPromInstance promInstance = null;
    try {
      if (listener instanceof RmaInstanceChangeListener) {
        promInstance = ((RmaInstanceChangeListener)listener).getPromInstance();
      } else {
        promInstance = getPromInstance();
      }
    } catch (NdRMAException exception) {
    }
    if (promInstance != null) {
      promInstance.addListener(listener);
    }
  }

  /**
   * Mirrors attachListener, choosing the instance the same way; a failure to get the instance
   * quietly skips the detach.
   */
  private void detachListener(NdInstantiationModelListener listener) {
    NdPromInstance promInstance = null;
    try {
      if (listener instanceof RmaInstanceChangeListener) {
        promInstance = ((RmaInstanceChangeListener)listener).getPromInstance();
      } else {
        promInstance = getPromInstance();
      }
    } catch (NdRMAException exception) {
    }
    if (promInstance != null) {
      promInstance.removeListener(listener);
    }
  }

  /**
   * Undoes addListener in the same two places: detaches from the repository instance, then drops
   * the listener from the file's list.
   */
  public void removeListener(NdInstantiationModelListener listener) {
    checkNotDisposed();
    detachListener(listener);

    InstanceFileEntry file = (InstanceFileEntry)getFile();
    file.removeListener(listener);
  }

  /**
   * The count is read once, and each pass removes element 0; this relies on removeListener taking
   * that listener out of the same vector returned by getListeners, otherwise the same listener
   * would be removed repeatedly.
   */
  public void removeAllListeners() {
    checkNotDisposed();
    InstanceFileEntry file = (InstanceFileEntry)getFile();
    Vector listeners = file.getListeners();

    int count = listeners.size();
    for (int i=0; i<count; i++) {
      removeListener((NdInstantiationModelListener)listeners.elementAt(0));
    }
  }

  /**
   * Walks the file's listener list from the end because removeListener shrinks it, which keeps
   * lower indices valid. Change listeners are removed entirely, while other listeners are only
   * detached from the repository instance and stay in the file's list so reattachListeners can
   * hook them up again.
   */
  public void releaseListeners() {
    checkNotDisposed();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      InstanceFileEntry file = (InstanceFileEntry)getFile();
      Vector listeners = file.getListeners();

      int count = listeners.size();
      for (int i=count-1; i>=0; i--) {
        NdInstantiationModelListener listener = (NdInstantiationModelListener)
            listeners.elementAt(i);
        if (listener instanceof RmaInstanceChangeListener) {
          removeListener(listener);
        } else {
          detachListener(listener);
        }
      }
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Re-attaches only the listeners that are not change listeners, matching releaseListeners, which
   * removed the change listeners from the list altogether; the size is read on every pass, but
   * attachListener does not change the list.
   */
  public final void reattachListeners() {
    checkNotDisposed();
    InstanceFileEntry file = (InstanceFileEntry)getFile();
    Vector listeners = file.getListeners();

    for (int i=0; i<listeners.size(); i++) {
      NdInstantiationModelListener listener = (NdInstantiationModelListener)
        listeners.elementAt(i);
      if (! (listener instanceof RmaInstanceChangeListener)) {
        attachListener(listener);
      }
    }
  }

  /**
   * The item content is cast to a repository instance; the cast fails with ClassCastException if
   * the file holds some other content type.
   */
  public final NdPromInstance getPromInstance() throws NdRMAException {
    checkNotDisposed();
    return (NdPromInstance)getItemContent();
  }

  public boolean isFilterInstance() {
    checkNotDisposed();
    return filterInstance;
  }

  public boolean isQueryInstance() {
    checkNotDisposed();
    return queryInstance;
  }

  /**
   * Sets the modified flag on the file; the editing methods call this after a successful change so
   * the file is known to need saving.
   */
  private void markFileChanged() throws NdRMAException {
    ((RmaEditableFileBase)getFile()).setModified(true);
  }

  /**
   * Computes once and caches: the top instance's needed NdInstantiationFix entries come first,
   * then each sub-instantiation is relinked and its entries are appended in order. For example,
   * two top-level entries plus a sub-instantiation with three gives a five-element array with the
   * top two first. An NdTemplateException is rethrown wrapped in NdRMAException.
   */
  private NdInstantiationFix[] findFixes(NdPromInstance instance)
      throws NdRMAException {
    if (cachedFixes == null) {
      try {
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
          cachedFixes = NdInstantiationFixer.findNeededFixesInInstantiation(
              instance);

          // Check for errors in children, too.
          NdInstantiation[] subInstantiations =
              instance.getSubInstantiations();
          for (int i=0; i<subInstantiations.length; i++) {
            NdInstantiation subInstantiation = subInstantiations[i];
            NdInstantiationFixer.relink(subInstantiation);
            NdInstantiationFix[] subFixes =
                NdInstantiationFixer.findNeededFixesInInstantiation(
                subInstantiation);
            if (subFixes.length > 0) {
              NdInstantiationFix[] newFixes = new NdInstantiationFix
                  [cachedFixes.length + subFixes.length];
              System.arraycopy(
                  cachedFixes, 0, newFixes, 0, cachedFixes.length);
              System.arraycopy(
                  subFixes, 0, newFixes, cachedFixes.length, subFixes.length);
              cachedFixes = newFixes;
            }
          }
        } finally {
          project.releaseLock();
        }
      } catch (NdTemplateException exception) {
        throw new NdRMAException(exception);
      }
    }
    return cachedFixes;
  }

  /**
   * Called whenever the cached NdInstantiationFix array may be stale: after applying it, and after
   * a failure while computing it.
   */
  private void clearCachedFixes() {
    cachedFixes = null;
  }

  public boolean hasLinkingErrors() {
    checkNotDisposed();
    return getLinkingErrors().length > 0;
  }

  /**
   * Reports false instead of throwing when computing fixes fails, and drops the cache so the next
   * call recomputes from scratch.
   */
  public boolean hasLinkingFixes() {
    checkNotDisposed();
    boolean linkingFixesExist = false;
    try {
      linkingFixesExist = getLinkingFixes().length > 0;
    } catch (NdRMAException exception) {
      clearCachedFixes();
    }
    return linkingFixesExist;
  }

  /**
   * Refused for file versions through assertNotFileVersion. The lock is taken on the instance's
   * own project, and findFixes takes the project lock again inside, so nested acquisition of this
   * lock must be allowed.
   */
  public NdInstantiationFix[] getLinkingFixes() throws NdRMAException {
    checkNotDisposed();
    RmaFileBase file = (RmaFileBase)getFile();
    file.assertNotFileVersion("getLinkingFixes()");

    NdPromInstance promInstance = getPromInstance();
    NdPromProject project = promInstance.getProject();
    project.acquireLock();
    try {
      return findFixes(promInstance);
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Does nothing when no NdInstantiationFix entries are needed. Otherwise it applies them to the
   * repository instance, drops the cache because it no longer describes the tree, and marks the
   * file modified; the lock is held throughout and taken again inside getLinkingFixes.
   */
  public void fixLinkingErrors() throws NdRMAException {
    checkNotDisposed();
    RmaFileBase file = (RmaFileBase)getFile();
    file.assertNotFileVersion("fixLinkingErrors()");

    try {
      NdPromProject project = getPromProject();
      project.acquireLock();
      try {
        NdInstantiationFix[] fixes = getLinkingFixes();
        if (fixes.length > 0) {
          NdInstantiationFixer.applyFixes(getPromInstance(), fixes);
          clearCachedFixes();
          markFileChanged();
        }
      } finally {
        project.releaseLock();
      }
    } catch (NdTemplateException exception) {
      throw new NdRMAException(exception);
    }
  }

  /**
   * Replaces the cached template directly; getTemplate then returns it without any lookup.
   */
  public void setTemplate(NdRmaTemplate template) {
    checkNotDisposed();
    this.template = template;
  }

  /** @return template or null if it cannot be found based upon the promInstance, usually due to a bad reference. */
  public NdRmaTemplate getTemplate() throws NdRMAException {
    // Resolves in two separately locked phases: first the template's full location is read from
    // the repository instance, where an NdTemplateException yields null, and then the template
    // file is looked up by that location. A null or relative location is rejected with an
    // NdRMAException before the lookup.
    checkNotDisposed();
    if (template == null) {
      NdPromProject promProject = getPromProject();
      promProject.acquireLock();

      NdLocation templateLocation = null;
      try {
        NdPromInstance promInstance = getPromInstance();
        templateLocation = promInstance.getTemplate().getFullLocation();
      } catch (NdTemplateException exception) {
        return null;
      } finally {
        promProject.releaseLock();
      }
      if (templateLocation == null || !templateLocation.isAbsolute()) {
        throw new NdRMAException(NdStrings.getString("InvalidTemplateLocation"));
      }
      // The lock is released between the two phases and taken again here, so the instance could
      // change between reading the location and looking up the file.
      NdRmaProject rmaProject = getRmaProject();
      promProject.acquireLock();

      NdRmaTemplateFile templateFile;
      try {
        EntryFilterManager manager =
            (EntryFilterManager)rmaProject.getEntryFilterManager();
        try {
          // Entry filters are suspended while looking up the template, so a template file the
          // filters would exclude is still found; they are resumed in finally even if the lookup
          // throws.
          manager.suspendFilters();
          templateFile = (NdRmaTemplateFile)rmaProject.lookupEntryByLocation(
              templateLocation);
        } finally {
          manager.resumeFilters();
        }
      } finally {
        promProject.releaseLock();
      }
      // A location that matches no file raises an error whose message includes the repository's
      // own description of the location, not the raw location object.
      if (templateFile == null) {
        EmbeddedRmaRepositoryImpl repository =
            (EmbeddedRmaRepositoryImpl)rmaProject.getRepository();
        String locationInfo =
            repository.getLocationDescription(templateLocation);
        String message = NdStrings.formatOne(
            "CouldNotGetTemplateByLocation", locationInfo);
        throw new NdRMAException(message);
      }
      template = templateFile.getTemplate();
    }
    return template;
  }

  /**
   * Memoised: the first successful call looks up the resolved display section under the project
   * lock and records whether one exists. Any exception is wrapped in NdRMAException and leaves
   * displayFormatChecked false, so a later call tries again.
   */
  public boolean hasTemplateDisplayFormat() throws NdRMAException {
    checkNotDisposed();
    if (!displayFormatChecked) {
      NdPromInstance promInstance = getPromInstance();
      NdPromProject project = promInstance.getProject();
      project.acquireLock();
      try {
        hasDisplayFormat = NdDisplayIntrospectorImpl.getResolvedDisplaySection(
            promInstance) != null;
      } catch (Exception exception) {
        throw new NdRMAException(exception);
      } finally {
        project.releaseLock();
      }
      displayFormatChecked = true;
    }
    return hasDisplayFormat;
  }

  /**
   * Only nodes implementing NdAbstractInstanceNode pass assertAbstractNode; the answer then comes
   * from the node implementation itself rather than from this instance.
   */
  public boolean hasTemplateDisplayFormat(NdInstanceElementNode node)
      throws NdRMAException {
    checkNotDisposed();
    assertAbstractNode(node);
    return ((NdAbstractInstanceNodeImpl)node).hasTemplateDisplayFormat();
  }

  /**
   * Maps the node to its element (null maps to the top instance) and then asks hasDisplaySection.
   */
  public boolean hasDisplaySectionForNode(NdInstanceElementNode node)
      throws NdRMAException {
    checkNotDisposed();
    return hasDisplaySection(getInstantiationElement(node));
  }

  /**
   * Walks from the element up its parents. At each level it looks up the "display" content section
   * of the template and runs IfDetectionVisitor over it. It stops at the first level whose display
   * section contains an if, at the top repository instance (returning that level's result), or
   * when a parent is null. For example, a value inside a list inside the instance returns true at
   * the list level if only the list's display section has an if. A null element gives false
   * without locking.
   */
  private boolean hasDisplaySection(NdInstantiationElement element)
      throws NdRMAException {
    if (element == null) {
      return false;
    }
    boolean hasDisplaySection = false;
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      do {
        NdTemplate template = element.getTemplate();
        NdContentSection section =
            template.lookupContentSection("display");
        if (section != null) {
          IfDetectionVisitor visitor = new IfDetectionVisitor();
          section.accept(visitor);
          hasDisplaySection = visitor.hasIf();
        }
        if (element instanceof NdPromInstance) {
          return hasDisplaySection;
        }
        element = element.getParent();
      } while (!hasDisplaySection && element != null);
    } catch (Exception exception) {
      throw new NdRMAException(exception);
    } finally {
      project.releaseLock();
    }
    return hasDisplaySection;
  }

  /**
   * TOC choice without the page-absolute option; most display lookups in this class use this form.
   */
  protected final NdInstanceElementNode[] findNodes(
      NdInstantiationElement instantiationElement, String sectionName,
      boolean useTOC) throws NdRMAException {
    return findNodesWithFlags(
        instantiationElement, sectionName, useTOC, false);
  }

  /**
   * Converts the TOC flag to the section type passed on: 1 when useTOC is true, 0 otherwise.
   */
  protected final NdInstanceElementNode[] findNodesWithFlags(
      NdInstantiationElement instantiationElement, String sectionName,
      boolean useTOC, boolean skipPageAbsoluteFiltering)
      throws NdRMAException {
    int sectionType = useTOC ? 1 : 0;
    return findNodesInternal(
        instantiationElement, sectionName, sectionType,
        skipPageAbsoluteFiltering);
  }

  /**
   * Runs under the project lock. For instances that are not query instances, the inclusion
   * filter's filtered project is placed in the provider context for the duration of the build and
   * cleared in finally. Table nodes use the uid-path form of DisplayNodeBuilder, which ignores
   * sectionType and the page-absolute flag. Any exception from the build is wrapped in
   * NdRMAException.
   */
  protected final NdInstanceElementNode[] findNodesInternal(
      NdInstantiationElement instantiationElement, String sectionName,
      int sectionType, boolean skipPageAbsoluteFiltering)
      throws NdRMAException {
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      // Query instances skip setting and clearing the filtered project, so their display is built
      // without it in the provider context.
      boolean readOnly = (this instanceof NdRmaQueryInstance);

      try {
        if (!readOnly) {
          setFilteredProject();
        }
        if (instantiationElement instanceof NdTableNode) {
          String uidPath = instantiationElement.getUidPath();
          NdRmaInstance rmaInstance = this;
          return new DisplayNodeBuilder(
              this, instantiationElement, sectionName, uidPath, rmaInstance)
              .build();
        }
        NdRmaInstance rmaInstance = this;
        return new DisplayNodeBuilder(
            this, instantiationElement, sectionName, sectionType, rmaInstance,
            skipPageAbsoluteFiltering).build();
      } catch (Exception exception) {
        throw new NdRMAException(exception);
      } finally {
        if (!readOnly) {
          clearFilteredProject();
        }
      }
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Must be paired with clearFilteredProject, as findNodesInternal does in a finally block, or the
   * filtered project stays in the shared provider context for later builds.
   */
  private void setFilteredProject() {
    NdRmaProject rmaProject = getRmaProject();
    RmaEntryBase entryBase = (RmaEntryBase)rmaProject;
    NdPromProject promProject = entryBase.getPromProject();
    promProject.acquireLock();
    try {
      NdProviderContext providerContext = promProject.getTemplateManager()
          .getProviderContext();
      EntryFilterManager filterManager = (EntryFilterManager)rmaProject
          .getEntryFilterManager();
      NdPromProject filteredProject =
          filterManager.getInclusionFilter().getFilteredProject();
      NdPromProviderUtil.setFilteredPromProject(
          providerContext, filteredProject);
    } finally {
      promProject.releaseLock();
    }
  }

  /**
   * Sets the provider context's filtered project back to null, undoing setFilteredProject.
   */
  private void clearFilteredProject() {
    NdRmaProject rmaProject = getRmaProject();
    RmaEntryBase entryBase = (RmaEntryBase)rmaProject;
    NdPromProject promProject = entryBase.getPromProject();
    promProject.acquireLock();
    try {
      NdProviderContext providerContext = promProject.getTemplateManager()
          .getProviderContext();
      NdPromProviderUtil.setFilteredPromProject(providerContext, null);
    } finally {
      promProject.releaseLock();
    }
  }

  /**
   * A null node stands for the top of the instance: its element is the repository instance and its
   * section name is "0".
   */
  private NdInstanceElementNode[] getNodesFor(
      NdInstanceElementNode nodeToUse, boolean forToc) throws NdRMAException {
    NdInstantiationElement element = getInstantiationElement(nodeToUse);
    String sectionName = getSectionName(nodeToUse);
    return findNodes(element, sectionName, forToc);
  }

  /**
   * Guards the casts made elsewhere; a node from another implementation raises
   * NdAssertionException with a message naming the expected type.
   */
  private void assertAbstractNode(NdInstanceElementNode node)
      throws NdAssertionException {
    if (! (node instanceof NdAbstractInstanceNode)) {
      String msg = NdStrings.formatOne(
          "NodeNotInstanceOf", "NdAbstractInstanceNode");
      throw new NdAssertionException(msg);
    }
  }

  /**
   * Non-TOC display children of the given node; the node must be an NdAbstractInstanceNode.
   */
  public NdInstanceElementNode[] getInstanceElementNodes(
      NdInstanceElementNode node) throws NdRMAException {
    checkNotDisposed();
    assertAbstractNode(node);
    return getNodesFor(node, false);
  }

  /**
   * Non-TOC display nodes of the top repository instance in section "0".
   */
  public NdInstanceElementNode[] getInstanceElementNodes()
      throws NdRMAException {
    checkNotDisposed();
    return getNodesFor(null, false);
  }

  /**
   * TOC display children of the given node; the node must be an NdAbstractInstanceNode.
   */
  public NdInstanceElementNode[] getInstanceElementNodesForTOC(
      NdInstanceElementNode node) throws NdRMAException {
    checkNotDisposed();
    assertAbstractNode(node);
    return getNodesFor(node, true);
  }

  /**
   * TOC display nodes of the top repository instance in section "0".
   */
  public NdInstanceElementNode[] getInstanceElementNodesForTOC()
      throws NdRMAException {
    checkNotDisposed();
    return getNodesFor(null, true);
  }

  /**
   * Searches in three stages. The first pass looks at the given nodes: rows of table nodes
   * (fetched through this file's node cache), the node itself, and items of list nodes, matched by
   * uid path or plain path. A row or list item that matches but is read-only ends the search with
   * null. The second pass recurses into each node's children with self-references removed, and
   * accepts a result only if it has an instance. If both passes miss, a fresh display node is
   * built for element. Since a recursive call ends in the same fallback, a child search can return
   * a newly created node for element.
   */
  protected NdInstanceElementNode findMatchingNode(
      NdInstanceElementNode[] nodesToSearch, String uidPath,
      NdInstantiationElement element) throws NdRMAException {
    for (int i=0; i<nodesToSearch.length; i++) {
      NdInstanceElementNode currentNode = nodesToSearch[i];
      if (currentNode instanceof NdTableNode) {
        NdTableNode tableNode = (NdTableNode)currentNode;

        RmaEntryTable cache = RmaEntryUtil.getNodeCache(getFile(), tableNode);
        NdTableRowNode[] tableRowNodes = tableNode.getTableRowNodes(cache);
        for (int j=0; j<tableRowNodes.length; j++) {
          NdTableRowNode tableRowNode = tableRowNodes[j];
          if (matchesPath(uidPath, tableRowNode)) {
            if (isReadOnlyNode(tableRowNode)) {
              return null;
            }
            return tableRowNode;
          }
        }
      }
      if (currentNode instanceof NdAbstractInstanceNode) {
        if (matchesPath(uidPath, (NdAbstractInstanceNode)currentNode)) {
          return currentNode;
        }
        if (currentNode instanceof NdInstanceListNode) {
          NdInstanceListNode listNode =
              (NdInstanceListNode)currentNode;
          int listItems = listNode.getCount();
          for (int j=0; j<listItems; j++) {
            NdInstanceNode listItem = listNode.getListItemNode(j);
            if (matchesPath(uidPath, listItem)) {
              if (isReadOnlyNode((NdAbstractInstanceNode)listItem)) {
                return null;
              }
              return listItem;
            }
          }
        }
      }
    }
    // Runs only after no direct match was found among the given nodes, which keeps shallow matches
    // ahead of deeper ones.
    for (int i=0; i<nodesToSearch.length; i++) {
      NdInstanceElementNode currentNode = nodesToSearch[i];
      if (currentNode instanceof NdAbstractInstanceNode) {
        NdInstanceElementNode[] childNodesToSearch =
            getInstanceElementNodes(currentNode);
        childNodesToSearch =
            excludeSelf(currentNode, childNodesToSearch);
        if (childNodesToSearch != null && childNodesToSearch.length > 0) {
          NdInstanceElementNode matchingChildNode = findMatchingNode(
              childNodesToSearch, uidPath, element);
          if (matchingChildNode != null &&
              matchingChildNode.getInstance() != null) {
            return matchingChildNode;
          }
        }
      }
    }
    // Fallback when no existing node matches: a factory error is reported as CannotFindDisplayNode
    // with the uid path instead of the factory's own message.
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      return NdDisplayNodeFactory.createDisplayNode(element);
    } catch (NdTemplateException exception) {
      String msg = NdStrings.formatOne("CannotFindDisplayNode", uidPath);
      throw new NdRMAException(msg);
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Drops children whose uid path equals the parent's, as well as children that are not
   * NdAbstractInstanceNode, which prevents endless recursion on a node that lists itself. For
   * example, under a node with path P, children P, P and Q yield just Q. Returns null rather than
   * an empty array when nothing remains or the input is empty, so callers check for null.
   */
  private NdInstanceElementNode[] excludeSelf(
      NdInstanceElementNode currentNode,
      NdInstanceElementNode[] childNodesToSearch) {
    if (currentNode instanceof NdAbstractInstanceNode &&
        childNodesToSearch.length > 0) {
      String uidPath = ((NdAbstractInstanceNode)currentNode).getUidPath();
      Vector temp = new Vector();
      for (int j=0; j<childNodesToSearch.length; j++) {
        if (childNodesToSearch[j] instanceof NdAbstractInstanceNode) {
          NdAbstractInstanceNode currentChild =
             (NdAbstractInstanceNode)childNodesToSearch[j];
          if (! uidPath.equals(currentChild.getUidPath())) {
            temp.addElement(childNodesToSearch[j]);
          }
        }
      }
      if (temp.size() > 0) {
        childNodesToSearch = new NdInstanceElementNode[temp.size()];
        temp.copyInto(childNodesToSearch);
        return childNodesToSearch;
      }
    }
    return null;
  }

  /**
   * Unsourced nodes are never read-only. A sourced node is read-only when its separately stored
   * file or the filter manager is unavailable, when looking the file up fails, or when the filter
   * manager excludes the file.
   */
  private boolean isReadOnlyNode(NdAbstractInstanceNode node) {
    NdRmaProject rmaProject = getRmaProject();
    EntryFilterManager entryFM = (EntryFilterManager)
        rmaProject.getEntryFilterManager();

    // A node counts as sourced only when a source is defined and its source info is also present;
    // otherwise it is editable regardless of filters.
    boolean sourced = node.hasSourceDefined() && (node.getSourceInfo() != null);
    if (!sourced) {
      return false;
    }

    try {
      NdRmaEditableFile file = node.getInstanceStoredSeparatelyFile();
      if ((file == null) || (entryFM == null)) {
        return true;
      }
      return entryFM.isEntryExcluded(file);
    } catch (NdRMAException ndrmae) {
      return true;
    }
  }

  /**
   * A blank uid path is rejected with InvalidNodePathValue. The element is looked up in the
   * current instance, and its parent's display nodes are built with page-absolute filtering
   * skipped, then searched for the match. A missing element, or a top element with no parent,
   * yields null because there is no parent display to search.
   */
  public NdInstanceElementNode lookupInstanceElementNode(
      String sectionName, String uidPath, boolean toc) throws NdRMAException {
    checkNotDisposed();
    if (! RmaEntryUtil.isNonBlank(uidPath)) {
      throw new NdRMAException(
          NdStrings.getString("InvalidNodePathValue"));
    }
    NdInstantiationElement element =
        lookupElementInCurrent(sectionName, uidPath);
    if (element == null) {
      return null;
    }

    NdInstantiationElement parent = element.getParent();
    if (parent == null) {
      return null;
    }

    NdInstanceElementNode[] nodeToSearch =
        findNodesWithFlags(parent, sectionName, toc, true);

    return findMatchingNode(nodeToSearch, uidPath, element);
  }

  /**
   * Starts the display-path search at the top of the instance.
   */
  public NdInstanceElementNode lookupInstanceElementNodeByDisplayPath(
      String displayPath) throws NdRMAException {
    return lookupInstanceElementNodeByDisplayPath(null, displayPath);
  }

  /**
   * Descends one display-path segment at a time: the path is split on "." and each segment is
   * searched among the display children of the node found so far, with the text built up as a
   * prefix. With a start node whose display path is D and input "S.T", the first level searches
   * for "D.S" and the next for "D.S.T". When the input starts with D, ignoring case, that prefix
   * is cut off first. A blank path returns startNode, and a missed segment stops the loop and
   * returns null.
   */
  public NdInstanceElementNode lookupInstanceElementNodeByDisplayPath(
      NdInstanceElementNode startNode, String displayPath)
      throws NdRMAException {

    NdInstanceElementNode node = startNode;
    if (! RmaEntryUtil.isNonBlank(displayPath)) {
      return node;
    }

    String breaker = ".";

    String basePath = "";
    String truncatedPath = displayPath;
    if (startNode != null) {
      NdAbstractInstanceNodeImpl abstractStartNode =
          (NdAbstractInstanceNodeImpl)startNode;
      basePath = abstractStartNode.getDisplayPath() + breaker;
      if (displayPath.toLowerCase().startsWith(
          abstractStartNode.getDisplayPath().toLowerCase())) {
        truncatedPath =
            displayPath.substring(abstractStartNode.getDisplayPath().length());
      }
    }

    String[] segments = RmaEntryUtil.splitTrimmed(truncatedPath, breaker);

    for (int i=0; i<segments.length; i++) {
      // On the first pass with no start node, currentNode is null, which getInstantiationElement
      // and getSectionName map to the top instance and section "0".
      NdInstanceElementNode currentNode = node;
      NdInstantiationElement nodeElement = getInstantiationElement(currentNode);
      String sectionName = getSectionName(currentNode);
      NdInstanceElementNode[] nodesToSearch =
          findNodes(nodeElement, sectionName, false);

      String nodePath = basePath + segments[i];
      node = findNodeByDisplayPath(nodesToSearch, nodePath, nodeElement);
      if (node == null) {
        break;
      }
      basePath = nodePath + breaker;
    }
    return node;
  }

  /**
   * Same three-stage search as findMatchingNode, but nodes are compared by display path, ignoring
   * case. Table rows and list items that match but are read-only return null, while a directly
   * matching node is returned without a read-only check. Otherwise the search recurses into
   * children with self-references removed, and finally builds a display node for element,
   * reporting failure with the display path.
   */
  private NdInstanceElementNode findNodeByDisplayPath(
      NdInstanceElementNode[] nodesToSearch, String displayPath,
      NdInstantiationElement element) throws NdRMAException {
    for (int i=0; i<nodesToSearch.length; i++) {
      NdInstanceElementNode currentNode = nodesToSearch[i];
      if (currentNode instanceof NdTableNode) {
        NdTableNode tableNode = (NdTableNode)currentNode;

        RmaEntryTable cache = RmaEntryUtil.getNodeCache(getFile(), tableNode);
        NdTableRowNode[] tableRowNodes = tableNode.getTableRowNodes(cache);
        for (int j=0; j<tableRowNodes.length; j++) {
          NdTableRowNode tableRowNode = tableRowNodes[j];
          NdAbstractInstanceNodeImpl abstractTableRowNode =
              (NdAbstractInstanceNodeImpl)tableRowNode;
          if (abstractTableRowNode.getDisplayPath().equalsIgnoreCase(
              displayPath)) {
            if (isReadOnlyNode(tableRowNode)) {
              return null;
            }
            return tableRowNode;
          }
        }
      }
      if (currentNode instanceof NdAbstractInstanceNode) {
        NdAbstractInstanceNodeImpl abstractNode =
            (NdAbstractInstanceNodeImpl)currentNode;
        if (abstractNode.getDisplayPath().equalsIgnoreCase(displayPath)) {
          return currentNode;
        }
        if (currentNode instanceof NdInstanceListNode) {
          NdInstanceListNode listNode = (NdInstanceListNode)currentNode;
          int listItems = listNode.getCount();
          for (int j=0; j<listItems; j++) {
            NdInstanceNode listItem = listNode.getListItemNode(j);
            NdAbstractInstanceNodeImpl currentItem =
                (NdAbstractInstanceNodeImpl)listItem;
            if (currentItem.getDisplayPath().equalsIgnoreCase(displayPath)) {
              if (isReadOnlyNode(listItem)) {
                return null;
              }
              return listItem;
            }
          }
        }
      }
    }
    for (int i=0; i<nodesToSearch.length; i++) {
      NdInstanceElementNode currentNode = nodesToSearch[i];
      if (currentNode instanceof NdAbstractInstanceNode) {
        NdInstanceElementNode[] childNodesToSearch =
            getInstanceElementNodes(currentNode);
        childNodesToSearch =
            excludeSelf(currentNode, childNodesToSearch);
        if (childNodesToSearch != null && childNodesToSearch.length > 0) {
          NdInstanceElementNode matchingChildNode = findNodeByDisplayPath(
              childNodesToSearch, displayPath, element);
          if (matchingChildNode != null &&
              matchingChildNode.getInstance() != null) {
            return matchingChildNode;
          }
        }
      }
    }
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      return NdDisplayNodeFactory.createDisplayNode(element);
    } catch (NdTemplateException exception) {
      String msg = NdStrings.formatOne(
          "CannotFindDisplayNode", displayPath);
      throw new NdRMAException(msg);
    } finally {
      project.releaseLock();
    }
  }

  /**
   * A null node maps to the empty uid path, so editing and validation errors for the top level are
   * stored under the key "".
   */
  private String getNodeUidPath(NdInstanceElementNode node) {
    String uidPath = "";
    if (node != null) {
      assertAbstractNode(node);
      uidPath = ((NdAbstractInstanceNode)node).getUidPath();
    }
    return uidPath;
  }

  /**
   * Accepts either the uid path or the plain path of the candidate, so callers may pass either
   * form; a null on either side never matches.
   */
  private boolean matchesPath(
      String uidPath, NdAbstractInstanceNode potentialMatch) {
    if (uidPath == null || potentialMatch == null) {
      return false;
    }
    return uidPath.equals(potentialMatch.getUidPath()) ||
        uidPath.equals(potentialMatch.getPath());
  }

  /**
   * A null node maps to section "0", the same section used for the top instance and for affected
   * and collected elements elsewhere in this class.
   */
  private String getSectionName(NdInstanceElementNode node) {
    String sectionName = "0";
    if (node != null) {
      assertAbstractNode(node);
      sectionName =
          ((NdAbstractInstanceNode)node).getInstanceSectionName();
    }
    return sectionName;
  }

  /**
   * Takes the element straight from the node with no remapping to the current instance, so it
   * works for nodes that belong to another instance.
   */
  private NdInstantiationElement getElementOfNode(NdInstanceElementNode node) {
    assertAbstractNode(node);
    return (NdInstantiationElement)
        ((NdAbstractInstanceNode)node).getInstantantiationElement();
  }

  /**
   * Result has the same length and order as the input nodes.
   */
  private NdInstantiationElement[] getNodeElements(
      NdInstanceElementNode[] nodes) {
    int length = nodes.length;
    NdInstantiationElement[] elements = new NdInstantiationElement[length];
    for (int i=0; i<length; i++) {
      elements[i] = getElementOfNode(nodes[i]);
    }
    return elements;
  }

  /**
   * Resolves a node against a different hosting instance by looking up its uid path and section
   * there; the cast requires the host to be an RmaInstanceImpl.
   */
  private NdInstantiationElement resolveElement(
      NdRmaInstance hostingInstance, NdInstanceElementNode node)
      throws NdRMAException {
    String uidPath = getNodeUidPath(node);
    String sectionName = getSectionName(node);
    RmaInstanceImpl rmaInstance = (RmaInstanceImpl)hostingInstance;
    NdPromInstance instance = rmaInstance.getPromInstance();
    return lookupElement(instance, sectionName, uidPath);
  }

  /**
   * Elements that do not resolve are dropped, so the result can be shorter than the input and
   * indices no longer line up with the nodes.
   */
  private NdInstantiationElement[] resolveElements(
      NdRmaInstance hostingInstance, NdInstanceElementNode[] nodes)
      throws NdRMAException {
    int length = nodes.length;
    Vector temp = new Vector();
    for (int i=0; i<length; i++) {
      NdInstantiationElement element =
          resolveElement(hostingInstance, nodes[i]);
      if (element != null) {
        temp.addElement(element);
      }
    }
    NdInstantiationElement[] elements =
        new NdInstantiationElement[temp.size()];
    temp.copyInto(elements);
    return elements;
  }

  /**
   * A null node yields the wrapped repository instance. When the file's current instance is that
   * same object, the node's own element is used as is. Otherwise the node's uid path and section
   * are looked up again in the current instance, because the node's element belongs to the other
   * tree.
   */
  private NdInstantiationElement getInstantiationElement(
      NdInstanceElementNode node) throws NdRMAException {
    NdPromInstance promInstance = getPromInstance();
    if (node == null) {
      return promInstance;
    }

    NdPromInstance instanceToSearch = getCurrentInstance();

    if (instanceToSearch == promInstance) {
      assertAbstractNode(node);
      return (NdInstantiationElement)
          ((NdAbstractInstanceNode)node).getInstantantiationElement();
    }

    String uidPath = getNodeUidPath(node);
    return lookupElement(
        instanceToSearch, getSectionName(node), uidPath);
  }

  /**
   * Unlike resolveElements, keeps one entry per node in the same order and does not filter.
   */
  private NdInstantiationElement[] getInstantiationElements(
      NdInstanceElementNode[] nodes) throws NdRMAException {
    int length = nodes.length;
    NdInstantiationElement[] elements = new NdInstantiationElement[length];
    for (int i=0; i<length; i++) {
      elements[i] = getInstantiationElement(nodes[i]);
    }
    return elements;
  }

  /**
   * Clears any earlier editing error for the node, then in a version-controlled repository checks
   * nodes in section "0" that are stored separately: unless the separate entry was created locally
   * or checked out by this user, an InstanceStoredSeparatelyMustBeCheckedOut error is recorded.
   * Returns the element when the check passes and null when it fails, with the error stored in
   * editingErrors instead of thrown.
   */
  private NdInstantiationElement checkElementEditable(
      NdInstanceElementNode node) throws NdRMAException {

    NdInstantiationElement element = getInstantiationElement(node);

    String sectionName =
        ((NdAbstractInstanceNode)node).getInstanceSectionName();

    String uidPath = ((NdAbstractInstanceNode)node).getUidPath();

    editingErrors.remove(uidPath);

    try {

      if (getRmaProject().getRepository().isVersionControlled()) {

        if (sectionName.equals("0") ||
            sectionName.equals("0")) {
          NdPromProject project = getPromProject();
          project.acquireLock();
          try {
            // safeLookup is used on the section instance; if the element has no source info it is
            // not stored separately and no check-out is needed.
            NdInstantiationSourceInfo sourceInfo = (NdInstantiationSourceInfo)

              getSectionInstance(getPromInstance(), sectionName)
                  .safeLookup(uidPath).getSourceInfo();
            if (sourceInfo != null) {
              NdLocation location = sourceInfo.getRepositoryLocation();
              if (location != null) {
                NdPromEntry entry = project.lookupEntryByAbsoluteLocation(location);

                NdRepositoryVersionResultSet repositoryVersionStatus = RepositoryEntryUtil.getStatus(entry);
                NdRepositoryEntryLockInfo lockInfo = RmaEntryUtil.getEntryLockInfo(repositoryVersionStatus, entry);

                if (!NdRepositorySupport.isLocallyCreatedByThisUser(repositoryVersionStatus) &&
                    !NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {

                  throw new NdRMAException(NdStrings.formatOne("InstanceStoredSeparatelyMustBeCheckedOut", location.toString()));
                }
              }
            }
          } finally {
            project.releaseLock();
          }
        }
      }

      return element;
    } catch (NdRMAException exception) {
      editingErrors.put(uidPath, exception);
    } catch (Exception exception) {
      editingErrors.put(uidPath, new NdRMAException(exception));
    }
    return null;
  }

  /**
   * Keeps only the elements that pass checkElementEditable; failing nodes are skipped silently
   * here and can be found through the editing errors.
   */
  private NdInstantiationElement[] checkElements(
      NdInstanceElementNode[] nodes) throws NdRMAException {
    Vector elements = new Vector();
    for (int i=0; i<nodes.length; i++) {
      NdInstantiationElement element = checkElementEditable(nodes[i]);
      if (element != null) {
        elements.addElement(element);
      }
    }
    NdInstantiationElement[] elementsToReturn =
        new NdInstantiationElement[elements.size()];
    elements.copyInto(elementsToReturn);
    return elementsToReturn;
  }

  /**
   * Looks up the uid path in the named section of the given instance, under that instance's
   * project lock.
   */
  private NdInstantiationElement lookupElement(
      NdPromInstance instance, String sectionName, String uidPath)
      throws NdRMAException {
    NdPromProject project = instance.getProject();
    project.acquireLock();
    try {
      return getSectionInstance(instance, sectionName).lookup(uidPath);
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Looks up in the file's current instance, which can differ from the wrapped repository
   * instance.
   */
  private NdInstantiationElement lookupElementInCurrent(
      String sectionName, String uidPath) throws NdRMAException {
    NdPromInstance instance = getCurrentInstance();
    return lookupElement(instance, sectionName, uidPath);
  }

  /**
   * Prefers the repository instance held by the file and falls back to the wrapped one when the
   * file holds none.
   */
  private NdPromInstance getCurrentInstance() throws NdRMAException {
    RmaFileBase fileBase = (RmaFileBase)getFile();
    NdPromInstance instance = fileBase.getPromInstance();
    if (instance == null) {
       instance = getPromInstance();
    }
    return instance;
  }

  /**
   * Guards the cast to NdValuedInstance; other element kinds raise NdAssertionException.
   */
  private void assertValued(NdInstantiationElement element) {
    if (!(element instanceof NdValuedInstance)) {
      String msg = NdStrings.formatOne(
          "NodeNotCorrespond", "NdValuedInstance");
      throw new NdAssertionException(msg);
    }
  }

  /**
   * Refused for file versions, and the element must be valued. The earlier error and affected list
   * are cleared, then applyDisplayValue decides whether to write. After a real change, the file is
   * marked modified. If the parameter has dependents, the nearest enclosing new-page element (or
   * the whole instantiation when there is none) goes through fixDependentErrors, and the
   * dependents are added to affectedElements. Runtime, template and repository exceptions are
   * stored in editingErrors under the uid path instead of being thrown.
   */
  public void setNodeValue(NdInstanceElementNode node, String value)
      throws NdRMAException {

    checkNotDisposed();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("setNodeValue()");

    NdInstantiationElement element = getInstantiationElement(node);
    assertValued(element);
    NdValuedInstance valuedInstance = (NdValuedInstance)element;
    String uidPath = getNodeUidPath(node);
    try {
      editingErrors.remove(uidPath);
      clearAffectedElements();
      boolean valueChanged = applyDisplayValue(valuedInstance, value);
      if (valueChanged) {
        markFileChanged();
        // tryGetParameter is checked first because an element may have no parameter, and then
        // there is nothing depending on it.
        if (valuedInstance.tryGetParameter() != null && valuedInstance.getParameter().hasDependents()) {
          NdAbstractInstanceNode parentPage =
              NdDisplayIntrospectorUtil.findLastNewPageNodeForInstantiationElement(element);
          NdInstantiationElement instantiationElementToValidate = null;
          if (parentPage == null) {
            instantiationElementToValidate = valuedInstance.getInstantiation();
          } else {
            instantiationElementToValidate =
                (NdInstantiationElement) parentPage.getInstantantiationElement();
          }
          fixDependentErrors(instantiationElementToValidate);

          NdInstantiationElement[] dependantElements = getDependentElements(node);
          if (dependantElements != null) {
            for (int i=0; i<dependantElements.length; i++) {
              addIfAbsent(affectedElements, dependantElements[i]);
            }
          }
        }
      }
    } catch (NdInstantiationRuntimeException exception) {
      editingErrors.put(uidPath, new NdRMAException(exception));
    } catch (NdTemplateException exception) {
      editingErrors.put(uidPath, new NdRMAException(exception));
    } catch (NdRomException exception) {
      editingErrors.put(uidPath, new NdRMAException(exception));
    }
  }

  /**
   * Every affected element is mapped to a display node in section "0"; elements with no parent, or
   * whose node search returns null, are left out by toNodes.
   */
  public NdInstanceElementNode[] getAffectedInstanceElementNodes()
      throws NdRMAException {
    checkNotDisposed();
    NdInstantiationElement[] elements =
        new NdInstantiationElement[affectedElements.size()];
    affectedElements.copyInto(elements);
    String[] sectionNames = new String[affectedElements.size()];
    for (int i=0; i<sectionNames.length; i++) {
      sectionNames[i] = "0";
    }
    return toNodes(sectionNames, elements);
  }

  /**
   * Replaces the vector rather than emptying it, so a Vector reference taken earlier keeps its old
   * contents.
   */
  private void clearAffectedElements() {
    affectedElements = new Vector();
  }

  /**
   * The current display value falls back to the raw value when reading the display form throws. A
   * write happens when the new value is null and the current one is not, when the new value
   * differs from both default and current, when the current value differs from both default and
   * new, or when the new value is set and the current one is null. For example, with default A:
   * current A and new A writes nothing, current B and new B writes nothing, current B and new A
   * writes, current null and new A writes. Returns whether a value was set.
   */
  private boolean applyDisplayValue(
      NdValuedInstance valuedInstance, String value)
      throws NdInstantiationRuntimeException {
    boolean modified = false;
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      Object currentDisplayValue = null;
      try {
        currentDisplayValue = valuedInstance.getDisplayValue();
      } catch (NdInstantiationRuntimeException exception) {
        currentDisplayValue = valuedInstance.getValue();
      }
      Object newDisplayValue = valuedInstance.convertStringToDisplayValue(value);
      Object defaultDisplayValue = valuedInstance.getDefaultDisplayValue();

      if ((newDisplayValue == null && currentDisplayValue != null) ||
        (newDisplayValue != null &&
        ! newDisplayValue.equals(defaultDisplayValue) &&
        ! newDisplayValue.equals(currentDisplayValue)) ||
        (currentDisplayValue != null &&
        ! currentDisplayValue.equals(defaultDisplayValue) &&
        ! currentDisplayValue.equals(newDisplayValue)) ||
        (newDisplayValue != null && currentDisplayValue == null)) {
        try {
          // A value is set only when the template allows it and, inside a selection list, no other
          // entry already holds it. Otherwise a provider without NdInvalidValueMessageProvider
          // raises a generic InvalidValue error, while a provider with it is asked to validate the
          // value and produce its own message; if that call returns without throwing, nothing is
          // set and false is returned.
          if (valuedInstance.isAllowedDisplayValue(newDisplayValue) &&
              isValueAllowedInList(valuedInstance, value)) {
            valuedInstance.setFromDisplayValue(newDisplayValue);
            modified = true;
          } else {
            NdValuedTemplate valuedTemplate =
                (NdValuedTemplate)valuedInstance.getTemplate();
            if (!(valuedTemplate.getProvider() instanceof
                NdInvalidValueMessageProvider)) {
              String msg = NdStrings.formatOne("InvalidValue", newDisplayValue);
              throw new NdInstantiationRuntimeException(
                  msg, valuedInstance);
            }
            valuedTemplate.validateInstantiationValue(valuedInstance.getParameter(),
                valuedInstance, value, true);
          }
        } catch (NdTemplateException exception) {
          throw new NdInstantiationRuntimeException(
              exception.getMessage(), valuedInstance);
        }
      }
    } finally {
      project.releaseLock();
    }
    return modified;
  }

  /**
   * Outside a selection list every value passes. Inside one, the value is allowed only if no
   * existing entry already contains it, so the same value cannot be chosen twice; an empty match
   * array counts as allowed.
   */
  private boolean isValueAllowedInList(
      NdValuedInstance valuedInstance, String value) {
    NdInstantiationElement parent = valuedInstance.getParent();
    if (parent == null || !parent.isList() ||
        ! ((NdInstantiationList)parent).isSelection()) {
      // We are not in a selection list.
      return true;
    }

    NdInstantiationElement[] selections =
        ((NdInstantiationList)parent).getElementsContainingValue(value);

    return (selections.length <= 0);
  }

  /**
   * Validates the element and repairs dependent errors. For a TemplateInstantiationException, the
   * offending node is removed from its parent and the parent's values are re-initialised with
   * defaults; a missing default is tolerated. For an NdInstantiationException on a valued node
   * other than the element itself, whose value differs from its default, the value is reset to the
   * default and validation restarts. Touched nodes go into affectedElements. All exceptions are
   * swallowed, so callers cannot tell whether repair succeeded.
   */
  private void fixDependentErrors(NdInstantiationElement element) {
    try {
      Exception[] validationExceptions = validateElement(element);
      for (int i=0; i<validationExceptions.length; i++) {
        NdPromProject project = getPromProject();
        if (validationExceptions[i] instanceof
            TemplateInstantiationException) {
          NdInstantiationElement currentElement =
              ((TemplateInstantiationException)validationExceptions[i])
              .getNode();
          NdInstantiationElement parent = currentElement.getParent();

          project.acquireLock();
          try {
            parent.removeChild(currentElement);
            try {
              parent.initializeAllValues(true);
              addIfAbsent(affectedElements, parent);
            } catch (NdInstantiationRuntimeException exception) {
              // ignore this exception - there was no default value.
              // The property remains removed.
              if (!isDefaultValueMissing(exception)) {
                throw exception;
              }
            }
          } finally {
            project.releaseLock();
          }
        } else if (validationExceptions[i] instanceof
            NdInstantiationException) {
          if (((NdInstantiationException)validationExceptions[i])
              .getNode() instanceof NdValuedInstance) {
            NdValuedInstance valued = (NdValuedInstance)
                ((NdInstantiationException)
                validationExceptions[i]).getNode();
            if (! valued.getUidPath().equals(element.getUidPath())) {
              NdBaseObject.use(valued.getParent());
              project.acquireLock();
              try {
                String defaultDisplayValue = valued.getDefaultValue();
                String currentDisplayValue = valued.getValue();
                // Resets only when default and current differ, treating a single null as a
                // difference. For example, default 5 and current 7 resets to 5; a null default and
                // current 7 sets null; default 5 and current 5, or both null, are left alone.
                if ((defaultDisplayValue != null || currentDisplayValue != null) &&
                    (defaultDisplayValue == null ||
                    ! defaultDisplayValue.equals(currentDisplayValue))) {
                  valued.setValue(defaultDisplayValue);
                  addIfAbsent(affectedElements, valued);
                  // Each reset is followed by a fresh validation of the same element and an
                  // immediate return, so one value is repaired per round and the loop ends when no
                  // valued error still differs from its default.
                  fixDependentErrors(element);
                  return;
                }
              } finally {
                project.releaseLock();
              }
            }
          }
        }
      }
    } catch (Exception exception) {
    }
  }

  /**
   * Linear search by equals rather than identity; returns -1 when the element is not in the list.
   */
  private int indexOfElement(NdInstantiationList list,
      NdInstantiationElement element) {
    int index = -1;
    for (int i=0; i<list.getElementCount();i++) {
      if (list.getElement(i).equals(element)) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Identifies clone templates by comparing the provider name with the class name of
   * NdInstanceCloneProvider, not by checking the provider object.
   */
  private boolean isCloneTemplate(NdValuedTemplate template) {
    return template.getProviderName().equals(
        NdInstanceCloneProvider.class.getName());
  }

  /**
   * Guards the cast to NdStructuredInstance; other element kinds raise NdAssertionException.
   */
  private void assertStructured(NdInstantiationElement element)
      throws NdAssertionException {
    if (!(element instanceof NdStructuredInstance)) {
      String msg = NdStrings.formatOne(
          "NodeNotCorrespond", "NdStructuredInstance");
      throw new NdAssertionException(msg);
    }
  }

  /**
   * Replaces a structured list entry with one built from cloneValue, unless cloneValue equals the
   * template's display value, in which case nothing changes and the given node is returned. The
   * old entry's index is remembered, the entry is removed, and the replacement is inserted at the
   * same index. Afterwards the file is marked modified, the node for the new uid path is looked
   * up, and dependents are repaired as in setNodeValue. Any exception is recorded under the
   * current uid path and the original node is returned.
   */
  public NdInstanceElementNode setNodeInstance(
      NdInstanceElementNode node, String cloneValue) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("setNodeInstance()");

    NdInstanceElementNode returnNode = node;
    NdInstantiationElement element = getInstantiationElement(node);
    assertStructured(element);
    NdStructuredInstance structuredInstance = (NdStructuredInstance)element;
    String uidPath = getNodeUidPath(node);
    String sectionName = getSectionName(node);
    NdPromProject promProject = getPromProject();
    promProject.acquireLock();
    NdInstantiationElement clonedInstance = null;
    try {
      editingErrors.remove(uidPath);

      // The converting template belongs to the parent list, not to the structured entry being
      // replaced.
      NdValuedTemplate valuedTemplate =
          (NdValuedTemplate)structuredInstance.getParent().getTemplate();

      String templateDisplayValue =
          structuredInstance.getTemplate().getDisplayValue();

      if (!templateDisplayValue.equals(cloneValue)) {

        String cloneValueString = valuedTemplate.
            convertFromDisplayValue(structuredInstance, cloneValue);

        NdInstantiationList list =
            (NdInstantiationList)element.getParent();
        // Captured before removal so the new entry goes back into the same slot: replacing the
        // third of four entries removes index 2 and inserts at index 2.
        int indexOfElement = indexOfElement(list, structuredInstance);

        list.removeChild(structuredInstance);
        if (isCloneTemplate(valuedTemplate)) {
          NdInstanceCloneProvider cloneProvider =
              (NdInstanceCloneProvider)valuedTemplate.getProvider();
          NdPromInstance currentInstance = getPromInstance();
          NdProviderContext providerContext =
              currentInstance.getManager().getProviderContext();

          try {
            // The structured instance is pushed as the provider's current element while the clone
            // provider builds the replacement, and it is popped in finally so the shared provider
            // context is restored even on failure.
            providerContext.pushCurrentElement(structuredInstance);
            NdInstantiationElement generatedElement =
              cloneProvider.generateInstantiationElementFromValue(
                  providerContext, cloneValueString);
            list.insertElementAt(generatedElement, indexOfElement);
            // uidPath now names the new element, so both the node lookup below and any recorded
            // error use the replacement's path.
            uidPath = generatedElement.getUidPath();
            clonedInstance = generatedElement;
          } finally {
            providerContext.popCurrentElement();
          }
        } else {
          // For other templates, the converted value is treated as a repository item reference;
          // the new instance takes its template element from that reference, resolved against the
          // list's template.
          NdRepositoryItemReference itemRef =
                  promProject.getReferenceFactory().createRepositoryItemReference(cloneValueString);
          NdStructuredInstance newStructuredInstance = new NdStructuredInstance(itemRef);
          newStructuredInstance.setTemplateElement(itemRef.lookupTemplate(list.getTemplate()));

          list.insertElementAt(newStructuredInstance, indexOfElement);
          try {
            // Defaults are filled in after insertion; a failure caused only by missing defaults is
            // ignored, and any other runtime failure is rethrown and recorded as an editing error.
            newStructuredInstance.initializeAllValues(true);
            uidPath = newStructuredInstance.getUidPath();
            clonedInstance = newStructuredInstance;
          } catch (NdInstantiationRuntimeException exception) {
            // ignore this exception - there was no default value.
            // The property remains removed.
            if (!isDefaultValueMissing(exception)) {
              throw exception;
            }
          }
        }

        returnNode = lookupInstanceElementNode(
            sectionName, uidPath, false);

        markFileChanged();
        if (clonedInstance != null) {
          if (clonedInstance.tryGetParameter() != null && clonedInstance.getParameter().hasDependents()) {
            NdAbstractInstanceNode parentPage =
                NdDisplayIntrospectorUtil.findLastNewPageNodeForInstantiationElement(clonedInstance);
            NdInstantiationElement instantiationElementToValidate = null;
            if (parentPage == null) {
              instantiationElementToValidate = clonedInstance.getInstantiation();
            } else {
              instantiationElementToValidate =
                  (NdInstantiationElement) parentPage.getInstantantiationElement();
            }
            fixDependentErrors(instantiationElementToValidate);
            NdInstantiationElement[] dependantElements = getDependentElements(returnNode);
            if (dependantElements != null) {
              for (int i=0; i<dependantElements.length; i++) {
                addIfAbsent(affectedElements, dependantElements[i]);
              }
            }
          }

        }
      }
    } catch (Exception exception) {
      editingErrors.put(uidPath, new NdRMAException(exception));
    } finally {
      promProject.releaseLock();
    }
    return returnNode;
  }

  /**
   * Guards the cast to NdInstantiationList; other element kinds raise NdAssertionException.
   */
  private void assertList(NdInstantiationElement element)
      throws NdAssertionException {
    if (!(element instanceof NdInstantiationList)) {
      String msg = NdStrings.formatOne(
          "NodeNotCorrespond", "NdInstantiationList");
      throw new NdAssertionException(msg);
    }
  }

  /**
   * The node's element must itself be a list; getInstantiationElement handles the current-instance
   * remapping.
   */
  private NdInstantiationList getList(NdInstanceElementNode node)
      throws NdRMAException {
    NdInstantiationElement element = getInstantiationElement(node);
    assertList(element);
    return (NdInstantiationList)element;
  }

  /**
   * Appends a new value at the end of the node's list, using the node's own section name.
   */
  public NdInstanceElementNode addListValue(
      NdInstanceElementNode node, String value) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    NdInstantiationList list = getList(node);
    return addListValueInternal(
        list, getNodeUidPath(node), getSectionName(node), value);
  }

  /**
   * Appends through addListValueInternal and then moves the new last entry to the index of
   * outerNode. For example, after the add brings the count to 4 with outerNode at index 1,
   * moveChild(3, 1) is called. If outerNode is not in the list, the new value stays at the end.
   * The section name comes from outerNode while the list's uid path comes from insertedNode.
   */
  public NdInstanceElementNode addListValueBefore(
      NdInstanceElementNode insertedNode, String value,
      NdInstanceElementNode outerNode) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationList list = getList(insertedNode);
      NdInstanceElementNode added = addListValueInternal(
          list, getNodeUidPath(insertedNode), getSectionName(outerNode),
          value);
      if (added == null) {
        return null;
      }
      int startingIndex = list.getElementCount() - 1;
      int destinationIndex = list.indexOf(getInstantiationElement(outerNode));
      if (destinationIndex != -1) {
        list.moveChild(startingIndex, destinationIndex);
      }
      return added;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Same as addListValueBefore but moves to one past outerNode's index: count 4 with outerNode at
   * index 1 calls moveChild(3, 2).
   */
  public NdInstanceElementNode addListValueAfter(
      NdInstanceElementNode insertedNode, String value,
      NdInstanceElementNode outerNode) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationList list = getList(insertedNode);
      NdInstanceElementNode added = addListValueInternal(
          list, getNodeUidPath(insertedNode), getSectionName(outerNode),
          value);
      if (added == null) {
        return null;
      }
      int startingIndex = list.getElementCount() - 1;
      int destinationIndex = list.indexOf(getInstantiationElement(outerNode));
      if (destinationIndex != -1) {
        list.moveChild(startingIndex, destinationIndex + 1);
      }
      return added;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * A bounded list already at its maximum is rejected. The new entry's uid path is the list path
   * plus "[count]", for example P[3] when P holds three entries. A non-empty converted value is
   * set straight through the section instance. Otherwise an entry is created and given its
   * default, or, in a selection list whose provider is not NdPromSrlTypeValuesProvider, a value
   * not yet selected. The file is marked modified and the new node is returned.
   */
  private NdInstanceElementNode addListValueInternal(
      NdInstantiationList list, String listNodeUidPath, String sectionName,
      String value) throws NdRMAException {
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("addListValue()");
    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdPromInstance promInstance = getPromInstance();
      NdPromInstance instanceToModify =
          getSectionInstance(promInstance, sectionName);
      String uidPath = null;
      int elementCount = list.getElementCount();
      // Compares for equality with the maximum, so only a list exactly at its bound is refused.
      if (!list.hasUnlimitedMaximum() && elementCount == list.getMaximum()) {
        throw new NdRMAException(
            NdStrings.getString("AttemptToAddValueToFullList"));
      }
      uidPath = listNodeUidPath + "[" + elementCount + "]";
      String addedElementUidPath = uidPath;
      Object newDisplayValue = list.convertStringToDisplayValue(value);
      String newElementDisplayValue = "";
      if (newDisplayValue != null) {
        newElementDisplayValue = newDisplayValue.toString();
      }
      if (newElementDisplayValue.length() > 0) {
        instanceToModify.setFromDisplayValue(
            uidPath, newElementDisplayValue);
      } else {
        NdValuedInstance newElement =
            (NdValuedInstance)instanceToModify.create(uidPath);
        String defaultValueToSet =
            newElement.getDefaultDisplayValue().toString();
        String valueToUse = defaultValueToSet;
        boolean isSrlTypeValuesProvider = false;
        // The provider type is read from the first existing entry when there is one, otherwise
        // from the newly created entry.
        if (elementCount > 0 || (elementCount == 0 && newElement != null)) {
          NdInstantiationElement anExistingElement = newElement;
          if (elementCount > 0) {
            anExistingElement = list.getElements()[0];
          }
          if (anExistingElement.getTemplateElement() instanceof NdPromProvider) {
            NdPromProvider provider = (NdPromProvider)
                anExistingElement.getTemplateElement();
            try {
              if (provider.getProvider()
                  instanceof NdPromSrlTypeValuesProvider) {
                isSrlTypeValuesProvider = true;
              }
            } catch (NdTemplateException exception) {
              throw new NdRMAException(exception);
            }
          }
        }
        // Chooses the default if it is among the unselected values, otherwise the first unselected
        // one. With unselected X and Y and default Y, the loop first records X and then breaks on
        // Y, giving Y; with default Z it gives X. When nothing is left unselected, the created
        // entry is removed again and null is returned.
        if (list.isSelection() && !isSrlTypeValuesProvider) {
          Object[] unselectedValues = list.getUnselectedDisplayValues();
          if (unselectedValues.length == 0) {
            instanceToModify.removeElement(uidPath);
            return null;
          }
          for (int i=0; i<unselectedValues.length; i++) {
            newElementDisplayValue =
                list.convertDisplayValueToString(unselectedValues[i]);
            if (newElementDisplayValue.equals(defaultValueToSet)) {
              valueToUse = defaultValueToSet;
              break;
            }
            if (i == 0) {
              valueToUse = newElementDisplayValue;
            }
          }
        }
        newElement.setFromDisplayValue(valueToUse);
        addedElementUidPath = newElement.getUidPath();
      }
      markFileChanged();
      return lookupInstanceElementNode(
          sectionName, addedElementUidPath, false);
    } finally {
      project.releaseLock();
    }
  }

  /**
   * An empty location or "/" returns null without touching the repository; repository errors are
   * wrapped in NdRMAException.
   */
  private NdPromEntry lookupEntry(String location) throws NdRMAException {
    if (location.length() == 0 || location.equals("/")) {
      return null;
    }
    NdPromProject promProject = getPromProject();
    promProject.acquireLock();
    try {
      NdLocation promLocation = NdLocationFactory.createLocation(location);
      return promProject.lookupEntry(promLocation);
    } catch (NdRomException exception) {
      throw new NdRMAException(exception);
    } finally {
      promProject.releaseLock();
    }
  }

  /**
   * One leading "/" is stripped before the lookup. If reading the item's content fails only
   * because of a template link error, the content carried by that exception is used, so a
   * partially linked instance can still serve as a clone source; other errors are wrapped in
   * NdRMAException.
   */
  private NdPromInstance lookupInstance(String location)
      throws NdRMAException {
    NdPromInstance result = null;
    if (location.startsWith("/")) {
       location = location.substring(1);
    }
    NdPromItem item = (NdPromItem)lookupEntry(location);
    NdPromProject promProject = getPromProject();
    promProject.acquireLock();
    try {
       result = (NdPromInstance)item.getItemContent();
    } catch (NdPromInvalidItemContentException exception) {
      if (exception.getException() instanceof NdTemplateLinkException) {
        result = (NdPromInstance)exception.getItemContent();
      } else {
        throw new NdRMAException(exception);
      }
    } catch (NdRomException exception) {
      throw new NdRMAException(exception);
    }
    finally {
        promProject.releaseLock();
    }
    return result;
  }

  /**
   * The whole path string is passed to lookupInstance; when it contains a ".", the text after the
   * first "." is then looked up inside the resulting instance. For example, "p.q.r" looks up "q.r"
   * inside whatever "p.q.r" resolved to.
   */
  private NdInstantiationElement lookupInstanceByPath(String path)
      throws NdRMAException {
    NdInstantiationElement promInstance = lookupInstance(path);
    int breakIndex = path.indexOf('.');
    if (breakIndex != -1) {
      String remainingPath = path.substring(breakIndex + 1);
      NdPromProject promProject = getPromProject();
      promProject.acquireLock();
      try {
        promInstance = promInstance.lookup(remainingPath);
      } finally {
        promProject.releaseLock();
      }
    }
    return promInstance;
  }

  /**
   * Appends a new instance with no clone source; this simply delegates to the two-argument form.
   */
  public NdInstanceElementNode addListInstance(
      NdInstanceElementNode node) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    return addListInstance(node, null);
  }

  /**
   * Inserts a new instance before outerNode with no clone source.
   */
  public NdInstanceElementNode addListInstanceBefore(
      NdInstanceElementNode insertedNode, NdInstanceElementNode outerNode)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    return addListInstanceBefore(insertedNode, null, outerNode);
  }

  /**
   * Inserts a new instance after outerNode with no clone source.
   */
  public NdInstanceElementNode addListInstanceAfter(
      NdInstanceElementNode insertedNode, NdInstanceElementNode outerNode)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    return addListInstanceAfter(insertedNode, null, outerNode);
  }

  /**
   * Appends a new instance to the node's list, optionally built from a clone source value; returns
   * null and records an editing error on failure.
   */
  public NdInstanceElementNode addListInstance(
      NdInstanceElementNode node, String value) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    NdInstantiationList list = getList(node);
    return addListInstanceInternal(
        list, null, getNodeUidPath(node), getSectionName(node), value);
  }

  /**
   * Appends, then moves the new last entry to outerNode's index as in addListValueBefore. Here the
   * section name comes from insertedNode, not outerNode.
   */
  public NdInstanceElementNode addListInstanceBefore(
      NdInstanceElementNode insertedNode, String cloneSourceValue,
      NdInstanceElementNode outerNode) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationList list = getList(insertedNode);
      NdInstanceElementNode added = addListInstanceInternal(
          list, null, getNodeUidPath(insertedNode),
          getSectionName(insertedNode), cloneSourceValue);
      if (added == null) {
        return null;
      }
      int startingIndex = list.getElementCount() - 1;
      int destinationIndex = list.indexOf(getInstantiationElement(outerNode));
      if (destinationIndex != -1) {
        list.moveChild(startingIndex, destinationIndex);
      }
      return added;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Appends, then moves the new last entry to one past outerNode's index; a null result from the
   * add skips the move and is passed back.
   */
  public NdInstanceElementNode addListInstanceAfter(
      NdInstanceElementNode insertedNode, String cloneSourceValue,
      NdInstanceElementNode outerNode) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationList list = getList(insertedNode);
      NdInstanceElementNode added = addListInstanceInternal(
          list, null, getNodeUidPath(insertedNode),
          getSectionName(insertedNode), cloneSourceValue);
      if (added == null) {
        return null;
      }
      int startingIndex = list.getElementCount() - 1;
      int destinationIndex = list.indexOf(getInstantiationElement(outerNode));
      if (destinationIndex != -1) {
        list.moveChild(startingIndex, destinationIndex + 1);
      }
      return added;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Copies the inserted nodes onto the end of toNode's list, which must itself be a list; refused
   * for file versions.
   */
  public NdInstanceElementNode[] insertListNodes(
      NdInstanceElementNode[] insertedNodes, NdTemplate clonesTemplate,
      NdInstanceElementNode toNode) throws NdRMAException {
    checkNotDisposed();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("insertListNodes()");

    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationList list = getList(toNode);
      return insertNodesIntoList(
          insertedNodes, clonesTemplate, list, getSectionName(toNode));
    } finally {
      project.releaseLock();
    }
  }

  /**
   * The target list is toNode's parent, so toNode must be a list entry. The copies are appended
   * and then moved in front of toNode.
   */
  public NdInstanceElementNode[] insertListNodesBefore(
      NdInstanceElementNode[] insertedNodes, NdTemplate clonesTemplate,
      NdInstanceElementNode toNode) throws NdRMAException {
    checkNotDisposed();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("insertListNodesBefore()");

    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationElement parent =
          getInstantiationElement(toNode).getParent();
      assertList(parent);
      NdInstantiationList list = (NdInstantiationList)parent;
      NdInstanceElementNode[] created = insertNodesIntoList(
          insertedNodes, clonesTemplate, list, getSectionName(toNode));
      moveElementsBefore(getInstantiationElements(created), toNode);
      return created;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * The target list is toNode's parent; the copies are appended and then moved to just after
   * toNode.
   */
  public NdInstanceElementNode[] insertListNodesAfter(
      NdInstanceElementNode[] insertedNodes, NdTemplate clonesTemplate,
      NdInstanceElementNode toNode) throws NdRMAException {
    checkNotDisposed();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("insertListNodesAfter()");

    clearAffectedElements();
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      getInstantiationElements(insertedNodes);
      NdInstantiationElement parent =
          getInstantiationElement(toNode).getParent();
      assertList(parent);
      NdInstantiationList list = (NdInstantiationList)parent;
      NdInstanceElementNode[] created = insertNodesIntoList(
          insertedNodes, clonesTemplate, list, getSectionName(toNode));
      moveElementsAfter(getInstantiationElements(created), toNode);
      return created;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * An empty input is returned as is. The template passed in must be the list's template by
   * identity, otherwise IncompatibleListsDifferentTemplates is thrown. The kind of the first
   * element decides the route: valued elements are re-added through their display string,
   * converted with the target list as temporary parent, and other elements are handed to
   * addListInstanceInternal as the element object itself. Entries that fail to add are left out,
   * so the result can be shorter than the input.
   */
  private NdInstanceElementNode[] insertNodesIntoList(
      NdInstanceElementNode[] insertedNodes,
      NdTemplate template, NdInstantiationList list, String sectionName)
      throws NdRMAException {
    int length = insertedNodes.length;
    if (length == 0) {
      return insertedNodes;
    }
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationElement[] elementsToInsert =
          getNodeElements(insertedNodes);

      if (!isTemplateOf(template, list)) {
        throw new NdRMAException(
            NdStrings.getString("IncompatibleListsDifferentTemplates"));
      }

      String listUidPath = list.getUidPath();
      Vector created = new Vector();
      if (elementsToInsert[0].isValued()) {
        for (int i = 0; i < length; i++) {
          NdInstantiationElement element = elementsToInsert[i];
          assertValued(element);
          NdValuedInstance valuedInstance = (NdValuedInstance)element;
          String clonedElementDisplayValue =
            valuedInstance.convertDisplayValueToStringWithTemporaryParent(list);
          NdInstanceElementNode addedElement = addListValueInternal(
              list, listUidPath, sectionName, clonedElementDisplayValue);
          if (addedElement != null) {
            created.addElement(addedElement);
          }
        }
      } else {
        for (int i=0; i<length; i++) {
          NdInstanceElementNode addedElement = addListInstanceInternal(
              list, elementsToInsert[i], listUidPath, sectionName, null);
          if (addedElement != null) {
            created.addElement(addedElement);
          }
        }
      }
      NdInstanceElementNode[] nodesToReturn =
          new NdInstanceElementNode[created.size()];
      created.copyInto(nodesToReturn);
      return nodesToReturn;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Builds or takes the element to add: a given element is added as is; without a clone value a
   * new uid path "P[count]" is used; with a clone value and a template that is not a clone
   * template, "P[count:V]" is used, for example P[2:V] for two existing entries. For a new path,
   * an instance with both source and clones sections gets a clone of the source element added to
   * its clones section; otherwise the element is created and given defaults. The file is then
   * marked modified and the new node returned. Failures are stored under the list's uid path and
   * null is returned.
   */
  private NdInstanceElementNode addListInstanceInternal(
      NdInstantiationList list, NdInstantiationElement insertedElement,
      String uidPath, String sectionName, String cloneSourceDisplayValue)
      throws NdRMAException {
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("addListInstance()");
    try {
      editingErrors.remove(uidPath);

      NdPromProject project = getPromProject();
      project.acquireLock();
      try {
        NdPromInstance instance = getPromInstance();
        instance = getSectionInstance(instance, sectionName);

        int elementCount = list.getElementCount();
        if (!list.hasUnlimitedMaximum() && elementCount == list.getMaximum()) {
          throw new NdRMAException(NdStrings.getString("AttemptToAddInstanceToFullList"));
        }
        String newUidPath = null;
        if (cloneSourceDisplayValue == null) {
          newUidPath = uidPath + "[" + elementCount + "]";
        } else {
          NdValuedTemplate valuedTemplate = (NdValuedTemplate)list.getTemplate();
          String cloneSourceValue = valuedTemplate.convertFromDisplayValue(
              list, cloneSourceDisplayValue);
          if (isCloneTemplate(valuedTemplate)) {
            NdInstanceCloneProvider cloneProvider = (NdInstanceCloneProvider)
                valuedTemplate.getProvider();
            NdProviderContext providerContext = instance.getManager().getProviderContext();
            try {
              providerContext.pushCurrentElement(list);
              insertedElement = cloneProvider.
                  generateInstantiationElementFromValue(providerContext, cloneSourceValue);
              list.addElement(insertedElement);
            } finally {
              providerContext.popCurrentElement();
            }
          } else {
            newUidPath = uidPath + "[" + elementCount + ':' +
                cloneSourceValue + "]";
          }
        }
        if (insertedElement == null && newUidPath != null) {
          NdInstantiationElement sourceSection =
              instance.lookup(SOURCE_SECTION_NAME);
          NdInstantiationList clonesSection = (NdInstantiationList)
              instance.lookup(CLONES_SECTION_NAME);
          if (sourceSection != null && clonesSection != null) {
            String sourceLocationValue =
                ((NdValuedInstance)sourceSection).getValue();

            NdInstantiationElement hostingElement =
                lookupInstanceByPath(sourceLocationValue);
            if (hostingElement instanceof NdPromInstance) {
              insertedElement = ((NdPromInstance)hostingElement).
                  cloneAsInstance();
            } else {
              insertedElement = (NdInstantiationElement)hostingElement.clone();
            }
            clonesSection.addElement(insertedElement);
          } else {
            try {
              NdPromEventManager eventManager = project.getEventManager();
              // Creation and default initialisation are grouped into one event batch, and the
              // batch is ended in finally even when initialisation fails.
              eventManager.startBatch();
              try {
                insertedElement =
                    list.getInstantiation().create(newUidPath);
                insertedElement.initializeAllValues(true);
              } finally {
                eventManager.endBatch();
              }
            } catch (NdInstantiationRuntimeException exception) {
              // ignore this exception - there was no default value.
              // The property remains removed.
              if (!isDefaultValueMissing(exception)) {
                throw exception;
              }
            }
          }
        } else {
          list.addElement(insertedElement);
        }
      } finally {
        project.releaseLock();
      }

      markFileChanged();
      return lookupInstanceElementNode(
          sectionName, insertedElement.getUidPath(), false);
    } catch (NdRMAException exception) {
      editingErrors.put(uidPath, exception);
    } catch (Exception exception) {
      editingErrors.put(uidPath, new NdRMAException(exception));
    }
    return null;
  }

  /**
   * checkElementEditable returns null on failure and deleteElement ignores null, so a refused
   * delete shows up only in the editing errors, not as an exception.
   */
  public void deleteListNode(NdInstanceElementNode node) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    assertAbstractNode(node);
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("deleteListNode()");
    deleteElement(checkElementEditable(node));
  }

  /**
   * Nodes that fail the edit check are skipped and the rest are deleted one by one; the
   * list-minimum check in deleteElement can still throw partway through.
   */
  public void deleteListNodes(NdInstanceElementNode[] nodes)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("deleteListNodes()");
    NdInstantiationElement[] elements = checkElements(nodes);
    for (int i=0; i<elements.length; i++) {
      deleteElement(elements[i]);
    }
  }


  /**
   * The parent must be a list, and a list holding exactly its minimum count refuses the delete,
   * for example a minimum of 1 with one entry. The file is marked modified only if removeChild
   * reports that something was removed.
   */
  private void deleteElement(NdInstantiationElement element)
      throws NdRMAException {
    if (element == null) {
      return;
    }
    NdPromInstance promInstance = getPromInstance();
    NdPromProject promProject = promInstance.getProject();
    promProject.acquireLock();
    try {
      NdInstantiationElement parent = element.getParent();
      assertList(parent);
      NdInstantiationList list = (NdInstantiationList)parent;
      if (list.getElementCount() == list.getMinimum()) {
        throw new NdRMAException(
            NdStrings.getString("AttemptToDeleteNodeFromListAtMinimum"));
      }

      if (parent != null && parent.removeChild(element)) {
        markFileChanged();
      }
    } finally {
      promProject.releaseLock();
    }
  }

  /**
   * Wraps the single node in an array and moves it like a selection.
   */
  public void moveListNodeUp(NdInstanceElementNode node)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("moveListNodeUp()");
    NdInstanceElementNode[] nodes = new NdInstanceElementNode[1];
    nodes[0] = node;
    moveListNodesUp(nodes);
  }

  /**
   * Wraps the single node in an array and moves it down like a selection.
   */
  public void moveListNodeDown(NdInstanceElementNode node)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("moveListNodeDown()");
    NdInstanceElementNode[] nodes = new NdInstanceElementNode[1];
    nodes[0] = node;
    moveListNodesDown(nodes);
  }

  /**
   * Finds the smallest list index among the selected nodes; a one-entry list or a selection
   * already at index 0 does nothing. It then scans upward for the first entry whose node search
   * does not come back null (a read-only sourced row or item yields null) and moves the selection
   * in front of it. For example, with [a,b,c,d] and c, d selected, b is tried first and then a. If
   * no such entry exists, NoUnfilteredTargetNodeForMove is thrown.
   */
  public void moveListNodesUp(NdInstanceElementNode[] nodes)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("moveListNodesUp()");

    if (nodes.length == 0) {
      return;
    }
    NdInstanceElementNode node = nodes[0];
    getInstantiationElement(node);

    NdInstantiationElement parent;
    NdInstantiationList list;
    int length ;
    NdPromProject promProject = getPromProject();
    promProject.acquireLock();
    try {
      parent = (getInstantiationElement(node)).getParent();
      assertList(parent);
      list = (NdInstantiationList)parent;
    } finally {
      promProject.releaseLock();
    }
    length = list.getElementCount();

    if (length == 1) {
      return;
    }

    NdInstanceElementNode moveAfterNode = null;
    promProject.acquireLock();
    try {
      NdInstantiationElement[] elements = getInstantiationElements(nodes);
      NdInstantiationElement element;
      int smallestIndex = length;
      for (int i=0; i<elements.length; i++) {
        int currentIndex = list.indexOf(elements[i]);
        if (currentIndex < smallestIndex) {
          smallestIndex = currentIndex;
        }
      }
      if (smallestIndex == 0) {
        return;
      }

      NdInstanceElementNode[] siblingNodesToSearch =
          getSiblingNodes(node, parent);

      String uidPath;
      NdInstanceElementNode targetNode;
      for (int j=smallestIndex - 1; j >= 0; j--) {
        element = list.getElement(j);
        uidPath = element.getUidPath();
        targetNode = findMatchingNode(siblingNodesToSearch, uidPath, element);
        if (targetNode != null) {
          moveAfterNode = targetNode;
          break;
        }
      }
    } finally {
      promProject.releaseLock();
    }
    if (moveAfterNode == null) {
      throw new NdRMAException(NdStrings.formatOne(
          "NoUnfilteredTargetNodeForMove", parent.getDisplayName()));
    }
    moveListNodesBefore(nodes, moveAfterNode);
  }

  /**
   * When the file caches an RmaEntryTable for the parent list, the siblings are the table's row
   * nodes, taken from the cache or computed from the table node. The table node is found through a
   * row node's parent or looked up by the list's uid path. Otherwise the siblings are the parent's
   * ordinary display nodes.
   */
  private NdInstanceElementNode[] getSiblingNodes(
      NdInstanceElementNode node, NdInstantiationElement parent)
      throws NdRMAException {
    NdInstanceElementNode[] siblingNodesToSearch = null;
    String sectionName = getSectionName(node);
    String entryPropertyKey = RmaEntryUtil.buildElementKey(getFile(), parent);
    Object cache = RmaEntryUtil.getEntryProperty(getFile(), entryPropertyKey);
    if(cache != null && cache instanceof RmaEntryTable) {
      NdInstanceElementNode tableNode = null;
      if(node instanceof NdTableRowNodeImpl) {
        tableNode = ((NdTableRowNodeImpl)node).getParentListNode();
      }
      else {
        NdInstantiationElement element = parent;
        tableNode =
            lookupInstanceElementNode(sectionName, element.getUidPath(), false);
      }
      if(tableNode instanceof NdTableNode) {
        // the siblings are the TableRowNodes from the table
        // check if the table rows are already available in the RmaEntryTable
        siblingNodesToSearch =
            ((RmaEntryTable)cache).getTableNodes();
        if (siblingNodesToSearch == null) {
          // obtain the table rows from the tableNode
          siblingNodesToSearch =
              ((NdTableNode)tableNode).getTableRowNodes((RmaEntryTable)cache);
        }
      }
    }
    if (siblingNodesToSearch == null) {
      siblingNodesToSearch =
          findNodes(parent, sectionName, false);
    }
    return siblingNodesToSearch;
  }

  /**
   * Finds the largest list index among the selected nodes; a one-entry list or a selection ending
   * at the last index does nothing. It then scans downward for the first entry whose node search
   * does not come back null and moves the selection to just after it, throwing
   * NoUnfilteredTargetNodeForMove when none qualifies.
   */
  public void moveListNodesDown(NdInstanceElementNode[] nodes)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("moveListNodesDown()");

    if (nodes.length == 0) {
      return;
    }
    NdInstanceElementNode node = nodes[0];
    getInstantiationElement(node);

    NdInstantiationElement parent;
    NdInstantiationList list;
    int lastIndex;
    int length;
    NdPromProject promProject = getPromProject();
    promProject.acquireLock();
    try {
      parent = (getInstantiationElement(node)).getParent();
      assertList(parent);
      list = (NdInstantiationList)parent;
    } finally {
      promProject.releaseLock();
    }
    length = list.getElementCount();
    if (length == 1) {
      return;
    }

    NdInstanceElementNode moveAfterNode = null;
    promProject.acquireLock();
    try {
      NdInstantiationElement[] elements = getInstantiationElements(nodes);
      NdInstantiationElement element;
      lastIndex = 0;
      for (int i=elements.length-1; i>=0; i--) {
        int currentIndex = list.indexOf(elements[i]);
        if (currentIndex > lastIndex) {
          lastIndex = currentIndex;
        }
      }
      if (lastIndex + 1 >= length) {
        return;
      }

      String sectionName = getSectionName(node);
      String uidPath;
      NdInstanceElementNode targetNode;
      NdInstanceElementNode[] siblingNodesToSearch =
          getSiblingNodes(node, parent);
      for (int j=lastIndex + 1; j <length; j++) {
        element = list.getElement(j);
        uidPath = element.getUidPath();
        targetNode = findMatchingNode(siblingNodesToSearch, uidPath, element);
        if (targetNode != null) {
          moveAfterNode = targetNode;
          break;
        }
      }
    } finally {
      promProject.releaseLock();
    }
    if (moveAfterNode == null) {
      String msg = NdStrings.formatOne(
          "NoUnfilteredTargetNodeForMove", parent.getDisplayName());
      throw new NdRMAException(msg);
    }
    moveListNodesAfter(nodes, moveAfterNode);
  }

  /**
   * Moves the nodes' elements in front of moveBeforeNode within its parent list; refused for file
   * versions.
   */
  public void moveListNodesBefore(
      NdInstanceElementNode[] nodesToMove, NdInstanceElementNode moveBeforeNode)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("moveListNodesBefore()");

    moveElementsBefore(getInstantiationElements(nodesToMove), moveBeforeNode);
  }

  /**
   * Indices are read again on every pass because earlier moves shift them. Elements not in the
   * list, or sitting on the target itself, are skipped. Moving an element that is above the target
   * uses the target index minus one: moving a at 0 before d at 3 calls moveChild(0, 2), while
   * moving d at 3 before b at 1 calls moveChild(3, 1). The file is marked modified even when
   * nothing moved.
   */
  private void moveElementsBefore(
      NdInstantiationElement[] elements,
      NdInstanceElementNode moveBeforeNode)
          throws NdRMAException {
    NdInstantiationElement moveBeforeElement =
        getInstantiationElement(moveBeforeNode);
    NdInstantiationElement parent = moveBeforeElement.getParent();
    assertList(parent);
    NdPromProject promProject = getPromProject();
    promProject.acquireLock();
    try {
      NdInstantiationList list = (NdInstantiationList)parent;
      for (int i=0; i<elements.length; i++) {
        int moveBeforeIndex = list.indexOf(moveBeforeElement);
        int currentIndex = list.indexOf(elements[i]);
        if (currentIndex == -1 || currentIndex == moveBeforeIndex) {
          continue;
        }
        if (moveBeforeIndex > currentIndex) {
          list.moveChild(currentIndex, moveBeforeIndex - 1);
        } else {
          list.moveChild(currentIndex, moveBeforeIndex);
        }
      }
    } finally {
      promProject.releaseLock();
    }
    markFileChanged();
  }

  public void moveListNodesAfter(
      NdInstanceElementNode[] nodesToMove, NdInstanceElementNode moveAfterNode)
      throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("moveListNodesAfter()");

    moveElementsAfter(getInstantiationElements(nodesToMove), moveAfterNode);
  }

  /**
   * Same pattern as moveElementsBefore for the position after the target: moving e at 4 after b at
   * 1 calls moveChild(4, 2), and moving a at 0 after c at 2 calls moveChild(0, 2). The file is
   * marked modified even when nothing moved.
   */
  private void moveElementsAfter(
      NdInstantiationElement[] nodesToMove,
      NdInstanceElementNode moveAfterNode) throws NdRMAException {
    NdInstantiationElement moveAfterElement =
        getInstantiationElement(moveAfterNode);
    NdInstantiationElement parent = moveAfterElement.getParent();
    assertList(parent);
    NdPromProject promProject = getPromProject();
    promProject.acquireLock();
    try {
      NdInstantiationList list = (NdInstantiationList)parent;

      // Move "bottom-up" so moveTo index remains unchanged.
      for (int i=nodesToMove.length-1; i>=0; i--) {
        int moveAfterIndex = list.indexOf(moveAfterElement);
        int currentIndex = list.indexOf(nodesToMove[i]);
        if (currentIndex == -1 || currentIndex == moveAfterIndex) {
          continue;
        }
        if (currentIndex > moveAfterIndex) {
          list.moveChild(currentIndex, moveAfterIndex + 1);
        } else {
          list.moveChild(currentIndex, moveAfterIndex);
        }
      }
    } finally {
      promProject.releaseLock();
    }
    markFileChanged();
  }

  /**
   * Moves nodes from another list, possibly in another instance, onto the end of transferToNode's
   * list.
   */
  public NdInstanceElementNode[] transferListNodes(
      NdInstanceElementNode[] transferredNodes,
      NdInstanceElementNode transferToNode) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("transferListNodes()");
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationList list = getList(transferToNode);
      return transferNodesInternal(
          transferredNodes, list, getSectionName(transferToNode));

    } finally {
      project.releaseLock();
    }
  }

  /**
   * Transfers into transferToNode's parent list and then moves the new copies in front of
   * transferToNode.
   */
  public NdInstanceElementNode[] transferListNodesBefore(
      NdInstanceElementNode[] transferredNodes,
      NdInstanceElementNode transferToNode) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("transferListNodesBefore()");

    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationElement parent =
          getInstantiationElement(transferToNode).getParent();
      assertList(parent);
      NdInstantiationList list = (NdInstantiationList)parent;
      NdInstanceElementNode[] transferredNodesCopy =
          transferNodesInternal(
              transferredNodes, list, getSectionName(transferToNode));
      moveElementsBefore(
          getInstantiationElements(transferredNodesCopy), transferToNode);
      return transferredNodesCopy;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Transfers into transferToNode's parent list and then moves the new copies to just after
   * transferToNode.
   */
  public NdInstanceElementNode[] transferListNodesAfter(
      NdInstanceElementNode[] transferredNodes,
      NdInstanceElementNode transferToNode) throws NdRMAException {
    checkNotDisposed();
    clearAffectedElements();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("transferListNodesAfter()");

    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiationElement parent =
          getInstantiationElement(transferToNode).getParent();
      assertList(parent);
      NdInstantiationList list = (NdInstantiationList)parent;
      NdInstanceElementNode[] transferredNodesCopy =
          transferNodesInternal(
              transferredNodes, list, getSectionName(transferToNode));
      moveElementsAfter(
          getInstantiationElements(transferredNodesCopy), transferToNode);
      return transferredNodesCopy;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * The owning instance of the first node decides how elements are found: directly for this
   * instance, or by uid path in the other instance, where unresolved nodes are dropped. No
   * elements gives an empty array, and a transfer within the same list returns the input nodes
   * unchanged. The templates must match. The sources are deleted first, in this instance with
   * deleteElement or through the other instance's deleteListNodes, and then re-added here: valued
   * elements by display string, others as clones of the removed elements.
   */
  private NdInstanceElementNode[] transferNodesInternal(
      NdInstanceElementNode[] transferredNodes, NdInstantiationList list,
      String sectionName) throws NdRMAException {
    int length = transferredNodes.length;
    if (length == 0) {
      return transferredNodes;
    }

    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdRmaInstance instance = transferredNodes[0].getInstance();
      boolean transferredFromSameInstant = (instance == this);

      NdInstantiationElement[] elementsToTransfer;
      if (transferredFromSameInstant) {
        elementsToTransfer = getInstantiationElements(transferredNodes);
      } else {
        elementsToTransfer = resolveElements(instance, transferredNodes);
      }

      if (elementsToTransfer.length == 0) {
        return new NdInstanceElementNode[0];
      }
      length = elementsToTransfer.length;

      NdInstantiationElement fromElement =
          elementsToTransfer[0];
      NdInstantiationElement fromList = fromElement.getParent();
      assertList(fromList);

      if (fromList == list) {
        // trying to move to the same list
        return transferredNodes;
      }

      if (! isSameTemplateList(fromList, list)) {
        throw new NdRMAException(
            NdStrings.getString("IncompatibleListsDifferentTemplates"));
      }

      // remove the nodes from the source list
      if (transferredFromSameInstant) {
        for (int i=0; i<length; i++) {
          deleteElement(elementsToTransfer[i]);
        }
      } else {
        instance.deleteListNodes(transferredNodes);
      }

      String listUidPath = list.getUidPath();
      Vector created = new Vector();
      if (elementsToTransfer[0].isValued()) {
        for (int i = 0; i < length; i++) {
          NdInstantiationElement element = elementsToTransfer[i];
          assertValued(element);
          NdValuedInstance valuedInstance = (NdValuedInstance)element;
          String displayValue = valuedInstance.convertDisplayValueToString(
              valuedInstance.getDisplayValue());
          NdInstanceElementNode addedElement = addListValueInternal(
              list, listUidPath, sectionName, displayValue);
          if (addedElement != null) {
            created.addElement(addedElement);
          }
        }
      } else {
        for (int i=0; i<length; i++) {
          NdInstanceElementNode addedElement = addListInstanceInternal(
              list, (NdInstantiationElement)elementsToTransfer[i].clone(),
              listUidPath, sectionName, null);
          if (addedElement != null) {
            created.addElement(addedElement);
          }
        }
      }
      NdInstanceElementNode[] nodesToReturn =
          new NdInstanceElementNode[created.size()];
      created.copyInto(nodesToReturn);
      return nodesToReturn;
    } finally {
      project.releaseLock();
    }
  }

  /**
   * Compares the template of the first list with the template of the second by identity, wrapping
   * template errors in NdRMAException.
   */
  private boolean isSameTemplateList(
      NdInstantiationElement element1, NdInstantiationElement element2)
      throws NdRMAException {
    try {
      NdTemplate template1 = getTemplateOf(element1);
      return isTemplateOf(template1, element2);
    } catch (NdTemplateException exception) {
      throw new NdRMAException(exception);
    }
  }

  /**
   * Identity comparison, so two equal but distinct template objects do not match.
   */
  private boolean isTemplateOf(
      NdTemplate template, NdInstantiationElement element)
      throws NdRMAException {
    try {
      NdTemplate elementTemplate = getTemplateOf(element);
      return (template == elementTemplate);
    } catch (NdTemplateException exception) {
      throw new NdRMAException(exception);
    }
  }

  /**
   * An element that references a template takes its template from its parent's parameter rather
   * than its own.
   */
  private NdTemplate getTemplateOf(NdInstantiationElement element)
      throws NdTemplateException {
    NdInstantiationElement elementOrParent =
        element.referencesTemplate() ? element.getParent() : element;
    return elementOrParent.getParameter().getTemplate();
  }

  /**
   * True when at least one uid path has a recorded editing error.
   */
  public boolean hasEditingErrors() {
    checkNotDisposed();
    return editingErrors.size() > 0;
  }

  /**
   * A null node checks the top-level key "".
   */
  public boolean hasEditingError(NdInstanceElementNode node) {
    checkNotDisposed();
    String uidPath = getNodeUidPath(node);
    return editingErrors.containsKey(uidPath);
  }

  public NdRMAException getEditingError(NdInstanceElementNode node) {
    checkNotDisposed();
    String uidPath = getNodeUidPath(node);
    return getEditingError(uidPath);
  }

  /**
   * Returns null when no error is recorded for the uid path.
   */
  public NdRMAException getEditingError(String uidPath) {
    checkNotDisposed();
    return (NdRMAException)editingErrors.get(uidPath);
  }

  /**
   * The order of the returned paths follows the Hashtable's enumeration order, which is
   * unspecified.
   */
  public String[] getPathsOfNodesWithEditingErrors() {
    checkNotDisposed();
    return keysToArray(editingErrors);
  }

  /**
   * Replaces the table, dropping all editing errors at once.
   */
  public void clearEditingErrors() {
    checkNotDisposed();
    editingErrors = new Hashtable();
  }

  /**
   * Clears earlier results and validates the whole repository instance. Errors whose exception
   * names an element are stored under that element's uid path, a later error for the same path
   * replacing an earlier one. The rest go into otherValidationErrors. Failures made up only of
   * missing values or arguments come back empty from validateElement and so are not recorded.
   */
  public void validate() throws NdRMAException {
    checkNotDisposed();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("validate()");

    clearValidationErrors();

    Exception[] exceptions = validateElement(getPromInstance());
    if (exceptions != null) {
      Vector otherErrors = new Vector();
      for (int i=0; i<exceptions.length; i++) {
        NdInstantiationElement invalidElement = null;
        Exception currentException = exceptions[i];
        if (currentException instanceof TemplateInstantiationException) {
          invalidElement =
            ((TemplateInstantiationException)currentException).getNode();
        } else if (currentException instanceof
            TemplateInstantiationException2) {
          invalidElement =
            ((TemplateInstantiationException2)currentException).getNode();
        }
        NdRMAException rmae = new NdRMAException(currentException);
        if (invalidElement != null) {
          String uidPath = invalidElement.getUidPath();
          validationErrors.put(uidPath, rmae);
        } else {
          otherErrors.addElement(rmae);
        }
      }
      otherValidationErrors =
          new NdRMAException[otherErrors.size()];
      if (otherValidationErrors.length > 0) {
        otherErrors.copyInto(otherValidationErrors);
      }
    }
  }

  /**
   * Three cases. If the element's parameter has dependents or the node has a display section with
   * an if, all errors are cleared and the enclosing new page (or the whole instantiation) is
   * revalidated. A plain valued element is validated alone, replacing only its own entry, and here
   * even missing-value errors are recorded. Any other element clears all errors and revalidates
   * its own subtree.
   */
  public void validate(NdInstanceElementNode node) throws NdRMAException {
    checkNotDisposed();
    RmaFileBase fileBase = (RmaFileBase)getFile();
    fileBase.assertNotFileVersion("validate()");
    NdInstantiationElement element = getInstantiationElement(node);

    NdAbstractInstanceNode parentPage = null;
    try {
      if ((element.tryGetParameter() != null && element.getParameter().hasDependents()) ||
          hasDisplaySectionForNode(node)) {
        parentPage = NdDisplayIntrospectorUtil.findParentNewPageNodeForNode(
            (NdAbstractInstanceNode) node);

        NdInstantiationElement instantiationElementToValidate = null;
        if (parentPage == null) {
          instantiationElementToValidate = element.getInstantiation();
        } else {
          instantiationElementToValidate =
              (NdInstantiationElement) parentPage.getInstantantiationElement();
        }
        clearValidationErrors();
        recordValidationErrors(validateElement(instantiationElementToValidate));
      } else if (element.isValued()) {
        String uidPath = null;
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
          uidPath = getNodeUidPath(node);
          try {
            validationErrors.remove(uidPath);
            ((NdValuedInstance)element).validate();
          } catch (Exception exception) {
            validationErrors.put(uidPath, new NdRMAException(exception));
          }
        } finally {
          project.releaseLock();
        }
      } else {
        clearValidationErrors();
        recordValidationErrors(validateElement(element));
      }
    } catch (NdTemplateException exception) {
      throw new NdRMAException(exception);
    }
  }

  /**
   * Shares the mapping rules of validate but does not clear validationErrors itself, so callers
   * clear first; otherValidationErrors is replaced, and a null input leaves both untouched.
   */
  private void recordValidationErrors(Exception[] exceptions) {
    if (exceptions != null) {
      Vector otherErrors = new Vector();
      for (int i=0; i<exceptions.length; i++) {
        NdInstantiationElement invalidElement = null;
        Exception currentException = exceptions[i];
        if (currentException instanceof TemplateInstantiationException) {
          invalidElement =
            ((TemplateInstantiationException)currentException).getNode();
        } else if (currentException instanceof
            TemplateInstantiationException2) {
          invalidElement =
            ((TemplateInstantiationException2)currentException).getNode();
        }
        NdRMAException rmae = new NdRMAException(currentException);
        if (invalidElement != null) {
          String uidPath = invalidElement.getUidPath();
          validationErrors.put(uidPath, rmae);
        } else {
          otherErrors.addElement(rmae);
        }
      }
      otherValidationErrors =
          new NdRMAException[otherErrors.size()];
      if (otherValidationErrors.length > 0) {
        otherErrors.copyInto(otherValidationErrors);
      }
    }
  }

  /**
   * Links the instantiation's template and then validates the element under the project lock. A
   * link failure returns the link exceptions; an invalid instantiation returns its exceptions
   * unless they are only missing values; other template errors are thrown wrapped. An empty array
   * means no errors.
   */
  private Exception[] validateElement(NdInstantiationElement element)
      throws NdRMAException {
    Exception[] returnExceptions = new Exception[0];
    NdPromProject project = getPromProject();
    project.acquireLock();
    try {
      NdInstantiation instantiation = element.getInstantiation();

      instantiation.getTemplate().link(instantiation);
      element.validate();
    } catch (NdTemplateLinkException exception) {
      returnExceptions = exception.getExceptions();
    } catch (NdInvalidInstantiationException exception) {
      if (!isOnlyMissingValues(exception)) {
        returnExceptions = exception.getExceptions();
      }
    } catch (NdTemplateException exception) {
      throw new NdRMAException(exception);
    } finally {
      project.releaseLock();
    }
    return returnExceptions;
  }

  /**
   * Only NdWrappedException entries are inspected, unwrapping one NdInstantiationRuntimeException
   * layer to reach the cause. For example, wrapped missing-value and wrapped
   * runtime-over-missing-argument gives true, a wrapped cause of another type gives false, and an
   * entry that is not wrapped is ignored. A null or empty array gives false.
   */
  private boolean isOnlyMissingValues(
      NdInvalidInstantiationException invalidInstantiationException) {
    Exception[] exceptions =
        invalidInstantiationException.getExceptions();
    if (exceptions != null && exceptions.length != 0) {
      for (int i=0; i<exceptions.length; i++) {
        if (exceptions[i] instanceof NdWrappedException) {
          Throwable sourceThrowable =
            ((NdWrappedException)exceptions[i]).getSourceThrowable();
          if (sourceThrowable instanceof NdInstantiationRuntimeException) {
            sourceThrowable = ((NdInstantiationRuntimeException)
                sourceThrowable).getException();
          }
          if (! (sourceThrowable instanceof NdMissingArgumentException ||
              sourceThrowable instanceof NdMissingValueException)) {
            return false;
          }
        }
      }
    } else {
      // for cases with internal ("unmapped") errors - the exceptions
      // array is not always valid
      return false;
    }
    return true;
  }

  /**
   * True only when the cause is an NdDefaultValueException with a non-empty list whose entries are
   * all NdMissingArgumentException or NdMissingValueException; any other cause, or an empty list,
   * gives false.
   */
  private boolean isDefaultValueMissing(NdInstantiationRuntimeException exception) {
    boolean isMissingDefault = false;
    Throwable realException = exception.getException();
    if (realException instanceof NdDefaultValueException) {
      NdDefaultValueException defaultValueException = (NdDefaultValueException) realException;
      Exception[] exceptions = defaultValueException.getExceptions();
      if (RmaEntryUtil.isNotEmptyArray(exceptions)) {
        isMissingDefault = true;
        for (int i = 0; i < exceptions.length; i++) {
          if (!(exceptions[i] instanceof NdMissingArgumentException ||
              exceptions[i] instanceof NdMissingValueException)) {
            return false;
          }
        }
      }
    }
    return isMissingDefault;
  }

  /**
   * Looks two levels down, from the exception to a nested runtime exception to its cause; a
   * missing argument or value directly under the first level is not detected.
   */
  public boolean isMissingValueException(NdInstantiationException exception) {
    checkNotDisposed();
    Throwable nestedException = exception.getException();
    if (nestedException instanceof NdInstantiationRuntimeException) {
      Throwable nestedRuntime = ((NdInstantiationRuntimeException)
          nestedException).getException();
      if (nestedRuntime instanceof NdMissingArgumentException ||
          nestedRuntime instanceof NdMissingValueException) {
        return true;
      }
    }
    return false;
  }

  /**
   * Counts both keyed errors and errors with no element.
   */
  public boolean hasValidationErrors() {
    checkNotDisposed();
    return validationErrors.size() > 0 || otherValidationErrors.length > 0;
  }

  /**
   * A null node checks the top-level key "".
   */
  public boolean hasValidationError(NdInstanceElementNode node) {
    checkNotDisposed();
    String uidPath = getNodeUidPath(node);
    return validationErrors.containsKey(uidPath);
  }

  public NdRMAException getValidationError(NdInstanceElementNode node) {
    checkNotDisposed();
    String uidPath = getNodeUidPath(node);
    return getValidationError(uidPath);
  }

  /**
   * Returns null when no validation error is recorded for the uid path.
   */
  public NdRMAException getValidationError(String uidPath) {
    checkNotDisposed();
    return (NdRMAException)validationErrors.get(uidPath);
  }

  public String[] getPathsOfNodesWithValidationErrors() {
    checkNotDisposed();
    return keysToArray(validationErrors);
  }

  /**
   * Copies the keys into a new array in the table's enumeration order; an empty table gives a new
   * zero-length array.
   */
  private String[] keysToArray(Hashtable table) {
    if (table.size() > 0) {
      Enumeration keys = table.keys();
      Vector keysList = new Vector();
      while (keys.hasMoreElements()) {
        keysList.addElement((String)keys.nextElement());
      }
      String[] allKeys = new String[keysList.size()];
      keysList.copyInto(allKeys);
      return allKeys;
    }
    return new String[0];
  }

  /**
   * Returns the field array itself, so a caller writing into it changes what this object reports.
   */
  public NdRMAException[] getOtherValidationsErrors() {
    checkNotDisposed();
    return otherValidationErrors;
  }

  /**
   * Replaces the keyed table and resets the other errors to the shared empty array.
   */
  public void clearValidationErrors() {
    checkNotDisposed();
    validationErrors = new Hashtable();
    otherValidationErrors = EMPTY_EXCEPTIONS;
  }

  /**
   * Uses Vector.contains, so the duplicate test is by equals, not identity, and is linear in the
   * vector's size.
   */
  private void addIfAbsent(Vector elements, Object element) {
    if (! elements.contains(element)) {
      elements.addElement(element);
    }
  }

  /**
   * Every public method starts here; after dispose it throws NdAssertionException with the
   * disposed message.
   */
  protected final void checkNotDisposed() throws NdAssertionException {
    if (disposed) {
      String msg = NdStrings.getString("ThisInstanceHasBeenDisposedOfAndCanNoLongerBeUsed");
      throw new NdAssertionException(msg);
    }
  }

  /**
   * Returns null when the element's parameter has no dependents, otherwise the instantiation's
   * dependants of this element; template errors are wrapped.
   */
  private NdInstantiationElement[] getDependentElements(NdInstanceElementNode node)
      throws NdRMAException {
    NdInstantiationElement element = getInstantiationElement(node);
    try {
      if (element.getParameter().hasDependents()) {
        return element.getInstantiation().determineDependantNodes(element);
      }
    } catch (NdTemplateException exception) {
      throw new NdRMAException(exception);
    }
    return null;
  }

  /**
   * Collects elements that have source info and maps them to section "0" nodes. The top
   * instantiation itself is dropped by toNodes because it has no parent.
   */
  public NdInstanceElementNode[] getSubInstanceStoredSeparatelyNodes()
      throws NdRMAException {
    checkNotDisposed();
    try {
      SourcedElementCollector collector = new SourcedElementCollector();
      NdInstantiationElement[] collectedElements =
          collector.collect(getPromInstance());
      String[] defaultSectionNames = new String[collectedElements.length];
      for (int i=0; i<defaultSectionNames.length; i++) {
        defaultSectionNames[i] = "0";
      }
      return toNodes(defaultSectionNames, collectedElements);
    } catch (NdInstantiationException exception) {
      throw new NdRMAException(exception);
    }
  }

  /**
   * Collects elements that have a source but no source info yet, and maps them to section "0"
   * nodes the same way.
   */
  public NdInstanceElementNode[] getSubInstanceNotYetStoredSeparatelyNodes()
      throws NdRMAException {
    checkNotDisposed();
    try {
      UnsourcedElementCollector collector = new UnsourcedElementCollector();
      NdInstantiationElement[] collectedElements =
          collector.collect(getPromInstance());
      String[] defaultSectionNames = new String[collectedElements.length];
      for (int i=0; i<defaultSectionNames.length; i++) {
        defaultSectionNames[i] = "0";
      }
      return toNodes(defaultSectionNames, collectedElements);
    } catch (NdInstantiationException exception) {
      throw new NdRMAException(exception);
    }
  }

  /**
   * Caches display nodes by parent and then by section name, so siblings share one build: three
   * elements under the same parent in section "0" cost one findNodesWithFlags call. Elements
   * without a parent, or whose node search returns null, are left out, so the result can be
   * shorter than the input.
   */
  private NdInstanceElementNode[] toNodes(
      String[] sectionNames, NdInstantiationElement[] elements)
      throws NdRMAException {
    Vector filteredNodes = new Vector();
    Hashtable cache = new Hashtable();
    for (int i=0; i<elements.length; i++) {
      NdInstantiationElement currentElement = elements[i];
      String sectionName = sectionNames[i];
      NdInstantiationElement parent = currentElement.getParent();
      if (parent != null) {
        Hashtable elementsHash = (Hashtable)cache.get(parent);
        NdInstanceElementNode[] nodes = null;
        if (elementsHash != null) {
          nodes = (NdInstanceElementNode[])
              elementsHash.get(sectionName);
        } else {
          elementsHash = new Hashtable();
          cache.put(parent, elementsHash);
        }
        if (nodes == null) {
          nodes = findNodesWithFlags(parent, sectionName, false, true);
          elementsHash.put(sectionName, nodes);
        }
        String uidPath = currentElement.getUidPath();
        NdInstanceElementNode matchingNode =
            findMatchingNode(nodes, uidPath, currentElement);
        if (matchingNode != null) {
          filteredNodes.addElement(matchingNode);
        }
      }
    }
    NdInstanceElementNode[] sources =
            new NdInstanceElementNode[filteredNodes.size()];
    filteredNodes.copyInto(sources);
    return sources;
  }

  /**
   * Visitor that walks down through instantiations, structured instances and lists, treating
   * valued instances as leaves, and keeps the elements that have source info.
   */
  private class SourcedElementCollector implements NdInstantiationVisitor {

    private Vector collected = new Vector();

    /**
     * Uses a fresh collector per call rather than this one, so repeated calls on the same object
     * do not accumulate earlier results.
     */
    public NdInstantiationElement[] collect(NdInstantiation instantiation)
        throws NdInstantiationException {
      SourcedElementCollector collector = new SourcedElementCollector();
      instantiation.accept(collector);
      NdInstantiationElement[] returnArray =
          new NdInstantiationElement[collector.collected.size()];
      collector.collected.copyInto(returnArray);
      return returnArray;
    }

    public void visit(NdInstantiation elementToVisit)
        throws NdInstantiationException {
      addIfSourced(elementToVisit);
      NdInstantiationElement[] children = elementToVisit.getElements();
      for (int i=0; i<children.length; i++) {
        children[i].accept(this);
      }
    }

    public void visit(NdStructuredInstance elementToVisit)
        throws NdInstantiationException {
      addIfSourced(elementToVisit);
      NdInstantiationElement[] children = elementToVisit.getElements();
      for (int i=0; i<children.length; i++) {
        children[i].accept(this);
      }
    }

    public void visit(NdValuedInstance elementToVisit)
        throws NdInstantiationException {
      addIfSourced(elementToVisit);
    }

    public void visit(NdInstantiationList elementToVisit)
        throws NdInstantiationException {
      addIfSourced(elementToVisit);
      NdInstantiationElement[] children = elementToVisit.getElements();
      for (int i=0; i<children.length; i++) {
        children[i].accept(this);
      }
    }

    /**
     * A template error while reading the source info quietly leaves the element out.
     */
    private void addIfSourced(NdInstantiationElement elementToVisit)
        throws NdInstantiationException {
      NdPromProject project = getPromProject();
      project.acquireLock();
      try {
        if (elementToVisit.getSourceInfo() != null) {
          collected.addElement(elementToVisit);
        }
      } catch (NdTemplateException exception) {
      } finally {
        project.releaseLock();
      }
    }
  }

  /**
   * Same traversal as SourcedElementCollector, keeping elements that have a source but no source
   * info.
   */
  private class UnsourcedElementCollector implements NdInstantiationVisitor {

    private Vector collected = new Vector();

    /**
     * Uses a fresh collector per call, so results from earlier calls are not carried over.
     */
    public NdInstantiationElement[] collect(NdInstantiation instantiation)
        throws NdInstantiationException {
      UnsourcedElementCollector collector = new UnsourcedElementCollector();
      instantiation.accept(collector);
      NdInstantiationElement[] returnArray =
          new NdInstantiationElement[collector.collected.size()];
      collector.collected.copyInto(returnArray);
      return returnArray;
    }

    public void visit(NdInstantiation elementToVisit)
        throws NdInstantiationException {
      addIfUnsourced(elementToVisit);
      NdInstantiationElement[] children = elementToVisit.getElements();
      for (int i=0; i<children.length; i++) {
        children[i].accept(this);
      }
    }

    public void visit(NdStructuredInstance elementToVisit)
        throws NdInstantiationException {
      addIfUnsourced(elementToVisit);
      NdInstantiationElement[] children = elementToVisit.getElements();
      for (int i=0; i<children.length; i++) {
        children[i].accept(this);
      }
    }

    public void visit(NdValuedInstance elementToVisit)
        throws NdInstantiationException {
      addIfUnsourced(elementToVisit);
    }

    public void visit(NdInstantiationList elementToVisit)
        throws NdInstantiationException {
      addIfUnsourced(elementToVisit);
      NdInstantiationElement[] children = elementToVisit.getElements();
      for (int i=0; i<children.length; i++) {
        children[i].accept(this);
      }
    }

    /**
     * Both conditions must hold; a template error while checking quietly leaves the element out.
     */
    private void addIfUnsourced(NdInstantiationElement elementToVisit)
      throws NdInstantiationException {
      NdPromProject project = getPromProject();
      project.acquireLock();
      try {
        if (elementToVisit.getSource() != null &&
                elementToVisit.getSourceInfo() == null) {
          collected.addElement(elementToVisit);
        }
      } catch (NdTemplateException exception) {
      } finally {
        project.releaseLock();
      }
    }
  }

  /**
   * For a separately stored file, the sub-instance path is passed on so that sections "2" and "3"
   * resolve inside the separately stored instance; other files pass null.
   */
  private NdPromInstance getSectionInstance(
      NdPromInstance instance, String sectionName) throws NdRMAException {

    String parentGlobalId = null;
    NdRmaFile file = getFile();
    if (file != null && file instanceof RmaSeparateStorageFile) {
      parentGlobalId = ((RmaSeparateStorageFile)file).getSubInstancePath();
    }
    return resolveSectionInstance(instance, parentGlobalId, sectionName);
  }

  /**
   * Section "0" is the instance itself. Section "2" is the instance-management properties of the
   * resolved sub-instance, and section "3" is the entry-management properties of that
   * sub-instance's item. Any other name raises an internal error, and repository errors are
   * wrapped in NdRMAException.
   */
  protected NdPromInstance resolveSectionInstance(
      NdPromInstance instance, String parentGlobalId, String sectionName)
      throws NdRMAException {
    NdPromProject project = instance.getProject();
    NdPromInstance result = null;
    try {
      if ("0".equals(sectionName)) {

        result = instance;

      } else if ("0".equals(sectionName)) {

        result = instance;

      } else if ("2".equals(sectionName)) {

        result = resolveSubInstance(instance, parentGlobalId, project);
        result = (NdPromInstance)result.getInstanceManagementProperties();

      } else if ("3".equals(sectionName)) {

        result = resolveSubInstance(instance, parentGlobalId, project);
        result = (NdPromInstance)result.getItem().getEntryManagementProperties();

      } else {
        throw NdBaseObject.internalError("Unexpected instance section " + sectionName);
      }
    } catch (NdRomException exception) {
      throw new NdRMAException(exception);
    }
    return result;
  }

  /**
   * With no sub-instance path, or an empty one, the hosting instance is returned. When the path
   * resolves to an element whose source info is instantiation source info, the item at its
   * repository location supplies the result. In other cases the hosting instance is returned
   * unchanged.
   */
  private NdPromInstance resolveSubInstance(
      NdPromInstance hostingInstance, String parentGlobalId,
      NdPromProject project) throws NdRMAException {
    NdPromInstance result = hostingInstance;
    if ((parentGlobalId != null) && (parentGlobalId.length() > 0)) {
      NdInstantiationElement subElement =
          hostingInstance.lookup(parentGlobalId);
      if (subElement != null) {
        try {
          NdSourceInfo sourceInfo = subElement.getSourceInfo();
          if (sourceInfo instanceof NdInstantiationSourceInfo) {
            NdInstantiationSourceInfo instanceSourceInfo =
                (NdInstantiationSourceInfo)sourceInfo;
            NdLocation location =
                instanceSourceInfo.getRepositoryLocation();
            NdPromItem item = (NdPromItem)
                project.lookupEntryByAbsoluteLocation(location);
            result = (NdPromInstance)item.getItemContent();
          }
        } catch (NdRomException exception) {
          throw new NdRMAException(exception);
        } catch (NdTemplateException exception) {
          throw new NdRMAException(exception);
        }
      }
    }
    return result;
  }

  /**
   * Introspector subclass whose factory hooks create whitespace, string and error nodes bound to
   * the rma instance, and whose build returns the display elements as instance element nodes.
   */
  private static class DisplayNodeBuilder
      extends NdDisplayIntrospectorImpl {

    private final RmaInstanceImpl owner;

    public DisplayNodeBuilder(
        RmaInstanceImpl owner, NdInstantiationElement element, String sectionName,
        boolean toc, NdRmaInstance rmaInstance, boolean skipPageAbsoluteFiltering)
        throws NdTemplateException, NdRomException {
        super(element, sectionName, toc, rmaInstance, skipPageAbsoluteFiltering);
        this.owner = owner;
    }

    public DisplayNodeBuilder(
        RmaInstanceImpl owner, NdInstantiationElement element, String sectionName,
        int type, NdRmaInstance rmaInstance, boolean skipPageAbsoluteFiltering)
        throws NdTemplateException, NdRomException {
        super(element, sectionName, type, rmaInstance, skipPageAbsoluteFiltering);
        this.owner = owner;
    }

    public DisplayNodeBuilder(
        RmaInstanceImpl owner, NdInstantiationElement element, String sectionName,
        String uidPath, NdRmaInstance rmaInstance)
        throws NdTemplateException, NdRomException {
        super(element, sectionName, uidPath, rmaInstance);
        this.owner = owner;
    }

    protected Object createWhitespaceElement(NdWhitespace whitespace) {
      return new NdWhitespaceNodeImpl(getRmaInstance(), whitespace);
    }

    protected Object createStringElement(String stringValue) {
      return new NdStringNodeImpl(getRmaInstance(), stringValue);
    }

    protected Object createErrorElement(NdError error) {
      return new NdErrorNodeImpl(getRmaInstance(), error);
    }

    /**
     * Copies the introspector's display elements into a typed array; an element that is not an
     * NdInstanceElementNode makes the cast throw ClassCastException.
     */
    public NdInstanceElementNode[] build() {
      Object[] elements = getDisplayElements();
      NdInstanceElementNode[] returnArray =
          new NdInstanceElementNode[elements.length];
      for (int i=0; i<elements.length; i++) {
        returnArray[i] = (NdInstanceElementNode)elements[i];
      }
      return returnArray;
    }
  }
}
