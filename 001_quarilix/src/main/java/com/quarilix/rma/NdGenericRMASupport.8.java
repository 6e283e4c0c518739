package com.quarilix.rma;

import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.BomClass;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

public class NdGenericRMASupport
	implements NdRomSchemaConstants, NdRMAConstants
{
	public static NdPromDiffQueryTargetConfig []	getDiffQueryTargetConfigsForCurrentQuery(NdHttpSession session) throws NdRMAException
	{
		// The query is located through the session's rootInstanceToOpenName.
		String queryLocation = (String) session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
		NdPromProject	currProject = getCurrentProject(session);
		NdRomQueryManager	queryMgr = getQueryManager(session);
		NdLocation	queryInstantiationLocation = NdLocationFactory.createLocation(queryLocation);
		// Locked only after the session lookups and the location parse, so a failure there leaves
		// nothing to release. The lock covers both the query lookup and building the configs.
		currProject.acquireLock();
		try
		{
			NdPromInstance	queryInstantiation = queryMgr.lookupQueryInstance(currProject, queryInstantiationLocation);
			return buildDiffQueryTargetConfigs(queryInstantiation);
		}
		catch(NdRomQueryException	e)
		{
			throw new NdRMAException(e);
		}
		finally
		{
			currProject.releaseLock();
		}
	}
	public static NdPromDiffQueryConfig	getDiffQueryComparisonOptionsForCurrentQuery(NdHttpSession session) throws NdRMAException
	{
		String queryLocation = (String) session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
		NdPromProject	currProject = getCurrentProject(session);
		NdRomQueryManager	queryMgr = getQueryManager(session);
		NdLocation	queryInstantiationLocation = NdLocationFactory.createLocation(queryLocation);
		// Same locking order as the target config method above.
		currProject.acquireLock();
		try
		{
			NdPromInstance	queryInstantiation = queryMgr.lookupQueryInstance(currProject, queryInstantiationLocation);
			return buildDiffQueryConfig(queryInstantiation);
		}
		catch(NdRomQueryException	e)
		{
			throw new NdRMAException(e);
		}
		finally
		{
			currProject.releaseLock();
		}
	}
	private static NdPromDiffQueryConfig	buildDiffQueryConfig(NdPromInstance	queryInstantiation)
	{
		NdPromDiffQueryConfig	pConfig = new NdPromDiffQueryConfig();
		pConfig.initializePromDiffQueryConfig(queryInstantiation, true);
		return pConfig;
	}
	private static NdRomQueryResultItem	[]	buildQueryResultItems(NdHttpSession	session, NdRomQueryResultSet resultSet, String instanceNameSuffix)
		throws NdRMAException
	{
		Vector	uniqueQueryResultItems = new Vector();
		NdRomQueryResultItem []	queryResults = resultSet.getResults();
		for(int	queryResultsIdx=0; queryResultsIdx<queryResults.length; queryResultsIdx++)
		{
			Object	queryResultObj = queryResults[queryResultsIdx].getResultObject();
			if((queryResultObj instanceof NdPromTemplate) && !showTemplateFilesInQueryResults())
				continue;
			// The unwrapping steps run in this order so each one feeds the next: element to
			// instantiation, instantiation to item, item content to item, entity to item.
			if((queryResultObj instanceof NdInstantiationInstance) || (queryResultObj instanceof NdInstantiationList))
				queryResultObj = ((NdInstantiationElement) queryResultObj).getInstantiation();
			if(queryResultObj instanceof NdPromInstance)
				queryResultObj = ((NdPromInstance) queryResultObj).getItem();
			if(queryResultObj instanceof NdPromItemContent)
			{
				NdPromItemContent	itemContentObj = (NdPromItemContent) queryResultObj;
				//check for ghost queries
				if (itemContentObj.getItem() == null)
				{
					// A result whose content has no item is kept as it is and bypasses every
					// filter below.
					uniqueQueryResultItems.addElement(queryResults[queryResultsIdx]);
					continue;
				}

				queryResultObj = itemContentObj.getItem();
			}
			// Business classes and non-SRL properties are kept without any entry or authorization
			// check.
			if((queryResultObj instanceof BomClass) || ((queryResultObj instanceof NdPromProperty) && !((NdPromProperty) queryResultObj).isSrlProperty()))
			{
				uniqueQueryResultItems.addElement(queryResults[queryResultsIdx]);
				continue;
			}
			if(queryResultObj instanceof AbstractPromEntity)
			{
				AbstractPromEntity	entityObj;
				// An SRL property is judged by the item that holds its associated content.
				if((queryResultObj instanceof NdPromProperty) && ((NdPromProperty) queryResultObj).isSrlProperty())
					entityObj = ((NdPromProperty) queryResultObj).getAssociatedContent();
				else
					entityObj = (AbstractPromEntity) queryResultObj;
				queryResultObj = entityObj.findItem();
			}
			if(queryResultObj instanceof NdPromEntry)
			{
				NdPromEntry entry = (NdPromEntry) queryResultObj;
				// Entries for which isEntryAccessible returns true are dropped from the results.
				// The same test excludes directories elsewhere in this class.
				if(isEntryAccessible(session, entry))
					continue;
				String rootInstanceName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + 
					instanceNameSuffix);
				try
				{
					String entryLocationIgnoreCase = entry.getLocation().toString();
					// While an unsaved query is open, its own entry is dropped. The location match
					// ignores case.
					if(currentInstanceIsUnsavedQuery(session) && 
						entryLocationIgnoreCase.equalsIgnoreCase(rootInstanceName))
						continue;
					if(entry instanceof NdPromItem)
					{
						NdPromItem	itemObj = (NdPromItem) entry;
						boolean	authorizedToRead, authorizedToReadContent;
						authorizedToRead = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newRomItemContentReadRequest(itemObj));
						authorizedToReadContent = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(itemObj));
						// Both read permissions are required, and lacking either one drops the
						// item.
						if((!authorizedToRead) || (!authorizedToReadContent))
							continue;
					}
				}
				catch(NdRomException e)
				{
					throw new NdRMAException(e);
				}
			}
			// The original result item is kept, not the unwrapped object, and the input order is
			// preserved.
			uniqueQueryResultItems.addElement(queryResults[queryResultsIdx]);
		}
		// The array is sized to the kept count, so a fully filtered result set gives an empty
		// array, never null.
		queryResults = new NdRomQueryResultItem[uniqueQueryResultItems.size()];
		for(int i=0; i<queryResults.length; i++)
			queryResults[i] = (NdRomQueryResultItem) uniqueQueryResultItems.elementAt(i);
		return queryResults;
	}
	/**
	 * True when an entry exists at the same absolute location in the system project. Failures
	 * while reading the project or location are rethrown, but a failed lookup gives false.
	 */
	public static boolean isSystemProjectFile(NdPromEntry	entry) throws NdRMAException
	{
		NdPromProject	system, currentProject;
		NdLocation	entryLocation;
		try
		{
			currentProject = entry.getProject();
			system = currentProject.getSystemProject();
			entryLocation = entry.getLocation();
		}
		catch(NdRomException	e)
		{
			throw new NdRMAException(e);
		}
		// Only the system project is locked, and only for the lookup.
		system.acquireLock();
		try
		{
			Object	sysEntry = system.lookupEntryByAbsoluteLocation(entryLocation);
			return sysEntry != null;
		}
		catch(NdRomException	e)
		{
			// a failed lookup counts as not being a system project file
		}
		finally
		{
			system.releaseLock();
		}
		return false;
	}
	public static void revert(NdHttpSession session, String instanceNameSuffix) throws NdRMAException
	{
		NdPromInstance	currInstantiation = (NdPromInstance) 
			session.getAttribute("com.quarilix.session.rootInstance" + instanceNameSuffix);
		revert(session, currInstantiation, instanceNameSuffix);
	}
	public static void revert(NdHttpSession session, NdPromInstance	currInstantiation, String instanceNameSuffix) throws NdRMAException
	{
		NdPromProject	currentProject = getCurrentProject(session);
		// Captured before locking so the locked block and the follow-up steps after it act on the
		// same decision.
		boolean isUnsavedQuery = currentInstanceIsUnsavedQuery(session);
		currentProject.acquireLock();
		try
		{
			// The project is read again under the lock. If the session switched projects
			// meanwhile, nothing is reverted, and the return also skips the check-out cancel and
			// the path check below.
			if(getCurrentProject(session) != currentProject)
				return;
			NdPromItem currItem = currInstantiation.getItem();
			try
			{
				String origRootInstantiationName = currItem.getLocation().toString();
				if(isUnsavedQuery)
					revertUnsavedQueryItem(session, origRootInstantiationName, instanceNameSuffix);
				else
				{
					currItem.revert();
					removeHistoryEntriesForItem(session, currItem, instanceNameSuffix);
				}
				// Cleared for both saved and unsaved queries.
				setFileChangedFlag(session, instanceNameSuffix, STRING_FALSE);
			}
			catch(NdRomException	e)
			{
				throw new NdRMAException(e);
			}
		}
		finally
		{
			currentProject.releaseLock();
		}
		// Unsaved queries get no check-out cancel and no stored subinstance path check.
		if(!isUnsavedQuery)
		{
			String origRootInstantiationName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + instanceNameSuffix);
			try
			{
				// This runs after the project lock is released. Only the item revert itself is
				// done under the lock.
				handleCancelCheckOut(session, origRootInstantiationName, instanceNameSuffix);
			}
			catch(NdRMAException	e)
			{
				throw new NdRMAException(e);
			}
			if(!isSeparateStoredSubInstance(session, instanceNameSuffix))
			{
				NdPromInstance	rootInstantiation;
				String	subinstancePath;
				currentProject.acquireLock();
				try
				{
					rootInstantiation = loadInstantiation(session, origRootInstantiationName);
					subinstancePath = (String) session.getAttribute("com.quarilix.session.rootInstancePath" + instanceNameSuffix);
					// Only the lookup's exception matters here. An invalid stored path is reset to
					// "" so the view falls back to the root.
					rootInstantiation.safeLookup(subinstancePath);
				}
				catch(NdInvalidPathRuntimeException	e)
				{
					session.setAttribute("com.quarilix.session.rootInstancePath" + instanceNameSuffix, "");
				}
				finally
				{
					currentProject.releaseLock();
				}
			}
		}
	}
	public static NdPromDirectory [] getUserFolders(NdHttpSession session) throws NdRMAException
	{
		NdPromProject	currProject = getCurrentProject(session);
		Vector	userDirectories = new Vector();
		try
		{
			NdPromDirectory []   nonSystemDirs;
			currProject.acquireLock();
			try
			{
				nonSystemDirs = currProject.getAllNonSystemDirectories();
			}
			finally
			{
				// Only the directory listing is read under the lock. The walk below runs without
				// it.
				currProject.releaseLock();
			}
			for(int idx=0; idx < nonSystemDirs.length; idx++)
			{
				if(isEntryAccessible(session, nonSystemDirs[idx]))
					continue;
				NdPromDirectory []	containerFolders = collectVisibleDirectories(session, nonSystemDirs[idx]);
				// A null result stands for a hidden or container directory and adds nothing.
				if(containerFolders != null)
				{
					for(int j=0; j<containerFolders.length; j++)
						userDirectories.addElement(containerFolders[j]);
				}
			}
		}
		catch(NdRomException	e)
		{
			throw new NdRMAException(e);
		}
		NdPromDirectory	returnDirs[] = new NdPromDirectory[userDirectories.size()];
		userDirectories.copyInto(returnDirs);
		return returnDirs;
	}
	/**
	 * Returns null rather than an empty array when the directory is unreadable, carries a
	 * container storage name or may not be listed. Otherwise the directory itself comes first,
	 * followed by its visible descendants depth-first.
	 */
	private static NdPromDirectory []	collectVisibleDirectories(NdHttpSession	session, NdPromDirectory promDirToContemplate) throws NdRMAException
	{
		Vector	visibleSubDirs = new Vector();
		try
		{
			// check container attribute
			NdRepositoryEntryAttribute []	attbs;
			try
			{
				attbs = promDirToContemplate.getEntryAttributes(new String[] {"containerInstanceStorageName"});
			}
			catch(NdPromAuthorizationException e)
			{
				// not allowed to see this directory
				return null;
			}
			// A directory with a container storage name is pruned together with its whole subtree.
			if((attbs.length != 0) && (attbs[0] != null) && (attbs[0].getAttbValue() != null))
				return null;
			// check list authorization
			if(!promDirToContemplate.isOperationAuthorized(
				NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(promDirToContemplate.getProject())))
				return null;
			visibleSubDirs.addElement(promDirToContemplate);
			// Deleted entries are never descended into.
			NdRomEntry [] nonDeletedEntries = RepositoryEntryUtil.getEntriesByDeletedState(promDirToContemplate, false);
			for(int	i=0; i<nonDeletedEntries.length; i++)
			{
				NdRomEntry currEntry = nonDeletedEntries[i];
				if(currEntry instanceof NdPromDirectory)
				{
					if(!isEntryAccessible(session, (NdPromEntry) currEntry))
					{
						NdPromDirectory []	returnedSubDirs =
							collectVisibleDirectories(session, (NdPromDirectory) currEntry);
						if(returnedSubDirs == null)
							continue;
						for(int	j=0; j<returnedSubDirs.length; j++)
						{
							if(isEntryAccessible(session, returnedSubDirs[j]))
								continue;							
							visibleSubDirs.addElement(returnedSubDirs[j]);
						}
					}
				}
			}
		}
		catch(NdRomException	e)
		{
			throw new NdRMAException(e);
		}
		NdPromDirectory	returnDirs[] = new NdPromDirectory[visibleSubDirs.size()];
		visibleSubDirs.copyInto(returnDirs);
		return returnDirs;
	}
	public static boolean	isSeparateStoredSubInstance(NdHttpSession	session, String instanceNameSuffix)
	{
		String rootInstanceToOpenName = (String) session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
		String rootInstanceName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + instanceNameSuffix);
		// A null root name counts as not separate, and the comparison is case-sensitive. For
		// example, root "rules/a" with "rules" opened gives true.
		return (rootInstanceName != null) && !rootInstanceName.equals(rootInstanceToOpenName);
	}
	public static boolean	isSeparateStoredSubInstance(NdPromEntry	entry) throws NdRMAException
	{
		if(entry != null)
		{
			NdRomEntry	romEntry = entry.getRomEntry();
			// Virtual workspace entries are never read for the attribute and always give false.
			if((romEntry == null) || !romEntry.getWorkspaceEntry().isVirtual())
			{
				NdRepositoryEntryAttribute []	attbs; 
				try
				{
					attbs = entry.getEntryAttributes(new String [] {"isSeparateStoredSubInstance"});
				}
				catch(NdPromAuthorizationException e)
				{
					// not allowed to see this instantiation, so it isn't a separate subinstance
					return false;
				} 
				catch(NdRomException e) 
				{
					throw new NdRMAException(e);
				}
				// Exactly one attribute must come back, with a value that NdRMAUtil.isTrue
				// accepts.
				if((attbs.length == 1) && (attbs[0] != null) && NdRMAUtil.isTrue(attbs[0].getAttbValue()))
					return true;
			}
		}
		return false;
	}
	public static void	setCurrentException(NdHttpSession	session, Exception	e)
	{
		Exception	translatedException = e;
		NdRMAPromContext	promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		// An exception that is already a RemoteException is stored unchanged, and so is every
		// exception for a context that is not a dynamic proxy. The wrapper keeps the original as
		// its cause.
		if((promContext instanceof NdDynamicProxy) && !(e instanceof RemoteException))
			translatedException = new RemoteException(e.getMessage(), e); // wrap for the dynamic proxy
		promContext.setAttribute(session, "com.quarilix.session.currentException", translatedException);
	}
	public static void	setSeparatelyStoredSubinstanceAsRoot(NdPageContext pageContext, String subinstancePath, String viewNameSuffix)
		throws NdRMAException
	{
		setRootInstanceForView(pageContext, subinstancePath, viewNameSuffix, false);
	}
	/**
	 * Makes the displayed subinstance the root of the view and, when the other view
	 * edits the same instance, does the same for that view once.
	 */
	private static void setRootInstanceForView(NdPageContext currentPageContext, String subinstancePath, String viewNameSuffix, boolean calledFromOppositeView)
		throws NdRMAException
	{
		boolean	currIsShared = false;
		NdInstantiationSourceInfo	sourceInfo = null;
		NdRepositoryInstantiationInfo	instantiationInfo = null;
		NdHttpSession session = currentPageContext.getSession();
		// Decided up front, so the opposite view is still handled when this view's display node is
		// missing.
		boolean	calledFromBothViews = isOtherViewEditingSameInstance(session, viewNameSuffix);
		NdAbstractInstanceNode	instance = getDisplayNode(currentPageContext, subinstancePath);
		if(instance != null)
		{
			sourceInfo = (NdInstantiationSourceInfo) instance.getSourceInfo();
			// currIsShared is never changed, so the info is always built as not shared.
			instantiationInfo = new NdRepositoryInstantiationInfo(session, getCurrentProject(session), sourceInfo, currIsShared);
		}
		// Without a location, this view's current root is left as it is.
		if((sourceInfo != null) && (instantiationInfo != null) && (instantiationInfo.location != null))
			setNewRootItem(viewNameSuffix, instantiationInfo, sourceInfo.getVersionId(), session, subinstancePath);
		// calledFromOppositeView limits the recursion to one hop. The opposite view is updated
		// with its own stored path and never calls back.
		if(calledFromBothViews && !calledFromOppositeView)
		{
			String	oppositeViewNameSuffix = NdRMAUtil.getOppositeViewId(viewNameSuffix);
			setRootInstanceForView(	currentPageContext, 
									(String) session.getAttribute("com.quarilix.session.rootInstancePath" + oppositeViewNameSuffix), 
									oppositeViewNameSuffix, 
									true);
		}
	}
	public static void	setSubinstanceForCurrentRoot(NdHttpSession	session, String	newRootInstancePathString, String viewNameSuffix)
		throws NdRMAException
	{
		NdIInstantiation	currRootInstantiation = (NdIInstantiation) session.getAttribute("com.quarilix.session.rootInstance" + viewNameSuffix);
		if(currRootInstantiation == null)
			return; // nothing to do if there isn't a current root
		NdRMAPromContext	rmaPromContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.setSubinstanceForCurrentRoot(session, currRootInstantiation, newRootInstancePathString, viewNameSuffix);
		}
		catch(RemoteException	e)
		{
			// Converted so that callers only ever see NdRMAException.
			throw convertRemoteExceptionToRMAException(e);
		}
	}
	public static void	setSubInstance(NdHttpSession session, String subinstancePath, String instanceNameSuffix) throws NdRMAException
	{
		NdIInstantiation	currRootInstantiation = (NdIInstantiation) session.getAttribute("com.quarilix.session.rootInstance" + instanceNameSuffix);
		if(currRootInstantiation == null)
			return; // nothing to do if there isn't a current root
		NdRMAPromContext	rmaPromContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.setSubInstance(session, currRootInstantiation, subinstancePath, instanceNameSuffix);
		}
		catch(RemoteException	e)
		{
			throw convertRemoteExceptionToRMAException(e);
		}
	}
	public static void setSubInstance(NdHttpSession session, String storedInstancePath, String subinstancePath, String instanceNameSuffix)
		throws NdRMAException
	{
		NdIInstantiation	currRootInstantiation = (NdIInstantiation) session.getAttribute("com.quarilix.session.rootInstance" + instanceNameSuffix);
		if(currRootInstantiation == null)
			return; // nothing to do if there isn't a current root
		NdRMAPromContext	rmaPromContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.setSubInstance(session, currRootInstantiation, storedInstancePath, subinstancePath, instanceNameSuffix);
		}
		catch(RemoteException remExc)
		{
			throw convertRemoteExceptionToRMAException(remExc);
		}
	}
	public static boolean	isAbsolutePath(String file)
	{
		// Follows the platform's rules: "/rules" is absolute on Unix but not on Windows, where a
		// drive or UNC prefix is needed.
		return new File(file).isAbsolute();
	}
	/**
	* Determine whether or not current instance is an external
	* subinstance.
	*/
	public static boolean isCurrentInstanceExternalSubInstance(NdHttpSession session, String instanceNameSuffix) throws NdRMAException
	{
		String  currInstanceName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + instanceNameSuffix);
		if (!NdRMAUtil.isNotBlank(currInstanceName))
			return false;
		// Backslashes become slashes before the lookup, so "a\b" and "a/b" find the same entry.
		currInstanceName = currInstanceName.replace ('\\', '/');
		// get the entry info...
		NdPromEntry promEntry = lookupProjectEntry (session, currInstanceName);
		if ( promEntry != null)
		{
			// The entry only has to exist. The answer itself comes from the session's stored
			// names.
			return isSeparateStoredSubInstance (session, instanceNameSuffix);
		}
		return false;
	}
	public static boolean	determineIfTOCNeedsRefresh(NdPageContext currentPageContext, String rootInstanceName, String tocParameter)
	{
		NdBaseObject.use(rootInstanceName);
		NdHttpRequest request = currentPageContext.getRequest();
		NdHttpSession session = currentPageContext.getSession();

		String	refreshTOCParameter = getParameterValue(currentPageContext, "REFRESH_TOC");
		String	refreshTOCAttribute = (String) session.getAttribute("com.quarilix.session.refreshTOC");
		// An explicit REFRESH_TOC parameter or session flag overrides every request-based rule
		// below.
		if((refreshTOCParameter == null) && (refreshTOCAttribute == null))
		{
			// without an UpdateParams parameter the TOC is refreshed
			String	updateParamsParam = getParameterValue(currentPageContext, "UpdateParams");

			// Without UpdateParams the TOC is always refreshed, since both branches return true.
			if(updateParamsParam == null)
			{
				if(NdRMAUtil.isNotBlank(tocParameter))
					return true;
				else
					return true;
			}
			else if(NdRMAUtil.isTrue(updateParamsParam))
			{
				// we're responding to a real parameter submission...
				// look at the parameters we received...
				for(Enumeration	paramList=request.getParameterNames(); paramList.hasMoreElements();)
				{
					// Names are compared by the part before the first underscore, so "SetValue_12"
					// gives "SetValue". Names without an underscore are skipped.
					String	currParamName = getPrefixBeforeUnderscore((String) paramList.nextElement());
					if(currParamName == null)
						continue;
					// only want to refresh TOC if structure changing...
					if(currParamName.equals("SetValue"))
						return true;
					else if(currParamName.equals("SetInstance"))
						return true;
				}
			}
			// A request whose UpdateParams is not true, or that changes no structure, reaches
			// these button checks. They run in this fixed order and the first non-blank button
			// decides, so a request with both Edit and Delete gives false.
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "Edit")))
				return false;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CancelEdit")))
				return false;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckOutInstance")))
				return false;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CancelCheckOutInstance")))
				return true;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckInInstance")))
				return true;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "Query")))
				return true;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "Delete") ))
				return true;
			// Hit checkin button
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckIn") ))
				return false;
			// Hit checkout button
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckOut") ))
				return false;
			// Hit cancel checkout button
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CancelCheckOut") ))
				return true;
			String processValue = getParameterValue(currentPageContext, "Process");
			if(NdRMAUtil.isNotBlank(processValue))
			{
				// For example, "MoveUp_3" becomes "MoveUp". A value without an underscore means no
				// refresh.
				processValue = getPrefixBeforeUnderscore(processValue);
				if(processValue == null)
					return false;
				if(processValue.equals("AddValue"))
					return true;
				if(processValue.equals("AddInstance"))
					return true;
				if(processValue.equals("MoveDown"))
					return true;
				if(processValue.equals("MoveUp"))
					return true;
			}
			return false;
		}
		else
		{
			// The session flag is one-shot: it is consumed here whatever its value.
			session.removeAttribute("com.quarilix.session.refreshTOC");
			return (NdRMAUtil.isTrue(refreshTOCParameter) ||
					NdRMAUtil.isTrue(refreshTOCAttribute));
		}
	}
	/**
	 * Splits at the first underscore: "AddValue_a_b" gives "AddValue", "_x" gives "", and a string
	 * with no underscore gives null.
	 */
	private static String	getPrefixBeforeUnderscore(String	str)
	{
		int underscorePos = str.indexOf('_');
		if(underscorePos != -1)
			return str.substring(0, underscorePos);
		else
			return null;
	}
	public static boolean	determineIfTOCModFlagNeedsRemoval(NdPageContext	currentPageContext, String rootInstanceName, String tocParameter)
	{
		NdBaseObject.use(rootInstanceName);

		 // Only check-in requests can ask for removal, and then tocParameter alone decides.
		 String checkin = getParameterValue(currentPageContext, "CheckInInstance");
		 if(NdRMAUtil.isNotBlank(checkin))
		 	return NdRMAUtil.isTrue(tocParameter);

		String checkin2 = getParameterValue(currentPageContext, "CheckIn");
		 if(NdRMAUtil.isNotBlank(checkin2))
		 	return NdRMAUtil.isTrue(tocParameter);

		 return false;
	}
}
