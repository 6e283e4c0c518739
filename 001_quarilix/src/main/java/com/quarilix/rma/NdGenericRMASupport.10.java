package com.quarilix.rma;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.file.NdFileRepositoryEntry;
import com.quarilix.repository.file.NdFileRepositoryItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdRepositoryUtil;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdIInstantiationFix;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceListNode;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdIPromInstance;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.rmi.RemoteException;

public class NdGenericRMASupport 
	implements NdRomSchemaConstants, NdRMAConstants
{
	private static boolean computeDisplayNodeIncluded(
		NdPageContext pageContext,
		String path,
		String pathIn,
		String viewId,
		String isPreview)
		throws NdRMAException
	{
		boolean included = true;
		NdHttpSession session = pageContext.getSession();
		// Query views and sessions without an active filter skip the lookup, so every node counts
		// as included.
		if (!isCurrentInstanceAnyQuery(session, viewId) &&
			getRmaFilterManager(session).isAnyFilterApplied())
		{
			try
			{
				NdPromInstance rootInstance;
				String rootInstancePath;
				// A preview resolves against the preview instance stored in the session instead of
				// the per-view root instance.
				if (NdRMAUtil.isTrue(isPreview))
				{
					rootInstance = (NdPromInstance) 
						session.getAttribute("com.quarilix.session.previewInstance");
					rootInstancePath = (String) 
						session.getAttribute("com.quarilix.session.previewInstancePath");
				}
				else
				{
					rootInstance = NdPromDiffQueryUtil.findPromInstanceForInstantiationElement(
						getDiffQueryTargetElementInstantiation(pageContext));
					// When no diff-query target instance is found, fall back to the root instance
					// stored for this view. Otherwise the given path serves as the root path.
					if (rootInstance == null)
					{
						rootInstance = (NdPromInstance) 
							session.getAttribute("com.quarilix.session.rootInstance" + viewId);
						rootInstancePath = (String) 
							session.getAttribute("com.quarilix.session.rootInstancePath" + viewId);
					}
					else
					{
						rootInstancePath = path;
					}
				}
				// A null root instance fails here and is caught below, so the node counts as
				// excluded.
				included = isCommandTargetInstanceIncluded(
					session,
					getInstanceToEdit(rootInstance, rootInstancePath, pathIn, rootInstance.getProject()),
					path);
			}
			catch (Exception e)
			{
				// a node that cannot be resolved counts as filtered out
				included = false;
			}
		}
		return included;
	}

	/**
	 * Holds the project lock for the whole computation. The finally block releases it even when
	 * the computation throws.
	 */
	public static boolean isCommandTargetInstanceIncluded(
		NdHttpSession session,
		NdPromInstance promInstance,
		String path)
	{
		NdPromProject project = promInstance.getProject();
		project.acquireLock();
		try
		{
			return computeCommandTargetInstanceIncluded(session, promInstance, path);
		}
		finally
		{
			project.releaseLock();
		}
	}

	private static boolean computeCommandTargetInstanceIncluded(
		NdHttpSession session,
		NdPromInstance promInstance,
		String path)
	{
		boolean included = true;
		NdRmaFilterManager filterManager = getRmaFilterManager(session);
		if (filterManager.isAnyFilterApplied())
		{
			try
			{
				NdInstantiationElement commandTargetInstance = 
					getCommandTargetInstance(promInstance, path);
				NdPromItem promItem;
				// A structured sub-instance is mapped to its own item. Anything else is treated as
				// a prom instance, and a failed cast is caught as excluded.
				if (commandTargetInstance instanceof NdStructuredInstance)
				{
					promItem = NdPromInstanceUtil.lookupPromItemForSubInstance(
						(NdStructuredInstance) commandTargetInstance);
				}
				else
				{
					promItem = ((NdPromInstance) commandTargetInstance).getItem();
				}
				// An element with no item stays included, because the filter has nothing to test.
				if (promItem != null)
				{
					included = filterManager.isEntryIncluded(promItem);
				}
			}
			catch (Exception e)
			{
				included = false;
			}
		}
		return included;
	}

	public static int getCurrentFilteredDisplayNodeListCount(
			NdPageContext pageContext,
			NdInstanceListNode listNode,
			String instanceName,
			String instanceIsEditable)
	{
		boolean filtering = 
			getRmaFilterManager(pageContext.getSession()).isAnyFilterApplied();
		// Without a filter, every list item counts and no per-item lookup is needed.
		if (!filtering)
		{
			return listNode.getCount();
		}
		int count = 0;
		for (int i = 0; i < listNode.getCount(); i++)
		{
			NdAbstractInstanceNode listItemNode = listNode.getListItemNode(i);
			boolean included = 
				isDisplayNodeIncluded(
					pageContext,
					listItemNode.getPath(),
					listItemNode.getPathIn(),
					instanceName,
					instanceIsEditable);
			if (included)
			{
				++count;
			}
		}
		return count;
	}

	public static boolean currentInstanceIsQuery(NdHttpSession session) 
		throws NdRMAException
	{
		// The single-argument form always asks about "viewA".
		return currentInstanceIsQuery(session, "viewA");
	}
	
	public static boolean currentInstanceIsQuery(
		NdHttpSession session,
		String viewId) 
		throws NdRMAException
	{
		// Assumes the session already holds the prom context under this key. The remote failures
		// of each delegating call are rethrown as NdRMAException.
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.currentInstanceIsQuery(session, viewId);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static boolean isCurrentInstanceAnyQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceAnyQuery(session, viewId);
	}
	
	public static boolean isCurrentInstanceSearchQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceSearchQuery(session, viewId);
	}
	
	public static boolean isCurrentInstanceVerificationQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceVerificationQuery(session, viewId);
	}
	
	public static boolean isCurrentInstanceSmartFormsRuleset(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceSmartFormsRuleset(session, viewId);
	}

	public static boolean isCurrentInstanceDiffQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceDiffQuery(session, viewId);
	}

	public static boolean isMPSubInstantiation(
		NdHttpSession session,
		NdIPromInstance promInstance)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isMPSubInstantiation(promInstance);
	}
	
	public static NdIInstantiationFix[] findNeededFixesInInstantiation(
		NdHttpSession session, NdIPromInstance promInstance)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.findNeededFixesInInstantiation(promInstance);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static void applyFixes(
		NdHttpSession session, NdIPromInstance promInstance,
		NdIInstantiationFix[] fixes)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.applyFixes(promInstance, fixes);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static NdIInstantiationElement lookup(
		NdHttpSession session, NdIInstantiationElement instantiationElement,
		String instanceName)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.safeLookup(instantiationElement, instanceName);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static NdIInstantiation getEntryManagementProperties(
		NdHttpSession session, 
		NdPromItem promItem)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.getEntryManagementProperties(promItem);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}

	public static NdIInstantiation getInstanceManagementProperties(
		NdHttpSession session,
		NdIPromInstance promInstance)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.getInstanceManagementProperties(promInstance);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	/**
	 * A view can only be editable if the opposite view is not editable
	 * (the modal dialog view is exempt from this rule).
	 */
	public static String getCurrentInstanceIsEditableValue(
		NdHttpSession session,
		String viewId)
	{
		// Only the modal dialog view may be editable at the same time as the opposite view.
		String thisIsEditable = getRootInstanceEditableValue(session, viewId);
		if (!viewId.equals("viewInModalDialog"))
		{
			String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
			boolean otherIsEditable = 
				NdRMAUtil.isTrue(getRootInstanceEditableValue(session, otherViewId));
			if (otherIsEditable)
			{
				thisIsEditable = STRING_FALSE;
			}
		}
		return thisIsEditable;
	}
	
	public static String getCurrentInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		// A separately stored sub-instance keeps its version under a different session key from
		// the root instance. The setter below must pick the same key.
		if (isSeparateStoredSubInstance(session, viewId))
		{
			return getCurrentSubInstanceVersion(session, viewId);
		}
		return getCurrentRootInstanceVersion(session, viewId);
	}
	
	public static String getCurrentRootInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		String rootInstanceVersion =
			(String) session.getAttribute("com.quarilix.session.rootInstanceVersion" + viewId);
		// A missing version reads as an empty string, never null, so callers can compare versions
		// directly.
		return rootInstanceVersion == null ? "" : rootInstanceVersion; 
	}

	public static String getCurrentSubInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		String subInstanceVersion = 
			(String) session.getAttribute("com.quarilix.session.subInstanceVersion" + viewId);
		return subInstanceVersion == null ? "" : subInstanceVersion; 
	}

	public static void setCurrentInstanceVersion(
		NdHttpSession session,
		String fileVersion,
		String viewId)
	{
		if (isSeparateStoredSubInstance(session, viewId))
		{
			session.setAttribute("com.quarilix.session.subInstanceVersion" + viewId, fileVersion);
		}
		else
		{
			session.setAttribute("com.quarilix.session.rootInstanceVersion" + viewId, fileVersion);
		}
	}
	
	private static String getRootInstanceEditableValue(
		NdHttpSession session, 
		String viewId)
	{
		String instanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		// A non-blank editable state stored for the sub-instance takes precedence over the root
		// instance flag.
		String thisIsEditable = NdRMAUtil.getSubInstanceEditableState(session, instanceName, viewId);
		if (!isValueSignificant(thisIsEditable))
		{
			thisIsEditable = 
				(String)session.getAttribute("com.quarilix.session.rootInstanceIsEditable" + viewId);
		}
		return thisIsEditable;
	}
	
	/**
	 * Starts from the opposite view: if that view is editable, this one is not. Every check below
	 * can only turn the value to false, never back to true.
	 */
	private static String computeEditableValue(
		NdHttpSession session, String instancePath,
		String viewId) throws NdRMAException
	{
		NdRomConnectionContext connection = getConnectionContext(session);
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		String otherIsEditable = getRootInstanceEditableValue(session, otherViewId);
		String thisIsEditable =
			NdRMAUtil.isTrue(otherIsEditable) ? STRING_FALSE : STRING_TRUE;
		String openReadOnly = 
			(String) session.getAttribute("com.quarilix.session.openReadOnly");
		// Any openReadOnly value other than "read-write", including null, makes the instance
		// read-only.
		if ("read-write".equals(openReadOnly))
		{
			//is the input file writable?
			NdRepository repository = getRepository(session);
			NdLocation location = NdLocationFactory.createLocation(instancePath);
			NdRepositoryItem repositoryItem = null;
			try
			{
				repositoryItem = (NdRepositoryItem)
					NdRepositorySupport.lookupEntry(repository, location);
			}
			catch (NdRepositoryException ree)
			{
				throw new NdRMAException(ree);
			}
			NdPromEntry promEntry = lookupProjectEntry(session, location.toString());
			if (repositoryItem instanceof NdFileRepositoryItem)
			{
				NdFileRepositoryEntry fileEntry = 
					(NdFileRepositoryEntry) repositoryItem;
				if (!fileEntry.getFile().canWrite())
				{
					thisIsEditable = STRING_FALSE;
				}
			}

			if (promEntry instanceof NdPromItem)
			{
				NdPromItem promItem = (NdPromItem) promEntry;
				if (!isContentWriteAuthorized(promItem))
				{
					thisIsEditable = STRING_FALSE;
				}
			}

			// In a version-controlled repository, the entry must be either created locally by this
			// user or checked out by this user.
			if (isVersionControlledRepository(connection))
			{
				NdRepositoryVersionResultSet statusInfo = getStatusInfo(promEntry);
				NdRepositoryEntryLockInfo lockInfo = getLockInfo(promEntry);
				if (!NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo) &&
					!NdRepositorySupport.isCheckedOutByThisUser(lockInfo))
				{
					thisIsEditable = STRING_FALSE;
				}
			}
		}
		else
		{
			thisIsEditable = STRING_FALSE;
		}
		return thisIsEditable;
	}
	
	public static void synchronizeEditableStateAcrossViews(
		NdHttpSession session,
		String viewId,
		String isEditable)
	{
		String instanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		// Without a root instance name in this view there is nothing to synchronize.
		if (!isValueSignificant(instanceName))
		{
			return;
		}
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		if (isSeparateStoredSubInstance(session, viewId))
		{
			NdRMAUtil.storeEditableState(session, instanceName, viewId, isEditable);
			// Making this view editable forces the opposite view to read-only. Setting it to
			// non-editable leaves the opposite view unchanged.
			if (NdRMAUtil.isTrue(isEditable))
			{
				NdRMAUtil.storeEditableState(session, instanceName, otherViewId, STRING_FALSE);
			}
		}
		else
		{
			// Outside a separately stored sub-instance, this also marks the session as
			// "read-only". computeEditableValue then yields false.
			session.setAttribute("com.quarilix.session.openReadOnly", "read-only");
			session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + viewId, isEditable);
			if (NdRMAUtil.isTrue(isEditable))
			{
				session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + otherViewId, STRING_FALSE);
			}
		}
	}

	public static void synchronizeFileChangedStateAcrossViews(
		NdHttpSession session, 
		String viewId,
		String isFileChanged)
	{
		String instanceName =
				(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		if (!NdRMAUtil.isNotBlank(instanceName))
		{
			return;
		}
		setFileChangedFlag(session, viewId, isFileChanged);
		// The flag is copied to the opposite view only when that view shows the same instance at
		// the same version.
		if (isOtherViewEditingSameInstanceVersion(session, viewId))
		{
			String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
			setFileChangedFlag(session, otherViewId, isFileChanged);
		}
	}
	
	public static boolean isOtherViewEditingSameInstance(
		NdHttpSession session, String viewId)
	{
		String thisInstanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		if (!NdRMAUtil.isNotBlank(thisInstanceName))
		{
			return false;
		}
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		String otherInstanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + otherViewId);
		// Names match case-insensitively. A missing name in the opposite view gives false.
		return thisInstanceName.equalsIgnoreCase(otherInstanceName);
	}
	
	/**
	 * Returns true if the instances are the same and they point to the same file 
	 * or file version
	 */
	public static boolean isOtherViewEditingSameInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		if (!isOtherViewEditingSameInstance(session, viewId))
		{
			return false;
		}
		String thisVersion = getCurrentInstanceVersion(session, viewId);
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		String otherVersion = getCurrentInstanceVersion(session, otherViewId);
		// Versions also compare case-insensitively.
		return thisVersion.equalsIgnoreCase(otherVersion);
	}

	public static boolean isValueTrue(String value)
	{
		return NdRMAUtil.isTrue(value);
	}

	public static boolean isValueFalse(String value)
	{
		return NdRMAUtil.isFalse(value);
	}
	
	public static boolean isValueSignificant(String value)
	{
		return NdRMAUtil.isNotBlank(value);
	}
	
	public static NdIRepositoryInstantiationInfo getRepositoryInstantiationInfo(
		NdPageContext pageContext,
		NdSourceInfo sourceInfo,
		boolean loadExecuteResultDocument)
		throws NdRMAException
	{
		NdHttpSession session = pageContext.getSession();
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		NdPromProject project = getCurrentProject(session);
		// The current project stays locked for the duration of the remote call and is released in
		// the finally block.
		project.acquireLock();
		try
		{
			return rmaPromContext.getRepositoryInstantiationInfo(
				pageContext,
				sourceInfo,
				loadExecuteResultDocument);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
		finally
		{
			project.releaseLock();
		}
	}
	
	public static NdIRepositoryInstantiationInfo[] getRepositoryInstantiationInfo(
		NdPageContext pageContext,
		NdSourceInfo[] sourceInfoArray,
		boolean loadExecuteResultDocument)
		throws NdRMAException
	{
		NdHttpSession session = pageContext.getSession();
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		NdPromProject project = getCurrentProject(session);
		project.acquireLock();
		try
		{
			return rmaPromContext.getRepositoryInstantiationInfo(
				pageContext,
				sourceInfoArray,
				loadExecuteResultDocument);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
		finally
		{
			project.releaseLock();
		}
	}
	
	public static void deleteDirectoryOrFile(
		String path)
		throws NdRMAException
	{
		try
		{
			NdRepositoryUtil.deleteDirectoryOrFile(path);
		}
		catch (NdRepositoryException re)
		{
			throw new NdRMAException(re);
		}
	}

	public static boolean isPositionChangeAllowed(
		NdPageContext pageContext,
		String currentView)
	{
		NdHttpSession session = pageContext.getSession();
		String otherView = NdRMAUtil.getOppositeViewId(currentView);
		String currentInstanceName = 
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + currentView);
		String otherInstanceName = 
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + otherView);

		String currentInstancePath =
			(String) session.getAttribute("com.quarilix.session.rootInstancePath" + currentView);
		String otherInstancePath = 
			(String) session.getAttribute("com.quarilix.session.rootInstancePath" + otherView);
		
		//only the current view has an instance name
		if (NdRMAUtil.isNotBlank(currentInstanceName) &&
			!NdRMAUtil.isNotBlank(otherInstanceName))
		{
			return true;
		}
		//the current view has a path: allowed unless the other view has a different one
		else if (NdRMAUtil.isNotBlank(currentInstancePath))
		{
			// When this view has a path, the move is allowed if the opposite view has none or has
			// the same path, compared case-insensitively.
			if (!NdRMAUtil.isNotBlank(otherInstancePath))
			{
				return true;
			}
			else if (NdRMAUtil.isNotBlank(otherInstancePath) && 
				currentInstancePath.equalsIgnoreCase(otherInstancePath))
			{
				return true;
			}
		}
		//no paths are filled in
		else if (!NdRMAUtil.isNotBlank(otherInstancePath))
		{
			return true;
		}
		return false;
	}
	
	//compares the index in the last brackets when both paths share the same prefix
	public static boolean isNodeDeleteAllowed(
		String instance,
		String promPath)
	{
		if (NdRMAUtil.isNotBlank(instance))
		{
			// Expects promPath to end in a bracketed index such as "[4]". The index is read
			// between the last "[" and the final character.
			int indexLastOpenBracket = promPath.lastIndexOf("[");
			int promPathNumber = 
				parseLeadingInteger(promPath.substring(indexLastOpenBracket + 1, promPath.length() - 1));

			// The prefix before the last "[" decides whether both paths point into the same list.
			String instancePathToCompare = promPath.substring(0, indexLastOpenBracket);
			
			indexLastOpenBracket = instance.lastIndexOf("[");
			//no index in the instance path
			if (indexLastOpenBracket < 0)
			{
				return true;
			}
			int instancePathNumber = 
				parseLeadingInteger(instance.substring(indexLastOpenBracket + 1, instance.length() - 1));
			
			//compare the indices only within the same list
			if (instance.startsWith(instancePathToCompare))
			{
				// Deletion is allowed only when the target index is past the instance's index. For
				// example, instance "rules[2]" and promPath "rules[4]" compare 4 > 2 and allow the
				// delete, while "rules[1]" would refuse it.
				return promPathNumber > instancePathNumber;
			}
		}
		return true;
	}

	
	
	//compares the index in the last brackets when both paths share the same prefix
	public static boolean isNodeMoveAllowed(
		String instance,
		String promPath)
	{
		if (NdRMAUtil.isNotBlank(instance))
		{
			// Same parsing as isNodeDeleteAllowed: promPath must end in a bracketed index.
			int indexLastOpenBracket = promPath.lastIndexOf("[");
			int promPathNumber =
				parseLeadingInteger(promPath.substring(indexLastOpenBracket + 1, promPath.length() - 1));

			String instancePathToCompare = promPath.substring(0, indexLastOpenBracket);
			
			indexLastOpenBracket = instance.lastIndexOf("[");
			//no index in the instance path
			if (indexLastOpenBracket < 0)
			{
				return true;
			}
			int instancePathNumber =
				parseLeadingInteger(instance.substring(indexLastOpenBracket + 1, instance.length() - 1));
			
			//compare the indices only within the same list
			if (instance.startsWith(instancePathToCompare))
			{
				// A move is refused onto the instance's own index or either neighbour. For
				// example, with instance at [3], targets 2, 3 and 4 are refused while 1 and 5 are
				// allowed.
				return ((promPathNumber < (instancePathNumber - 1)) || (promPathNumber > instancePathNumber + 1));
			}
		}
		return true;
	}
	
	public static boolean doesInternalNameContainIllegalCharacters(String internalName)
	{
		// A non-negative index marks the first illegal character. A negative index means the name
		// is acceptable.
		return NdTemplateManager.getIllegalInternalNameCharIndex(internalName) >= 0;
	}
	
	public static String getInternalNameContainsIllegalCharactersErrorMessage(String internalName)
	{
		String illegalCharacters = NdTemplateManager.getIllegalInternalNameCharacters();
		return NdStrings.formatTwo("InvalidFileName", internalName, illegalCharacters);
	}


	/**
	 * Returns the integer formed by the longest run of leading characters that parses. For
	 * example, "12a" gives 12 and "5x7" gives 5. A value whose first character is not a digit
	 * still throws NumberFormatException.
	 */
	static private int parseLeadingInteger(String value)
	{
		try
		{
			// common case ... int is OK.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException nfe)
		{
			// round-about approach that allows strings with leading numbers to
			// be parsed.
			int returnVal = 
				Integer.parseInt(value.substring(0,1));
			// The loop stops before the full length because the whole string has already failed to
			// parse. Each longer prefix replaces the result until one fails.
			for (int j = 2; j < value.length(); j++)
			{
				try
				{
					returnVal =
						Integer.parseInt(value.substring(0,j));	
				}
				catch (NumberFormatException nfe2)
				{
					break;				
				}
			}
			return returnVal;
		}
	}
}
