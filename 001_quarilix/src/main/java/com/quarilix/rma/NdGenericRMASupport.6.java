package com.quarilix.rma;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers that run project and repository calls for the RMA pages, turning NdRomException,
 * NdRepositoryException and RemoteException into NdRMAException for the caller.
 */
public class NdGenericRMASupport 
          implements NdRomSchemaConstants, NdRMAConstants
{       
    /**
     * Deletes the item at "location" and its history entries, and clears the current RMA filter if
     * it was this item. For a query it may also remove the now empty default query directory.
     * Archived results are removed last, after the project lock is released, unless the instance
     * was an unsaved query.
     */
    private static void removeQueryItem(NdHttpSession session, 
                                        String location,
                                        String queryName)
        throws NdRMAException
    {
        NdPromItem item = 
            (NdPromItem)lookupProjectEntry(session, location);
        // Worked out before the lock is taken and before the item is deleted. A null queryName
        // tests the item itself for being a template item; otherwise the test is on the current
        // instance in the session.
        boolean isQuery = (queryName == null) ? 
	           NdRMAUtil.isTemplateItem(item) : isCurrentInstanceAnyQuery(session, queryName);
	           
        NdPromProject currentProject = getCurrentProject(session);
        // Stays true for anything that is not a query, so its archived results are always removed
        // once the deletion succeeds.
        boolean removeArchive = true;
        currentProject.acquireLock();
        try
        {
            // Deny access if the user has switched projects while waiting for
            // the lock.

            if (getCurrentProject(session) != currentProject)
            {
                // Nothing is deleted. The finally block still releases the lock, and the archive
                // removal after it is skipped as well.
                return;
            }
            try
            {
                RepositoryEntryUtil.deleteEntry2(item);

                removeHistoryEntriesForLocation(session, location, queryName);

                NdRmaFilterManager rmaFilterManager = 
                    getRmaFilterManager(session);
                
                if (item.getLocation().equals(
                        rmaFilterManager.getRmaFilterAbsoluteLocation()))
                {
                    rmaFilterManager.clearCurrentRmaFilter();
                }
                
                if (isQuery)
                {
                    // Remove the default query directory once its last entry
                    // has been deleted.
                    
                    NdPromDirectory parentDirectory = (NdPromDirectory)
                        item.getParentDirectory();

                    // The directory is removed only when all three hold: no entries left, its
                    // display name is the project's default query directory name, and the project
                    // is editable in this session.
                    if ((parentDirectory.getEntries().length == 0) &&
                        (getDefaultQueryDirectoryName(currentProject).
                            equals(parentDirectory.getDisplayName())) &&
                        isProjectEditable(session, currentProject))
                    {  
                        // Read before removeDirectory because it is needed afterwards. The order
                        // is: drop the directory from the project, save the project, then delete
                        // the stored entry from the ROM root.
                        String storageName = parentDirectory.getStorageName();
                        currentProject.removeDirectory(parentDirectory.getLocation());
                        
                        currentProject.save();
                        
                        ((NdRomMutableDirectory)
                            currentProject.getRomRoot()).deleteEntry(storageName);
                        
                        // Both session paths go back to the root, since they may point into the
                        // directory just removed.
                        session.setAttribute("com.quarilix.session.currentDirectoryPath", "/");
                        session.setAttribute("com.quarilix.session.rootInstanceName", "/");
                    }
         
                    // Results of an unsaved query are kept in the archive.

                    removeArchive = !currentInstanceIsUnsavedQuery(session);
                    // Cleared only after the flag was read on the line above.
                    session.removeAttribute("com.quarilix.session.isUnsavedQueryInstance");
                }   
            }
            catch (NdRomException e)
            {
                throw new NdRMAException(e);
            }
        }
        finally
        {
            currentProject.releaseLock();
        }
        
        // Runs outside the project lock and only after the deletion block has completed without
        // throwing.
        if (removeArchive)
        {
            removeQueryResultItemsFromArchive(session, location);
        }
    }
    
    /**
     * Saves the instance's item and tells the RMA filter manager about each external item the
     * instance references after the save but did not before. The filter manager must be a
     * RmaFilterManagerImpl, or the cast throws ClassCastException.
     */
    private static void saveInstanceToProject(
        NdHttpSession session,
        NdPromInstance instance)
        throws NdRMAException
    {
        try
        {
            // Get a list of external items referenced by the instance just 
            // before saving, so we can identify the ones which were added 
            // during the save.
            
            NdPromItem[] externalInstanceItems =
                NdPromInstanceUtil.getExternalInstanceItems(instance); 
            // Copied into a Vector so contains() can compare the items after the save with those
            // from before it.
            Vector previousItems = new Vector();
            for (int i = 0; i < externalInstanceItems.length; i++)
            {
                previousItems.addElement(externalInstanceItems[i]);
            }

            instance.getItem().save();
                          
            // After the save, identify items which are currently referenced by 
            // the instance, but were missing before the save, and let the
            // RMA filter manager know about them.
            
            NdPromItem[] currentItems = 
                NdPromInstanceUtil.getExternalInstanceItems(instance); 
                
            for (int i = 0; i < currentItems.length; i++)
            {
                if (!previousItems.contains(currentItems[i]))
                {
                    ((RmaFilterManagerImpl)getRmaFilterManager(session)).
                        addNewOrModifiedItem(currentItems[i].getLocation());                        
                }
            }               
        }               
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
    }
        
    /**
     * Clones the instance's content under "newName", builds a new item for it in the current
     * project, adds it to the directory and loads it into the session. The original item is left
     * unchanged. "directoryLocation" must resolve to an NdPromDirectory, and the item content must
     * be an NdPromInstance.
     */
    private static NdLocation copyInstanceToDirectory(
        NdHttpSession session,
        NdPromInstance instance,
        String directoryLocation,
        String newName)
        throws NdRMAException
    {
        NdPromItem item = instance.getItem();
        try
        {
            NdPromInstance instance2 =
                (NdPromInstance) ((NdPromInstance) item.getItemContent()).clone();
            instance2.setName(newName);
            NdPromItem item2 = newItemFromInstance(instance2, getCurrentProject(session));
            ((NdPromDirectory) lookupProjectEntry(session, directoryLocation)).addItem(item2);
            loadItemIntoSession(session, item2);
            return item2.getLocation();
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
    }
    
    /**
     * Promotes the named child of "parentEntry" while holding its project's lock. Failures come
     * back as NdRMAException.
     */
    private static NdPromEntry lookupChildEntry(
        NdPromEntry parentEntry, String childName)
        throws NdRMAException
    {
        NdPromProject currentProject = parentEntry.getProject();
        
        currentProject.acquireLock();
        try
        {        
            return (NdPromEntry)RepositoryEntryUtil.
                promoteEntry(parentEntry, childName);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            currentProject.releaseLock();
        }    
    }
    
    /**
     * Returns the last component of the location, or null for a null location.
     */
    public static String getEntryShortName(String location)
    {
        if (location == null)
        {
            return null;
        }
        
        NdLocation loc = NdLocationFactory.createLocation(location);
        
        return (loc.getComponent(loc.getComponentLength() - 1));
    }
    
    public static String getEntryFolderPath(String location) throws NdRMAException 
    {
        try {
            return NdRMAUtil.getParentLocation(location);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }   
    }    
    
	public static String getEntryDisplayName(NdHttpSession session, String location)
	    throws NdRMAException
	{    
	    NdPromProject currentProject = getCurrentProject(session);	
	    NdPromEntry entry = lookupProjectEntry(currentProject, location);
	    
	    return NdRMAUtil.getEntryDisplayName(entry);	
	}
	
	public static String getLocalizedEntryDisplayName(NdHttpSession session,
	                                                  String location)
	    throws NdRMAException
	{    
	    NdPromProject currentProject = getCurrentProject(session);	
	    NdPromEntry entry = lookupProjectEntry(currentProject, location);
	    
	    return RepositoryEntryUtil.getQueryTypeName(entry);	
	}
	
	/**
	 * Uses the query command name only for a default command whose type code is "2", and the query
	 * type name otherwise. itemTypeCode is read only when isDefaultCommand is true. A null name
	 * comes back as "".
	 */
	public static String getQueryItemDisplayName(
	    NdHttpSession session,
	    String location,
	    String itemTypeCode,
	    boolean isDefaultCommand)
	    throws NdRMAException	    
	{	    
	    NdPromProject currentProject =
	        getCurrentProject(session);
	        
	    NdPromEntry entry =
		    lookupProjectEntry(currentProject, location);	    
	    
	    String displayName = null;

	    // String.valueOf(2) is "2", the same value getIncludedQueryData stores for query items.
	    if (isDefaultCommand &&
	        itemTypeCode.equals(String.valueOf(2)))
	    {	    	
		    displayName =
		        RepositoryEntryUtil.getQueryCommandName(entry);		    
	    }
	    else
	    {	    	
		    displayName =
		        RepositoryEntryUtil.getQueryTypeName(entry);
	    }
	        
	    return (displayName == null ? "" : displayName);
	}		
	
	/**
	 * "category" must not be null. Matching is exact and case-sensitive, so any other value,
	 * including "default", gets the localized search command.
	 */
	public static String getQueryDefaultCommandPrompt(String category)
	{
	    String defaultCommandName;
	
	    if (category.equals("Verification"))
	    {
	        defaultCommandName = 
	            RepositoryEntryUtil.verificationQueryCommandName;
	    }
	    else if (category.equals("Comparison"))
	    {
	        defaultCommandName = 
	            RepositoryEntryUtil.diffQueryCommandName;
	    }
	    else
	    {
	        defaultCommandName = NdStrings.getString("DefaultSearchCommand");
	    }    
        
        return(defaultCommandName);
	}
	
	public static String getEntryDisplayPath(NdHttpSession session, String location)
	    throws NdRMAException
	{    
	    NdPromItem item = null;
	    	
	    try
	    {
	        return(NdPromProjectUtil.getDisplayPath(lookupProjectEntry(session, location)));
	    }
	    catch (NdRomException e)
	    {
		    throw new NdRMAException(e);	    
	    }
	}
	
	// Checks whether the folder given by the parent path of "folderPath" holds a
	// non-deleted entry whose display name (or storage name) matches the last
	// component of "folderPath", ignoring case.
	public static boolean isExistingDisplayPath(NdHttpSession session, String folderPath) 
	    throws NdRMAException 
	{	
	    boolean directoryFound = false;
	    try {
	        
	        String folderName = getEntryShortName(folderPath);
	        String directoryPath = getEntryFolderPath(folderPath);
	
	        NdPromProject currentProject = getCurrentProject(session);
	        NdPromDirectory directory = (NdPromDirectory) lookupProjectEntry(currentProject, directoryPath);
	        NdRomEntry[] entries = RepositoryEntryUtil.getEntriesByDeletedState(directory, false);
	        
	        	
	        for(int i = 0 ; i < entries.length ; i++){
	           String displayName = entries[i].getDisplayName();
	           
	           if(displayName == null){
	                displayName = entries[i].getStorageName();
	           }
	           if(displayName.equalsIgnoreCase(folderName)){
	                directoryFound = true;
	                break;
	           }
	        }
	    } catch (NdRomException e) {
	        	throw new NdRMAException(e);
	    }
	        
	    return directoryFound;
	}	
	
	public static NdPromEntry lookupProjectEntry(NdHttpSession session,
	                                             String location)                                             
		throws NdRMAException
	{        
	    NdPromProject currentProject = getCurrentProject(session);	    
	    return lookupProjectEntry(currentProject, location);
	}
	
	/**
	 * Looks up a non-deleted entry by display name, ignoring case. Without a match it returns
	 * null, or throws when requireExistingEntry is set.
	 */
	public static NdPromEntry lookupProjectEntryByDisplayPath(
	    NdHttpSession session,
	    String directory,
	    String name,
	    boolean requireExistingEntry)                                             
		throws NdRMAException
	{        
	    NdPromProject currentProject = getCurrentProject(session);	    
	    NdPromEntry entry = 
	        lookupProjectEntryInFolder(currentProject, directory, name, false);
	        
        if (requireExistingEntry && (entry == null))
        {
            // The message joins the two parts with "//", so directory "/Rules" and name "Q1" read
            // as "/Rules//Q1".
            String displayPath = new StringBuffer().append(directory).
                append("//").append(name).toString();             
            throw new NdRMAException
                (NdStrings.formatOne("EntryNotFoundByDisplayPath", displayPath));
        }
	        
        return(entry);   
	}
	
	/**
	 * Returns the first entry in the folder whose display name, or storage name when the display
	 * name is null, equals "name" ignoring case. Returns null when none does. With
	 * includeDeletedEntries false, deleted entries are skipped.
	 */
	private static NdPromEntry lookupProjectEntryInFolder(
	    NdPromProject currentProject, 
	    String folder, 
	    String name, 
	    boolean includeDeletedEntries)
		throws NdRMAException
	{
	    NdPromEntry returnEntry = null;
	    try
	    {
	        NdPromDirectory directory = 
	            (NdPromDirectory) 
	                lookupProjectEntry(currentProject, folder);
        
            NdRomEntry[] entries = null;
            if(includeDeletedEntries) {
                entries = directory.getEntries();
            } else {
                entries = RepositoryEntryUtil.getEntriesByDeletedState(directory, includeDeletedEntries);    
            }
            
            for(int i = 0 ; i < entries.length ; i++){
                String displayName = entries[i].getDisplayName();
                
                if(displayName == null){
                    displayName = entries[i].getStorageName();
                }
                
                if(displayName.equalsIgnoreCase(name)){
                    returnEntry = (NdPromEntry) entries[i];
                    break;
                }
            }
        } catch(NdRomException e){
            throw new NdRMAException(e);	        
        }
        return (returnEntry);
	}
	    
    /**
     * Absolute locations are looked up by absolute location. A relative "" or "/" gives null, and
     * any other relative location is looked up relative to the project. If nothing is found and
     * the parent component starts with "__Items for__", the lookup is retried through
     * PromRepositoryOperations. That retry runs after the project lock has been released.
     */
    public static NdPromEntry lookupProjectEntry(NdPromProject project,
                                                 String location)                                             
    	throws NdRMAException
    {
        NdPromEntry entry = null;
        // "location" must not be null, since its length is read for relative locations.
        NdLocation loc = NdLocationFactory.createLocation(location);	    
	    try
	    {    
	        project.acquireLock();
	        try
	        {
	            if (loc.isAbsolute())
	            {                                
                    entry = (NdPromEntry)project.lookupEntryByAbsoluteLocation(loc);
	            }
	            else if (location.length() == 0 || location.equals("/"))
	            {
	                // Returns from inside the inner try, so the finally block still releases the
	                // lock.
	                return null;
	            }
	            else
	            {	            
                    entry = (NdPromEntry)project.lookupEntry(loc);
                }
            }
            finally
            {
                project.releaseLock();
            }
            
            if (entry == null)
            {
                // The length check keeps the index valid: with 3 components, component 1 is
                // tested.
                if (loc.getComponentLength() >= 2 &&
                    loc.getComponent(loc.getComponentLength() - 2).
                        startsWith("__Items for__"))
                {               
                    // The entry lies in an "__Items for__" folder: look it up
                    // through the repository operations instead.

                    if (!loc.isAbsolute())
                    {
                        // Build an absolute location from the parent
                        // directory and the last component of the location.
                        
                        NdPromDirectory parentDirectory =
                            (NdPromDirectory)
                                project.lookupEntry(
                                    loc.removeLastExternalComponent());
                        
                        String componentName =
                            loc.getComponent(loc.getComponentLength() - 1);
                        
                        loc = parentDirectory.getLocation().
                            appendExternalComponent(componentName);
                    }
                    
                    entry = PromRepositoryOperations.lookupEntryByLocation(
                        project, loc);
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRMAException(e);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);	    
        }
        return (entry);                         
    }
    
    public static boolean fileListHasInstanceFiles(NdHttpSession session)
    {
        // Session flags are stored as strings and read through NdRMAUtil.isTrue. A missing
        // attribute is passed on as null.
        return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.fileListHasInstanceFiles")));
        
    }
    
    public static boolean isVersionControlledRepository(NdRomConnectionContext context)
    {
        // Any NdRomException is reported as "not version controlled" rather than thrown.
        try
        {
            return(context.isVersionControlledRepository());        
        }
        catch (NdRomException e)
        {
            return(false);        
        }
    }
    
    public static boolean isExplicitlyVersionedRepository(NdHttpSession session)
    {
	    return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.isExplicitlyVersioned")));
	}
	
	public static boolean isImplicitlyVersionedRepository(NdHttpSession session)
    {
	    return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.isImplicitlyVersioned")));    
	}	
			
	public static boolean showTemplateFiles(NdHttpSession session)
	{
	    return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.showTemplateFiles")));
	}
	
	public static boolean showTemplateFilesInQueryResults()
	{
	    // Always false; the session is not consulted.
	    return false;
	}
	
	public static NdRepositoryVersionHistory[] getHistory(NdRomEntry entry)
	    throws NdRMAException
	{
	    try
	    {
            // Virtual entries take their history from the system version
            // manager.
            
            if (entry.getWorkspaceEntry().isVirtual())
            {
                // Virtual entries ask the system version manager for the histories of their single
                // location.
                NdRepositoryVersionHistory[][] allHistories = 
                    entry.getWorkspace().getSystemVersionManager().
                        getHistories(new NdLocation[] { entry.getLocation() });
                        
                // Only a result with exactly one history array is used. A null result or any other
                // length falls back to RepositoryEntryUtil.getHistory.
                if (allHistories != null && allHistories.length == 1)
                {
                    return(allHistories[0]);
                }
            }
            
            return(RepositoryEntryUtil.getHistory(entry));           
        }        
        catch (NdRepositoryException e)
        {
            throw new NdRMAException(e);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
	}
	
	public static NdRepositoryVersionResultSet getStatusInfo(NdRomEntry entry)
	    throws NdRMAException
	{
	    try
	    {
	        return(RepositoryEntryUtil.getStatus(entry));	    
	    }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
	}	
	
	public static NdRepositoryEntryLockInfo getLockInfo(NdRomEntry entry)
	    throws NdRMAException
	{
	    try
	    {
	        return(RepositoryEntryUtil.getLockInfo(entry));	    
	    }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
	}	
	
	// Convert an RMI RemoteException to an RMA exception, while preserving the 
	// original exception if possible.
	
	public static NdRMAException convertRemoteExceptionToRMAException(
	    RemoteException rmiException)
	{
        // Wraps the RemoteException's detail when it has one. Otherwise it uses the exception's
        // message alone when that is non-empty, and only as a last resort wraps the
        // RemoteException itself.
        Throwable originalThrowable = rmiException.detail;
        
        if (originalThrowable != null)
        {
            return(new NdRMAException(originalThrowable));  
        }
        else 
        {
            String message = rmiException.getMessage();
            if (message != null && message.length() > 0)
            {
                return(new NdRMAException(rmiException.getMessage()));
            }
            else
            {
                return(new NdRMAException(rmiException));
            }
        }        
	}
	
	public static NdRepositoryVersionResultSet getStatusInfo(
	    NdPageContext pageContext, 
	    NdRomEntry entry)
	    throws NdRMAException
	{
	    // The context comes from the session. If the attribute is absent the call below throws
	    // NullPointerException.
	    NdRMAPromContext rmaPromContext =
	        (NdRMAPromContext)
	            pageContext.getSession().getAttribute("com.quarilix.session.rmaPromContext");	    
	            
	    try
	    {
            return(rmaPromContext.getStatusInfo(entry));		    
	    }
        catch (RemoteException e)
        {
            throw convertRemoteExceptionToRMAException(e);
        }        
	}
	
	public static NdRepositoryEntryLockInfo getLockInfo(
	    NdPageContext pageContext, 
	    NdRomEntry entry)
	    throws NdRMAException
	{
	    NdRMAPromContext rmaPromContext =
	        (NdRMAPromContext)
	            pageContext.getSession().getAttribute("com.quarilix.session.rmaPromContext");	    
	            
	    try
	    {
            return(rmaPromContext.getLockInfo(entry));		    
	    }
        catch (RemoteException e)
        {
            throw convertRemoteExceptionToRMAException(e);
        }        
	}	
	
	public static NdRepositoryVersionResultSet[] getStatusInfos(
	    NdRomDirectory directory,
	    boolean deleteFlag)
	    throws NdRMAException
	{	    
	    try
	    {
            return(RepositoryEntryUtil.getDirectoryStatusInfos(
                directory, deleteFlag));
        }        
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }        
	}
	
	/**
	 * Non-system directories, items that are neither type 56 nor templates, schema content type 2.
	 */
	public static Vector getEditableTemplates(NdHttpSession session)
		throws NdRMAException
	{		
	    return(getEditableEntries(session, false, false, 2));
	}
	
	/**
	 * All directories, type 56 items only, schema content type 2.
	 */
	public static Vector getAllEditableFilterTemplates(NdHttpSession session)
		throws NdRMAException
	{
		 return(getEditableEntries(session, true, true, 2));
	}
	
	/**
	 * Non-system directories, type 56 items only, schema content type 3.
	 */
	public static Vector getEditableFilterInstances(NdHttpSession session)
		throws NdRMAException
	{
		 return(getEditableEntries(session, false, true, 3));
	}
	
	/**
	 * Collects matching items while holding the project lock. If the session switched projects
	 * while waiting, it returns an empty Vector. Only directories that authorize the
	 * directories-list request are walked.
	 */
	private static Vector getEditableEntries(NdHttpSession session,
	    boolean getAllDirectories, boolean getType56, int contentType)
		throws NdRMAException
	{
		Vector descriptions = new Vector();
		NdPromProject currentProject = getCurrentProject(session);
		
		currentProject.acquireLock();
		try
		{
            // Deny access if the user has switched projects while waiting for
            // the lock.

            if (getCurrentProject(session) != currentProject)
            {
                return descriptions;
            }
                		            
		    NdPromDirectory[] dirs = getAllDirectories ? 
		        currentProject.getAllDirectories() :
		        currentProject.getAllNonSystemDirectories();
		        
	        for (int i=0; i < dirs.length; i++)
	        {
	            NdPromDirectory dir = dirs[i];
		        if (dir.isOperationAuthorized(
		            NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(dir.getProject())))
		        {
		            collectEditableEntriesInDirectory(session, dir, descriptions, getType56, contentType);
		        }		                    				
	        }			
	    }		
		catch (NdRomException e)
		{
			throw new NdRMAException(e);
		}
		finally
		{
		    currentProject.releaseLock();
		}
		return descriptions;		
	}
	
	/**
	 * Adds matching non-deleted items of "dir" first and then recurses into its subdirectories, so
	 * a directory's own items come before those of its subfolders. With getType56 only type 56
	 * items qualify; without it, type 56 and template items are both left out. An item also needs
	 * a schema element whose content type equals "contentType". Items with no schema element are
	 * skipped.
	 */
	private static void collectEditableEntriesInDirectory(NdHttpSession session,
	    NdPromDirectory dir, Vector descriptions,
	    boolean getType56, int contentType)		    
		throws NdRMAException
	{
		if (isEntryAccessible(session, dir))
		{
			return;
		}

		NdPromProject currentProject = getCurrentProject(session);
		NdRomSchemaManager schemaManager =
		    currentProject.getRomConnectionContext().getSchemaManager();
	
		try
		{								
			NdRomEntry[] entries =
			    RepositoryEntryUtil.getEntriesByDeletedState(dir, false);
			    	 
			for (int i =0; i < entries.length; i++)
			{
			    NdPromEntry nextEntry = (NdPromEntry)entries[i];
				if (nextEntry instanceof NdPromItem)
			    {
				    NdPromItem nextItem = (NdPromItem)nextEntry;
				    if (isContentReadAuthorized(nextItem) &&
				        (!getType56 || NdRMAUtil.isItemType56(nextItem)) &&
				        (getType56 || 
				            !NdRMAUtil.isItemType56(nextItem) &&
				            !NdRMAUtil.isTemplateItem(nextItem)) &&
				        !(isEntryAccessible(session, nextItem)))
				    {
				        // Only include item if its type is right for the
				        // content type sought.
				        
		                NdRomSchemaElement schemaElement =
		                    schemaManager.lookupSchemaElement(nextItem);
		                    
		                if (schemaElement != null &&
		                    schemaElement.getSchemaElementInfo().getContentType()
		                        == contentType)
		                {
						    descriptions.addElement(nextItem);		                
					    }        
				    }
			    }							
	        }		
			for (int i =0; i < entries.length; i++)
			{
			    NdPromEntry nextEntry = (NdPromEntry)entries[i];
                if (nextEntry instanceof NdPromDirectory)
	            {
				    NdPromDirectory nextDir = (NdPromDirectory) nextEntry;
				    collectEditableEntriesInDirectory(session, nextDir, 
				        descriptions, getType56, contentType);
			    }
			}
		}		
		catch (NdRomException e)
		{
			throw new NdRMAException(e);
		}		
	}
	
    public static Hashtable getAllIncludedVerificationQueryData(
        NdHttpSession session)
	    throws NdRMAException
	{	    
	    return(getIncludedQueryData(session, "Verification"));
	}
	
    /**
     * Holds only query items, each mapped to "2", and only when a default query location exists.
     * Otherwise the table is empty.
     */
    public static Hashtable getIncludedVerificationQueryTemplateData(
        NdHttpSession session)
	    throws NdRMAException
	{
	    Hashtable queryData = new Hashtable();
	    NdPromProject currentProject = getCurrentProject(session);
	    currentProject.acquireLock();
	    try
	    {
	        NdLocation defaultQueryDirectory =
                getDefaultQueryLocation(session, currentProject, false);	        
	        if (defaultQueryDirectory != null)
	        {
	             putAllWithValue(queryData,
	                 getIncludedQueryItems(session, "Verification"), 
	                     String.valueOf(2));
	        }	        	
	    }
	    finally
	    {
	        currentProject.releaseLock();
	    }
	    
	    return(queryData);
	}
	
	public static Hashtable getAllIncludedDiffQueryData(
	    NdHttpSession session)
	    throws NdRMAException
	{	 
	    return(getIncludedQueryData(session, "Comparison"));
	}
	
	public static Hashtable getIncludedDiffQueryTemplateData(
	    NdHttpSession session)
	    throws NdRMAException
	{
	    Hashtable queryData = new Hashtable();
	    NdPromProject currentProject = getCurrentProject(session);
	    currentProject.acquireLock();
	    try
	    {
            NdLocation defaultQueryDirectory =
                getDefaultQueryLocation(session, currentProject, false);
            if (defaultQueryDirectory != null)
	        {  

	            putAllWithValue(queryData,
	                getIncludedQueryItems(session, "Comparison"), 
	                    String.valueOf(2));
	        }	        	
	    }
	    finally
	    {
	        currentProject.releaseLock();
	    }
	    
	    return(queryData);
	}	
	
	public static Hashtable getAllIncludedQueryData(NdHttpSession session)
		throws NdRMAException
	{	    
	    return getAllIncludedSearchQueryData(session);
	}
	
	public static Hashtable getAllIncludedSearchQueryData(
	    NdHttpSession session)
	    throws NdRMAException
	{	    	
	    return(getIncludedQueryData(session, "default"));
	}
	
	/**
	 * Maps the included query items to "2" when a default query location exists, then maps the
	 * query result locations to "3" in every case. A key present in both ends up as "3", because
	 * the later put replaces the earlier one.
	 */
	private static Hashtable getIncludedQueryData(NdHttpSession session, String category)
		throws NdRMAException
	{	   
	    Hashtable queryData = new Hashtable();
	    NdPromProject currentProject = getCurrentProject(session);
	    currentProject.acquireLock();
	    try
	    {
            NdLocation defaultQueryDirectory =
                getDefaultQueryLocation(session, currentProject, false);
            if (defaultQueryDirectory != null)
	        {
	            putAllWithValue(queryData,
	                getIncludedQueryItems(session, category), 
	                     String.valueOf(2));
	        }
	        putAllWithValue(queryData,
	             getQueryResultLocations(session, category), 
	                String.valueOf(3));	
	    }
	    finally
	    {
	        currentProject.releaseLock();
	    }   	    	    
	    return(queryData);
	}  
	
	/**
	 * Does nothing if either argument is null. A duplicate key keeps the value of its last put.
	 */
	private static void putAllWithValue(
	    Hashtable hashtable, 
	    Vector vector, 
	    String value)
	{
	    if (hashtable != null && vector != null)
	    {
	        for (int j = 0; j < vector.size(); j++)
	        {
	            hashtable.put(vector.elementAt(j), value); 
	        }
	    }
	}
	
	/**
	 * Runs the category's query under the project lock, then drops excluded paths after the lock
	 * is released. Locations are returned as strings, in the order the query manager gave them.
	 */
	private static Vector getQueryResultLocations(
	    NdHttpSession session,
	    String category)
	    throws NdRMAException
	{
	    Vector locationVector = new Vector();
	    NdRomQueryManager queryManager = getQueryManager(session); 
	    NdPromProject currentProject = getCurrentProject(session);
	    NdLocation[] locations = null;
	    
	    currentProject.acquireLock();    
	    
	    try
	    {
            NdPromDefaultQueryContext queryContext =
                new NdPromDefaultQueryContext(queryManager, null, currentProject);
            queryContext.setCategory(category);                
            locations = queryManager.getQueryAbsoluteLocations(
                queryContext, 3, 0);       
        }
        catch (NdRomQueryException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            currentProject.releaseLock(); 
        }            	    
	    if (locations != null)
	    {
	        for (int i = 0; i < locations.length; i++)
	        {
	            if (!NdRMAUtil.isExcludedPath(session, locations[i]))
		        {
	                locationVector.addElement(locations[i].toString());
			    }	                
	        }
	    }
	    
	    return(locationVector);
	}
}
