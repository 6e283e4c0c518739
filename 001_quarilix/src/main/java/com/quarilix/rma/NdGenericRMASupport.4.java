package com.quarilix.rma;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdURLEncoder;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * File management utilities (look up files, check in, check out, etc.).
 */
public class NdGenericRMASupport
        implements NdRomSchemaConstants, NdRMAConstants {
    
    public static boolean processFilesRequest(NdPageContext context, boolean allowUpdateWorkspace, boolean allowDeleteItem,
            String indexPageName) throws NdRMAException {
        NdHttpSession session = context.getSession();
        
        if (NdRMAUtil.isTrue(getParameterValue(context, "refreshView")) ||
                NdRMAUtil.isTrue(getParameterValue(context, "updateWorkspace"))) {
            refreshView(session);
            clearNavigationHistory(context);
        }
        
        // Ensure the current project's contents are not changed by other threads
        // (e.g. deletion) while we're using them.
        NdPromProject currentProject = getCurrentProject(session);
        
        currentProject.acquireLock();
        try {
            NdPromProject checkedProject = getCurrentProject(session);
            
            if (checkedProject == currentProject)
                return handleViewRequest(context, allowUpdateWorkspace, allowDeleteItem, indexPageName);
        } finally {
            currentProject.releaseLock();
        }
        
        return false;
    }
    
    private static boolean handleViewRequest(NdPageContext context, boolean allowUpdateWorkspace,
            boolean allowDeleteItem, String indexPageName) throws NdRMAException {
        boolean viewInstanceOpened = false;
        NdHttpSession session = context.getSession();
        NdRomConnectionContext connectionContext = getConnectionContext(session);        
        String rootInstancePath = getParameterValue(context, "SESSION_ROOT_INSTANCE_NAME");
        String queryItemType = getParameterValue(context, "QueryItemType");
        String origInstancePath = rootInstancePath;
        
        if ((queryItemType != null) && queryItemType.equals(String.valueOf(2))) {
            // Convert query path to actual instance path.
            rootInstancePath = resolveQueryInstance(origInstancePath, session);
        }
        
        String rootInstanceDisplayName = null;
        
        if (rootInstancePath != null) {
            rootInstanceDisplayName = getEntryDisplayName(session, rootInstancePath);
        }
        
        if (allowUpdateWorkspace && NdRMAUtil.isTrue(getParameterValue(context, "updateWorkspace"))) {
            updateProject(session);
        }
        
        if (rootInstancePath != null) {
            String subInstancePath = getParameterValue(context, "CURRENT_INSTANCE_PATH");
            
            if (subInstancePath == null)
                subInstancePath = ""; // goes to root instance by default
            
            String instanceVersion = getParameterValue(context, "INSTANCE_VERSION");
            
            if (instanceVersion == null)
                instanceVersion = ""; // goes to current version by default
            
            String openModeStr = getParameterValue(context, "OPEN_MODE");
            
            if (isValueSignificant(openModeStr))
                session.setAttribute("com.quarilix.session.openReadOnly", openModeStr);
            else {
                // The default mode
                session.setAttribute("com.quarilix.session.openReadOnly", "read-only");
            }
            
            String subInstanceVersion = "";
            
            if (isValueTrue(getParameterValue(context, "SUB_INSTANCE_IS_STORED_SEPARATELY")))
                subInstanceVersion = getParameterValue(context, "SUB_INSTANCE_VERSION");
            
            removeFullSessionNameAndHistoryAttributes(session);
            removeFullSessionAttributesForView(session, "viewA");
            removeFullSessionAttributesForView(session, "viewB");
            setRootInstance(session, rootInstancePath, rootInstanceDisplayName, instanceVersion, "viewA");
            
            if (isValueSignificant(subInstancePath)) {
                setSubInstance(session, subInstancePath, subInstanceVersion, "viewA");
            }
            
            if ((queryItemType != null) && queryItemType.equals(String.valueOf(2))) { // query instance        
                session.setAttribute("com.quarilix.session.isUnsavedQueryInstance", STRING_TRUE);
                setFileChangedFlag(session, "viewA", STRING_TRUE);
                
                session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
                session.setAttribute("com.quarilix.session.rootInstanceIsEditableviewA", STRING_TRUE);
            }
            
            viewInstanceOpened = true;
        }
        
        if (!viewInstanceOpened) {
            session.setAttribute("com.quarilix.session.rootInstanceToOpenName", rootInstancePath);
            session.setAttribute("com.quarilix.session.rootInstanceToOpenDisplayName", rootInstanceDisplayName);
            String actionRequested = getParameterValue(context, "ActionRequested");
            String[] storedItems = getParameterValues(context, "StoredActionItems");
            
            if (isExplicitlyVersionedRepository(session)) {
                if ((actionRequested != null) && actionRequested.equals("CheckOutItems")) {                    
                    String errorMessage = "";
                    
                    for (int i = 0; i < storedItems.length; i++) {
                        String entryDisplayPath = storedItems[i];
                        
                        if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                            NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);                            
                            String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                            NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                            
                            if (!NdRepositorySupport.isNotCheckedOut(lockInfo)) {
                                errorMessage += NdStrings.formatOne("CouldNotCheckOutItem", entryDisplayName) + "  " +
                                        NdStrings.getString("ItemAlreadyCheckedOut");
                                
                                continue;
                            }
                            
                            try {
                                checkOutEntry(entry);
                            } catch (NdRMAException e) {
                                errorMessage += NdStrings.formatOne("CouldNotCheckOutItem", entryDisplayName) + e.getMessage();
                                
                                continue;
                            }
                            
                            // Report items that are deleted in the repository but not locally.
                            NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                            
                            if (NdRepositorySupport.isLogicallyDeleted(deletedStatusInfo) && !deletedStatusInfo.isLocallyDeleted()) {
                                errorMessage += NdStrings.getString("FileHasBeenDeleted") + " " + entryDisplayPath;
                            }
                        }
                    }
                    
                    if (NdRMAUtil.isNotBlank(errorMessage)) {
                        redirectWithMessage(context, indexPageName, errorMessage);
                    }
                    
                    return false;
                } else if ((actionRequested != null) && actionRequested.equals("CancelCheckOutItems")) {
                    Vector itemsToCancelCheckout = new Vector();
                    String errorMessage = "";
                    String entryDisplayName = "";
                    
                    for (int i = 0; i < storedItems.length; i++) {
                        String entryDisplayPath = storedItems[i];
                        
                        if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                            NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                            entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                            NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                            NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                            
                            if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) ||
                                    NdRepositorySupport.isNotCheckedOut(lockInfo))
                                errorMessage += "  " + NdStrings.formatOne("CouldNotCancelCheckOutItem", entryDisplayName);
                            else {
                                itemsToCancelCheckout.addElement(entry);
                                deletedStatusInfo = getStatusInfo(entry); // some things could have changed...
                                
                                // Repeat the deleted-item check of the check-out action.
                                if (NdRepositorySupport.isLogicallyDeleted(deletedStatusInfo) && !deletedStatusInfo.isLocallyDeleted()) {
                                    errorMessage += NdStrings.getString("FileHasBeenDeleted") + " " + entryDisplayPath;
                                }
                            }
                        }
                    }
                    
                    if (NdRMAUtil.isNotBlank(errorMessage)) {
                        redirectWithMessage(context, indexPageName, errorMessage);
                    }
                    
                    try {
                        revertEntries(itemsToCancelCheckout);
                    } catch (NdRMAException e) {
                        if (itemsToCancelCheckout.size() > 1)
                            errorMessage += "  " + NdStrings.getString("CouldNotCancelCheckOutSelectedItems") + "  " +
                                    e.getMessage();
                        else
                            errorMessage += "  " + NdStrings.formatOne("CouldNotCancelCheckOutItem", entryDisplayName) +
                                    "  " + e.getMessage();
                    }
                    return false;
                } else if ((actionRequested != null) && actionRequested.equals("CheckInItems")) {
                    Vector itemsToCheckIn = new Vector();
                    String errorMessage = "";
                    String commentStr = getParameterValue(context, "CHECKIN_COMMENTS");
                    String checkInSubinstancesStr = getParameterValue(context, "CHECKIN_SUBINSTANCE_FLAG");
                    String entryDisplayName = "";
                    
                    for (int i = 0; i < storedItems.length; i++) {
                        String entryDisplayPath = storedItems[i];
                        
                        if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                            if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                                NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                                entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                                NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                                NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                                
                                if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) ||
                                        (NdRepositorySupport.isCheckedOutByThisUser(lockInfo) &&
                                        !NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfo)))
                                    itemsToCheckIn.addElement(entry);
                                else
                                    errorMessage += NdStrings.formatOne("CouldNotCheckInItem", entryDisplayName) + "  " +
                                            NdStrings.getString("ItemNotLocallyLockedByCurrentUser");
                            }
                        }
                    }
                    
                    if (NdRMAUtil.isNotBlank(errorMessage)) {
                        redirectWithMessage(context, indexPageName, errorMessage);
                    }
                                    
                    try {                                            
                        if (checkInSubinstancesStr.equalsIgnoreCase("Y")) {
                            checkInEntries(itemsToCheckIn, commentStr, true);
                        } else {
                            checkInEntries(itemsToCheckIn, commentStr, false);
                        }
                    } catch (NdRMAException e) {
                        if (itemsToCheckIn.size() > 1)
                            errorMessage += NdStrings.getString("CouldNotCheckInSelectedItems") + "  " + e.getMessage();
                        else
                            errorMessage += NdStrings.formatOne("CouldNotCheckInItem", entryDisplayName) + "  " + e.getMessage();
                    }
                    return false;
                }
            }
            
            if (allowDeleteItem && (actionRequested != null) &&
                    actionRequested.equals("DeleteItems")) {                
                String errorMessage = "";
                
                for (int i = 0; i < storedItems.length; i++) {
                    String entryDisplayPath = storedItems[i];
                    
                    if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                        String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                        
                        try {
                            NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                            
                            if (!entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromDirectoryEntryDeleteRequest(
                                    (NdPromDirectory)entry.getParentDirectory(), entry.getStorageName()))) {
                                errorMessage += NdStrings.formatOne("CouldNotDeleteItem", entryDisplayName);
                                continue;
                            }
                        } catch (NdRomException e) {
                            errorMessage += NdStrings.formatOne("CouldNotDeleteItem", entryDisplayName) + e.getMessage();
                            continue;
                        }
                        
                        if (!isVersionControlledRepository(connectionContext)) {
                            deleteEntry(session, entryDisplayPath, null);
                            continue;
                        }
                        
                        NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                        NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                        NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                        
                        if (isExplicitlyVersionedRepository(session)) {
                            if (!NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) && !NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                                errorMessage += NdStrings.formatOne("CouldNotDeleteItemNotCheckedOut", entryDisplayName);
                            } else {
                                try {
                                    deleteEntry(session, entryDisplayPath, null);
                                } catch (NdRMAException e) {
                                    errorMessage += NdStrings.formatOne("CouldNotDeleteItem", entryDisplayName) + e.getMessage();
                                }
                            }
                        } else if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo)) {
                            deleteEntry(session, entryDisplayPath, null);
                        } else if (NdRepositorySupport.isNotCheckedOut(lockInfo)) {
                            checkOutEntry(entry);
                            deleteEntry(session, entryDisplayPath, null);
                            checkInEntry(entry, "", true);
                        } else if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                            deleteEntry(session, entryDisplayPath, null);
                            checkInEntry(entry, "", true);
                        }
                    }
                }
                
                if (NdRMAUtil.isNotBlank(errorMessage)) {
                    redirectWithMessage(context, indexPageName, errorMessage);
                }
                
                return false;
            } else if ((actionRequested != null) && actionRequested.equals("RenameFile")) {                
                String errorMessage = "";
                String newName = getParameterValue(context, "NEW_FILENAME");
                
                for (int i = 0; i < storedItems.length; i++) {
                    String entryDisplayPath = storedItems[i];
                    
                    if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                        if (!isVersionControlledRepository(connectionContext)) {
                            try {
                                renameFile(context, entryDisplayPath, newName);
                                continue;
                            } catch (NdRMAException e) {
                                 String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                                 redirectWithMessage(context, indexPageName, errorMessage +
                                         NdStrings.formatOne("CouldNotRenameItem", entryDisplayName) + e.getMessage());
                                
                                 return false;
                             }
                        }
                       
                        NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                        NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                        NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                        String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                        
                        if (isExplicitlyVersionedRepository(session)) {
                            if (!NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) && !NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                                 redirectWithMessage(context, indexPageName, errorMessage +
                                         NdStrings.formatOne("CouldNotRenameItemNotCheckedOut", entryDisplayName));
                                
                                 return false;
                             }
                            
                             try {
                                 renameFile(context, entryDisplayPath, newName);
                             } catch (NdRMAException e) {
                                 redirectWithMessage(context, indexPageName, errorMessage +
                                         NdStrings.formatOne("CouldNotRenameItem", entryDisplayName) + e.getMessage());
                                 
                                 return false;
                             }
                        } else if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo)) {
                            renameFile(context, entryDisplayPath, newName);
                        } else if (NdRepositorySupport.isNotCheckedOut(lockInfo)) {
                             checkOutEntry(entry);
                             renameFile(context, entryDisplayPath, newName);
                             checkInEntry(entry, "", true);
                        } else if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                             renameFile(context, entryDisplayPath, newName);
                             checkInEntry(entry, "", true);
                        }
                    }
                }
                
                return false;
            }
        }
        
        return viewInstanceOpened;
    }
    
    private static void redirectWithMessage(NdPageContext context, String indexPageName, String errorMessage)
            throws NdRMAException {
         try {
             String charEncoding = getResponseCharset(context.getResponse());
             String pageName = indexPageName + "?message=" + NdURLEncoder.encode(errorMessage, charEncoding);
             
             context.getResponse().clientRedirect(pageName);
         } catch (IOException e) {
             throw new NdRMAException(e);
         }
    }
    
    public static void refreshView(NdHttpSession session)
            throws NdRMAException {
        NdLocation projectLocation = getCurrentProject(session).getLocation();
        NdRomConnectionContext connectionContext = getConnectionContext(session);
        NdRomDirectory root = connectionContext.getRoot();
        
        try {
            root.resetEntries();
            // Refresh any cached value of repository/workspace status.
            connectionContext.refreshCachedWorkspaceVersionStatus();
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
        
        setCurrentProject(projectLocation, session);
    }
    
    public static void updateProject(NdHttpSession session)
            throws NdRMAException {
        NdRomConnectionContext connectionContext = getConnectionContext(session);
        
        if (isVersionControlledRepository(connectionContext) &&
                connectionContext.isPrivateWorkspaceSupported()) {
            try {
                NdPromProjectUtil.update(getCurrentProject(session));
                NdRomVersioningDirectory systemFolder = (NdRomVersioningDirectory)connectionContext.getRoot().lookupEntry(NdRomConstants.SYSTEM_FOLDER_LOCATION);
                systemFolder.update(NdRomConstants.SYSTEM_FOLDER_LOCATION, true);
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            }
            // Update the view to reflect changes in the project cache
            refreshView(session);
        }
    }
    
    public static void updateProjectByLocation(NdRomConnectionContext context, String projectLocationPath, NdHttpSession session) throws NdRMAException{
    	NdLocation projectLocation = NdLocationFactory.createLocation(projectLocationPath);
    	
    	if (isVersionControlledRepository(context) && context.isPrivateWorkspaceSupported()) {
    		try {
    			NdRMAProjectErrorListener errorListener = (NdRMAProjectErrorListener)session.getAttribute("com.quarilix.session.currentProjectErrorListener");
    			
    			if (errorListener == null) {
    				errorListener = new NdRMAProjectErrorListener();
    				session.setAttribute("com.quarilix.session.currentProjectErrorListener", errorListener);
    			}
    			
    			updateProjectEntries(projectLocation, context, errorListener, new Hashtable());
    		} catch (NdRomException e) {
    			throw new NdRMAException(e);
    		}
    	}
    }

    public static void promoteVersion(NdPageContext context)
            throws NdRMAException {
        NdHttpSession session = context.getSession();
        String viewId = getParameterValue(context, "VIEW_ID");
        String promotedInstanceVersion = getParameterValue(context, "PROMOTE_VERSION");
        String rootInstanceName = (String)session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
        NdPromInstance rootInstance = (NdPromInstance)session.getAttribute("com.quarilix.session.rootInstance" + viewId);
                
        try {
            NdPromInstance newRootInstance = null;
            
            if (isSeparateStoredSubInstance(session, viewId)) {
                String rootInstancePath = (String)session.getAttribute("com.quarilix.session.rootInstancePath" + viewId);
                NdInstantiationElement rootSubInstance = rootInstance.safeLookup(rootInstancePath);
                String rootInstanceToOpenName = (String)session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
                NdPromInstance oldInstance = getInstanceByVersion(getCurrentProject(session), rootInstanceName,
                        rootInstanceToOpenName, promotedInstanceVersion);
                NdInstantiationElement rootSubInstanceProduct = oldInstance.safeLookup(rootInstancePath);
                NdProviderStaticArg[] newArgs = rootSubInstanceProduct.getSourceArguments();                
                NdInstantiationElement newSubInstance = (NdInstantiationElement)rootSubInstanceProduct.clone();
                
                rootSubInstance.getParent().replaceElement(rootSubInstance, newSubInstance);
                newSubInstance.setSourceArguments(newArgs);
                
                newRootInstance = rootInstance;                
            } else {
                NdPromEntry entry = lookupProjectEntry(session, rootInstanceName);
                
                if (entry == null)
                    throw new NdRMAException(NdStrings.formatOne("EntryNotFoundByDisplayPath", rootInstanceName));
                
                NdPromItem itemEntry = (NdPromItem)lookupChildEntry(entry, promotedInstanceVersion);
                
                newRootInstance = (NdPromInstance)itemEntry.getItemContent();
            }
            
            NdRMAUtil.setRootInstance(session, newRootInstance, viewId);
            setFileChangedFlag(session, viewId, STRING_TRUE);
            setCurrentInstanceVersion(session, "", viewId);
            
            String oppositeViewId = NdRMAUtil.getOppositeViewId(viewId);
            NdPromInstance oppositeViewInstance = (NdPromInstance)session.getAttribute("com.quarilix.session.rootInstance" + oppositeViewId);
            
            if ((oppositeViewInstance != null) && oppositeViewInstance.equals(rootInstance)) {
                setFileChangedFlag(session, oppositeViewId, STRING_TRUE);
                setCurrentInstanceVersion(session, "", oppositeViewId);
            }
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }
}
