package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.NdScmWorkspaceVersionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Provider;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class NdWvcmWorkspaceVersionManager extends NdScmWorkspaceVersionManager {

    private Workspace workspace;
    private WorkspaceProvider provider;

    private NdWvcmPropertyRequest propertyRequest;
    private int statusRequestCount;
    private int lockRequestCount;
    private int propertyListRequestCount;
    private int propertyResourceRequestCount;

    /**
     * propertyRequest must exist before initializeWorkspace, because later property reads go
     * through it. getPropertyRequestFactory is called from the constructor, so an override must
     * not rely on fields of its own subclass, which are not yet initialized at that point.
     */
    public NdWvcmWorkspaceVersionManager(NdRepository repository) throws NdRepositoryException {

	initializeRepository(repository);
	propertyRequest = getPropertyRequestFactory().newPropertyRequest();

	workspace = initializeWorkspace(repository);
    }

    public NdWvcmPropertyRequestFactory getPropertyRequestFactory() {
	return new NdWvcmPropertyRequestFactory();
    }

    public WorkspaceProvider getProvider() {
	return provider;
    }

    public boolean hasAutoCheckoutParent() {
	return true;
    }

    public boolean hasVersionedFolderSupport() {
	return true;
    }

    public boolean hasBaselineFolderSupport() {
	return true;
    }


    /**
     * Unwraps an NdWorkspace to its physical repository entry. The result is null unless that
     * entry is an NdWvcmRepository. In that case, when the repository is a workspace, the WVCM
     * repository is also registered as a listener on it.
     */
    protected Workspace initializeWorkspace(NdRepository repository)
	    throws NdRepositoryException {
	NdRepository repositoryEntry = repository;
	if (repository instanceof NdWorkspace)
	    repositoryEntry = (NdRepository) ((NdWorkspace) repository)
		    .getPhysicalRepositoryEntry();

	if (repositoryEntry instanceof NdWvcmRepository) {
	    if (repository instanceof NdWorkspace) {
		((NdWorkspace) repository)
			.addWorkspaceListener((NdWvcmRepository) repositoryEntry);
	    }
	    return ((NdWvcmRepository) repositoryEntry).getWorkspace();
	}

	return null;
    }

    protected String initializeWorkspacePath(NdRepository repository)
	    throws NdRepositoryException {

	NdRepository repositoryEntry = repository;
	if (repository instanceof NdWorkspace)
	    repositoryEntry = (NdRepository) ((NdWorkspace) repository)
		    .getPhysicalRepositoryEntry();

	if (repositoryEntry instanceof NdWvcmRepository)
	    return ((NdWvcmRepository) repositoryEntry).getWorkspace()
		    .location().toString();

	return super.initializeWorkspacePath(repository);
    }

    protected String initializeRepositoryPath(NdRepository repository)
	    throws NdRepositoryException {

	NdRepository repositoryEntry = repository;
	if (repository instanceof NdWorkspace)
	    repositoryEntry = (NdRepository) ((NdWorkspace) repository)
		    .getPhysicalRepositoryEntry();

	if (repositoryEntry instanceof NdWvcmRepository) {
	    Resource resource = (Resource) repositoryEntry
		    .getPhysicalDescription();
	    return resource.location().toString();
	}

	return super.initializeRepositoryPath(repository);
    }

    /**
     * The entry must be an NdWorkspaceEntry whose physical entry is an NdWvcmRepositoryEntry;
     * otherwise the casts throw ClassCastException.
     */
    public Object convertEntryToPhysicalResource(NdRepositoryEntry entry)
	    throws NdRepositoryException {
	NdWorkspaceEntry workspaceEntry = (NdWorkspaceEntry) entry;
	NdWvcmRepositoryEntry repositoryEntry = (NdWvcmRepositoryEntry) workspaceEntry
		.getPhysicalRepositoryEntry();
	return repositoryEntry.getResource();
    }

    public Object convertAttributesToPhysicalResource(NdRepositoryEntry entry)
	    throws NdRepositoryException {
	NdWorkspaceEntry workspaceEntry = (NdWorkspaceEntry) entry;
	NdWvcmRepositoryEntry repositoryEntry = (NdWvcmRepositoryEntry) workspaceEntry
		.getPhysicalRepositoryEntry();
	return repositoryEntry.getAttributeResource();
    }

    /**
     * Requires an open connection for getProvider. For example, components {"a", "b"} resolve to
     * root.child("a").child("b").
     */
    public Object convertLocationToPhysicalResource(NdLocation loc)
	    throws NdRepositoryException {
	try {
	    NdRepository repositoryEntry = getRepository();
	    if (repositoryEntry instanceof NdWorkspace)
		repositoryEntry = (NdRepository) ((NdWorkspace) repositoryEntry)
			.getPhysicalRepositoryEntry();

	    Location physicalLocation = ((NdWvcmRepository) repositoryEntry)
		    .getResource().location();

	    // Append all components of the location to the repository root location
	    String[] pathComp = loc.getComponents();
	    for (int i = 0; i < pathComp.length; i++)
		physicalLocation = physicalLocation
			.child(pathComp[i]);

	    return getProvider().controllableResource(physicalLocation);
	} catch (WvcmException e) {
	    throw new NdRepositoryException(e);
	}
    }

    /**
     * Request counters restart for every connection and are traced on close. A new provider is
     * created and the workspace re-read when there is no workspace yet or the server is not
     * connected. Otherwise the provider of the existing workspace is reused.
     */
    public void openConnection(NdScmServerConnection serverConnection)
	    throws NdRepositoryException {

	statusRequestCount = 0;
	lockRequestCount = 0;
	propertyListRequestCount = 0;
	propertyResourceRequestCount = 0;

	try {
	    if ((workspace == null) || (!isServerConnected())) {
                provider = createWorkspaceProvider(serverConnection);
                verifyConnection();
	    }
            else {
		if (! isServerConnected()) {
		    verifyConnection();
		}
		provider = (WorkspaceProvider) workspace.provider();
	    }
	} catch (WvcmException e) {
	    throw new NdRepositoryVersionScmConnectionException(e);
	}
    }

    /**
     * @throws NdRepositoryVersionScmConnectionException
     */
    protected void verifyConnection()
	    throws NdRepositoryVersionScmConnectionException {
	try {
	    workspace = createWorkspaceProxy(provider, getWorkspacePath());
	    workspace = (Workspace) readProperties(workspace);
	} catch (WvcmException e) {
	    throw new NdRepositoryVersionScmConnectionException(
		    NdStrings.getString("ScmServerConnectionCouldNotBeEstablishedFor", getServerUrl()), e);
	}
    }

    /**
     * After this call, workspace and provider are null, so methods that use either fail until
     * openConnection runs again.
     */
    public void closeConnection(NdScmServerConnection serverConnection) throws NdRepositoryException {
	workspace = null;
	provider = null;

	trace("Status-requests: " + statusRequestCount);
	trace("Lock-requests: " + lockRequestCount);
	trace("PropList-requests: " + propertyListRequestCount);
	trace("PropRes-requests: " + propertyResourceRequestCount);
    }

    protected void cancelCheckOutInternal(List physicalResources) throws NdRepositoryException {
	ResourceList workspaceResources = toResourceList(physicalResources);
	try {
	    cancelCheckOut(workspaceResources);
	}
	catch (WvcmException e) {
	    // If verifyConnection itself fails, its connection exception propagates and the original
	    // WvcmException is not rethrown. The same holds in every wrapper below that calls
	    // verifyConnection in its catch block.
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    protected void checkInInternal(List physicalResources, String comment) throws NdRepositoryException {
	 try {
	     ResourceList resources = toResourceList(physicalResources);
	     resources = readDefaultProperties(resources);
	     checkIn(resources, comment);
	 }
	 catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    /**
     * A NOT_FOUND failure means the resource does not exist and is reported as unversioned without
     * touching the connection.
     */
    protected boolean isVersionedInternal(Object physicalResource) throws NdRepositoryException {
	try {
	    Resource res = readDefaultProperty((Resource) physicalResource);
	    readProperty(res, ControllableResource.IS_VERSION_CONTROLLED);
	    return isVersioned(res);
	}
	catch (WvcmException e) {
	    if (e.getReasonCode().equals(WvcmException.ReasonCode.NOT_FOUND)) {
		return false;
	    }
	    
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    protected List doVersionControlInternal(List physicalResources, String comment) throws NdRepositoryException {
	ResourceList workspaceResources = toResourceList(physicalResources);
	try {
	    return doVersionControl(workspaceResources, comment);
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    /**
     * Unlike most wrappers here, a failure is rethrown without calling verifyConnection.
     */
    protected boolean isCheckedOutInternal(Object physicalResource) throws NdRepositoryException {
	try {
	    return isCheckedOut(readDefaultProperty((Resource) physicalResource));
	}
	catch (WvcmException e) {
	    throw new NdRepositoryException(e);
	}
    }

    protected void checkOutInternal(List workspaceResources) throws NdRepositoryException {
	try {
	    checkOut(toResourceList(workspaceResources));
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    protected void deleteInternal(List workspaceResources) throws NdRepositoryException {
	try {
	    doUnbindResources(toResourceList(workspaceResources));
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    protected void cancelDeleteInternal(List workspaceResources) throws NdRepositoryException {
	try {
	    cancelDelete(toResourceList(workspaceResources));
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }
    
    /**
     * The list must hold only Resource instances, or toArray throws ArrayStoreException.
     */
    protected void getEntryLockInfosInternal(List workspaceResources, Map physicalResourceToLockInfos) throws NdRepositoryException {
	Resource[] resources = (Resource[]) workspaceResources.toArray(new Resource[0]);
	try {
	    getEntryLockInfos(resources, physicalResourceToLockInfos);
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    protected void getHistoriesInternal(List workspaceResources, Map physicalResourceToHistories) throws NdRepositoryException {
	try {
	    getHistories((Resource[]) workspaceResources.toArray(new Resource[0]), physicalResourceToHistories);
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    /**
     * A failure is rethrown without calling verifyConnection.
     */
    protected void getAncestralHistoriesInternal(List workspaceResources, Map physicalResourceToHistories, String ancestorVersionId) throws NdRepositoryException {
	try {
	    getHistories((Resource[]) workspaceResources.toArray(new Resource[0]), physicalResourceToHistories, true, ancestorVersionId);
	}
	catch (WvcmException e) {
	    throw new NdRepositoryException(e);
	}
    }

    protected void getStatusInfosInternal(List workspaceResources, Map physicalResourceToResultSets) throws NdRepositoryException {
	try {
	    getStatusInfos((Resource[]) workspaceResources.toArray(new Resource[0]), physicalResourceToResultSets);
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    protected void updateLocationInternal(Object workspaceResource, boolean checkTreeConflicts) throws NdRepositoryException {
	updateLocation((Resource) workspaceResource, checkTreeConflicts);
    }

    /**
     * For a specific resource all newer branch object versions are set into the
     * workspace view.
     */
    public void updateLocation(Resource res, boolean checkTreeConflicts) throws NdRepositoryException {
	try {
	    trace("updateResourceLocation", res);
	    if (workspace.equals(res)) {
		trace("updateResourceLocation: resource == workspace");
		res = getWorkspaceRoot(workspace);
		trace("updateResourceLocation: workspace-home ", res);
	    }
	    Stream branch = (Stream) readProperty(workspace,
		    Workspace.STREAM);
	    trace("updateResourceLocation: workspace", workspace);
	    trace("updateResourceLocation: branch", branch);
	    ResourceList updResList = getProvider()
		    .resourceList();
	    updResList.add(res);
	    update(updResList);
	} catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    /**
     * For a list of resources all newer branch objects are setted into the
     * workspace view.
     */
    protected void updateInternal(List workspaceResources) throws NdRepositoryException {
	
	ResourceList resources = toResourceList(workspaceResources);
	try {
	    update(resources);
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    protected String getContentByVersionInternal(Object physicalResource, String versionId) throws NdRepositoryException {
	try {
	    return getContentByVersion((Resource) physicalResource, versionId);
	}
	catch (IOException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
	catch (WvcmException e) {
	    verifyConnection();
	    throw new NdRepositoryException(e);
	}
    }

    /**
     * Reads the content of the given version of the resource as UTF-8 text.
     * 
     * @param resource
     * @param versionId
     * @return the content, or null if no version with this name exists
     * @throws WvcmException
     * @throws IOException
     */
    public String getContentByVersion(Resource resource, String versionId)
	    throws WvcmException, IOException {

	// Only the first response is used. versionId must not be null and must match a version name
	// exactly. Content is decoded as UTF-8, and null is returned when no version has that name.
	ResourceList tmp = getProvider().resourceList();
	tmp.add(resource);
	Iterator ei = readHistoryProperties(tmp);
	ControllableResource stem = (ControllableResource) ei.next();
	VersionHistory vh = stem.getVersionHistory();

	Iterator it = vh.getChildList().iterator();
	while (it.hasNext()) {
	    Version version = (Version) it.next();
	    if (versionId.equals(version.getVersionName())) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		version.doReadContent(buf, null);
		return new String(buf.toByteArray(), "UTF8");
	    }
	}

	return null;
    }

    /**
     * For all resources in list the checkout status is canceled.
     */
    public void cancelCheckOut(ResourceList workspaceResources)
	    throws WvcmException {

	for (Iterator i = workspaceResources.iterator(); i.hasNext();) {
	    ControllableResource res = (ControllableResource) i.next();
	    doCancelCheckOut(res);
	}
    }

    /**
     * The checkout status for res is canceled.
     */
    public void doCancelCheckOut(ControllableResource res) throws WvcmException {
	trace("Cancel checkout", res);
	res.doUncheckout(null);
    }

    /**
     * Checks in all resources of the list through the workspace, creating
     * new versions.
     */
    public void checkIn(ResourceList workspaceResources,
	    String comment) throws WvcmException {

	for (Iterator i = workspaceResources.iterator(); i.hasNext();) {
	    ControllableResource res = (ControllableResource) i.next();
	    trace("CheckIn", res, ControllableResource.IS_CHECKED_OUT);
	}
    	
	workspace.doCheckin(workspaceResources, comment,
		new ControllableResource.CheckinFlag[] { ControllableResource.CheckinFlag.CHECKIN_IDENTICAL },
		null);
    }

    /**
     * Verifies if a resource is already under version control.
     */
    public boolean isVersioned(Resource workspaceResource) throws WvcmException {

	if (workspaceResource instanceof ControllableResource) {
	    ControllableResource controllable = (ControllableResource) workspaceResource;
	    if (controllable.getIsCheckedOut())
		return true; // checked out is under version control
	    return controllable.getIsVersionControlled();
	}
	return false;
    }

    /**
     * All resources of the list are put under version control. The method
     * returns the containers of the versioned resources.
     */
    public List doVersionControl(ResourceList workspaceResources,
	    String comment) throws WvcmException {

	List containerResources = new ArrayList();

	for (Iterator i = workspaceResources.iterator(); i.hasNext();) {
	    ControllableResource res = (ControllableResource) i.next();
	    res.setComment(comment);
	    doVersionControlResource(res, comment);
	    trace("doVersionControl", res);

	    ResourceList parents = res.getParentList();
	    if (!parents.isEmpty()) {
		trace("parent for ", res);
		trace("parent = ", (Resource) parents.get(0));
		Resource parent = (Resource) parents.get(0);
		if (parent instanceof Workspace) {
		    Resource home = (Resource) readProperty(parent,
			    Workspace.CONTROLLABLE_RESOURCE_HOME);
		    trace("Parent is workspace->add home folder", home);
		    containerResources.add(home);
		} else {
		    containerResources.add(parents.get(0));
		}
		
	    }

	}

	return containerResources;
    }


    /**
     * The resource is put under version control. The returned resource is
     * the folder containing the versioned resource.
     */
    public Resource doVersionControlResource(Resource res, String comment)
	    throws WvcmException {

	ControllableResource controllable = (ControllableResource) res;
	controllable.setComment(comment);
	Location parentLocation = controllable.doVersionControl(null)
		.location().parent();
	return provider.controllableFolder(parentLocation);
    }

    /**
     * Verifies if a resource is checked out.
     */
    public boolean isCheckedOut(Resource res) throws WvcmException {

	if ((res instanceof ControllableResource)
		&& ((ControllableResource) res).getIsCheckedOut())
	    return true;
	return false;
    }

    /**
     * This method sets all resources of the list into the checkout status.
     */
    public void checkOut(ResourceList workspaceResources)
	    throws WvcmException {

	for (Iterator i = workspaceResources.iterator(); i.hasNext();) {
	    ControllableResource res = (ControllableResource) i.next();
	    doCheckOut(res);
	}
    }

    /**
     * Putting res in checkout status.
     */
    public void doCheckOut(ControllableResource res) throws WvcmException {
	try {
	    res.doCheckout(new ControllableResource.CheckoutFlag[] { ControllableResource.CheckoutFlag.RESERVED },
		    null);
	} catch (WvcmException e) {
	    trace("CheckOutError on", e.getResource());
	    throw e;
	}
    }

    /**
     * All resources of the list are unbound from their parent folders.
     * Returns the list of the resulting parent folders.
     */
    public ResourceList doUnbindResources(
	    ResourceList workspaceResources) throws WvcmException {
	ResourceList undeleted = newResourceList(provider);
	for (Iterator i = workspaceResources.iterator(); i.hasNext();) {
	    ControllableResource res = (ControllableResource) i.next();
	    ControllableResource ures = doUnbindResource(res);
	    if (ures != null)
		undeleted.add(ures);
	}
	return undeleted;
    }

    /**
     * The resource is unbound from its parent folder. Returns the parent
     * folder with its properties read.
     */
    public ControllableResource doUnbindResource(ControllableResource resource)
	    throws WvcmException {
	Location resourceLocation = resource.location();
	trace("Removal request for : ", resource);
	Location parentLocation = resourceLocation.parent();
	if (parentLocation == null) {
	    trace("null parent may have been deleted.");
	    ResourceList parents = resource.getParentList();
	    trace("Return parent for", resource);
	    trace("parent = ", (Resource) parents.get(0));
	    
	    resourceLocation = provider.location(toString(resource));
	    parentLocation = resourceLocation.parent();
	}
	Folder parent = (Folder) provider.controllableFolder(parentLocation);

	ResourceList parents = resource.getParentList();
	if (parents.isEmpty()) {
	    trace("No parents for", resource);
	}
	else {
	    trace("parents for", resource);
	    trace("parent = ", (Resource) parents.get(0));
	}
	ControllableFolder undeleted = (ControllableFolder) parent
		.doUnbindChild(resourceLocation.lastSegment(), null);

	undeleted = (ControllableFolder) readProperties(undeleted);
	trace("Delete: ", undeleted, ControllableResource.IS_CHECKED_OUT);

	return undeleted;
    }

    /**
     * Remove the deletion flag.
     */
    public void cancelDelete(ResourceList workspaceResources) throws WvcmException {

	for (Iterator i = workspaceResources.iterator(); i.hasNext();) {
	    ControllableResource res = (ControllableResource) i.next();
	    doCancelDelete(res);
	}
    }

    /**
     * This method removes the deletion flag of the resource.
     */
    public void doCancelDelete(ControllableResource res) throws WvcmException {

	Location resourceLocation = res.location();
	Location parentLocation = resourceLocation.parent();
	if (parentLocation == null) {
	    resourceLocation = provider.location(toString(res));
	    parentLocation = resourceLocation.parent();
	}
	trace("Cancel delete for " + resourceLocation + " in "
		+ parentLocation);
	ControllableFolder parent = (ControllableFolder) readProperties(provider.controllableFolder(parentLocation));

	parent.doUnbindChild(resourceLocation.lastSegment(), null);
    }

    /**
     * Receive detailed locking informations about the resource.
     * 
     * @throws WvcmException
     */
    public void getEntryLockInfos(Resource[] workspaceResources, Map physicalResourceToLockInfos) throws WvcmException {
	
	Map tmpMap = convertMapFromResourceToLocation(workspaceResources, physicalResourceToLockInfos);
	
	ResourceList reslist = newResourceList(provider);
	for (int i = 0; i < workspaceResources.length; i++) {
	    reslist.add(workspaceResources[i]);
	}
	// Request access information
	ResourceList.ResponseIterator si = readLockStatusProperties(reslist);
	while (si.hasNext()) {
	    Resource res = (Resource) si.next();
	    if (res instanceof Folder)
		continue;
	    if (!(res instanceof ControllableResource))
		continue;
	    ControllableResource controllable = (ControllableResource) res;
	    if (controllable.getIsCheckedOut()) {
		// Lookup tries the response resource first, then its location, because the response may be
		// a different proxy for the same resource. Every checked-out or version-controlled
		// non-folder resource that is reported must have a lock info under one of these keys.
		NdDefaultRepositoryEntryLockInfo my = (NdDefaultRepositoryEntryLockInfo) physicalResourceToLockInfos.get(controllable);
		if (my == null && tmpMap != null)
		    my = (NdDefaultRepositoryEntryLockInfo) tmpMap.get(controllable.location());
		my.setUserId(getUser());
		my.setLockStatus(getLockStatus((ControllableResource) res));
	    } else {
		// Checked/Unchecked, Lock, Unlock, Reserved status or
		// historical locks
		if (!(controllable.getIsVersionControlled()))
		    continue;
		NdDefaultRepositoryEntryLockInfo my = (NdDefaultRepositoryEntryLockInfo) physicalResourceToLockInfos.get(controllable);
		if (my == null && tmpMap != null)
		    my = (NdDefaultRepositoryEntryLockInfo) tmpMap.get(controllable.location());
		my.setUserId(getLockOwner((ControllableResource) res));
		my.setLockStatus(getLockStatus((ControllableResource) res));
	    }
	}
	si.release();
    }

    /**
     * Receive all versions of each resource.
     */
    public void getHistories(Resource[] workspaceResources, Map physicalResourceToHistories) throws WvcmException {
	getHistories(workspaceResources, physicalResourceToHistories, false, null);
    }

    /**
     * Receive all versions of each resource. If ancestralLabel is set, the
     * ancestral history properties relative to the given ancestor are read.
     */
    public void getHistories(Resource[] workspaceResources, Map physicalResourceToHistories, boolean ancestralLabel, String ancestor) throws WvcmException {
	Map tmpMap = convertMapFromResourceToLocation(workspaceResources, physicalResourceToHistories);
	ResourceList reslist = newResourceList(provider);
	for (int i = 0; i < workspaceResources.length; i++)
	    reslist.add(workspaceResources[i]);
	ResourceList.ResponseIterator ei;
	if (ancestralLabel)
	    ei = readAncestralHistoryProperties(reslist, ancestor);
	else
	    ei = readHistoryProperties(reslist);
	while (ei.hasNext()) {
	    Resource res = (Resource) ei.next();
	    ArrayList hids = (ArrayList) physicalResourceToHistories.get(res);
	    if (hids == null && tmpMap != null) {
		hids = (ArrayList) tmpMap.get(res.location());
	    }
	    getHistories(res, hids);
	}
    }

    /**
     * Retrieves all version informations of the resource.
     */
    public void getHistories(Resource res, ArrayList hids) throws WvcmException {
	VersionHistory vh = ((ControllableResource) res).getVersionHistory();
	Iterator it = vh.getChildList().iterator();
	while (it.hasNext()) {
	    Version version = (Version) it.next();
	    boolean isTop = version.getParentList().isEmpty();
	    hids.add(0, createVersionHistory(version.getVersionName(),
		    version.getCreatorDisplayName(), version
			    .getCreationDate(), version.getComment(),
		    isTop));
	}
    }
    
    /**
     * Fetches the status info for all passed resources and fills the information into the result sets.
     */
    public void getStatusInfos(Resource[] workspaceResources, Map physicalResourceToResultSets) throws WvcmException {

	Map tmpMap = convertMapFromResourceToLocation(workspaceResources, physicalResourceToResultSets);
	ResourceList reslist = newResourceList(provider);
	for (int i = 0; i < workspaceResources.length; i++)
	    reslist.add(workspaceResources[i]);
	ResourceList.ResponseIterator ei = readStatusProperties(reslist);
	while (ei.hasNext()) {
	    Resource res = (Resource) ei.next();
	    NdRepositoryVersionResultSet rs = (NdRepositoryVersionResultSet) physicalResourceToResultSets.get(res);
	    if (rs == null && tmpMap != null)
		rs = (NdRepositoryVersionResultSet) tmpMap.get(res.location());
	    if (rs == null) continue;
	    fillInStatusInfo(res, rs);
	}
	ei.release();
    }
    
    /**
     * Updates a list of resources. The newer branch objects of the resources
     * are loaded into the workspace.
     */
    public void update(ResourceList updResList) throws WvcmException {
	Stream branch = (Stream) readProperty(workspace,
		Workspace.STREAM);
	ResourceList newestVersionList = (ResourceList) readProperty(branch,
		Stream.VERSION_LIST);
	HashMap vhv = new HashMap();
	for (Iterator vi = newestVersionList.iterator(); vi.hasNext();) {
	    Version v = (Version) vi.next();
	    VersionHistory vh = (VersionHistory) readProperty(v,
		    ControllableResource.VERSION_HISTORY);
	    vhv.put(vh, v);
	}	
	
	trace("UpdateWorkspace", workspace);
	trace(" branch", branch);
	ResourceList tmpList = newResourceList(provider);
	for (Iterator ui = updResList.iterator(); ui.hasNext();) {
	    Resource res = (Resource) ui.next();
	    trace("Resource", res);
	    VersionHistory vh = (VersionHistory) readProperty(res,
		    ControllableResource.VERSION_HISTORY);
	    Version v = (Version) vhv.get(vh);
	    if (v != null) {
		trace("Found version", v);
		tmpList.add(v);
	    }
	    v = vh.doLatestActivityVersionReport(branch, null);
	    if (v != null) {
		trace("FoundLatestActivity: ", v);
	    }
	}
	workspace = workspace.doUpdate(newestVersionList, null);
    }

    //------------------------------------------------------------------------------------
    // EXTENSION API METHODS
    //------------------------------------------------------------------------------------

    public WorkspaceProvider createWorkspaceProvider(NdScmServerConnection serverConnection) throws WvcmException {
	return NdWvcmSupport.getWorkspaceProvider(serverConnection);
    }

    /**
     * Returns the current workspace field; provider and workspacePath are not consulted here.
     * verifyConnection then re-reads that workspace's properties.
     */
    public Workspace createWorkspaceProxy(WorkspaceProvider provider, String workspacePath) throws WvcmException {
	return workspace;
    }

    /**
     * Fetches the status info for a given resource and fills the
     * status info into the specified result set.
     */
    protected void fillInStatusInfo(Resource res, NdRepositoryVersionResultSet rs) throws WvcmException {
	// Resource is controllable
	if (res instanceof ControllableResource) {
	    ControllableResource controllable = (ControllableResource) res;
	    
	    // Resource is checked out
	    if (controllable.getIsCheckedOut()) {

		// Any modification outside to the checkout (i.e., the working copy has been modified)
		if (isResourceModified(controllable))
		    rs.setVersionStatus(
			    belongsToThisUser(lookupEntry(rs.getLocation())) ? 3 : 4);
		else
		    rs.setVersionStatus(5);

		// Fill the current and working version id from the checked out version 
		rs.setCurrentVersionId(controllable.getCheckedOut().getVersionName());
		rs.setWorkingVersionId(rs.getCurrentVersionId());
	    }
	    
	    // Resource is checked in (i.e., not checked out)
	    else if (controllable.getIsVersionControlled()) {

		// Up to date if the checked-in version has no successor
		rs.setVersionStatus(getUpToDateStatus(controllable));				    
		
		// Up-to-date
		if (rs.getVersionStatus() == 5) {
		    
		    // Set the current and working version from the checked in version
		    rs.setCurrentVersionId(controllable.getCheckedIn().getVersionName());
		    rs.setWorkingVersionId(rs.getCurrentVersionId());
		}
		
		// Outdated
		else if (rs.getVersionStatus() == 7) {
		    
		    // Get the successor of the checked in version
		    Version successor = getSuccessorVersion(controllable.getCheckedIn());
		    
		    // Set the current version from the successor and the working version from the checked in 
		    if (successor != null)
			rs.setCurrentVersionId(successor.getVersionName());
		    rs.setWorkingVersionId(controllable.getCheckedIn().getVersionName());
		}
	    }
	    
	    // Resource is version controllable
	    else if (controllable.getIsVersionControllable()) {

		// Status depends on whether the entry belongs to this user
		rs.setVersionStatus(
			(belongsToThisUser(lookupEntry(rs.getLocation()))) ? 1 : 2);
	    }
	}
    }

    protected void updateWorkspaceProperties() throws WvcmException {
	workspace = (Workspace) readProperties(workspace);
    }

    /**
     * @param res
     * @return
     *   the owner of the resource.
     * @throws WvcmException
     */
    protected String getOwner(Resource res) throws WvcmException {

	return res.getCreatorDisplayName();
    }

    /**
     * Verifies if a checked-out resource is modified in the checkout status.
     */
    protected boolean isResourceModified(ControllableResource res) throws WvcmException {

	Version vhr = res.getCheckedOut();
	Date vhrDate = vhr.getLastModified();
	if (res.getLastModified().after(vhrDate))
	    return true;

	// Binary resources
	if (res.getContentIdentifier() != null) {
	    if (!res.getContentIdentifier().equals(vhr.getContentIdentifier()))
		return true;
	} 

	// Folders
	else {
	    if (res instanceof Folder) {
		Map m = ((Folder) res).getChildMap();
		Map mr = (Map) readProperty(vhr, Folder.CHILD_MAP);
		// size of folder changed
		if (m.size() != mr.size())
		    return true;
		// Name comparison detects removed or renamed children. It does not detect a change in
		// child order.
		Set ks = mr.keySet();

		// older folder name still in new folder
		ks.removeAll(m.keySet());
		if (!ks.isEmpty())
		    return true;
	    }
	}
	
	return false;
    }

    /**
     * @param res
     *   the resource whose up-to-date status is to be computed.
     * @return
     *   5 if the resource is up to date, 7 otherwise.
     * @throws WvcmException
     */
    protected int getUpToDateStatus(ControllableResource res)
	    throws WvcmException {

	if (isResourceUpToDate(res))
	    return 5;
	return 7;
    }


    /**
     * Computes the successor version of a version, if it exists.
     * 
     * @param ver
     *    the version whose successor is to be computed.
     * @return
     *    the successor version of the version. The last successor if there are any. 
     * @throws WvcmException
     */
    protected Version getSuccessorVersion(Version ver) throws WvcmException {

	ResourceList successorList = ver.getSuccessorList();	
	if (successorList.isEmpty()) return null;
	return (Version) successorList.get(successorList.size() - 1);
    }

    /**
     * @param res
     *   the resource to check.
     * @return
     *   true if its checked-in (or else checked-out) version has no successor.
     * @throws WvcmException
     */
    protected boolean isResourceUpToDate(ControllableResource res)
	    throws WvcmException {

	Version n = res.getCheckedIn();
	if (n == null)
	    n = res.getCheckedOut();
	if (n.getSuccessorList().isEmpty())
	    return true;
	return false;
    }

    /**
     * @param res
     * @return
     *   the locking status.
     * @throws WvcmException
     */
    protected int getLockStatus(ControllableResource res) throws WvcmException {

	if (res.getIsCheckedOut()) {
	    /*
	     * Resource is checked out
	     */
	    return 2;
	} else if (res.getIsVersionControlled()) {
	    /*
	     * Resource is version controllled
	     */
	    ResourceList checkoutlist = res.getCheckedIn().getCheckoutList();
	    if (!checkoutlist.isEmpty()) {
		/*
		 * Resource is checked out.
		 */
		Resource resource = (Resource) checkoutlist.get(0);
		if (getUser().equals(getOwner(resource))) {
		    /*
		     * Resource is checked out by current user.
		     */
		    return 3;
		} else {
		    /*
		     * Resource is checked out by someone else.
		     */
		    return 4;
		}
	    } else {
		/*
		 * Resource is version controllable but not checked out.
		 */
		return 1;

	    }
	} else {
	    /*
	     * Resource is not version controlled.
	     */
	    return 1;
	}
    }

    /**
     * @param res
     *   the resource whose locking owner is to be computed.
     * @return
     *  the locking owner.
     * @throws WvcmException
     */
    protected String getLockOwner(ControllableResource res)
	    throws WvcmException {

	if (res.getIsCheckedOut()) {
	    // Resource is checked out
	    return getUser();
	} else if (res.getIsVersionControlled()) {
	    // Resource is version controllled
	    ResourceList checkoutlist = res.getCheckedIn().getCheckoutList();
	    if (!checkoutlist.isEmpty()) {
		// Resource is checked out.
		Resource resource = (Resource) checkoutlist.get(0);
		return getOwner(resource);
	    } else {
		/*
		 * Resource is version controllable but not checked out.
		 */
		return null;
	    }
	} else {
	    /*
	     * Resource is not version controlled.
	     */
	    return null;
	}
    }

    /**
     * @return
     *   True if the resource is in the checkout list of the current workspace.
     * @throws WvcmException
     */
    protected boolean checkedOutByThisWorkspace(ControllableResource res) throws WvcmException {
	
	Iterator checkedOutResources = workspace.getWorkspaceCheckoutList().iterator();
	while (checkedOutResources.hasNext()) {
	    Resource next = (Resource) checkedOutResources.next();
	    if (next.location().equals(res.location()))
		return true;
	    if (next.equals(res))
		return true;
	}
	return false;
    }

    //------------------------------------------------------------------------------------
    // WVCM METHOD HELPERS
    //------------------------------------------------------------------------------------

    protected Resource readProperties(Resource res) throws WvcmException {

	trace("readProperties-resource", res);
	propertyResourceRequestCount++;
	return propertyRequest.readProperties(res);
    }

    protected ResourceList.ResponseIterator readProperties(ResourceList ls) throws WvcmException {

	trace("readProperties-list");
	propertyListRequestCount++;
	return propertyRequest.readProperties(ls);
    }

    protected ControllableFolder getWorkspaceRoot(Workspace workspace)
	    throws WvcmException {

	return (ControllableFolder) readProperty(workspace,
		Workspace.CONTROLLABLE_RESOURCE_HOME);
    }

    protected Object readProperty(Resource res, PropertyNameList.PropertyName beanPropertyName) throws WvcmException {

	return propertyRequest.readProperty(res,
		beanPropertyName);
    }

    protected Resource requestProperty(Resource res, PropertyNameList.PropertyName beanPropertyName) throws WvcmException {

	return propertyRequest.requestProperty(res, beanPropertyName);
    }
    
    protected ResourceList.ResponseIterator readStatusProperties(ResourceList ls)
    throws WvcmException {

	trace("readStatusProperties");
	statusRequestCount++;
	return propertyRequest.readStatusProperties(ls);
    }
    
    protected ResourceList.ResponseIterator readLockStatusProperties(ResourceList ls)
    throws WvcmException {

	trace("readLockStatusProperties");
	lockRequestCount++;
	return propertyRequest.readLockStatusProperties(ls);
    }

    protected ResourceList.ResponseIterator readHistoryProperties(ResourceList ls) throws WvcmException {
	trace("readHistoryProperties");
	return propertyRequest.readHistoryProperties(ls);
    }

    protected ResourceList.ResponseIterator readAncestralHistoryProperties(ResourceList ls, String ancestor) throws WvcmException {
	trace("readAncestralHistoryProperties");
	return propertyRequest.readAncestralHistoryProperties(ls, ancestor);
    }

    /**
     * Returns the resource list with read default properties. Clears the received ResourceList. The caller
     * must copy the appropriate elements from the returned list inidividually.
     * If reading fails, the received list is returned unchanged.
     * 
     * @param ls
     * @return
     */
    ResourceList readDefaultProperties(ResourceList ls) {
	trace("readDefaultProperties");
	try {
	    ResourceList out = newResourceList(getProvider());
	    ResourceList.ResponseIterator ri = readProperties(ls);

	    while (ri.hasNext()) {
		out.add(ri.next());;
	    }
	    
	    ri.release();
	    ls.clear();

	    return out;

	} catch (WvcmException e) {
	    return ls;
	}
    }
    
    /**
     * Reads the default properties of a single resource.
     * @param res
     * @return
     */
    Resource readDefaultProperty(Resource res) {
	ResourceList ls = newResourceList(getProvider());
	ls.add(res);
	return (Resource) readDefaultProperties(ls).get(0);
    }

    //------------------------------------------------------------------------------------
    // UTILITY METHODS
    //------------------------------------------------------------------------------------

    /**
     * Converts the List of ProxyResources which represent the workspace objects to the semantic of the wvcm library.
     * 
     * @param physiscalResources
     *            a List of ProxyResources
     * @return a List of wvcm.Resources
     */
    private ResourceList toResourceList(List physiscalResources) {

	ResourceList rl = newResourceList(getProvider());
	rl.addAll(physiscalResources);
	return rl;
    }

    /**
     * Creates a new instance of a resource list.
     * 
     * @param provider
     * @return new resource list by the given provider
     */
    protected ResourceList newResourceList(Provider provider) {

	return provider.resourceList();
    }

    /**
     * Returns the relative location with respect to the RepositoryEntry.
     * 
     * @param res
     *            The resource.
     * @return the relative Location with respect to repository locator.
     */
    NdLocation getRelativeLocation(Resource res) {
	
	NdRepository repository = getRepository();
	if (repository instanceof NdWorkspace)
	    repository = (NdRepository) ((NdWorkspace) repository).getPhysicalRepositoryEntry();
	Location baseLocation = ((NdWvcmRepository) repository).getResource()
	.location();
	Vector<String> comps = new Vector<String>();
	Location resLoc = res.location();
	
	while (!baseLocation.equals(resLoc)) {
	    comps.insertElementAt(resLoc.lastSegment(), 0);
	    resLoc = resLoc.parent();
	}

	String[] result = new String[comps.size()];
	comps.copyInto(result);

	// Remove the attribute extension from the last component
	if (result.length != 0 && result[result.length-1].endsWith(".innovator_attbs")) {
	    String lastToken = result[result.length-1];
	    int length = ".innovator_attbs".length();
	    String newLastToken = lastToken.substring(0, lastToken.length()-length);
	    result[result.length-1] = newLastToken;
	}
	
	return NdLocationFactory.createLocation(result, true);
    }

    /**
     * Acessor to the connected workspace.
     * 
     * @return the connected workspace
     */
    Workspace getConnectedWorkspace() {

	return workspace;
    }

    /**
     * Accessor to the workspace provider.
     * 
     * @return the workspace provider
     */
    WorkspaceProvider getConnectedProvider() {

	return provider;
    }

    
    /**
     * Converts a mapping from resources to objects to mapping from location to resources it is needed because getProperties respond with a set of proxy
     * resources thus not the origin resources we started with are in the response. The origin resources were replaced with proxy resources. So we will not
     * find a mapping between resource and object.
     * 
     * @param resList
     * @param map
     * @return
     */
    protected Map convertMapFromResourceToLocation(Resource[] resList, Map map) {
	HashMap ret = new HashMap();
	
	for (int i=0; i < resList.length; i++) {
	    ret.put(resList[i].location(), map.get(resList[i]));
	}
	
	return ret;
    }
    
    //------------------------------------------------------------------------------------
    // UTILITY AND TEST METHODS
    //------------------------------------------------------------------------------------
    
    /**
     * Get the pathname location string of a resource.
     */
    protected String toString(Resource res) throws WvcmException {
	return ((Location) readProperty(res, Resource.PATHNAME_LOCATION)).string();
    }
    
    /**
     * Reading the pathname goes through the property request, so it happens only when tracing is
     * enabled. When that read fails, the plain location is used instead.
     */
    protected void trace(String message, Resource res) {
	if (isTracingEnabled()) {
	    String url;
	    try {
		url = toString(res);
	    }
	    catch (WvcmException e) {
		url = res.location().toString();
	    }
	    trace(message + "[" + url + "]");
	}
    }
    
    /**
     * On failure, res.toString() stands in for the path and the exception message stands in for
     * the property value.
     */
    protected void trace(String message, Resource res, PropertyNameList.PropertyName propertyName) {
	if (isTracingEnabled()) {
	    String url;
	    Object propertyValue;
	    try {
		url = toString(res);
		propertyValue = readProperty(res, propertyName);
	    }
	    catch (WvcmException e) {
		url = res.toString();
		propertyValue = e.getMessage();
	    }
	    trace(message + "[" + url + "] " + propertyName.getName() + ": " + propertyValue);
	}
    }

    /**
     * Traversal is depth-first: all descendants of a folder are traced before the folder itself.
     * The prefix is the same at every depth.
     */
    public void browse(String prefix, Folder folder) throws WvcmException {
	ResourceList childList = (ResourceList) readProperty(folder, Folder.CHILD_LIST);
	for (Iterator i = childList.iterator(); i.hasNext();) {
	    Resource res = (Resource) i.next();
	    if (res instanceof Folder) {
		browse(prefix, (Folder) res);
	    }
	    Location loc = (Location) readProperty(res, Resource.PATHNAME_LOCATION);
	    trace(prefix + "-res: " + res.location(), res);
	}
    }

}
