/*
 * Adapts the file-based WVCM workspace version manager to ClearCase through the STP provider,
 * overriding check-in, version control, uncheckout, unbind, update and version lookup. Providers
 * it creates default to the ClearCase domain, and paths and files are mapped to ClearCase
 * locations. Three WVCM operations are looked up reflectively once, at construction; two of their
 * callers fall back to the superclass when the lookup failed. Creating elements and removing names
 * run as remote commands through NdCcRemoteCmd, and LATEST version ids resolve to the newest
 * history on a stream prefix.
 */
package com.quarilix.repository.scm.wvcm.cc;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.wvcm.NdFileWvcmWorkspaceVersionManager;
import com.quarilix.repository.scm.wvcm.NdWvcmPropertyRequestFactory;
import com.ibm.rational.stp.client.internal.cc.CcSubproviderImpl;
import com.ibm.rational.wvcm.stp.StpLocation;
import com.ibm.rational.wvcm.stp.StpProvider;
import com.ibm.rational.wvcm.stp.cc.CcFile;
import com.ibm.rational.wvcm.stp.cc.CcResource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.Location;
import javax.wvcm.Provider;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class NdCcVersionManager extends NdFileWvcmWorkspaceVersionManager {


    /**
     * Reflective handles set by initReflectiveMethods; each stays null when its one-argument
     * Feedback method is not found, and doCancelCheckOut and _doUnbindResource then use the
     * superclass instead.
     */
    private Method uncheckoutMethod;
    private Method unbindMethod;
    private Method versionControlMethod;



    public NdCcVersionManager(NdRepository repository) throws NdRepositoryException {
        super(repository);
        // Runs right after super(repository), so the handles are settled before the constructor
        // returns and before any operation can use them.
        initReflectiveMethods();
    }

    private void initReflectiveMethods() {
        //the methods are looked up reflectively; a missing method leaves its field null
        try {
            // getMethod matches the exact parameter list, so each lookup asks for a public method
            // taking a single Feedback.
            Class[] args = new Class[]{
                    Feedback.class
            };
            uncheckoutMethod = ControllableResource.class.getMethod("doUncheckout", args);
        } catch (Exception e) {
            //no problem
        }
        try {
            Class[] args = new Class[]{
                    Feedback.class
            };
            versionControlMethod = ControllableResource.class.getMethod("doVersionControl", args);
        } catch (Exception e) {
            //no problem
        }
        try {
            Class[] args = new Class[]{
                    Feedback.class
            };
            unbindMethod = Resource.class.getMethod("doUnbind", args);
        } catch (Exception e) {
            //no problem
        }
    }

    @Override
    public NdWvcmPropertyRequestFactory getPropertyRequestFactory() {
        // A new factory is built on every call, naming the ClearCase property reader by its fully
        // qualified class name.
        return new NdWvcmPropertyRequestFactory("com.quarilix.repository.scm.wvcm.cc.NdCcPropertyReader");

    }

    @Override
    public WorkspaceProvider createWorkspaceProvider(NdScmServerConnection scmServerConnection) throws WvcmException {
        // Casting to StpProvider requires the superclass to return an STP provider, otherwise a
        // ClassCastException results; the server URL is copied from the connection so the provider
        // targets that server.
        WorkspaceProvider workspaceProvider =  super.createWorkspaceProvider(scmServerConnection);
        //set default domain to ClearCase
        ((StpProvider)workspaceProvider).setDefaultDomain(StpProvider.Domain.CLEAR_CASE);
        ((StpProvider)workspaceProvider).setServerUrl(scmServerConnection.getServerUrl());
        return workspaceProvider;
    }


    @Override
    protected boolean isVersionedInternal(Object object) throws NdRepositoryException {
        // A ClearCase resource counts as versioned when a copy-area file can be created for it; a
        // null result falls through to the superclass check, and a WVCM failure first triggers
        // verifyConnection and is then rethrown wrapped in NdRepositoryException.
        if (object instanceof CcResource) {
            try {
                if (NdCcSupport.createCopyAreaFile((CcResource) object) != null) {
                    return true;
                }
            } catch (WvcmException e) {
                verifyConnection();
                throw new NdRepositoryException(e);
            }
        }
        return super.isVersionedInternal(object);
    }

    /**
     * checks in resources from a collection, skipping duplicate locations
     *
     * @param resources resources to be checked in
     * @param comment   a checkin comment
     * @throws WvcmException generic WVCM exception
     */
    @Override
    public void checkIn(ResourceList resources, String comment) throws WvcmException {
        // Keyed on location(), so only the first resource at each location is checked in: for [A,
        // B, A2] with A2 at A's location, A and B are checked in and A2 is only traced as a
        // duplicate.
        HashMap done = new HashMap();
        Iterator iterator = resources.iterator();
        while (iterator.hasNext()) {
            ControllableResource res = (ControllableResource) iterator.next();
            if (done.containsKey(res.location())) {
                trace("DuplicateCheckin: ", res);
                continue;
            }
            doCheckIn(res, comment);
            // The location is recorded only after doCheckIn returns, so a failing check-in throws
            // before its location is marked done.
            done.put(res.location(), res);
        }
    }

    @Override
    public List<Resource> doVersionControl(ResourceList resources, String comment) throws WvcmException {
        // Returns one parent folder per input resource, in input order; two files in the same
        // directory yield that folder twice.
        List retval = new ArrayList();
        CcResource[] files = new CcResource[resources.size()];
        Iterator iterator = resources.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ControllableResource resource = (ControllableResource) iterator.next();
            // Every element must be a CcResource, or the cast throws before any mkelem runs.
            files[index++] = (CcResource) resource;
            Resource checkedOutParent = doVersionControlResource(resource, comment);
            trace("doVersionControl: ", resource);
            trace("doVersionControl-Parent: " + checkedOutParent.location());
            retval.add(checkedOutParent);
        }
        //To mkelem a collection of resources
        NdCcRemoteCmd remoteCmd = new NdCcRemoteCmd(getProvider());
        // One mkelem call covers all files after the loop, so each resource already carries its
        // comment from doVersionControlResource when the remote command runs.
        remoteCmd.mkelem(files, comment);

        trace("Mkelem on " + resources.size() + " items.");

        return retval;
    }

    @Override
    public Resource doVersionControlResource(Resource resource, String comment) throws WvcmException {
        ControllableResource res = (ControllableResource) resource;
        // Only the comment is set and the parent folder is returned; element creation itself is
        // left to the mkelem in doVersionControl.
        res.setComment(comment);
        //An alternative for version controling when dealing with ClearCase.
        Location parentLocation = res.location().parent();
        return getProvider().controllableFolder(parentLocation);
    }

    /**
     * Invokes the reflective doVersionControl with a null Feedback; an access failure and an
     * exception thrown by the target both become a WvcmException with reason
     * CANNOT_CREATE_AT_THIS_LOCATION, the latter carrying the target's exception as cause.
     */
    protected void ccDoVersionControl(ControllableResource res) throws WvcmException {
        try {
            Object[] args = new Object[]{
                    null
            };
            versionControlMethod.invoke(res, args);
        } catch (IllegalAccessException e) {
            throw NdCcSupport.makeWvcmException(e.getMessage(), null, WvcmException.ReasonCode.CANNOT_CREATE_AT_THIS_LOCATION, e);
        } catch (InvocationTargetException e) {
            throw NdCcSupport.makeWvcmException(e.getMessage(), null, WvcmException.ReasonCode.CANNOT_CREATE_AT_THIS_LOCATION, (Exception) e.getTargetException());
        }
    }

    protected void doCheckIn(ControllableResource res, String comment) throws WvcmException {
        // A wrapper is replaced by its wrapped resource so the comment and the check-in act on the
        // underlying provider resource.
        if (res instanceof ResourceWrapper) {
            ResourceWrapper resourceWrapper = (ResourceWrapper) res;
            res = (ControllableResource) resourceWrapper.getWrappedResource();
        }
        res.setComment(comment);
        trace("doCheckIn: ", res, ControllableResource.IS_CHECKED_OUT);

        // A resource that is not checked out is only traced, not reported as an error.
        if (!res.getIsCheckedOut()) {
            trace("doCheckIn-Skipped: ", res);
        }
        else {
            // Checks in with the CHECKIN_IDENTICAL flag and a null Feedback.
            res.doCheckin(new ControllableResource.CheckinFlag[]{ControllableResource.CheckinFlag.CHECKIN_IDENTICAL}, null);
        }
    }

    @Override
    public void doCancelCheckOut(ControllableResource resource) throws WvcmException {
        // When doUncheckout was not found at construction the superclass cancel runs; otherwise
        // the reflective call gets a null Feedback, and failures become a WvcmException with
        // reason CANNOT_MODIFY_VERSION.
        if (uncheckoutMethod == null) {
            super.doCancelCheckOut(resource);
        }
        else {
            try {
                Object[] args = new Object[]{
                        null
                };
                uncheckoutMethod.invoke(resource, args);
            } catch (IllegalAccessException e) {
                throw NdCcSupport.makeWvcmException(e.getMessage(), null, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION, e);
            } catch (InvocationTargetException e) {
                throw NdCcSupport.makeWvcmException(e.getMessage(), null, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION, (Exception) e.getTargetException());
            }
        }
    }

    /**
     * Updates the given resource through {@link #update(ResourceList)}.
     *
     * @see com.quarilix.repository.scm.wvcm.NdFileWvcmWorkspaceVersionManager#updateLocation(javax.wvcm.Resource, boolean)
     */
    @Override
    public void updateLocation(Resource resource, boolean writableRequired) throws NdRepositoryException {
        trace("UpdateLocation requested for ", resource);

        try {
            // The single resource goes into a ClearCase resource list so it takes the same path as
            // a batch update; writableRequired does not change that path, and a WvcmException is
            // rewrapped as NdRepositoryException.
            ResourceList resourceList = newResourceList(getProvider());
            resourceList.add(resource);
            update(resourceList);
        } catch (WvcmException e) {
            throw new NdRepositoryException(e);
        }


    }

    @Override
    public void update(ResourceList resources) throws WvcmException {
        Iterator iterator = resources.iterator();
        while (iterator.hasNext()) {
            Resource resource = (Resource) iterator.next();
            // Each CcFile is refreshed with null arguments; the first element that is not a CcFile
            // stops the loop with a WvcmException, so elements before it stay refreshed and those
            // after it are not processed.
            if (resource instanceof CcFile) {
                ((CcFile) resource).doRefresh(null, null);
            }
            else {
                throw NdCcSupport.makeWvcmException(NdStrings.formatOne("NotControlledResource", resource.location()), null, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION, (Exception) null);
            }
        }
    }

    /**
     * Overrided for ClearCase
     */
    @Override
    public ControllableResource doUnbindResource(ControllableResource resource)
            throws WvcmException {
        trace("CcUnbind: ", resource);
        //For ClearCase, we should do a checkout to do an 'rmname' command
        Location parentLocation = resource.location().parent();
        ControllableFolder parent = getProvider().controllableFolder(parentLocation);
        trace("Checkout parent for rmname: " + parent.location());
        parent = (ControllableFolder) readProperties(parent);
        if (!parent.getIsCheckedOut()) {
            // The parent is checked out only when needed, and this method does not check it back
            // in afterwards.
            doCheckOut(parent);
        }
        else {
            trace("directory was already checkedout");
        }
        trace("remote rmname.");
        NdCcRemoteCmd remoteCmd = new NdCcRemoteCmd(getProvider());
        // The rmname comment is the localized RmnameMessage text formatted with the resource path;
        // the method returns null in every case.
        remoteCmd.rmname((CcResource) resource, NdStrings.formatOne("RmnameMessage", resource.location().string()));
        return null;
    }

    @Override
    public void doCancelDelete(ControllableResource resource) throws WvcmException {
        // Only CcFile resources are handled: the client copy is deleted, and a failed delete is
        // only traced, never thrown; other resource types are left untouched.
        if (resource instanceof CcFile) {
            File file = ((CcFile) resource).clientResourceFile();
            trace("CancelDelete client file: " + file);
            if (!file.delete()) {
                trace("Error deleting client file: " + file);
            }
        }
    }

    @Override
    public String getContentByVersion(Resource resource, String versionId) throws WvcmException, IOException {
        NdCcRemoteCmd remoteCmd = new NdCcRemoteCmd(getProvider());
        // The version content is fetched by a remote command, and the cast requires a CcResource.
        return remoteCmd.getVersion((CcResource) resource, versionId);
    }

    public ControllableResource _doUnbindResource(ControllableResource resource)
            throws WvcmException {
        // Follows the pattern of doCancelCheckOut: without a reflective doUnbind the superclass
        // unbind runs and its result is returned, while the reflective path returns null.
        if (unbindMethod == null) {
            return super.doUnbindResource(resource);
        }
        try {
            Object[] args = new Object[]{
                    null
            };
            unbindMethod.invoke(resource, args);
        } catch (IllegalAccessException e) {
            throw NdCcSupport.makeWvcmException(e.getMessage(), null, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION, e);
        } catch (InvocationTargetException e) {
            throw NdCcSupport.makeWvcmException(e.getMessage(), null, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION, (Exception) e.getTargetException());
        }
        return null;
    }


    /**
     * Every resource is reported as modified, whatever its state.
     */
    @Override
    protected boolean isResourceModified(ControllableResource resource) throws WvcmException {
        //TODO Make this right for cases when resource is not checkedout
        return true;
    }


    protected boolean _isResourceUpToDate(ControllableResource resource) throws WvcmException {
        //TODO This is overiden and returns true for ClearCase - we need to make sure
        //Delta between hijacked own and latest always exists.
        return true;
    }


    @Override
    protected String getOwner(Resource resource) throws WvcmException {
        // The owner comes from getUser, not from any value read off the resource.
        return getUser();
    }

    @Override
    protected Location pathToLocation(String path) throws WvcmException {
        // Paths are resolved in the PNAME namespace of the ClearCase domain.
        return ((StpProvider) getProvider()).pathLocation(StpProvider.Domain.CLEAR_CASE, StpLocation.Namespace.PNAME, path);
    }

    @Override
    protected Location fileToLocation(File file) throws WvcmException {
        return ((StpProvider) getProvider()).filePathLocation(StpProvider.Domain.CLEAR_CASE, file);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map convertMapFromResourceToLocation(Resource[] files, Map toConvert) {
        // Rekeys values by each resource's location; a resource missing from toConvert maps to
        // null, and two resources at one location keep the later one's value.
        Map retval = new HashMap();
        for (int i = 0; i < files.length; i++) {
            retval.put(files[i].location(), toConvert.get(files[i]));
        }
        return retval;
    }

    @Override
    protected String toString(Resource resource) throws WvcmException {
        return resource.location().string();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResourceList<Resource> newResourceList(Provider provider) {
        // The provider must be a CcSubproviderImpl; the list starts empty, built from a
        // zero-length array.
        return ((CcSubproviderImpl) provider).resourceList(new Resource[0]);
    }

    @Override
    protected NdRepositoryVersionHistory findVersionById(String versionId, NdRepositoryVersionHistory versionHistories[]) {
        // Only ids ending in /LATEST are resolved, others return null; the text before the last
        // slash selects histories whose ids start with it, and the newest timestamp wins, ties
        // keeping the earlier entry. Example: "s/int/LATEST" gives prefix "s/int", and between
        // "s/int/3" at t1 and "s/int/5" at a later t2, "s/int/5" is returned.
        if (versionId.endsWith("/LATEST")) {
            String integrationStream = versionId.substring(0, versionId.lastIndexOf("/"));

            Date bestDate = null;
            int bestVersionIndex = 0;
            for (int j = 0; j < versionHistories.length; j++) {
                if (versionHistories[j].getVersionId().startsWith(integrationStream)) {
                    if (bestDate == null) {
                        bestDate = versionHistories[j].getTimestamp();
                        bestVersionIndex = j;
                    }
                    else {
                        if (versionHistories[j].getTimestamp().after(bestDate)) {
                            bestDate = versionHistories[j].getTimestamp();
                            bestVersionIndex = j;
                        }
                    }
                }
            }
            if (bestDate != null) {
                return versionHistories[bestVersionIndex];
            }
        }
        return null;
    }

    @Override
    protected NdRepositoryVersionHistory[] getAncestralHistories(NdWorkspaceItemLoadingContext loadingContext, NdWorkspaceItem theEntry, NdLocation theLocation) throws NdRepositoryException {
        // The reference entry version must contain a slash, since its text before the last slash
        // becomes the stream filter for getHistories; only a result with exactly one row, for the
        // single entry passed, is returned, otherwise null.
        String requestedVersionId = loadingContext.getReferenceEntryVersion();
        String integrationStream = requestedVersionId.substring(0, requestedVersionId.lastIndexOf("/"));
        NdRepositoryVersionHistory versionHistories[][] = getHistories(new NdRepositoryEntry[]{theEntry}, true, integrationStream);
        if (versionHistories != null && versionHistories.length == 1) {
            return versionHistories[0];
        }
        else {
            return null;
        }
    }



}
