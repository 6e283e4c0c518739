/*
 * Holds one user's working state: properties, clipboard, repository, project, the open views, the
 * locations of merged entries and a chain of recovery snapshots. Open views live in two parallel
 * Vectors, viewIds and views, whose indices must always match; each view method updates both
 * inside synchronized(this). captureRecoveryState pushes a copy of the session onto the
 * recoveryState chain, and restoreRecoveryState pops one level. nextViewId hands out increasing
 * numeric ids from idCounter, which snapshots preserve.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;

import java.util.Enumeration;
import java.util.Vector;

public class RmaSessionImpl implements NdRmaSession {

  /**
   * resetSession must run here because it creates the Vectors; sessionProperties and clipboard
   * already exist from their field initializers.
   */
  public RmaSessionImpl() {
    super();
    resetSession();
    idCounter = 0;
  }

  /**
   * idCounter is not reset, so view ids keep increasing after a reset, and any recovery snapshots
   * are discarded.
   */
  public void resetSession() {
    sessionProperties.resetProperties();
    ((DefaultClipboard)clipboard).clearContent();
    repository = null;
    project = null;
    viewIds = new Vector();
    views = new Vector();
    mergedEntries = new Vector();
    recoveryState = null;
  }

  public NdRmaSessionProperties getSessionProperties() {
    return sessionProperties;
  }

  public NdRmaClipboard getClipboard() {
    return clipboard;
  }

  public void setRepository(NdRmaRepository aRepository) {
    repository = aRepository;
  }

  public NdRmaRepository getRepository() {
    return repository;
  }

  public boolean hasRepository() {
    return repository != null;
  }

  public void setProject(NdRmaProject aProject) {
    project = aProject;
  }

  public NdRmaProject getProject() {
    return project;
  }

  private NdRmaProject lookupProject(String aFileRef) {
    return null;
  }

  public boolean hasProject() {
    return project != null;
  }

  /**
   * Reopening an existing id replaces the view in its current slot, keeping the order; with ids
   * [1, 2, 3], opening a new view with id 2 leaves it at index 1.
   */
  public void openView(NdRmaView aView) {
    if (aView == null) {
      return;
    }
    String viewId = aView.getViewId();
    synchronized(this) {
      int index = viewIds.indexOf(viewId);
      if (index >= 0) {
        viewIds.removeElementAt(index);
        views.removeElementAt(index);
        viewIds.insertElementAt(viewId, index);
        views.insertElementAt(aView, index);
      }
      else {
        viewIds.addElement(viewId);
        views.addElement(aView);
      }
    }
  }

  /**
   * Matching is by the location's string form; transient instance files are never tracked.
   */
  public boolean hasMergedRmaEntry(NdRmaEntry anRmaEntry) {
    if (anRmaEntry == null) {
      return false;
    }
    if (RmaEntryUtil.isTransientInstanceFile(anRmaEntry)) {
      return false;
    }
    if (hasMergedEntries()) {
      String location = anRmaEntry.getLocation().toString();
      Enumeration e = mergedEntries.elements();
      while (e.hasMoreElements()) {
        String merged = (String)e.nextElement();
        if (merged.equals(location)) {
          return true;
        }
      }
    }
    return false;
  }

  public void removeMergedRmaEntry(NdRmaEntry anRmaEntry) {
    if (anRmaEntry == null) {
      return;
    }
    if (RmaEntryUtil.isTransientInstanceFile(anRmaEntry)) {
      return;
    }
    if (hasMergedEntries()) {
      String location = anRmaEntry.getLocation().toString();
      // addMergedRmaEntry allows the same location to be added more than once, so removal repeats
      // until no copy remains.
      while (removeFirstMergedEntry(location)) {}
    }
  }

  private boolean removeFirstMergedEntry(String aLocation) {
    for (int index = 0; index < mergedEntries.size(); index++) {
      String merged = (String)mergedEntries.elementAt(index);
      if (merged.equals(aLocation)) {
        mergedEntries.removeElementAt(index);
        return true;
      }
    }
    return false;
  }

  private boolean hasMergedEntries() {
    return !mergedEntries.isEmpty();
  }

  public void addMergedRmaEntry(NdRmaEntry anRmaEntry) {
    if (anRmaEntry == null) {
      return;
    }
    if (RmaEntryUtil.isTransientInstanceFile(anRmaEntry)) {
      return;
    }
    String location = anRmaEntry.getLocation().toString();
    mergedEntries.addElement(location);
  }

  public void openViews(NdRmaView[] someViews) {
    if (someViews == null) {
      return;
    }
    for (int i = 0; i < someViews.length; i++) {
      openView(someViews[i]);
    }
  }

  public boolean hasView() {
    return !viewIds.isEmpty();
  }

  public NdRmaView getView(String aViewId) {
    NdRmaView view = null;
    synchronized(this) {
      int index = viewIds.indexOf(aViewId);
      if (index >= 0) {
        view = (NdRmaView)views.elementAt(index);
      }
    }
    return view;
  }

  public NdRmaView[] getAllViews() {
    synchronized(this) {
      NdRmaView[] allViews = new NdRmaView[views.size()];
      views.copyInto(allViews);
      return allViews;
    }
  }

  /**
   * A child view reopens its parent under the parent's id; a view that is not a child is removed
   * from the list.
   */
  public void closeView(String aViewId) {
    NdRmaView view = getView(aViewId);
    if (view == null) {
      return;
    }
    if (view.isChildView()) {
      openView(view.getParentView());
    }
    else {
      closeAllViews(aViewId);
    }
  }

  /**
   * Removes only the view with this id, if present, from both Vectors.
   */
  public void closeAllViews(String aViewId) {
    synchronized(this) {
      int index = viewIds.indexOf(aViewId);
      if (index >= 0) {
        viewIds.removeElementAt(index);
        views.removeElementAt(index);
      }
    }
  }

  public void closeAllViews() {
    synchronized(this) {
      viewIds.removeAllElements();
      views.removeAllElements();
    }
  }

  /**
   * The snapshot takes repository, project and cloned properties from cloneSession, a copy of the
   * id list and a clone of each view. Merged entries and the clipboard are not captured. The
   * previous snapshot is linked behind the new one, so repeated captures form a stack.
   */
  public void captureRecoveryState() {
    synchronized(this) {
      NdRmaSession oldState = recoveryState;
      recoveryState = cloneSession();
      ((RmaSessionImpl)recoveryState).viewIds = (Vector)viewIds.clone();
      ((RmaSessionImpl)recoveryState).views = new Vector(views.size());
      Enumeration oldViews = views.elements();
      while (oldViews.hasMoreElements()) {
        NdRmaView oldView = (NdRmaView)oldViews.nextElement();
        NdRmaView view = (NdRmaView)((ViewImpl)oldView).clone();
        ((RmaSessionImpl)recoveryState).views.addElement(view);
      }
      ((RmaSessionImpl)recoveryState).idCounter = idCounter;
      ((RmaSessionImpl)recoveryState).recoveryState = oldState;
    }
  }

  /**
   * Restores one snapshot level and moves recoveryState to the older one; merged entries and the
   * clipboard keep their current contents.
   */
  public void restoreRecoveryState() {
    if (recoveryState == null) {
      return;
    }
    synchronized(this) {
      repository = ((RmaSessionImpl)recoveryState).repository;
      project = ((RmaSessionImpl)recoveryState).project;
      viewIds = ((RmaSessionImpl)recoveryState).viewIds;
      views = ((RmaSessionImpl)recoveryState).views;
      sessionProperties = ((RmaSessionImpl)recoveryState).sessionProperties;
      idCounter = ((RmaSessionImpl)recoveryState).idCounter;
      recoveryState = ((RmaSessionImpl)recoveryState).recoveryState;
    }
  }

  public NdRmaSession cloneSession() {
    synchronized(this) {
      RmaSessionImpl newSession = new RmaSessionImpl();
      newSession.repository = this.repository;
      newSession.project = this.project;
      newSession.sessionProperties = (NdRmaSessionProperties)((RmaSessionPropertiesImpl)this.sessionProperties).clone();
      return newSession;
    }
  }

  private NdRmaSessionProperties	sessionProperties = new RmaSessionPropertiesImpl();
  private NdRmaClipboard		clipboard = new DefaultClipboard();
  private NdRmaRepository		repository;
  private NdRmaProject		project;

  private Vector		viewIds;
  private Vector		views;
  private Vector		mergedEntries;
  private NdRmaSession	recoveryState;

  private int		idCounter;

  /**
   * For every other view showing a non-transient NdRmaFile from the same project at the same
   * location as anView's entry, reloads that file's content while holding the project's lock. A
   * failure is recorded on that view and the loop continues, so one bad file does not stop the
   * remaining refreshes.
   */
  protected final void refreshViewsForEntry(NdRmaView anView) throws NdRMAException {
    NdRmaEntry entry = anView.getViewEntry();
    if (entry == null) {
      return;
    }
    if (RmaEntryUtil.isTransientInstanceFile(entry)) {
      return;
    }
    NdRmaProject	project = entry.getProject();
    NdPromProject	promProject = ((EmbeddedRmaProjectImpl)project).getPromProject();
    promProject.acquireLock();
    try {
      Enumeration e = views.elements();
      while (e.hasMoreElements()) {
        NdRmaView view = (NdRmaView)e.nextElement();
        // The view that triggered the refresh is skipped.
        if (view.getViewId().equals(anView.getViewId())) {
          continue;
        }
        NdRmaEntry viewEntry = view.getViewEntry();
        if (viewEntry == null) {
          continue;
        }
        if (viewEntry.getProject() != project) {
          continue;
        }
        if (RmaEntryUtil.isTransientInstanceFile(viewEntry)) {
          continue;
        }
        // Project entries and other non-file entries are not refreshed.
        if (viewEntry instanceof NdRmaProject) {
          continue;
        }
        if (!(viewEntry instanceof NdRmaFile)) {
          continue;
        }
        NdLocation viewEntryLoc = viewEntry.getLocation();
        if (viewEntryLoc == null || !viewEntryLoc.equals(entry.getLocation())) {
          continue;
        }
        try {
          ((RmaFileBase)viewEntry).refreshContent();
        }
        catch (NdRMAException __ex) {
          view.addException(__ex);
        }
      }
    }
    finally {
      promProject.releaseLock();
    }
  }

  /**
   * Pre-increment: the first id after construction is "1", since the counter starts at 0.
   */
  protected final String nextViewId() {
    return String.valueOf(++idCounter);
  }

}
