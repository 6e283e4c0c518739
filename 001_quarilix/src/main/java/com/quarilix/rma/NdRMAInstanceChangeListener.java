/*
 * Listens to instantiation model events for one session view and records, through session flags,
 * that the file shown in that view has changed. handleChange looks up the root instance stored in
 * the session under a key suffixed with the view id, checks that the changed element belongs to
 * it, and refreshes the filter manager for the changed item. It then either sets the file-changed
 * flag and clears the project's query caches, or sets the root-file-changed flag. For structure
 * changes it also renumbers or drops navigation history entries that index into the changed list,
 * so they keep pointing at the same entries. targetKind chooses whether the comparison uses the
 * root instance itself or its instance or entry management properties.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdIPromInstance;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.web.NdHttpSession;

import java.util.EventObject;
import java.util.Vector;

class NdRMAInstanceChangeListener implements NdInstantiationModelListener {

  static final int TARGET_KIND_INSTANCE = 0;
  static final int TARGET_KIND_INSTANCE_MANAGEMENT = 1;
  static final int TARGET_KIND_ENTRY_MANAGEMENT = 2;

  /**
   * Session, view id and target kind are fixed at construction; the view id is appended to every
   * session key this listener reads or writes.
   */
  NdHttpSession session;
  String viewId;
  int targetKind;

  /**
   * Without a view id the listener watches "viewA".
   */
  public NdRMAInstanceChangeListener(NdHttpSession htmlSession) {
    this(htmlSession, "viewA", TARGET_KIND_INSTANCE);
  }

  public NdRMAInstanceChangeListener(NdHttpSession htmlSession, String viewAOrB) {
    this(htmlSession, viewAOrB, TARGET_KIND_INSTANCE);
  }
  public NdRMAInstanceChangeListener(NdHttpSession htmlSession, int targetKind) {
    this(htmlSession, "viewA", targetKind);
  }

  public NdRMAInstanceChangeListener(NdHttpSession htmlSession, String viewAOrB, int targetKind) {
    session = htmlSession;
    viewId = viewAOrB;
    this.targetKind = targetKind;
  }

  public void valueChanged(NdValueChangedEvent event) {
    String newValue = event.getNewValue();
    String oldValue = event.getOldValue();
    // Compares old and new values in a null-safe way: two nulls or equal strings are ignored,
    // while null to "x" counts as a change.
    if (oldValue != null ? !oldValue.equals(newValue) : newValue != null) {
      handleChange(event);
    }
  }

  public void structureChanged(NdStructureChangedEvent sce) {
    // History is updated whether or not handleChange counted the change.
    handleChange(sce);
    updateHistoryForStructureChange(sce);
  }

  public String getViewId() {
    return viewId;
  }

  private void handleChange(EventObject event) {
    // While the view's file-changed flag is true nothing is done, so caches are cleared only for
    // the change that sets the flag.
    if (NdRMAUtil.isTrue(NdGenericRMASupport.getFileChangedFlag(session, viewId))) return;
    // The event source must be an NdInstantiationElement.
    NdInstantiationElement ele = (NdInstantiationElement) event.getSource();
    if (isRootInstanceChange(ele)) {
      markFileChanged();
      clearQueryCaches(event);
    }
  }
  
  private void clearQueryCaches(EventObject event) {
    NdPromProject currProj = null;
    try {
      // If the current project cannot be found, the exception is ignored and no cache is cleared.
      currProj = NdGenericRMASupport.getCurrentProject(session);
    } catch (NdRMAException e) {}
    if (currProj != null) { 
      ((NdRomDefaultQueryManager)currProj.getRomConnectionContext().getQueryManager()).clearQueryCaches(event);
    }
  }

  //
  // Is the passed sub-instance or extension of the currently selected instance.
  //
  private boolean isRootInstanceChange(NdInstantiationElement ele) {
    String instPath;
    NdInstantiation inst = ele.getInstantiation();
    // For "viewA" this gives "com.quarilix.session.rootInstanceviewA".
    String key = new StringBuffer("com.quarilix.session.rootInstance").append(viewId).toString();
    NdInstantiation selectedInst;
    try {
      selectedInst = (NdInstantiation)session.getAttribute(key);
    } catch (IllegalStateException ex) {
      // When reading the session fails, the listener detaches itself from this instantiation so
      // that it gets no more events from it.
      if (inst != null) {
        inst.removeListener(this);
      }
      return false;
    }
    if (selectedInst == null) { return false; }
    try {
      // For the two management kinds, the comparison target becomes the matching properties object
      // of the root instance, which must be an NdIPromInstance.
      switch (targetKind) {
        case TARGET_KIND_INSTANCE_MANAGEMENT :
          selectedInst = ((NdIPromInstance) selectedInst).getInstanceManagementProperties();
          break;
        case TARGET_KIND_ENTRY_MANAGEMENT :
          selectedInst = ((NdIPromInstance) selectedInst).getItem().getEntryManagementProperties();
          break;
        default :
          break;
      }
    } catch (NdRomException ure) {
      return false;
    }
    // Identity comparison: the event must come from the very same instantiation object.
    if ((selectedInst == null) || (selectedInst != inst)) { return false; }
    // A change does not count while a specific instance version is shown in the view.
    if (NdRMAUtil.isNotBlank(NdGenericRMASupport.getCurrentInstanceVersion(session,viewId))) { return false; }
    NdInstantiationElement currentInst;
    NdInstantiationElement rootInst;
    try {
      if (ele instanceof NdPromInstance) {
        // A top-level NdPromInstance is addressed by the empty path; other elements by their own
        // path.
        instPath = "";
      } else {
        instPath = ele.getPath();
      }
      currentInst = NdGenericRMASupport.getCommandTargetInstance(inst, instPath);
      key = new StringBuffer("com.quarilix.session.rootInstancePath").append(viewId).toString();
      String rootInstancePath = (String) session.getAttribute(key);
      // Resolves the element the view is rooted at, from the path stored for this view, so it can
      // be compared with the changed element.
      rootInst = NdGenericRMASupport.getCommandTargetInstance(inst, rootInstancePath);
    } catch (NdRMAException me) {
      return false;
    }
    // Refresh the filter for the changed item
    refreshFilterForInstance(currentInst);

    // A change below a different element than the view's root only sets the root-file-changed flag
    // and returns false, so the file-changed flag is not set and the caches are not cleared.
    if (rootInst != currentInst) {
      NdGenericRMASupport.setRootFileChangedFlag(session,viewId, NdRMAConstants.STRING_TRUE);
      return false;
    }
    return true;
  }

  private void markFileChanged() {
    NdGenericRMASupport.setFileChangedFlag(session,viewId, NdRMAConstants.STRING_TRUE);
  }

  private void refreshFilterForInstance(NdInstantiationElement inst) {
    try {
      NdPromItem item;
      // Structured sub-instances need a lookup to find their item; any other element is cast to
      // NdPromInstance. Lookup failures are ignored.
      if (inst instanceof NdStructuredInstance) {
        item = NdPromInstanceUtil.lookupPromItemForSubInstance((NdStructuredInstance) inst);
      } else {
        item = ((NdPromInstance)inst).getItem();
      }
      if (item != null) {
        ((RmaFilterManagerImpl) NdGenericRMASupport.getRmaFilterManager(session)).addNewOrModifiedItem(item.getLocation());
      }
    } catch (NdRomException re) {
    } catch (NdRMAException me) {
    }
  }

  private void updateHistoryForStructureChange(NdStructureChangedEvent sce) {
    Vector history = (Vector) session.getAttribute("history" + viewId);
    // Views without a history list stored in the session are skipped.
    if (history == null) return;

    NdInstantiationElement added = sce.getAddedElement();
    NdInstantiationElement removed = sce.getRemovedElement();
    int indexChanged = sce.getIndex();

    NdInstantiationElement parentModel = null;
    int changedIndex = -1; // -1 means removed, 0 means replaced, 1 means added
    if (removed != null) {
      parentModel = removed.getParent();
      // A removal that comes with an added element is treated as a replacement.
      changedIndex = (added != null) ? 0 : -1;
    } else if (added != null) {
      parentModel = added.getParent();
      changedIndex = 1;
    } else
      return;

    if (parentModel instanceof NdInstantiationList) {
      NdInstantiationList indexedListModel = (NdInstantiationList) parentModel;
      NdInstantiation targetInst = indexedListModel.getInstantiation();
      // Only top-level instantiations that have a repository location are tracked in history.
      if (targetInst == null || targetInst.getContainingObject() != null) return;
      NdLocation loc = targetInst.getRepositoryLocation();
      if (loc == null) return;
      String targetLoc = loc.toString();

      // A history entry matches when its target location equals this one and its sub-location
      // starts with the list path followed by "[".
      String entryName = indexedListModel.getPath();
      NdRMANavigationHistory[] histories = new NdRMANavigationHistory[history.size()];
      history.copyInto(histories);
      // Walks a snapshot copy from the highest index down, so each i still refers to the entry
      // read from the copy after later positions have been removed or replaced.
      for (int i = histories.length - 1; i >= 0; i--) {
        NdRMANavigationHistory nextHist = histories[i];
        String subLoc = nextHist.getSubLocation();
        if (nextHist.getTargetLocation().equals(targetLoc) && subLoc.startsWith(entryName + "[")) {
          // Find the bracketed number in the subLoc of the nextHist
          int firstDigit = entryName.length() + 1;
          int lastDigit = firstDigit;
          while ((lastDigit < subLoc.length()) && Character.isDigit(subLoc.charAt(lastDigit))) {
            lastDigit++;
          }
          int entryNum;
          try {
            entryNum = Integer.parseInt(subLoc.substring(firstDigit, lastDigit));
          } catch (NumberFormatException ex) {
            // A non-numeric index stops the whole update, not just this entry.
            return;
          }
          switch (changedIndex) {
            case -1 : // removed
              // Removing index 3 drops entries at rules[3] and turns rules[5] into rules[4]; lower
              // indexes stay as they are.
              if (entryNum == indexChanged) {
                // remove this element from the history list
                NdGenericRMASupport.removeHistoryEntry(session, i, viewId);
              } else if (entryNum > indexChanged) {
                String newSubLoc = subLoc.substring(0, firstDigit) + (entryNum - 1) + subLoc.substring(lastDigit);
                replaceHistoryEntry(history, i, nextHist, newSubLoc);
              }
              break;
            case 0 : // replaced
              // A replacement keeps the numbering and drops only entries that point at the
              // replaced index.
              if (entryNum == indexChanged) {
                // remove this element from the history list
                NdGenericRMASupport.removeHistoryEntry(session, i, viewId);                             
              }
              break;
            case 1 : // added
              // Adding at index 3 shifts rules[3] to rules[4] and every higher entry up by one.
              if (entryNum >= indexChanged) {
                String newSubLoc = subLoc.substring(0, firstDigit) + (entryNum + 1) + subLoc.substring(lastDigit);
                replaceHistoryEntry(history, i, nextHist, newSubLoc);
              }
              break;
          }
        }
      }
    }
  }

  /**
   * Sub-location has no setter, so a copy carrying the new sub-location is put back at the same
   * position, keeping the history order.
   */
  private void replaceHistoryEntry(Vector histories, int pos, NdRMANavigationHistory original, String newSubLoc) {
    // we have to construct a new entry and replace
    NdRMANavigationHistory updatedHistory = new NdRMANavigationHistory(original.getTargetLocation(), 
                 newSubLoc, original.getInstanceVersion(), original.getSubInstanceVersion(), original.getOpenMode(), 
                 original.getSubIsStoredSeparately(), original.getTargetType(), original.getFilterObject());
    histories.removeElementAt(pos);
    histories.insertElementAt(updatedHistory, pos);
  }
}
