/*
 * Builds a snapshot of flags that decide which commands apply to the instance open in the current
 * view of an instance editor. The constructor reads session attributes keyed by the current view
 * id and by the opposite view id, so several flags compare the two views. When no root instance
 * name is stored in the session, nothing is read and every field keeps its default of null or
 * false. Callers read the public fields directly after construction.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;

/**
* Holds the information that commands need to determine their visibility.
* The flags are filled in from the session of the given page context and also
* describe the status of the instance being edited.
*/
public class NdCommandsInfo implements NdRMAConstants
{
	public String viewId = null;
	public String otherViewId = null;
	public String instanceName = null;
	public String instanceDisplayName = null;
	public String instancePath = null;
	public String instanceVersion = null;


	public boolean otherViewIsOpen = false;
	public boolean inInstanceEditor = false;
	public boolean isQueryInstance = false;
	public boolean isSearchQueryInstance = false;
	public boolean isVerificationQueryInstance = false;
	public boolean isDiffQueryInstance = false;
	public boolean isUnsavedQueryInstance = false;
	public boolean isFileChanged = false;
	public boolean isOtherViewFileChanged = false;
	public boolean editingSubInstance = false;
	public boolean isSeparateStoredSubInstance = false;
	public boolean isEditable = false;
	public boolean isOtherViewEditable = false;
	public boolean isWritable = false;
	public boolean viewingHistory = false;
	public boolean viewingWorkingCopy = false;
	public boolean viewingSameVersion = false;
	public boolean viewingSameInstance = false;
	public boolean isItemVirtual = false;
	/**
	 * Stays null unless the repository is version-controlled, the query is saved and a project
	 * entry exists for the instance name; lockInfo follows the same rule.
	 */
	public NdRepositoryVersionResultSet itemStatus = null;
	public NdRepositoryEntryLockInfo lockInfo = null;


	public NdCommandsInfo(NdPageContext ctxt) throws NdRMAException
	{
		NdPromEntry entry;
		NdRomEntry romEntry;
		NdPromProject project;
		NdRomConnectionContext connCtxt;
		NdHttpSession session;
		NdInstantiationElement i;
		String s;

		session = ctxt.getSession();
		// The whole snapshot depends on this: a blank or missing root instance name means the
		// editor is not open.
		inInstanceEditor = NdRMAUtil.isNotBlank((String)session.getAttribute("com.quarilix.session.rootInstanceToOpenName"));

		if (inInstanceEditor)
		{
			viewId = NdGenericRMASupport.getViewId(ctxt);
			// The opposite view is used to answer whether the other view is open, editable or
			// changed, and whether it shows the same instance or version.
			otherViewId = NdRMAUtil.getOppositeViewId(viewId);

			i = (NdInstantiation)session.getAttribute("com.quarilix.session.rootInstance" + viewId);

			instanceName = (String)session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
			// Backslashes become forward slashes before the name is compared with the other view's
			// name and used for the project entry lookup.
			instanceName = instanceName.replace('\\', '/');

			instanceDisplayName = (String)session.getAttribute("com.quarilix.session.rootInstanceDisplayName" + viewId);
			instancePath = (String)session.getAttribute("com.quarilix.session.rootInstancePath" + viewId);
			instanceVersion = NdGenericRMASupport.getCurrentInstanceVersion(session, viewId);

			isQueryInstance = NdGenericRMASupport.isCurrentInstanceAnyQuery(session, viewId);
			isSearchQueryInstance = NdGenericRMASupport.isCurrentInstanceSearchQuery(session, viewId);
			isVerificationQueryInstance = NdGenericRMASupport.isCurrentInstanceVerificationQuery(session, viewId);
			isDiffQueryInstance = NdGenericRMASupport.isCurrentInstanceDiffQuery(session, viewId);
			isUnsavedQueryInstance = NdGenericRMASupport.currentInstanceIsUnsavedQuery(session);

			otherViewIsOpen = (NdInstantiation)session.getAttribute("com.quarilix.session.rootInstance" + otherViewId) != null;

			s = (String)session.getAttribute("com.quarilix.session.rootInstanceName" + otherViewId);
			viewingSameInstance = instanceName.equals(s);

			editingSubInstance = NdRMAUtil.isNotBlank(instancePath);
			// Editable unless the stored value is explicitly false, so a missing value counts as
			// editable; the other view must instead hold an explicit true.
			isEditable = ! NdRMAUtil.isFalse(NdGenericRMASupport.getCurrentInstanceIsEditableValue(session, viewId));
			isOtherViewEditable = NdRMAUtil.isTrue(NdGenericRMASupport.getCurrentInstanceIsEditableValue(session, otherViewId));
			viewingHistory = instanceVersion != null && instanceVersion.equals("history");
			// A null or empty version means the working copy; for example "history" gives
			// viewingHistory true and viewingWorkingCopy false.
			viewingWorkingCopy = (instanceVersion == null || instanceVersion.length() == 0);
			s = NdGenericRMASupport.getCurrentInstanceVersion(session, otherViewId);
			// False whenever the other view has no version, even if this view has none either.
			viewingSameVersion = s != null && s.equals(instanceVersion);

			isFileChanged = NdRMAUtil.isTrue(NdGenericRMASupport.getFileChangedFlag(session, viewId));
			isOtherViewFileChanged = NdRMAUtil.isTrue(NdGenericRMASupport.getFileChangedFlag(session, otherViewId));

			entry = NdGenericRMASupport.lookupProjectEntry(session, instanceName);
			connCtxt = NdGenericRMASupport.getConnectionContext(session);

			if (!isUnsavedQueryInstance && NdGenericRMASupport.isVersionControlledRepository(connCtxt))
			{
				if (instanceName != null)
				{
					//The entry this instance represents may not exist yet.
					if (entry != null)
					{
						itemStatus = NdGenericRMASupport.getStatusInfo(entry);
						lockInfo = NdGenericRMASupport.getLockInfo(entry);
					}
				}
			}

			// Only a non-blank instance path marks a sub-instance, so root instances never count
			// as separately stored.
			if (editingSubInstance) // don't bother determining this for root instances.
			{
				isSeparateStoredSubInstance = NdGenericRMASupport.isSeparateStoredSubInstance(session, viewId);
			}

			// A separately stored sub-instance takes its writability from its own editable flag;
			// everything else is writable only when the session records the instance as opened
			// "read-write".
			if (isSeparateStoredSubInstance)
			{
				isWritable = isEditable;
			}

			else
			{
				s = (String)session.getAttribute("com.quarilix.session.openReadOnly");
				isWritable = (s != null && s.equals("read-write"));
			}

			//display name
			if (!viewingHistory && editingSubInstance)
			{
				project = NdGenericRMASupport.getCurrentProject(session);
				// The project lock is held while the sub-instance is looked up by path and its
				// display name read, and the finally block releases it even if the lookup throws.
				project.acquireLock();
				try
				{
					i = i.safeLookup(instancePath);
					instanceDisplayName = i.getDisplayName();
				}
				finally
				{
					project.releaseLock();
				}
			}

			//virtual
			romEntry = entry != null ? entry.getRomEntry() : null;
			// An entry without a ROM entry leaves isItemVirtual false.
			if (romEntry != null)
			{
				isItemVirtual = romEntry.getWorkspaceEntry().isVirtual();
			}
		}
	}
}
