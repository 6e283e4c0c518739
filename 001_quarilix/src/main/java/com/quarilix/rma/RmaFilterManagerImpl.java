/*
 * Maintains an optional filter that narrows a project's visible content to the items chosen by the
 * extractor configuration at a selected location, combined with the project's own item filter and
 * a list of new or modified item locations. The project is either fixed at construction or looked
 * up from the HTTP session on every call. The public apply and clear methods take the project's
 * lock, update the filter location, then call refreshFilter, which rebuilds rmaItemFilter and
 * wraps the project in a filtering proxy held in filteredProject. isEntryIncluded and
 * getFilteredProject read that proxy, and each change to the new-or-modified list triggers a
 * rebuild.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorUtil;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;
import com.quarilix.template.repository.security.NdPromAuthorizationContext;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectFilterReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.web.NdHttpSession;

import java.util.Vector;

/**
 *  Default implementation of interface rma filter manager.
 */
public class RmaFilterManagerImpl implements NdRmaFilterManager {

  public RmaFilterManagerImpl(NdPromProject aProject) {
    super();
    this.project = aProject;
  }

  public RmaFilterManagerImpl(NdHttpSession aSession) {
    super();
    this.session = aSession;
  }

  /**
   * The location is parsed before it is stored; an invalid string throws from parseFilterLocation,
   * so the stored location and the current proxy stay unchanged. A null string also throws;
   * clearing goes through clearCurrentRmaFilter.
   */
  public void applyRmaFilter(String anAbsoluteLocation) throws NdRMAException {
    NdPromProject project1 = resolveProject();
    project1.acquireLock();
    try {
      setFilterLocation(parseFilterLocation(anAbsoluteLocation));
      refreshFilter();
    }
    finally {
      project1.releaseLock();
    }
  }

  public void applyCurrentRmaFilter() throws NdRMAException {
    NdPromProject project1 = resolveProject();
    project1.acquireLock();
    try {
      refreshFilter();
    }
    finally {
      project1.releaseLock();
    }
  }

  public void clearCurrentRmaFilter() throws NdRMAException {
    NdPromProject project1 = resolveProject();
    project1.acquireLock();
    try {
      // After clearing, refreshFilter keeps a proxy only if the project has its own item filter.
      setFilterLocation(null);
      refreshFilter();
    }
    finally {
      project1.releaseLock();
    }
  }

  public boolean isRmaFilterApplied() {
    return filterLocation != null;
  }

  /**
   * True also when only the project's item filter is active and no location is set.
   */
  public boolean isAnyFilterApplied() {
    return filteredProject != null;
  }

  public NdPromProject getFilteredProject() {
    return filteredProject;
  }

  /**
   * Entries are included when no filter is active, or when they belong to a project other than the
   * current one. Otherwise an entry counts as included only if the filtered proxy returns an entry
   * at the same absolute location; a lookup exception leaves e null and yields false. If resolving
   * the project fails, p is null and the entry's project is compared against null.
   */
  public boolean isEntryIncluded(NdPromEntry anEntry) {
    boolean	retval = true;
    if (isAnyFilterApplied()) {
      NdPromProject	p = null;
      try {
        p = resolveProject();
      }
      catch (NdRMAException __ex) {
      }
      if (anEntry.getProject() == p) {
        NdPromEntry	e = null;
        if (p != null) {
          p.acquireLock();
        }
        try {
          e = filteredProject.lookupEntryByAbsoluteLocation(anEntry.getLocation());
        }
        catch (NdRomException __ex) {
        }
        finally {
          if (p != null) {
            p.releaseLock();
          }
        }
        retval = e != null;
      }
    }
    return retval;
  }

  public String getRmaFilterAbsoluteLocationAsString() {
    return filterLocation == null
      ? null
      : filterLocation.toString();
  }

  public NdLocation getRmaFilterAbsoluteLocation() {
    return filterLocation == null
      ? null
      : filterLocation;
  }

  /**
   * Returns an empty string when no location is set or no entry exists there; lookup errors are
   * rethrown as NdRMAException.
   */
  public String getRmaFilterDisplayName() throws NdRMAException {
    String displayName = "";
    if (isRmaFilterApplied()) {
      NdPromProject project1 = resolveProject();
      try {
        NdPromEntry entry = project1.lookupEntryByAbsoluteLocation(filterLocation);
        if (entry != null) {
          displayName = entry.getDisplayName();
        }
      }
      catch (NdRomException __ex) {
        throw new NdRMAException(__ex);
      }
    }
    return displayName;
  }

  public String getRmaFilterDescription() throws NdRMAException {
    String displayPath = "";
    if (isRmaFilterApplied()) {
      NdPromProject project1 = resolveProject();
      try {
        NdPromEntry entry = project1.lookupEntryByAbsoluteLocation(filterLocation);
        if (entry != null) {
          displayPath = NdGenericRMASupport.getPromEntryDisplayPath(entry);
        }
      }
      catch (NdRomException __ex) {
        throw new NdRMAException(__ex);
      }
    }
    return displayPath;
  }

  protected NdRmaItemFilter getRmaItemFilter() {
    return rmaItemFilter;
  }

  /**
   * The order matters: loadItemFilter runs first so hasItemFilter reflects the current project;
   * the new-or-modified list is read from the old rmaItemFilter so it carries over into the new
   * one; and createFilteredProject reads rmaItemFilter, so it must run after the assignment.
   */
  private void refreshFilter() throws NdRMAException {
    NdPromProject p = resolveProject();
    loadItemFilter(p);
    if (hasItemFilter() || isRmaFilterApplied()) {
      NdPromItemFilter f = createItemFilter();
      Vector nomil = getNewOrModifiedItems();
      rmaItemFilter = new NdRmaItemFilter(f, itemFilter, nomil);
      filteredProject = createFilteredProject();
    }
    else {
      filteredProject = null;
    }
  }

  /**
   * The comparison is by reference, not equals, so a newly parsed location object counts as
   * changed. The new-or-modified list is emptied before the new location is stored.
   */
  private void setFilterLocation(NdLocation anAbsoluteLocation) throws NdRMAException {
    locationChanged = anAbsoluteLocation != filterLocation;
    if (locationChanged) {
      clearNewOrModifiedItems();
      filterLocation = anAbsoluteLocation;
    }
  }

  /**
   * A location is accepted only when the string resolves to an NdPromItem for which
   * NdRMAUtil.isItemType56 returns true. Any exception during parsing or lookup is swallowed and
   * ends in the same NdRMAException carrying the raw string.
   */
  private NdLocation parseFilterLocation(String anAbsoluteLocation) throws NdRMAException {
    NdLocation location = null;
    boolean okay = false;
    if (anAbsoluteLocation != null) {
      NdPromProject project1 = resolveProject();
      try {
        location = NdLocationFactory.createLocation(anAbsoluteLocation);
        NdPromEntry entry = project1.lookupEntryByAbsoluteLocation(location);
        if (entry instanceof NdPromItem) {
          okay = NdRMAUtil.isItemType56((NdPromItem)entry);
        }
      }
      catch (Exception __ex) { }
    }
    if (!okay) {
      throw new NdRMAException(NdStrings.formatOne("FilterLocationStringIsInvalid", anAbsoluteLocation));
    }
    return location;
  }

  /**
   * Authorization is checked only when the connection context has an authorization manager. The
   * request is registered before the check and removed in the finally block, so it does not stay
   * in the context when the check or the filter read fails.
   */
  private void loadItemFilter(NdPromProject aProject) throws NdRMAException {
    boolean	hasAuthorizations =
      aProject.getRomConnectionContext().getPromAuthorizationManager() != null;
    NdPromProjectFilterReadAuthorizationRequest	filterReadRequest = null;
    try {
      if (hasAuthorizations) {
        filterReadRequest = NdRomAuthorizationRequestFactory.newPromProjectFilterReadRequest(aProject);
        checkAuthorization(filterReadRequest, aProject);
      }
      itemFilter = aProject.getItemFilter();
    }
    catch (NdRomException __ex) {
      throw new NdRMAException(__ex);
    }
    finally {
      if (hasAuthorizations) {
        removeAuthorizationRequest(filterReadRequest, aProject);
      }
    }
  }

  /**
   * Adds the request to the project's authorization context before asking the manager to check it;
   * the caller is responsible for removing it afterwards.
   */
  void checkAuthorization (NdPromAuthorizationRequest aRequest,
      NdPromProject aProject) throws NdPromAuthorizationException
    {
      addAuthorizationRequest(aRequest, aProject);
      aProject.getRomConnectionContext ().getPromAuthorizationManager ().
        checkPromAuthorizationRequest (aRequest);
    }
    void addAuthorizationRequest (NdPromAuthorizationRequest aRequest,
        NdPromProject aProject)
    {
      getAuthorizationContext (aProject).addRequest (aRequest);
    }
    void removeAuthorizationRequest (NdPromAuthorizationRequest aRequest,
        NdPromProject aProject)
    {
      getAuthorizationContext (aProject).removeRequest (aRequest);
    }
    NdPromAuthorizationContext getAuthorizationContext (NdPromProject aProject) {
      return aProject.getRomConnectionContext ().getPromAuthorizationContext ();
    }

  private boolean hasItemFilter () {
    return itemFilter != null;
  }

  /**
   * Returns null when no location is set or no extractor configuration is found there;
   * NdRmaItemFilter then receives a null location filter.
   */
  private NdPromItemFilter	createItemFilter() throws NdRMAException {
    NdPromItemFilter filter = null;
    if (isRmaFilterApplied()) {
      NdPromProject project1 = resolveProject();
      NdRomExtractorConfig extractorConfig;
      try {
        extractorConfig = NdRomExtractorUtil.getExtractorConfigFromLocation(project1, filterLocation);
      }
      catch (NdRomException __ex) {
        throw new NdRMAException(__ex);
      }
      if (extractorConfig != null) {
        filter = NdRomExtractorUtil.getItemFilterFromExtractorConfig(project1, extractorConfig);
      }
    }
    return filter;
  }

  /**
   * The proxy interface follows the project's runtime type, so a rules project's proxy can still
   * be cast to NdPromRulesProject. The Class objects are loaded once and cached in static fields.
   */
  private NdPromProject createFilteredProject() throws NdRMAException {
    NdPromProject	p = resolveProject();
    NdPromProject	retval = null;
    boolean isRulesProject = p instanceof NdPromRulesProject;
    NdFilteredProjectContentProxyFactory fact = new NdFilteredProjectContentProxyFactory(p, rmaItemFilter, null);
    if (isRulesProject) {
      retval = (NdPromProject)fact.newProxyInstance(p, rulesProjectClass == null
                                                     ? (rulesProjectClass = classForName("com.quarilix.template.repository.NdPromRulesProject"))
                                                     : rulesProjectClass);
    }
    else {
      retval = (NdPromProject)fact.newProxyInstance(p, promProjectClass == null
                                                    ? (promProjectClass = classForName("com.quarilix.template.repository.NdPromProject"))
                                                    : promProjectClass);
    }
    return retval;
  }

  /**
   * With a session, the project is looked up again on each call, so it can differ between calls;
   * the project field is used only without a session.
   */
  private NdPromProject	resolveProject() throws NdRMAException {
    if (session != null) {
      return NdGenericRMASupport.getCurrentProject(session);
    }
    return project;
  }

  /**  The session (null if this filter manager has been created for a given project)
   */
  private NdHttpSession	session;
  /**  Flag that will be set to true if the filter location has changed
   */
  private boolean		locationChanged;
  /**  The item filter of the project
   */
  private NdPromItemFilter	itemFilter;
  /**  Location of the filter
   */
  private NdLocation		filterLocation;
  /**  Filter used to build the filtered project.
   */
  private NdRmaItemFilter	rmaItemFilter;
  /**  Current filtered project
   */
  private NdPromProject	filteredProject;
  /**  Project, if the manager is not attached to a session
   */
  private NdPromProject	project;

  static Class rulesProjectClass;
  static Class promProjectClass;

  /**
   * Updates to the new-or-modified list are ignored until a filter has been built; after a change
   * the filter is reapplied under the project's lock.
   */
  protected void addNewOrModifiedItem (NdLocation anAbsLoc) throws NdRMAException {
    if (rmaItemFilter != null) {
      rmaItemFilter.addNewOrModifiedItemAbsoluteLocation(anAbsLoc);
      applyCurrentRmaFilter();
    }
  }

  protected void setNewOrModifiedItems (Vector anAbsLocVec) throws NdRMAException {
    if (rmaItemFilter != null) {
      rmaItemFilter.setNewOrModifiedItemAbsoluteLocations(anAbsLocVec);
      applyCurrentRmaFilter();
    }
  }

  /**
   * Without a filter a new empty Vector is returned, so callers never receive null from this path.
   */
  protected Vector getNewOrModifiedItems () {
    Vector retval = new Vector();
    if (rmaItemFilter != null) {
      retval = rmaItemFilter.getNewOrModifiedItemAbsoluteLocations();
    }
    return retval;
  }

  protected void removeNewOrModifiedItem (NdLocation anAbsLoc) throws NdRMAException {
    if (rmaItemFilter != null) {
      rmaItemFilter.removeNewOrModifiedItemAbsoluteLocation(anAbsLoc);
      applyCurrentRmaFilter();
    }
  }
  private void clearNewOrModifiedItems() {
    if (rmaItemFilter != null) {
      rmaItemFilter.clearNewOrModifiedItemAbsoluteLocations();
    }
  }

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class surfaces as an
	 * Error rather than a checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
