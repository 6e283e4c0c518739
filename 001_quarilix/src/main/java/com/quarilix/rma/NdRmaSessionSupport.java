package com.quarilix.rma;

import com.quarilix.objects.java.NdDate;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdSmartFormsSupportUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers over RMA entries, sessions and versioning. Many of them take the project lock and
 * change the project's entry filter manager only for the length of one call, resetting it in a
 * finally block.
 */
public class NdRmaSessionSupport extends NdRmaViewSupport implements NdRmaSessionConstants
{
	/**
	 * Returns the prom instance behind an instance file entry.
	 */
	public static NdPromInstance getEntryAsPromInstance(NdRmaEntry entry)
		throws NdRMAException
	{
		// The instance must be an RmaInstanceImpl for the cast to succeed.
		return ((RmaInstanceImpl)getEntryAsInstance(entry)).getPromInstance();		
	}

	public static int getEntryType(NdRmaEntry entry)
	{
		int type = 0;
		// The first matching test wins. The result is 1 for project, 2 for directory, 3 for
		// instance file, 4 for template file, and 0 for any other entry.
		if(isProject(entry))
			type = 1;
		else if(isDirectory(entry))
			type = 2;
		else if(isInstanceFile(entry))
			type = 3;
		else if(isTemplateFile(entry))
			type = 4;
		return type;
	}
	
	public static NdRmaDirectory getEntryAsDirectory(NdRmaEntry entry) throws NdRMAException
	{
		if(!isDirectory(entry))
			throw new NdRMAException(NdStrings.formatOne("EntryCannotBeReturnedAsRequestedType",
				"getEntryAsDirectory()"));
			
		return (NdRmaDirectory)entry;
	}
	
	/**
	 * Returns the instance of an instance file entry.
	 * 
	 * @param entry  The instance file entry.
	 * 
	 * @return The associated NdRmaInstance instance.
	 */
	public static NdRmaInstance getEntryAsInstance(NdRmaEntry entry) throws NdRMAException
	{
		if(!isInstanceFile(entry))
			throw new NdRMAException(NdStrings.formatOne("EntryCannotBeReturnedAsRequestedType",
				"getEntryAsInstance()"));
			
		return ((NdRmaInstanceFile)entry).getInstance();
	}

	public static NdRmaQueryInstance getEntryAsQueryInstance(NdRmaEntry entry) throws NdRMAException
	{
		if(!isQueryInstance(entry))
			throw new NdRMAException(NdStrings.formatOne("EntryCannotBeReturnedAsRequestedType",
				"getEntryAsQueryInstance()"));
			
		// isQueryInstance is checked first, so the cast applies only to query instance files.
		return (NdRmaQueryInstance)getEntryAsInstance(entry);
	}

	public static NdRmaDecisionTableInstance getEntryAsDecisionTableInstance(NdRmaEntry entry)
		throws NdRMAException
	{
		if(!isDecisionTableInstance(entry))
			throw new NdRMAException(NdStrings.formatOne("EntryCannotBeReturnedAsRequestedType",
				"getEntryAsDecisionTableInstance()"));
			
		// isDecisionTableInstance is checked first, so the cast applies only to decision table
		// instance files.
		return (NdRmaDecisionTableInstance)getEntryAsInstance(entry);
	}
	
	public static void setModelForDecisionTableSubInstance(NdDecTableModel decTableModel,
														   NdRmaEntry parentEntry,
														   String uidPath,
														   String decisionTableSubInstTag)
		throws NdRMAException, NdMetaphorWarningException
	{
		NdRmaInstance parentInstance = getEntryAsInstance(parentEntry);
		// The lookup passes false for the followRef argument seen in
		// lookupInstanceElementNodeUnfiltered.
		NdInstanceElementNode elementNode = parentInstance.lookupInstanceElementNode(uidPath,
																					 decisionTableSubInstTag,
																					 false);
		assertAbstractInstanceNode(elementNode);
		NdAbstractInstanceNode decisionTableNode = (NdAbstractInstanceNode)elementNode;
			
		// Only sub-instances of subtype 11 are accepted. The error names the node as the parent
		// location followed by "." and the tag.
		if(decisionTableNode.getSubType() != 11)
		{
			String location = parentEntry.getLocation().toString();
			String lc = new StringBuffer().append(location).append(".").append(decisionTableSubInstTag).toString();
			throw new NdRMAException(NdStrings.formatOne("SubInstanceFoundNotDecisionTable", lc));
		}

		NdInstantiationElement decTableSubInst =
			(NdInstantiationElement)decisionTableNode.getInstantantiationElement();
		NdDecTableModelFactory.setDecTableInstance(decTableModel, decTableSubInst);
	}

	public static NdRmaEditableFile getEntryAsEditableFile(NdRmaEntry entry) throws NdRMAException
	{
		if(!isEditableFile(entry))
			throw new NdRMAException(NdStrings.formatOne("EntryCannotBeReturnedAsRequestedType",
			 	"getEntryAsEditableFile()"));
		return (NdRmaEditableFile)entry;
	}
	
	public static NdRmaTemplate getEntryAsTemplate(NdRmaEntry entry) throws NdRMAException
	{
		if(!isTemplateFile(entry))
			throw new NdRMAException(NdStrings.formatOne("EntryCannotBeReturnedAsRequestedType",
				"getEntryAsTemplate()"));
		return ((NdRmaTemplateFile)entry).getTemplate();
	}

	public static NdRmaEntry getEntryByPath(NdRmaSession session, String path) throws NdRMAException
	{
		NdRmaEntry entryToReturn = null;
		// A null or empty path gives null. A path equal to the project's own location returns the
		// project, and any other path is looked up below it.
		if(RmaEntryUtil.isNonBlank(path))
		{
			NdRmaProject project = session.getProject();
			NdLocation location = NdLocationFactory.createLocation(path);
			if(location.equals(project.getLocation()))
				entryToReturn = project;
			else
				entryToReturn = project.lookupEntryByLocation(location);
		}
		
		return entryToReturn;
	}

	public static int getRepositoryVersioningType(NdRmaRepository repository)
	{
		return repository.getRepositoryVersioningType();							 		
	}

	public static int getRepositoryType(NdRmaRepository repository)
	{
		return repository.getRepositoryType();
	}

	public static boolean hasChildEntries(NdRmaEntry parentEntry,
												boolean refresh,
												NdRmaEntryExclusionFilter filter)
		throws NdRMAException
	{
		boolean returnValue = false;

		NdRmaProject proj = parentEntry.getProject();
		NdRmaEntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)proj).getPromProject();
		// The project lock is held while the secondary filter is set, used and cleared, so other
		// holders of the lock never see the temporary filter.
		projToLock.acquireLock();
		try
		{
			filterManager = proj.getEntryFilterManager();

			// If a filter was provided
			if(filter != null) {
				filterManager.setSecondaryEntryExclusionFilter(filter);
			}
			// For a project only directories are counted. Entries that are neither a project nor a
			// directory always report false.
			if(isProject(parentEntry))
			{
				NdRmaDirectory[] children = ((NdRmaProject)parentEntry).getDirectories(refresh);
				returnValue = children.length > 0;
			}
			else if(isDirectory(parentEntry))
			{
				returnValue = ((NdRmaDirectory)parentEntry).hasEntries();
			}
			
		}
		finally
		{
			// On the way out the secondary filter is set to null, not back to any filter that was
			// set before the call. The same reset happens when the lookup throws.
			if(filter != null) {
				filterManager.setSecondaryEntryExclusionFilter(null);
			}
			projToLock.releaseLock();
		}
		return returnValue;
	}

	public static NdRmaEntry[] getChildEntries(NdRmaEntry parentEntry, boolean refresh,
											   NdRmaEntryExclusionFilter filter)
		throws NdRMAException
	{
		NdRmaEntry[] children= null;
		NdRmaProject proj = parentEntry.getProject();
		NdRmaEntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)proj).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = proj.getEntryFilterManager();

			// If a filter was provided
			if(filter != null) {
				filterManager.setSecondaryEntryExclusionFilter(filter);
			}
			// Returns null, not an empty array, when the entry is neither a project nor a
			// directory.
			if(isProject(parentEntry)) {
				children = ((NdRmaProject)parentEntry).getDirectories(refresh);
			}
			else if(isDirectory(parentEntry)) {
				children = ((NdRmaDirectory)parentEntry).getEntries();
			}

		}
		finally
		{
			if(filter != null) {
				filterManager.setSecondaryEntryExclusionFilter(null);
			}
			projToLock.releaseLock();
		}
		return children;
	}

	/**
	 * Returns all query templates of the project, excluding entries
	 * marked deleted.
	 */
	static public NdRmaQueryTemplate[] getAllQueryTemplates(NdRmaProject project) 
																					throws NdRMAException
	{
		NdRmaQueryTemplate[] queryTemplates = null;
		NdRmaEntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = project.getEntryFilterManager();
			// Deleted entries are excluded for this call only. The filter is cleared again in the
			// finally.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			queryTemplates = project.getAllQueryTemplates(true);
		}
		finally
		{
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
		return queryTemplates;
	}

	/**
	 * Returns all query instances of the project, excluding entries
	 * marked deleted.
	 */
	static public NdRmaQueryInstance[] getAllQueryInstances(NdRmaProject project)
																					throws NdRMAException
	{
		NdRmaQueryInstance[] queryInstances = null;
		NdRmaEntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = project.getEntryFilterManager();
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			queryInstances = project.getAllQueryInstances(true);
		}
		finally
		{
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
		return queryInstances;
	}

	public static NdRmaEntry[] sortEntries(NdRmaEntry[] entries, int sortOrder,
														  boolean sortAscending)
		throws NdRMAException
	{
		int numEntries = entries.length;
		// Arrays with fewer than two entries are returned as they are, the same array object. An
		// unknown sortOrder is therefore only rejected when there are at least two entries.
		if(numEntries < 2)
		{
			return entries;
		}

		Object[] sortMembers = new Object[numEntries];
		
		// Construct an array of the appropriate object types to support the
		// comparative sort order
		for(int i = 0; i < numEntries; i++)
		{
			NdRmaEntry entry = entries[i];
			switch(sortOrder)
			{
				case 0 :
				sortMembers[i] = entry.getDisplayName();
				break;

				case 1 :
				sortMembers[i] = getDisplayPathAsString(entry);									
				break;

				// Only files have a modified date, so directories and other non-file entries get a
				// null sort key. Where they end up depends on how NdItemSorter orders nulls.
				case 2 :
				if(isFile(entry))
					sortMembers[i] = ((NdRmaFile)entry).getLastModifiedDate();
				else
					sortMembers[i] = null;
				break;

				// The exception is thrown while the keys are still being built, so nothing is
				// sorted and the input array is left as it was.
				default :
					throw new NdRMAException(NdStrings.getString("UnknownEntrySortByValue"));
			}
		}

		NdItemSorter sorter = new NdItemSorter(sortMembers, true);
		
		if(!sortAscending)
		{
			sorter.reverseOrder();
		}

		// get the according order of the indecies.
		int[] indecies = sorter.getSortedIndexes();
		Vector v = new Vector();

		// Counts the directories placed so far. The next directory is inserted at this index,
		// directly after the ones before it.
		int directoryInsertPosition = 0;

		// Keep the directories first, in sorted order, followed by
		// the other entries.
		for(int i = 0; i < numEntries; i++)
		{
			// Directories are moved to the front and other entries to the back, and each group
			// keeps its sorted order. For example, a sorted order of f1, d1, f2, d2 builds [f1],
			// then [d1, f1], then [d1, f1, f2], then [d1, d2, f1, f2]. The same happens in
			// descending order, so directories always come first.
			NdRmaEntry obj = entries[(indecies[i])];
			if(!isDirectory(obj))
			{
				v.addElement(obj);
			}
			else
			{
				v.insertElementAt(obj, directoryInsertPosition++);
			}
		}		

		// Copy the sorted entries into a new array.
		NdRmaEntry[] returnEntries = new NdRmaEntry[numEntries];
		v.copyInto(returnEntries);
		return returnEntries;
	}

	public static NdRmaEntry promoteEntry(NdRmaEntry entry) throws NdRMAException
	{
		if(!isInstanceVersion(entry))
		{
			// Entries that are not instance versions are returned unchanged.
			return entry;
		}
		NdRmaEntryVersioningOperations vops = entry.getVersioningOperations();
		return vops.promote();
	}

	public static boolean isProject(NdRmaEntry entry)
	{
		return (entry instanceof NdRmaProject);
	}
	
	public static boolean isBomFile(NdRmaEntry entry)
	{	
		return (entry instanceof NdRmaBomFile);
	}
	
	public static boolean isSubProject(NdRmaEntry entry)
	{
		return (entry instanceof NdRmaSubProject);
	}
	
	public static boolean isDirectory(NdRmaEntry entry)
	{
		return (entry instanceof NdRmaDirectory);
	}
	
	public static boolean isInstanceFile(NdRmaEntry entry)
	{
		return (entry instanceof NdRmaInstanceFile);
	}

	public static boolean isInstanceVersion(NdRmaEntry entry)
		throws NdRMAException
	{
		NdRmaEntryVersioningInfo vinfo = entry.getVersioningInfo();
		if(vinfo == null) {
			return false;	
		}

		NdRepositoryVersionResultSet statusResultSet = vinfo.getVersioningStatusInfo();
		if(statusResultSet == null) {
			return false;	
		}
		
		// If there is a working version it must be a version.
		return RmaEntryUtil.isNonBlank(statusResultSet.getWorkingVersionId());	
	}

	public static boolean isQueryInstance(NdRmaEntry entry)
	{
		return RmaEntryUtil.isInstanceFileType54(entry);
	}

	public static boolean isFilterInstance(NdRmaEntry entry)
	{
		return RmaEntryUtil.isInstanceFileType56(entry);
	}

	public static boolean isTransientQueryInstance(NdRmaEntry entry)
	{
		return RmaEntryUtil.isTransientInstanceFile(entry);
	}

	public static boolean isDecisionTableInstance(NdRmaEntry entry)
	{
		return RmaEntryUtil.isInstanceFileSubType11(entry);
	}
	
	public static boolean isInstanceStoredSeparatelyFile(NdRmaEntry entry)
	{
		return (entry instanceof RmaSeparateStorageFile);
	}

	public static boolean isSubInstanceStoredSeparately(NdRmaEntry entry)
	{
		boolean result = false;
		if(isInstanceStoredSeparatelyFile(entry))
		{
			RmaSeparateStorageFile instSeparateFile = (RmaSeparateStorageFile)entry;
			// Only RmaSeparateStorageFile entries can report separate storage; every other entry
			// gives false.
			result = instSeparateFile.isStoredSeparately();
		}		  
		return result;
	}
	
	public static boolean isTemplateFile(NdRmaEntry entry)
	{
		return (entry instanceof NdRmaTemplateFile);
	}
	
	/**
	 * Returns true if the entry is a query template.
	 * 
	 * @param entry
	 */
	public static boolean isQueryTemplate(NdRmaEntry entry)
	{
		return (entry instanceof NdRmaQueryTemplate);
	}
	
	/**
	 * Returns true if the entry is a SmartForms ruleset file.
	 * 
	 * @param entry
	 * 			The specified entry.
	 * @return True if the entry is a SmartForms ruleset file.
	 */
	public static boolean isSmartFormsRulesetFile(NdRmaEntry entry)
	{
		return RmaEntryUtil.isFileType305(entry);
	}
	
	/**
	 * Returns true if the file is a SmartForms page.
	 * 
	 * @param entry
	 * 			The specified entry.
	 * @return True if the file is a SmartForms page.
	 */
	public static boolean isSmartFormsPageFile(NdRmaEntry entry)
	{
		return RmaEntryUtil.isFileType302(entry);
	}

	/**
	 * Returns true if the entry is a file.
	 * 
	 * @param entry
	 * 			The specified entry.
	 * @return  True if the entry is a file.
	 */
	public static boolean isFile(NdRmaEntry entry)
	{
		return (entry instanceof NdRmaFile);
	}
	
	/**
	 * Returns true if the entry is an editable file, or a SmartForms page
	 * while SmartForms support is available.
	 * 
	 * @param entry
	 * 			The specified entry.
	 * @return  True if the entry can be edited.
	 * 
	 * @see #isSmartFormsPageFile(NdRmaEntry)
	 */
	public static boolean isEditableFile(NdRmaEntry entry)
	{
		// && binds tighter than ||. Any NdRmaEditableFile counts, and a SmartForms page counts
		// only while SmartForms support is available.
		return (entry instanceof NdRmaEditableFile) ||
			   NdSmartFormsSupportUtil.isSmartFormSupportAvailable() && isSmartFormsPageFile(entry);
	}

	public static String getRepositoryLocationAsString(NdRmaRepository rep)
	{
		return rep.getRepositoryLocation();
	}
	
	public static boolean containsInstanceEntry(Object[] entries)
	{
		boolean result = false;
		for(int i = 0; i < entries.length; i++)
		{
			// Every element must be an NdRmaEntry. The scan stops at the first instance file.
			if(isInstanceFile((NdRmaEntry)entries[i]))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Invokes NdRmaQueryInstance.hasQueryResults() on the specified entry
	 * after verifying that it is a query instance. 
	 * <br>
	 * If the entry is NULL or it is not a query instance false is returned.
	 *  
	 * @param entry  The potential query instance entry.
	 * @return True if the query instance has results to display according
	 * 			to NdRmaQueryInstance.hasQueryResults().
	 * 
	 * @see #isQueryInstance(NdRmaEntry)
	 */
	public static boolean hasQueryResults(NdRmaEntry entry) throws NdRMAException
	{
		boolean hasResults = false;
		// A null entry, or one that is not a query instance, gives false without calling
		// getEntryAsQueryInstance.
		if(entry != null && isQueryInstance(entry))
		{
			NdRmaQueryInstance qinst = getEntryAsQueryInstance(entry);
			hasResults = qinst.hasQueryResults();
		}
		
		return hasResults;
	}
	
	public static boolean isValueSignificant(String value)
	{
		return RmaEntryUtil.isNonBlank(value);
	}
	
	public static boolean isValueSignificant(Object[] values)
	{
		return RmaEntryUtil.isNotEmptyArray(values);
	}
	
	public static void setDefaultCVSPasswordFileLocation(String cvsAppDirLocation)
	{
		RmaEntryUtil.initAppDir(cvsAppDirLocation);
	}

	/**
	 * Get a resource as a stream.
	 */	 
	public static InputStream getResourceAsStream(String resourceName) 
	{
		return RmaEntryUtil.readFileStream(resourceName);
	}

	public static boolean isAbsolutePath(String path)
	{
		return RmaEntryUtil.isAbsolutePath(path);
	}

	/**
	 * Generates a display ID string that is unique in every directory of
	 * the project for the object name herein specified.
	 * 
	 * @param displayIdRootName The proposed string ID before any possible ID
	 * 							numbering.
	 * @param project The project in which the entry will reside.
	 * @return A unique display ID string for an entry in the specified
	 * 		   project.
	 * 
	 * @see #generateUniqueDisplayName(String, NdRmaEntry)
	 * @see #generateUniqueDisplayName(String, NdRmaDirectory)
	 */	
	public static String generateUniqueDisplayName(String displayIdRootName,
					NdRmaProject project) throws NdRMAException
	{
		String uniqueDisplayId = displayIdRootName;
		NdRmaDirectory[] directories;
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();
			// Filters are suspended only while the directory list is collected. Each per-directory
			// call suspends them again for its own lookups.
			filterManager.suspendFilters();
			directories = project.getAllDirectories(false);
		}
		finally
		{
			filterManager.resumeFilters();
			projToLock.releaseLock();
		}

		// The name returned for one directory becomes the root for the next one. The final value
		// has passed through every directory of the project in the order getAllDirectories returns
		// them.
		for(int nIndex = 0; nIndex < directories.length; nIndex++)
		{
			uniqueDisplayId = generateUniqueDisplayName(uniqueDisplayId, directories[nIndex]);
		}

		return(uniqueDisplayId);
	}
	
	/**
	 * Generates a unique display ID string for an entry.
	 * <br>
	 * The entry and display ID prefix must be specified.  If the entry is
	 * a transient query instance, the directory recorded in its file is
	 * used; otherwise, the entry's parent directory is used. 
	 * <br>
	 * A numeric suffix is added to the initial display id, starting with "1".
	 * If the new id is unique, it is returned; otherwise the numeric suffix
	 * is incremented until a unique entity name is found.
	 * 
	 * @param displayIdRootName
	 * 			The proposed string ID before any possible ID numbering.
	 * @param entry
	 * 			A potential new entry.
	 * 
	 * @return The unique display name.
	 * @throws NdRMAException
	 * 
	 * @see #generateUniqueDisplayName(String, NdRmaDirectory)
	 * @see #generateUniqueDisplayName(String, NdRmaProject)
	 */
	static public String generateUniqueDisplayName(String displayIdRootName, NdRmaEntry entry)
																	throws NdRMAException
	{
		NdRmaDirectory parentDir = null;
		
		// Check for a transient query entry.
		if(isQueryInstance(entry))
		{
			NdRmaQueryInstance qinst = getEntryAsQueryInstance(entry);
			if(qinst.isTransient())
			{
				parentDir = ((InstanceFileEntry)qinst.getFile()).getParentDirectoryNoCheck();
			}	
		}
		
		// If not transient, get the normal parent directory.
		if(parentDir == null)
		{
			parentDir = entry.getParentDirectory();
		}

		return generateUniqueDisplayName(displayIdRootName, parentDir);
	}

	/**
	 * Generates a unique display ID string for a specified directory.
	 * <br>
	 * The directory and display ID prefix must be specified.
	 * <br>
	 * A numeric suffix is added to the initial display id, starting with "1".
	 * If the new id is unique, it is returned; otherwise the numeric suffix
	 * is incremented until a unique entity name is found.
	 * 
	 * @param displayIdRootName
	 * 			The proposed string ID before any possible ID numbering.
	 * 
	 * @param parentDir
	 * 			The directory.
	 * 
	 * @return A unique display name
	 * @throws NdRMAException
	 * 
	 * @see #generateUniqueDisplayName(String, NdRmaEntry)
	 * @see #generateUniqueDisplayName(String, NdRmaProject)
	 */	
	static public String generateUniqueDisplayName(String displayIdRootName,
												   NdRmaDirectory parentDir)
		throws NdRMAException
	{
		// The numeric suffix always starts at 1, whatever number the root ended in. If "Rule5" is
		// taken, the candidates are "Rule1", "Rule2" and so on, until one matches no entry.
		int displayIDIndex = 1;

		// Trim spaces at the beginning and end
		//
		String newDisplayID = displayIdRootName.trim();
		// The trimmed root is tried first as it stands. A numbered name is only produced once that
		// exact name is taken.
		String resourceName = newDisplayID;
		
		// Remove trailing numbers if they exist
		for(int n = resourceName.length() - 1; n >= 0; n--)
		{
			// Stop at the last character that is not a digit
			if(!isNumeric(resourceName.substring(n, n+1)))
			{
				resourceName = resourceName.substring(0, n + 1);
				break;
			}
		}
		NdRmaProject proj = parentDir.getProject();
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)proj).getPromProject();
		projToLock.acquireLock();
		NdRmaEntry[] entries;
		NdRmaGloballyDeletedFile[] deletedEntries;
		try
		{
			filterManager = (EntryFilterManager)proj.getEntryFilterManager();
			// Filters are suspended so that entries hidden by the current filters still count as
			// taken. Without this, a generated name could match a filtered-out entry.
			filterManager.suspendFilters();
			entries = parentDir.getEntries();
			deletedEntries = parentDir.getGloballyDeletedFiles();
		}
		finally
		{
			filterManager.resumeFilters();
			projToLock.releaseLock();
		}

		// Globally deleted files of the directory count as taken names too, so a new name never
		// matches a deleted file's display name.
		List entriesList = Arrays.asList(entries);
		List deletedEntriesList = Arrays.asList(deletedEntries);
		List allEntries = new ArrayList();
		allEntries.addAll(entriesList);
		allEntries.addAll(deletedEntriesList);

		entries = (NdRmaEntry[])allEntries.toArray(new NdRmaEntry[0]);
		// Loop until we find a unique display name.
		boolean found = true;
		while(found)
		{
			found = false;

			for(int i = 0; i < entries.length; i++)
			{
				// Names are compared ignoring case, so "Rule1" and "RULE1" collide. After each
				// change to the candidate the scan starts over from the first entry.
				if(entries[i].getDisplayName().equalsIgnoreCase(newDisplayID))
				{
					// Set the found flag to force a repeat.
					//
					found = true;

					// Increment the displayIDIndex
					//
					newDisplayID = resourceName + String.valueOf(displayIDIndex++);
					break;
				}
			}
		}
		return newDisplayID;
	}

	public static String getDisplayPathAsString(NdRmaEntry entry) throws NdRMAException
	{
		String path = "";
		// Transient query instances have no display path and give "". Otherwise the parts are
		// joined with "/", so ["Rules", "Pricing", "T1"] gives "Rules/Pricing/T1", and an empty
		// path gives "".
		if(!isTransientQueryInstance(entry))
		{
			String[] displayPaths = (entry.getDisplayPath());
			for(int i = 0; i < displayPaths.length; i++)
			{
				path = path + displayPaths[i] + "/";
			}
			if(path.length() > 0)
			{
				// remove last "/"
				path = path.substring(0, path.length() -1);
			}
		}
		return path;
	}
	
	/**
	 * Returns true if the current user is free to checkout the specified entry.
	 * <br>
	 * 
	 * @param entry
	 * 			The specified entry.
	 * @return True if the entry can be checked out by the current user,
	 * 			or, false, otherwise.
	 * @throws NdRMAException
	 */
	public static boolean canBeCheckedOutByThisUser(NdRmaEntry entry)
		throws NdRMAException
	{
		NdRmaProject project = entry.getProject();
		NdRmaRepository rep = project.getRepository();
		if (!rep.isVersionControlled()) return false;
		
		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		if(info == null) {
			return false;	
		}

		NdRepositoryEntryLockInfo lockInfo = info.getVersioningLockInfo();
		// New files are never offered for check-out, even when their lock status is 1.
		if(lockInfo == null || isNew(entry))
			return false;

		return (lockInfo.getLockStatus() == 1);
	}
	
	/**
	 * Returns true if the current user is free to check in the specified entry.
	 * <br>
	 * 
	 * @param entry
	 * 			The specified entry.
	 * @return True if current user can check in the entry to the repository, 
	 * 			or, false, otherwise.
	 * @throws NdRMAException
	 */
	static public boolean canBeCheckedInByThisUser(NdRmaEntry entry)
		throws NdRMAException
	{
		NdRmaProject project = entry.getProject();
		NdRmaRepository rep = project.getRepository();
		if (!rep.isVersionControlled()) return false;

		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		if(info == null) {
			return false;	
		}

		NdRepositoryVersionResultSet statusResultSet = info.getVersioningStatusInfo();
		if(statusResultSet == null)
			return false;

		// True when the lock status is 2 or the version status is 1. The lock info is read without
		// a null check, so it must exist whenever status info exists.
		return((info.getVersioningLockInfo().getLockStatus() == 2) ||
		  (statusResultSet.getVersionStatus() == 1));
	}

	/**
	 * Returns true if the current user is free to modify the specified entry locally.
	 * <br>
	 * 
	 * @param entry
	 * 			The specified entry.
	 * @return True if current user can modify the entry locally,
	 * 			or, false, otherwise.
	 * @throws NdRMAException
	 */
	static public boolean canBeLocallyModifiedByThisUser(NdRmaEntry entry)
		throws NdRMAException
	{
		NdRmaProject project = entry.getProject();
		NdRmaRepository rep = project.getRepository();
		// Without version control every entry can be modified locally.
		if (!rep.isVersionControlled()) return true;

		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		if(info == null) {
			return false;	
		}

		NdRepositoryVersionResultSet statusResultSet = info.getVersioningStatusInfo();
		if(statusResultSet == null)
			return false;

		NdRepositoryEntryLockInfo lockInfo = info.getVersioningLockInfo();

		// Returns true when the lock status is 2 or the version status is 1. Unlike the other
		// checks here, this one returns true when the repository is not version-controlled.
		return((lockInfo.getLockStatus() == 2) &&
		   (lockInfo.getLockStatus() != 3) ||
		    statusResultSet.getVersionStatus() == 1);
	}

	public static boolean isNotCheckedOut(NdRmaEntry entry) throws NdRMAException
	{
		NdRmaProject project = entry.getProject();
		NdRmaRepository rep = project.getRepository();
		// Without version control, or without versioning or lock info, the result is false.
		// Otherwise it is true for lock status 1.
		if (!rep.isVersionControlled()) return false;
		
		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		if(info == null) {
			return false;	
		}

		NdRepositoryEntryLockInfo lockInfo = info.getVersioningLockInfo();
		if(lockInfo == null)
			return false;

		return (lockInfo.getLockStatus() == 1);

	}

	public static boolean isLocallyCheckedOutByThisUser(NdRmaEntry entry) throws NdRMAException
	{
		NdRmaProject project = entry.getProject();
		NdRmaRepository rep = project.getRepository();
		if (!rep.isVersionControlled()) return false;
		
		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		if(info == null) {
			return false;	
		}

		NdRepositoryEntryLockInfo lockInfo = info.getVersioningLockInfo();
		if(lockInfo == null)
			return false;

		// True only for lock status 2. The != 3 test is implied by that.
		return (lockInfo.getLockStatus() == 2) &&
		   (lockInfo.getLockStatus() != 3);

	}
	
	public static void releaseLocks(NdRmaRepository repo, NdRmaEntry[] entries)
		throws NdRMAException
	{
		NdRomConnectionContext ncc = ((EmbeddedRmaRepositoryImpl)repo).getConnectionContext();
		NdVersioningRepositoryConnection versioningRepositoryConnection =  
				ncc.getWorkspace().getRepositoryConfig().
					getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();

		for(int i = 0; i < entries.length; i++)
		{
			NdRmaEntry entry = entries[i];
			// Every entry must have versioning and lock info. Each lock is released for the user
			// that holds it, one location per call.
			NdRepositoryEntryLockInfo lockInfo =
				entries[i].getVersioningInfo().getVersioningLockInfo();
			String userId = lockInfo.getUserId();
			NdLocation[] locations = new NdLocation[] { entry.getLocation() };
			try
			{
				// The first failure stops the loop. Locks released before it stay released.
				ncc.getVersionSystemAdmin().releaseCheckedOutEntries(locations, userId, versioningRepositoryConnection);
			}
			catch (NdRepositoryException ex)
			{
				throw new NdRMAException(ex);
			}
		}
	}

	static public void reload(NdRmaEntry entry) throws NdRMAException
	{
		// Only files are reloaded; other entries are ignored.
		if(!isFile(entry))
		{
			return;
		}
		((NdRmaFile)entry).reloadContent();
	}

   /**
	 * Returns true if the entry is an editable file that has been modified.
	 * 
	 * @param entry  The entry.
	 * 
	 * @return  True if this editable file has been modified.
	 */
	public static boolean isModified(NdRmaEntry entry)
	{
		if(!isEditableFile(entry)) {
			return false;
		}

		return ((NdRmaEditableFile)entry).isModified();
	}

	public static boolean isNew(NdRmaEntry entry)
	{
		if(!isFile(entry)) {
			// Only files can be new; any other entry gives false.
			return false;
		}

		return ((NdRmaFile)entry).isNew();
	}

	/**
	  * Returns true if the versioning status of the entry is up to date.
	  */
	public static boolean isUpToDate(NdRmaEntry entry) throws NdRMAException
	{
		boolean retVal = false;
		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		// An entry without versioning info is reported as not up to date.
		if (info != null)
		{
			retVal = NdRepositorySupport.
						isUpToDate(info.getVersioningStatusInfo());
		}
		return retVal;
	}
	
	/**
	  * Returns true if the versioning status of the entry requires an update.
	  */
	public static boolean isUpdateNeeded(NdRmaEntry entry) throws NdRMAException
	{
		boolean retVal = false;
		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		// An entry without versioning info is reported as needing no update.
		if (info != null)
		{
			retVal = NdRepositorySupport.
						isUpdateNeeded(info.getVersioningStatusInfo());
		}
		return retVal;
	}

	public static boolean isDeleted(NdRmaEntry entry) throws NdRMAException
	{
		return(RmaEntryUtil.isDeleted(entry));
	}

	public static boolean isLocallyModifiedByThisUser(NdRmaEntry entry)
		throws NdRMAException
	{
		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		if(info == null) {
			return false;	
		}

		NdRepositoryVersionResultSet statusResultSet = info.getVersioningStatusInfo();
		if(statusResultSet == null)
			return false;

		// True only for version status 3. Missing versioning info or status info gives false.
		return(statusResultSet.getVersionStatus() == 3);
	} 

	public static boolean isLocallyCreatedByThisUser(NdRmaEntry entry) throws NdRMAException
	{
		NdRmaEntryVersioningInfo info = entry.getVersioningInfo();
		if(info == null) {
			return false;	
		}		
		
		NdRepositoryVersionResultSet statusResultSet = info.getVersioningStatusInfo();
		if(statusResultSet == null)
			return false;

		// True only for version status 1.
		return(statusResultSet.getVersionStatus() == 1);
	} 

	/**
	 * Determines whether the supplied string contains only numbers or not.
	 *
	 * @param	string	The string to check.
	 * @return	<code>true</code> if the string contains only numbers;
	 *			<code>false</code> otherwise.
	 */
	private static boolean isNumeric(String string)
	{
		// Used on single characters only. Integer.parseInt also accepts non-ASCII decimal digits,
		// while a lone "+" or "-" fails to parse and counts as non-numeric.
		boolean retCode = true;
		try
		{
			// Attempt to parse the string as an integer.
			Integer.parseInt(string);
		}
		catch (NumberFormatException e)
		{
			// The string contains invalid characters.
			retCode = false;
		}
		return(retCode);
	}
	
	public static boolean shouldPromptToSave(NdRmaEntry entry)
	{
		boolean retVal;
		boolean isInstance = isInstanceFile(entry);
		boolean isPartOfInstance = isSubInstanceStoredSeparately(entry);
		boolean isNew = isNew(entry);
		boolean isModified = isModified(entry);
		boolean isQueryInstance = isTransientQueryInstance(entry);

		// A prompt needs an instance file or a separately stored sub-instance that is new or
		// modified. Transient query instances are never prompted. isModified is true only for
		// editable files.
		retVal = (isInstance || isPartOfInstance) &&
				(isNew || isModified) &&
				!isQueryInstance;
		return(retVal);
	}
	
	public static void handleImplicitCheckOut(NdRmaEntry entry)
							throws NdRMAException
	{
		// Null entries and entries with version status 1 (locally created) are skipped without
		// touching versioning.
		if (entry == null || isLocallyCreatedByThisUser(entry))
		{
			return;
		}
		
		NdRmaEntryVersioningOperations vOps = entry.getVersioningOperations();		
		// Implicit check-out applies only to instance files, projects and BOM files. For any other
		// entry type nothing happens.
		if (vOps != null &&
			(
			(isInstanceFile(entry)) || 
			(isProject(entry)) ||
			(isBomFile(entry))
			)
		  )
								
		{
			// The checkout is always redone. An existing local checkout is cancelled first and
			// then checkOut is called.
			if (isLocallyCheckedOutByThisUser(entry))
			{
				vOps.cancelCheckOut();
			}
			
			vOps.checkOut();
		} 
	}

	/**
	 * Performs a check-in of this entry and returns the resulting entry.
	 *
	 * @param entry
	 * @param comment
	 *			The comment for the check-in.
	 *          May be <code>null</code>.
	 * @return	The checked-in entry, or the supplied entry if it has
	 *			no versioning operations.
	 * @throws NdRMAException	If the check-in fails.
	 */
	public static NdRmaEntry handleImplicitCheckIn(NdRmaEntry entry, String comment)
							throws NdRMAException
	{
		// A null entry, or one without versioning operations, comes back unchanged.
		NdRmaEntry updatedFile = entry;
		if (entry != null)
		{
			NdRmaEntryVersioningOperations vOps = entry.getVersioningOperations();
			if(vOps != null)
			{
				// checkIn can return a different entry object than the one passed in, so callers
				// should continue with the returned entry.
				updatedFile = vOps.checkIn(comment);
			}
		}
		return(updatedFile);
	}

	public static void handleImplicitCancelCheckOut(NdRmaEntry entry)
							throws NdRMAException
	{
		if (entry == null || isLocallyCreatedByThisUser(entry))
		{
			return;
		}
		
		NdRmaEntryVersioningOperations vOps = entry.getVersioningOperations();		
		if (vOps != null)
		{
			if (isLocallyCheckedOutByThisUser(entry))
			{
				vOps.cancelCheckOut();
			}
		} 
 	}
 	
 	public static NdRmaQueryInstance[] getSearchQueryInstancesUnfiltered(NdRmaProject project,
 																         boolean refresh)
 		throws NdRMAException
 	{
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			// The inclusion filter is suspended and deleted entries are excluded only for this
			// call, under the project lock. A return inside the try still runs the finally, so
			// both are reset before the caller gets the array.
			filterManager.getInclusionFilter().suspend();

			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			return(project.getSearchQueryInstances(refresh));
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
 		
 	}

 	public static NdRmaQueryInstance[] getComparisonQueryInstancesUnfiltered(NdRmaProject project,
 																     boolean refresh)
 		throws NdRMAException
 	{
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();

			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			return(project.getComparisonQueryInstances(refresh));
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
 	}

 	public static NdRmaQueryInstance[] getVerificationQueryInstancesUnfiltered(NdRmaProject project,
 																     boolean refresh)
 		throws NdRMAException
 	{
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();

			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			return(project.getVerificationQueryInstances(refresh));
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
 	}

 	/**
	 * Returns the search query templates of the project, excluding entries
	 * marked deleted.
	 */
 	public static NdRmaQueryTemplate[] getSearchQueryTemplatesUnfiltered(NdRmaProject project,
 																         boolean refresh)
 		throws NdRMAException
 	{
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();
						
			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());

			// ignoreTransient is called on every returned template while the lock and filters are
			// still in place. Every template must be an RmaQueryTemplate or the cast fails.
			NdRmaQueryTemplate[] qtemps = project.getSearchQueryTemplates(refresh);
			for(int i=0; i<qtemps.length; i++)
			{
				((RmaQueryTemplate)qtemps[i]).ignoreTransient();
			}
			return(qtemps);
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
 	}

 	public static NdRmaQueryTemplate[] getComparisonQueryTemplatesUnfiltered(NdRmaProject project,
 																     boolean refresh)
 		throws NdRMAException
 	{
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();

			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());

			NdRmaQueryTemplate[] qtemps = project.getComparisonQueryTemplates(refresh);
			for(int i=0; i<qtemps.length; i++)
			{
				((RmaQueryTemplate)qtemps[i]).ignoreTransient();
			}

			return(qtemps);
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
 	}

 	public static NdRmaQueryTemplate[] getVerificationQueryTemplatesUnfiltered(NdRmaProject project,
 																     boolean refresh)
 		throws NdRMAException
 	{
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();

			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());

			NdRmaQueryTemplate[] qtemps = project.getVerificationQueryTemplates(refresh);
			for(int i=0; i<qtemps.length; i++)
			{
				((RmaQueryTemplate)qtemps[i]).ignoreTransient();
			}

			return(qtemps);
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
 	}

 	public static NdRmaTemplate[] getFilterTemplatesUnfiltered(NdRmaProject project,
 																     boolean refresh)
 		throws NdRMAException
 	{
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();

			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());

			// Each filter template must be a TemplateFileEntry for the cast to succeed.
			NdRmaTemplate[] ftemps = project.getFilterTemplates(refresh);
			for(int i=0; i<ftemps.length; i++)
			{
				((TemplateFileEntry)ftemps[i]).ignoreTransient();
			}

			return(ftemps);
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
 	}

	public static NdRmaEntry lookupEntryByLocationUnfiltered(NdRmaProject project,
															 NdLocation location)
		throws NdRMAException
	{		
	 	// By default entries marked deleted are not found.
	 	return lookupEntryByLocationUnfiltered(project, location, true);
	}
	
	public static NdRmaEntry lookupEntryByLocationUnfiltered(NdRmaProject project,
															 NdLocation location,
															 boolean excludeDeletedEntries)
		throws NdRMAException
	{
		NdRmaEntry entry = null;
		
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();
			// The secondary filter is cleared in the finally even when it was not set here, so any
			// filter set before the call is dropped in both cases.
			if (excludeDeletedEntries)
			{
				filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			}
			entry = project.lookupEntryByLocation(location);

			// Only template file entries get ignoreTransient; other entry types are returned as
			// they are.
			if(entry instanceof NdRmaTemplateFile)
			{
				((TemplateFileEntry)((NdRmaTemplateFile)entry).getTemplate()).ignoreTransient();
			}
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
		return(entry);
	}
	
	public static NdRmaEntry[] getEntriesUnfiltered(NdRmaDirectory directory)
		throws NdRMAException
	{
		NdRmaProject project = directory.getProject();
		
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)project).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)project.getEntryFilterManager();
			
	 		filterManager.getInclusionFilter().suspend();
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			NdRmaEntry[] entries = directory.getEntries();

			// Template file entries in the result get ignoreTransient before the lock is released.
			for(int i=0; i<entries.length; i++)
			{
				if(entries[i] instanceof NdRmaTemplateFile)
				{
					((TemplateFileEntry)((NdRmaTemplateFile)entries[i]).getTemplate()).ignoreTransient();
				}
			}
	
			return(entries);
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
	}
	
	/**
	 * Closes the views with the supplied name in the session, provided the
	 * view's entry belongs to the session's project.
	 * <br>
	 * 
	 * @param session	The session associated with the project to which
	 * 					the desired view	was created.
	 * @param viewName	The view title text.
	 * 
	 * @throws   NdRMAException
	 */
	public static void closeView(final NdRmaSession session, String viewName) throws NdRMAException
	{
		NdRmaView viewToClose = session.getView(viewName);
		if (viewToClose == null) return; //return gracefully.
		
		NdRmaEntry viewEntry = viewToClose.getViewEntry();
		if (viewEntry == null) return; //return gracefully
		NdRmaProject viewProject = viewEntry.getProject();
		// Projects are compared by the string form of their locations. A view whose entry lives in
		// another project is left open.
		if (!viewProject.getLocation().toString().equals(session.getProject().getLocation().toString()))
			return;

		// Cleanup runs before the views are closed, while the view still holds its entry. Every
		// view with this name is then closed, not only the one that was checked.
		handleViewEntryCleanup(viewEntry, viewToClose);
		session.closeAllViews(viewName);
	}

	/**
	 * Disposes the entry and other related entries in a view.
	 */
	public static void handleViewEntryCleanup(NdRmaEntry viewEntry, NdRmaView viewToClose)
		throws NdRMAException
	{
		
		// Only instance files get any cleanup. A non-transient query instance has its implicit
		// checkouts cancelled but is not disposed.
		if (viewEntry instanceof NdRmaInstanceFile) 
		{
			//cancel the implicit check-out of the file
			if(viewToClose.getViewProperties().isImplicitlyVersioned())
			{
				handleImplicitCancelCheckOut(viewEntry);
			}
			
			//cancel the implicit check-out of the parent view's entry
			if(viewToClose.getParentView() != null)
			{
				if(viewToClose.getParentView().getViewProperties().isImplicitlyVersioned())
				{
					handleImplicitCancelCheckOut(viewToClose.getParentView().getViewEntry());
				}
			}
			if (isQueryInstance(viewEntry)) 
			{
				NdRmaQueryInstance qinst = getEntryAsQueryInstance(viewEntry);
				if (qinst.isTransient()) 
				{
					//dispose of transient entry
					synchronized(viewToClose)
					{
						// The entry is detached from the view before it is disposed, and both
						// steps run while holding the view's monitor. Code that synchronizes on
						// the view sees either the live entry or none.
						viewToClose.setViewEntry(null);						
						qinst.dispose();
						qinst = null;
					} 					
				}			
			} 
			else 
			{
				NdRmaInstanceFile instFile = (NdRmaInstanceFile)viewEntry;
				// Only file versions have their instance disposed. An ordinary instance file keeps
				// its instance.
				if (instFile.isFileVersion()) {
					NdRmaInstance instance = getEntryAsInstance(viewEntry);
					instance.dispose();	
				}	
			}
		}
	}

	public static NdRmaFile[] getSubInstanceStoredSeparatelyFiles(NdRmaInstance instance)
	   throws NdRMAException
    {
		Vector instSeparateFiles = new Vector();
		NdInstanceElementNode[] subInstanceNodes = instance.getSubInstanceStoredSeparatelyNodes();
		NdAbstractInstanceNode abNode;
		for(int i = 0; i < subInstanceNodes.length; i++)
		{
			abNode = (NdAbstractInstanceNode)subInstanceNodes[i];
			// Nodes without an instance or without a separate file are skipped. The result keeps
			// node order.
			if(abNode.getInstance() != null)
			{
				NdRmaEditableFile instFile = abNode.getInstanceStoredSeparatelyFile();
				if(instFile != null)
				{
					instSeparateFiles.addElement(instFile);
				}
			}
		}

		NdRmaFile[] instFileArray = new NdRmaFile[instSeparateFiles.size()];
		instSeparateFiles.copyInto(instFileArray);
		return(instFileArray);
    }

	public static NdRmaFile[] getSubInstanceStoredSeparatelyFilesForCheckIn(NdRmaInstance instance)
      throws NdRMAException
	{
		Vector vectToReturn = new Vector();
		NdRmaFile[] filesToReturn = null;
		
		NdRmaRepository repository = instance.getFile().getProject().getRepository();
		// Without version control there is nothing to check in, so an empty array is returned and
		// the prom project is not synchronized on.
		if (!repository.isVersionControlled())
		{
			return new NdRmaFile[0];
		}


		synchronized(((RmaInstanceImpl)instance).getPromProject())
		{
			NdRmaFile[] instFiles =	getSubInstanceStoredSeparatelyFiles(instance);
			int nInstFiles = instFiles.length;
			if(nInstFiles > 0)
			{
				NdRomEntry[] entries = new NdRomEntry[nInstFiles];
				for(int i = 0; i < nInstFiles; i++)
				{
					RmaFileBase base = (RmaFileBase)instFiles[i];
					entries[i] = base.getEntry();
				}

				try
				{
					// The entry set is built on the parent directory of the first file. Every
					// separately stored file of the instance is expected to share that directory.
					NdRomDirectory parentDir = entries[0].getParentDirectory();
					NdRomExplicitEntrySet entrySet = new NdRomExplicitEntrySet(parentDir,false,entries);
					NdRepositoryVersionResultSet[] versInfos = RepositoryEntryUtil.getStatusInfos(entrySet);
					
					NdRepositoryEntryLockInfo[] lockInfos = RmaEntryUtil.getLockInfos(versInfos, entrySet);
					
					for(int i = 0; i < nInstFiles; i++)
					{
						// lockInfos and versInfos are parallel to instFiles, one index per file. A
						// file is offered for check-in under the same test as
						// canBeCheckedInByThisUser: lock status 2 or version status 1.
						if( (lockInfos[i].getLockStatus() == 2) ||
							(versInfos[i].getVersionStatus() == 1) 
						  )
						{
							vectToReturn.add(instFiles[i]);
						}
					}
				}
				catch (NdRomException ex)
				{
					throw new NdRMAException(ex);
				}
			}
		}
		filesToReturn = new NdRmaFile[vectToReturn.size()];
		vectToReturn.copyInto(filesToReturn);
		return (filesToReturn);
    }


    /**
     * Returns the versioned entry for the current entry.
     *
     * @param entry Entry whose versioned entry is to be returned
     * @param version   a string indicating the version of the entry to be returned:
     *                      <li>BaseVersion 
     *                      <li>LatestInRepositoryVersion 
     *                      <li>LocalVersion
     *                      <li>or a version id.
     * @return NdRmaEntry the versioned entry corresponding to the current entry depending on the
     *                    <code> version </code> supplied, or null if none is found
     */
    static public NdRmaEntry getVersionedRmaEntry(NdRmaEntry entry, String version)
        throws NdRMAException {
        NdRmaEntry versionedEntry = null;
      
        NdRmaEntryVersioningOperations verOp = entry.getVersioningOperations();
        NdRmaEntryVersioningInfo versionInfo = entry.getVersioningInfo();

        // "LatestInRepositoryVersion" uses the current version id and "BaseVersion" uses the
        // working version id. "LocalVersion" returns the entry itself, and any other string is
        // taken as a version id. version must not be null.
        if (version.equals("LatestInRepositoryVersion")){

           if (verOp != null && versionInfo != null) {

               NdRepositoryVersionResultSet versionResultSet = versionInfo.getVersioningStatusInfo();
               if (versionResultSet != null) {
                   String currentVersionId = versionResultSet.getCurrentVersionId();
                   // An empty version id or missing status info leaves the result null.
                   if (RmaEntryUtil.isNonBlank(currentVersionId)) {
                       versionedEntry = verOp.getVersion(currentVersionId);
                   }
               }
           }
        } else if (version.equals("BaseVersion")) {  // getWorkingVersionId
            if (verOp != null && versionInfo != null) {
                NdRepositoryVersionResultSet versionResultSet = versionInfo.getVersioningStatusInfo();
                if (versionResultSet != null) {
                    String fileVersionId = versionResultSet.getWorkingVersionId();
                    if (RmaEntryUtil.isNonBlank(fileVersionId)) {
                        versionedEntry = verOp.getVersion(fileVersionId);
                    }
                }
            }
        } else if (version.equals("LocalVersion")) {
            versionedEntry = entry;
        } else {
            if (verOp != null) {
                versionedEntry = verOp.getVersion(version);
            }
        }
	return versionedEntry;
    }



	/**
	 * Determines whether the supplied argument is "true", ignoring case.
	 *
	 * @param	val    A value coming from user input ( be it from a UI or command line ).
	 * @return	<code>true</code> if it is some form of "true",
	 *			<code>false</code> otherwise.
	 */

	public static	boolean isValueTrue( String val )
	{
		String trueString = Boolean.TRUE.toString();
		// Null gives false. The check ignores case but does not trim, so " true" gives false.
		return( val != null && trueString.equalsIgnoreCase( val ) );
	}

	public static	boolean isValueFalse( String val )
	{
		String streueString = Boolean.FALSE.toString();
		// equalsIgnoreCase returns false for null, so null counts as neither true nor false.
		return( streueString.equalsIgnoreCase( val ) );
	}

	/**
	 * Return the version ID if this is a file version or null if it is not a file version
	 * @param instanceFile The instance file.
	 */
	public static String getVersionId(NdRmaEntry instanceFile)
	{
		// Non-files and files that are not file versions give null.
		if (isFile(instanceFile) )
		{
			NdRmaFile instanceFileVersion = (NdRmaFile) instanceFile;
			if ( instanceFileVersion.isFileVersion() )
			{
				return ( ( RmaFileBase ) instanceFileVersion ).getFileVersion();
			}
		}
		return null;		
	}
	
	public static boolean isDisplayNodeIncluded(NdRmaProject currentProject,
												NdRmaInstance instance,
												NdAbstractInstanceNode displayNode)
		throws NdRMAException
	{
	    boolean result = true;
	    NdRmaEntryFilterManager filterMgr = currentProject.getEntryFilterManager();
	    // Nodes are always included when no filter is applied, when there is no instance, or when
	    // the instance is a query instance.
	    if ( (filterMgr != null) && filterMgr.isAnyFilterApplied() && (instance != null) && !instance.isQueryInstance() )
	    {
	        // A node with no source, or with null source info, is judged by the file of its owning
	        // instance. Otherwise it is judged by its separately stored file.
	        if ( ! displayNode.hasSourceDefined() || (displayNode.getSourceInfo() == null) )
	        {
	        	NdRmaFile instanceFile = displayNode.getInstance().getFile();
	        	// Without an instance file the node stays included.
	        	if (instanceFile != null)
	            {
	        		result = !(((EntryFilterManager)filterMgr).isEntryExcluded(instanceFile));
	            }
	        }
	        else
	        {
	        	NdRmaEditableFile instFile = displayNode.getInstanceStoredSeparatelyFile();
	           	result = !(((EntryFilterManager)filterMgr).isEntryExcluded(instFile));
	        }
	    }
	    return (result);
	}
	
	/**
	 * Returned when nothing was pasted.
	 */
	private static final NdRmaClipboardObject[] NO_OBJECTS = new NdRmaClipboardObject[0];

	/**
	 * Cuts nodes at the UIDPaths stored in the supplied objects
	 * into this instance session's clipboard. These nodes are
	 * also deleted from the their containing instances.
	 *
	 * @param	session  The session which holds the clipboard to use.
	 * @param	object   The single node to cut.
	 * @throws	NdRMAException	If the nodes cannot be deleted.
	 *
	 * @see #paste(NdRmaSession session, NdRmaPasteTarget target)
	 * @see #copy(NdRmaSession session, NdRmaClipboardObject object)
	 */
	public static void cut(NdRmaSession session, NdRmaClipboardObject object) throws NdRMAException
	{
		cut(session, new NdRmaClipboardObject[] { object });
	}

	/**
	 * Cuts nodes at the UIDPaths stored in the supplied objects
	 * into this instance session's clipboard. The nodes are also
	 * deleted from the their containing instances.
	 *
	 * @param	session  The session which holds the clipboard to use.
	 * @param	objects  The nodes to cut.
	 * @throws	NdRMAException	If the nodes cannot be deleted.
	 *
	 * @see #paste(NdRmaSession session, NdRmaPasteTarget target)
	 * @see #copy(NdRmaSession session, NdRmaClipboardObject[] objects)
	 */
	public static void cut(NdRmaSession session, NdRmaClipboardObject[] objects) throws NdRMAException
	{
		for(int i=0; i < objects.length; i++)
		{
			// Objects are marked as coming from a cut before they go to the clipboard, and the
			// nodes are deleted only after the copy succeeded. If copy throws, nothing has been
			// deleted.
			objects[i].setContentIsFromCut();
		}
		copy(session, objects);
		NdInstanceElementNode[] elemNodes = toNodes(objects);
		// All nodes are deleted through the instance of the first node. The objects must therefore
		// be non-empty, belong to one instance, and each be an NdInstanceElementNode.
		elemNodes[0].getInstance().deleteListNodes(elemNodes);
	}


	/**
	 * Copies nodes at the UIDPaths stored in the supplied objects
	 * into this instance session's clipboard. The nodes remain
	 * in the current instance.
	 *
	 * @param	session  The session which holds the clipboard to use.
	 * @param	object   The single node to copy.
	 * @throws	NdRMAException	If the content cannot be added to the clipboard.
	 *
	 * @see #paste(NdRmaSession session, NdRmaPasteTarget target)
	 * @see #cut(NdRmaSession session, NdRmaClipboardObject[] objects)
	 */
	public static void copy(NdRmaSession session, NdRmaClipboardObject object) throws NdRMAException
	{
		copy(session, new NdRmaClipboardObject[] { object });
	}

	/**
	 * Copies nodes at the UIDPaths stored in the supplied objects
	 * into this instance session's clipboard. The nodes remain
	 * in the current instance.
	 *
	 * @param	session  The session which holds the clipboard to use.
	 * @param	objects  The nodes to copy.
	 * @throws	NdRMAException	If the content cannot be added to the clipboard.
	 *
	 * @see #paste(NdRmaSession session, NdRmaPasteTarget target)
	 * @see #cut(NdRmaSession session, NdRmaClipboardObject[] objects)
	 */
	public static void copy(NdRmaSession session, NdRmaClipboardObject[] objects) throws NdRMAException
	{
		session.getClipboard().addContent(objects);
	}

	public static NdRmaClipboardObject[] paste(NdRmaSession session, NdRmaPasteTarget target)
		throws NdRMAException
	{
		if(target instanceof NdInstanceElementNode)
		{
			return pasteAtNode(session, (NdInstanceElementNode)target);
		}
		// Targets that are not instance element nodes paste nothing.
		return NO_OBJECTS;
	}


	/**
	 * Pastes the current content of this instance session's clipboard
	 * to the position indicated by the specified element node. If the specified
	 * element node is its own paste target container the clipboard content will
	 * be added to it; otherwise it will be inserted before the given node.
	 *
	 * Unique value elements will be adjusted.
	 *
	 * If the clipboard has no content or does not contain compatible content for the
	 * specified element node the method does nothing and returns immediately.
	 *
	 * @param	session  The session which holds the clipboard to use.
	 * @param	node     The element node associated with the position to paste to.
	 * @return	An array of NdRmaClipboardObject that were pasted to the instance.
	 * @throws	NdRMAException
	 *
	 * @see #cut(NdRmaSession, NdRmaClipboardObject[])
	 * @see #copy(NdRmaSession, NdRmaClipboardObject[])
	 */
	private static NdRmaClipboardObject[] pasteAtNode(NdRmaSession session, NdInstanceElementNode node)
		throws NdRMAException
	{
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)session.getProject()).getPromProject();
		projToLock.acquireLock();
		try
		{
			// Both checks run under the project lock together with the paste, so the clipboard and
			// the target are checked and used in one locked section.
			NdRmaClipboard clipboard = session.getClipboard();
			if(! clipboard.hasContent()) {
				return NO_OBJECTS;
			}
			if(! clipboard.canPasteContentToTarget(node)) {
				return NO_OBJECTS;
			}

			return pasteClipboardContent(clipboard, node);
		}
		finally
		{
			projToLock.releaseLock();
		}
	}

	/**
	 * Pastes the content of the specified clipboard to the specified element node.
	 * If the specified element node is its own paste target container the clipboard
	 * content will be added to it; otherwise it will be inserted before the given node.
	 *
	 * Unique value elements will be adjusted.
	 *
	 * @param	clipboard  The clipboard whose content is pasted.
	 * @param	node     The element node associated with the position to paste to.
	 * @return	An array of NdRmaClipboardObject that were pasted to the instance.
	 * @throws	NdRMAException
	 *
	 * @see #cut(NdRmaSession, NdRmaClipboardObject[])
	 * @see #copy(NdRmaSession, NdRmaClipboardObject[])
	 */
	private static NdRmaClipboardObject[] pasteClipboardContent(NdRmaClipboard clipboard, NdInstanceElementNode node)
		throws NdRMAException
	{
		NdTemplate contentTemplate = clipboard.getTemplateForContent();
		NdInstanceElementNode[] content = toNodes(clipboard.getContent());

		NdRmaInstance instance = node.getInstance();
		NdRmaPasteTargetContainer pasteTarget = node.getPasteTargetContainer();
		// A node without a paste target container accepts nothing, and the instance is not
		// changed.
		if(pasteTarget == null) {
			return NO_OBJECTS;
		}

		NdInstanceElementNode[] pastedNodes;
		// A node that is its own paste target container receives the content inside it. Any other
		// node gets the content inserted before it.
		if(pasteTarget == node)
		{
			pastedNodes = instance.insertListNodes(content, contentTemplate, node);
		}
		else
		{
			pastedNodes = instance.insertListNodesBefore(content, contentTemplate, node);
		}

		// Unique values are adjusted on the pasted copies, not on the clipboard content, so the
		// same content can be pasted again.
		return toClipboardObjects(adjustNodeUniqueValues(instance, pastedNodes));
	}


	private static NdInstanceElementNode[] adjustNodeUniqueValues(NdRmaInstance instance, NdInstanceElementNode[] pastedNodes)
		throws NdRMAException
	{
		NdPromProject projToLock = ((RmaInstanceImpl)instance).getPromProject();
		projToLock.acquireLock();
		try
		{
			// The first failure stops the loop. Nodes adjusted before it stay adjusted, and the
			// exception is wrapped in NdRMAException.
			for(int i=0; i < pastedNodes.length; i++)
			{
				NdInstantiationElement instElem = getInstantiationElement(pastedNodes[i]);	
				try
				{
					NdPromProviderUtil.adjustUniqueValues(instElem);
				}
				catch(NdInstantiationException e)
				{
					throw new NdRMAException(e);
				}
			}
		}
		finally
		{
			projToLock.releaseLock();
		}

		return pastedNodes;
	}


	private static NdInstantiationElement getInstantiationElement(NdInstanceElementNode node)
	{
		assertAbstractInstanceNode(node);
		return (NdInstantiationElement)((NdAbstractInstanceNode)node).getInstantantiationElement();
	}


	private static void assertAbstractInstanceNode(NdInstanceElementNode node)
		throws NdAssertionException
	{
		if(! (node instanceof NdAbstractInstanceNode ) ) {
			// Thrown before any cast, so callers get this assertion instead of a
			// ClassCastException.
			throw new NdAssertionException(NdStrings.formatOne("NodeNotInstanceOf", "NdAbstractInstanceNode"));
		}
	}


	private static NdInstanceElementNode[] toNodes(NdRmaClipboardObject[] objects)
	{
		int size = objects.length;
		NdInstanceElementNode[] a = new NdInstanceElementNode[size];
		for(int i=0; i < size; i++)
		{
			a[i] = (NdInstanceElementNode)objects[i];
		}
		return a;	
	}

	public static NdAbstractInstanceNode getParentListNodeFromListItems(NdInstanceElementNode[] selectedNodes)
	{
		if(RmaEntryUtil.isNotEmptyArray(selectedNodes))
		{
			NdInstanceElementNode firstNode = selectedNodes[0];
			// Only the first selected node is examined. Null or empty input, or a first node that
			// is not a list item, gives null.
			if( firstNode instanceof NdInstanceNode &&
				((NdInstanceNode)firstNode).isListItem()
			  )
			{
				// A list item node is an NdInstanceNodeImpl.
				return ((NdInstanceNodeImpl)firstNode).getParentListNode();
			}	
		}
		return null;
	}


	private static NdRmaClipboardObject[] toClipboardObjects(NdInstanceElementNode[] pastedNodes)
	{
		int size = pastedNodes.length;
		NdRmaClipboardObject[] a = new NdRmaClipboardObject[size];
		for(int i=0; i < size; i++)
		{
			a[i] = pastedNodes[i];
		}
		return a;
	}
	
	public static boolean hasIfConditionInTemplateDisplayFormat(NdRmaInstance instance, NdInstanceElementNode node) throws NdRMAException
	{
	    return( ((RmaInstanceImpl)instance).hasDisplaySectionForNode(node) );
	}
	
	public static NdInstanceElementNode lookupInstanceElementNodeUnfiltered(NdRmaProject proj,
																			NdRmaInstance instance,
																			String uidPath,
																			String refVar,
																			boolean followRef)
		throws NdRMAException
	{
		NdInstanceElementNode elemNode;
		EntryFilterManager filterManager = null;
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)proj).getPromProject();
		projToLock.acquireLock();
		try
		{
			filterManager = (EntryFilterManager)proj.getEntryFilterManager();

			filterManager.getInclusionFilter().suspend();

			// Exclude entries marked deleted.
			filterManager.setSecondaryEntryExclusionFilter(new NdRmaEntryExcludeDeletedFilter());
			elemNode = instance.lookupInstanceElementNode(uidPath, refVar, followRef);
		}
		finally
		{
			filterManager.getInclusionFilter().resume();
			filterManager.setSecondaryEntryExclusionFilter(null);
			projToLock.releaseLock();
		}
		return elemNode;
	}
	
	public static String getLocalizedProjectName(NdRmaSession session, String projectLocId)
		throws NdRMAException
	{
		EmbeddedRmaRepositoryImpl repository = (EmbeddedRmaRepositoryImpl)session.getRepository();
		// Without a repository the project name cannot be resolved, so an exception is thrown
		// instead of returning null.
		if(repository == null) {
			throw new NdRMAException(NdStrings.getString("SessionHasNoRepository"));
		}
		
		NdLocation projectLocation = NdLocationFactory.createLocation(projectLocId);
		return repository.getProjectDisplayName(projectLocation);	
	}

	public static NdRmaReportDetails generateStaticContentReport(NdRmaSession session,
																 String originalPrefix,
																 String rootDirLoc,
																 boolean displayCrossRef,
																 boolean displayRuleSourceCodeInline)
		throws NdRMAException
	{
		NdRmaReportStaticConfig config =
			NdRmaReportStaticConfigFactory.createRmaReportStaticContentConfig();
		return generateStaticReport(session, config, originalPrefix, rootDirLoc,
									 displayCrossRef, displayRuleSourceCodeInline);
	}

	public static NdRmaReportDetails generateStaticCompiledReport(NdRmaSession session,
																 String originalPrefix,
																 String rootDirLoc,
																 boolean displayCrossRef,
																 boolean displayRuleSourceCodeInline)
		throws NdRMAException
	{
		NdRmaReportStaticConfig config =
			NdRmaReportStaticConfigFactory.createRmaReportStaticCompiledConfig();
		return generateStaticReport(session, config, originalPrefix, rootDirLoc,
									 displayCrossRef, displayRuleSourceCodeInline);
	}

	private static NdRmaReportDetails generateStaticReport(NdRmaSession session,
															NdRmaReportStaticConfig config,
															String originalPrefix,
															String rootDirLoc,
															boolean displayCrossRef,
															boolean displayRuleSourceCodeInline)
		throws NdRMAException
	{
		// Content and compiled reports differ only in the config factory. Every other setting is
		// copied onto the config here before the project builds the report.
		config.setReportPrefix(originalPrefix);
		config.setReportLocation(rootDirLoc);
		config.setIsCrossReferenceIncluded(displayCrossRef);
		config.setIsRuleSRLSourceIncluded(displayRuleSourceCodeInline);
		NdRmaProject project = session.getProject();
		return project.generateStaticReport(config);
	}
	
	public static String convertYearMonthDayToDisplayDate(NdRmaSession session,
														  NdInstanceElementNode dateValueNode,
														  int nYear,
														  int nMonth,
														  int nDay)
		throws NdRMAException
	{
		NdIInstantiationElement instElem = getDateInstantiationElement(dateValueNode);
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)session.getProject()).getPromProject();
		projToLock.acquireLock();
		try
		{
			String xmlDateStr = instElem.convertJavaObjectToString(
										session.getRepository().getDisplayCalendar().date(nYear, nMonth, nDay));
			// The chain runs Java date, then instantiation string, then display value, then
			// display string. Each conversion is done by the node's own instantiation element, so
			// the format follows that element.
			return instElem.convertDisplayValueToString(
										instElem.convertInstantiationValueToDisplayValue(xmlDateStr));
		}
		finally
		{
			projToLock.releaseLock();
		}
	}
	
	public static NdDate convertDisplayDateToYearMonthDay(NdRmaSession session,
														  NdInstanceElementNode dateValueNode,
														  String displayDateStr)
		throws NdRMAException
	{
		// The node must be an abstract instance node holding a date value, otherwise
		// NdAssertionException is thrown before the lock is taken.
		NdIInstantiationElement instElem = getDateInstantiationElement(dateValueNode);
		NdPromProject projToLock = ((EmbeddedRmaProjectImpl)session.getProject()).getPromProject();
		projToLock.acquireLock();
		try
		{
			String instDateStr = instElem.convertDisplayValueToInstantiationValue(
										instElem.convertStringToDisplayValue(displayDateStr));
			Object rawInstValue = instElem.convertStringToJavaObject(instDateStr);
			// The element for a date value node is expected to produce an NdDate. Any other type
			// fails the cast.
			NdDate date = ((NdDate)rawInstValue);
			return date;
		}
		finally
		{
			projToLock.releaseLock();
		}
	}


	private static NdIInstantiationElement getDateInstantiationElement(NdInstanceElementNode dateValueNode)
	{
		assertDateValueNode(dateValueNode);
		NdAbstractInstanceNode abNode = (NdAbstractInstanceNode)dateValueNode;
		return abNode.getInstantantiationElement();
	}


	private static void assertDateValueNode(NdInstanceElementNode dateValueNode)
		throws NdAssertionException
	{
		assertAbstractInstanceNode(dateValueNode);
		// The node's UID path is placed in the message so the failing node can be found.
		if(!((NdAbstractInstanceNode)dateValueNode).isDateValue())
		{
			String label = "NodeIsNotDateValueNode";
			String arg = ((NdAbstractInstanceNode)dateValueNode).getUidPath();
			throw new NdAssertionException(NdStrings.formatOne(label, arg));
		}
	}
	
    private static String INVALID_NAME_CHARS = "%$!@#$%^&*()-+=[]{}|\\/?<>,.`~:;\"'";
    
    /**
     * Throws an exception if this SmartForm entry can not have its name changed to the input value.
     * @param entry The entry to rename.
     * @param name The new name for the SmartForm.
     * @return Returns false if this entry is not a smart form or the name is valid.
     */
    public static boolean validateSmartFormEntryName(NdRmaEntry entry, String name)
      throws NdRMAException
    {
        // Only SmartForms ruleset and page files are checked. For every other entry, and for valid
        // names, the result is false. This method never returns true; an invalid name ends in an
        // exception instead.
        if ( (isSmartFormsRulesetFile(entry) || isSmartFormsPageFile(entry)) && (findInvalidNameCharIndex(name) > -1) )
        {
            String errMsg = NdStrings.formatTwo("InvalidFileName", name, INVALID_NAME_CHARS);
            throw new NdRMAException(errMsg);
        }
        else
        {
            return false;
        }
    }
    
    private static int findInvalidNameCharIndex(String str)
    {
        int result = -1;
        // A null name has no invalid characters, so validateSmartFormEntryName lets it through.
        if (str == null)
        {
            return result;
        }
        
        String invalidChars = INVALID_NAME_CHARS;
        if ( invalidChars.length() > 0 )
        {
            int length = str.length();
            for (int i = 0; i < length; i++)
            {
                // Returns the index of the first character of str that is in INVALID_NAME_CHARS.
                // The earlier characters are all valid, so indexOf finds exactly that position:
                // "a.b" gives 1, and "abc" gives -1.
                int index = invalidChars.indexOf( str.charAt( i ) );
                if ( index >= 0 )
                {
                   result = str.indexOf( invalidChars.charAt( index ) );
                   return result;
                }
            }
            return result;
        }
        return result;
    }
}
