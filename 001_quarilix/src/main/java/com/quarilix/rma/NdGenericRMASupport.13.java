package com.quarilix.rma;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.objects.NdIPromInstance;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.web.NdHttpServerUtility;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdHttpSessionBindingEvent;
import com.quarilix.web.NdHttpSessionBindingListener;
import com.quarilix.web.NdPageContext;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {

	public static String[][] getFilterParametersForLinkedMetaphor(NdPageContext pageContext,
			NdHttpSession session) {
		Enumeration parameterNames = pageContext.getRequest().getParameterNames();
		Vector filterParameterNames = new Vector();
		while (parameterNames.hasMoreElements()) {
			String parameterName = parameterNames.nextElement().toString();
			if (parameterName.indexOf("filter_") == 0) {
				filterParameterNames.addElement(parameterName);
			}
		}

		int numberOfFilters = filterParameterNames.size();
		// Row 0 holds the parameter names and row 1 their values, in request enumeration order.
		// Requests filter_a=x and filter_b=y give {{"filter_a","filter_b"},{"x","y"}}.
		String[][] filterSelections = new String[2][filterParameterNames.size()];
		if (numberOfFilters > 0) {
			if (filterParameterNames.size() > 0) {
				for (int i = 0; i < filterParameterNames.size(); i++) {
					filterSelections[0][i] = (filterParameterNames.elementAt(i)).toString();
					String paramName = filterSelections[0][i];
					filterSelections[1][i] = pageContext.getRequest().getParameter(paramName);
				}
				return filterSelections;
			}
		} else {
			// Request filters take precedence. The session copy for this view is used only when
			// the request carries none, and null is returned when neither exists.
			if (session != null) {
				Object filterSelectionObject = session.getAttribute("filter_object" + getViewId(pageContext));
				if (filterSelectionObject != null) {
					String[][] filterSelectionObjectArray = (String[][]) filterSelectionObject;
					return filterSelectionObjectArray;
				}
			}
		}

		return null;
	}

	/**
	 * Returns this view's history vector, creating it on first use. Indexes are kept in the
	 * session as decimal strings under "currentHistoryIndex" + viewId.
	 */
	public static Vector getNavigationHistory(NdPageContext pageContext) {
		// create the history vector in session if does not yet exist
		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);
		Vector history = (Vector) session.getAttribute("history" + viewId);
		if (history == null) {
			// history hasn't been started for this view yet, then
			// clone the history from the other view, if it's started
			String otherViewId = getOtherViewId(viewId);
			Vector otherHistory = (Vector) session.getAttribute("history"
					+ otherViewId);
			if (otherHistory != null) {
				// Vector.clone is shallow, so both views share the same NdRMANavigationHistory
				// objects. setOpenMode on an entry in one view is seen in the other.
				history = (Vector) otherHistory.clone();
				session.setAttribute("history" + viewId, history);

				// also set the current index.  This has to be done, otherwise,
				// if they clone an existing history for the second view
				// and immediately jump to the "current location" equivalent, 
				// then the assumption that the selected object to navigate to
				// is required to have the same current index doesn't hold.
				int otherCurrentHistoryIndex = (new Integer(
						(String) session.getAttribute("currentHistoryIndex"
								+ otherViewId))).intValue();
				String myCurrentHistoryIndex = (new Integer(otherCurrentHistoryIndex)).toString();
				session.setAttribute("currentHistoryIndex"
						+ viewId, myCurrentHistoryIndex);
			}
		}
		// A new history starts empty with index "-1", so the first added entry gets index 0.
		if (history == null) {
			// no history exists
			history = new Vector();
			session.setAttribute("history" + viewId, history);
			session.setAttribute("currentHistoryIndex" + viewId, "-1");
		}
		return history;
	}

	/**
	 *	sets a history item into the navigation history vector. Depending on whether the
	 *	current navigation originates from a history based navigation or not the current
	 *	history index is updated or a new history item is added.
	 *	@param pageContext is the instance of NdPageContext.
	 *	@param href is the target location of the navigation
	 *	@param targetType is the type of target; "2" and "3" denote a sub instance
	 */
	public static void setHistoryObject(NdPageContext pageContext, String href,
			String targetType) throws NdRMAException 
	{
		NdHttpSession session = pageContext.getSession();
		String viewId =	getViewId(pageContext);
		// get the history vector from the session (possibly creating it
		// if it has not been created yet)....
		Vector history = getNavigationHistory(pageContext);
		// determine whether to add or subtract 1 from the current
		// history index
		String action = (String) session.getAttribute("historyAction"
				+ viewId);
		// historyAction holds a signed integer string that is added to the stored index. It is
		// removed once applied, so it moves the index only once, and no new entry is recorded for
		// this navigation.
		if (action != null) {
			// revise the currentHistoryIndex up or down
			int currentHistoryIndex1 = (new Integer(
					(String) session.getAttribute("currentHistoryIndex"
							+ viewId))).intValue();
			int iAction = (new Integer(action)).intValue();
			currentHistoryIndex1 += iAction;
			session.setAttribute("currentHistoryIndex" + viewId,
					(new Integer(currentHistoryIndex1)).toString());
			// remove the action since it's now been used
			session.removeAttribute("historyAction" + viewId);
		}// if an action was found
		else {
			// treat this as a new entry and clear any Forwards available...
			int currentHistoryIndex = (new Integer(
					(String) session.getAttribute("currentHistoryIndex"
							+ viewId))).intValue();

			// The target of the history object may just be a new
			// section of an object or a new object altogether.  Note that
			// subLocation is not always empty - it may refer to
			// the sub-instance within the document or wherever instantiation
			// starts (as the viewTree is opened).
			String subLocation = "";
			String rootNode = href;
			// For targets "2" and "3" the href is a sub-location. The stored target becomes the
			// view tree root: its full location when a NdPromInstance is bound, otherwise the root
			// name attribute (possibly null).
			if ("2".equals(targetType) || "3".equals(targetType)) {
				// for a sub-instance - set the entire original root
				// node as the sub-location (if any) and set the root
				// node to be the root node, if the viewTree has been opened
				// (it should but hey...)
				subLocation = rootNode;
				String viewTreeRootName = (String) session
						.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
				rootNode = viewTreeRootName;
				Object viewTreeRootObject = session
						.getAttribute("com.quarilix.session.rootInstance" + viewId);
				if (viewTreeRootObject instanceof NdPromInstance) {
					NdPromInstance promInstance = (NdPromInstance) viewTreeRootObject;
					rootNode = promInstance.getFullLocation().toString();
				}
			} 
			// Versions, editability and separate storage are read from the session for the view's
			// current instance. They must describe the target before this call.
			String viewTreeRootVersion = getCurrentRootInstanceVersion(session, viewId);
			String viewTreeSubVersion = getCurrentSubInstanceVersion(session, viewId);

			// add the is editable as a history entry
			String editable = STRING_FALSE;
			boolean isEditable = false;
			String isEditableVal = getCurrentInstanceIsEditableValue(session, viewId);
			isEditable = (NdRMAUtil.isFalse(isEditableVal))?false:true;
			if (isEditable) {
				editable = "read-write";
			} else {
				editable = "read-only";
			}

			// add whether the sub instance is stored separately or not since we 
			// do not allow pasting into a sub-instance that is stored separately
			// from the original object.  
			String subIsStoredSeparately = STRING_FALSE;
			if (isSeparateStoredSubInstance(session, viewId)) {
				subIsStoredSeparately = STRING_TRUE;
			}

			// compare with the current history item, if there is one
			if (history.size() > 0) {
				// currentHistoryIndex must lie within the vector here. A non-empty history with an
				// index of -1 would fail.
				NdRMANavigationHistory uniqueHistoryObject = (NdRMANavigationHistory)history.elementAt(currentHistoryIndex);
				// if add a history node that is exactly the same as the current 
				// history node, then don't really add it. There are several
				// features which may initiate a navigation to the current
				// node - so be sure that the current history item doesn't
				// already refer to it.
				if ( uniqueHistoryObject.getTargetLocation().equals(rootNode) 
					&& uniqueHistoryObject.getSubLocation().equals(subLocation) 
					&& uniqueHistoryObject.getInstanceVersion().equals(viewTreeRootVersion)
					&& uniqueHistoryObject.getSubInstanceVersion().equals(viewTreeSubVersion)
					&& uniqueHistoryObject.getSubIsStoredSeparately().equals(subIsStoredSeparately)
				) 
				{
					// treat this as revisting the current object -
					// so don't change the current history index
					// BUT update the 'editable' field to reflect
					// the current state of the editability

					// if newly editable then update...
					if (!uniqueHistoryObject.getOpenMode().equals(editable)) {
						uniqueHistoryObject.setOpenMode(editable);
					}
					return;
				}
			}
			// check to see if we need to clear forward history...
			if (currentHistoryIndex < history.size() - 1) {
				// then all of the forward history has to be
				// removed
				int size = history.size();
				// Removes size - 1 - currentHistoryIndex entries from the end, so the current
				// entry survives. With 5 entries and index 1, three are removed, and the new entry
				// below lands at index 2.
				for (int i = currentHistoryIndex; i < (size - 1); i++) {
					history.removeElementAt(history.size() - 1);
				}
			}
			// get the filter parameters and build the history vector from them
			String[][] filterParameters = getFilterParametersForLinkedMetaphor(pageContext, session);

			// add the new history object to the vector
			history.addElement(new NdRMANavigationHistory(rootNode, subLocation,
					viewTreeRootVersion, viewTreeSubVersion,
					editable, subIsStoredSeparately, targetType, filterParameters));
			// update the currentHistoryIndex in the session
			// to be the current index
			session.setAttribute("currentHistoryIndex"+ viewId, (new Integer(
				history.size() - 1)).toString());
		}
	}

	/**
	 * Applies the current filter state to the navigation history.
	 * @param pageContext The page context
	 * @throws NdRMAException if one occurs
	 */
	public static void applyFilterOnHistory(NdPageContext pageContext)
		throws NdRMAException {

		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);
		NdPromProject tempProject = getCurrentProject(session);
		Vector history = getNavigationHistory(pageContext);

		//acquire the lock on the project before retrieving content for
		// the history items
		tempProject.acquireLock();
		try {
			// check each entry in the history list to see if it should
			// still be included in the navigation history
			for (int idx = 0; idx < history.size(); idx++) {
				NdRMANavigationHistory historyEntry =
					(NdRMANavigationHistory)history.elementAt(idx);
				String path = historyEntry.getTargetLocation();
				String subPath = historyEntry.getSubLocation();
				// determine if it should be included by checking the
				//filter manager's isEntryIncluded method, except if it is
				// root history, in which case it always included.
				boolean isIncluded = true;
				// The root location "/" and null paths are always kept.
				if (path != null && !path.equals("/")) {
					isIncluded = isHistoryEntryIncluded(session, path, subPath);
				}
				if (!isIncluded) {
					removeHistoryEntry(session, idx, viewId);
					// The removal shifts later entries down by one, so the same index is examined
					// again.
					--idx;
				}
			}
		} finally {
			tempProject.releaseLock();
		}
	}

	/**
	 * Determines if an entry should be included in the navigation history
	 * based on the current filter state.  The caller must obtain a lock on
	 * the project in order to retrieve content for sub-instances.
	 * @param session the session
	 * @param path the path
	 * @param itemPath the item path or null
	 * @return true if it should be included,
	 * @throws NdRMAException if one occurs
	 */
	private static boolean isHistoryEntryIncluded(
		NdHttpSession session,
		String path,
		String itemPath)
		throws NdRMAException {
		try {
			NdPromProject tempProject = getCurrentProject(session);

			NdRmaFilterManager filterManager = getRmaFilterManager(session);
			NdPromEntry entry =
				tempProject.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation(path));
			// Entries that no longer resolve in the project are dropped from the history.
			if (entry == null) {
				return false;
			}

			// determine if it should be included
			boolean isIncluded = filterManager.isEntryIncluded(entry);

			// if the item path is significant, the sub instance it refers to
			// must be included as well
			boolean isInstanceIncluded = true;
			if (isIncluded && isValueSignificant(itemPath)) {
				// A significant item path requires the entry to be an NdPromItem.
				NdPromItem item = (NdPromItem)entry;
				NdPromInstance promInstance =
					(NdPromInstance)item.getItemContent();
				//	determine if this instance is included or not
				isInstanceIncluded =
					isCommandTargetInstanceIncluded(
						session,
						promInstance,
						itemPath);
			}
			isIncluded = isIncluded && isInstanceIncluded;
			return isIncluded;
		} catch (NdRomException ex) {
			throw new NdRMAException(ex);
		}
	}

	/**
	 * Removes the history entries referring to entry
	 * @param session the session
	 * @param item the item
	 * @param currentViewId the viewId
	 */
	private static void removeHistoryEntriesForItem(
		NdHttpSession session,
		NdPromItem item,
		String currentViewId) {

		Vector history =
			(Vector) session.getAttribute("history" + currentViewId);
		if (history == null || history.size() == 0) {
			return;
		}

		// iterate from end to beginning, removing any references
		// to sub-locations of the item
		String path = item.getLocation().toString();
		// Iterates from the end so removals do not shift entries not yet visited. It stops at the
		// most recent entry for the item itself. Only sub-location entries recorded after it are
		// removed.
		for (int i = history.size() - 1; i >= 0; i--) {
			NdRMANavigationHistory historyEntry =
				(NdRMANavigationHistory)history.elementAt(i);
			if (historyEntry.getTargetLocation().equals(path)) {
				//	it is a reference to this path, determine if it appears to be
				// the item history object itself, or a sub-location (the difference
				// is rough)
				String subLocation = historyEntry.getSubLocation();
				// if there is no subLocation, then we are done, otherwise remove
				// this history entry
				if ("".equals(subLocation)) {
					break;
				} else {
					removeHistoryEntry(session, i, currentViewId);
				}
			}
		}

	}

	/**
		 * Removes all of the history entries referring to a particular item
		 * @param session the session
		 * @param location the location to remove
		 * @param currentViewId The view for which the history entries are being removed.
		 */
	private static void removeHistoryEntriesForLocation(
		NdHttpSession session,
		String location,
		String currentViewId) {
        // Determine the current viewId if not known
        if (currentViewId == null) currentViewId = "viewA";

		// Determine if history exists
		Vector history =
			(Vector) session.getAttribute("history" + currentViewId);
		if (history == null) {
			return;
		}

		// if it exists, remove any entries with matching
		// item locations
		for (int i = 0; i < history.size(); i++) {
			NdRMANavigationHistory historyEntry = (NdRMANavigationHistory) history.elementAt(i);
			if (historyEntry.getTargetLocation().equals(location)) {
				removeHistoryEntry(session, i, currentViewId);
				// Compensates for the shift after removal so the next entry is not skipped.
				--i;
			}
		}
	}

	/**
	 * Removes a history entry from the navigation history.
	 * It also adjusts the "currentIndex" in the session, possibly
	 * taking the "historyAction" into account.
	 * @param session the session
	 * @param index the index of the history entry to remove, or -1
	 * @param currentViewId The view for which the history entry is being removed.
	 */
	public static void removeHistoryEntry(
		NdHttpSession session,
		int index,
		String currentViewId) {
		// Determine the current history index
		String currentIndex =
			(String) session.getAttribute(
				"currentHistoryIndex" + currentViewId);
		// Without an index for this view nothing is removed, not even the requested entry.
		if (currentIndex == null)
			return;

		int currentHistoryIndex = (new Integer(currentIndex)).intValue();

		Vector history =
			(Vector) session.getAttribute("history" + currentViewId);

		// if it exists, remove the history entry 
		// if necessary adjust the currentHistoryIndex
		// Except if it does not exist (and i = -1)
		if (history != null && index != -1) {
			history.removeElementAt(index);

			// adjust the history index accordingly
			if (currentHistoryIndex >= index) {
				--currentHistoryIndex;

			}
		}

		// if not in an action - then just adjust the normal index...
		String action =
			(String) session.getAttribute("historyAction" + currentViewId);
		// While a historyAction is pending, the adjusted index is not stored. The pending action
		// is applied to the index as it was.
		if (action == null) {
			// revise the currentHistoryIndex up or down
			session.setAttribute(
				"currentHistoryIndex" + currentViewId,
				(new Integer(currentHistoryIndex)).toString());
		}
	}

	// returns a javascript function based on the current index that
	// will navigate back to the previous location
	public static String getHistoryBackNavigation(NdPageContext pageContext) {
		NdHttpSession session = pageContext.getSession();
		NdHttpServerUtility server =
			pageContext.getApplication().getServerUtility();
		String viewId = getViewId(pageContext);
		String result = "";
		// get the index to the current history item
		Vector history = getNavigationHistory(pageContext);
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();
		if (history.size() > 1) {
			NdRMANavigationHistory historyitem =
				(NdRMANavigationHistory) history.elementAt(
					currentHistoryIndex -1);
			result =
				"navigateRandom('"
					+ server.encodeJavascript(historyitem.getTargetLocation()) 
					+ "','"
					+ server.encodeJavascript(historyitem.getSubLocation())
					+ "','"
					+ server.encodeJavascript(historyitem.getInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getOpenMode())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubIsStoredSeparately())
					+ "'," 
					+ server.encodeJavascript(historyitem.getTargetType()) 
					+ ", -1, "
					+ historyitem.getFilterAsNavigationString() 
					+ ");";
		}

		return result;
	}

	// returns a javascript function based on the current index that
	// will navigate forward to the next location
	public static String getHistoryForwardNavigation(NdPageContext pageContext) {
		NdHttpSession session = pageContext.getSession();
		NdHttpServerUtility server =
			pageContext.getApplication().getServerUtility();
		String viewId = getViewId(pageContext);
		String result = "";
		// get the index to the current history item
		Vector history = getNavigationHistory(pageContext);
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();

		// compute the new next index - the action is positive one
		// since the user wants to go forward
		int indexIncrement = 1;
		if (history.size() > 1) {
			NdRMANavigationHistory historyitem =
				(NdRMANavigationHistory) history.elementAt(
					currentHistoryIndex + indexIncrement);
			result =
				"navigateRandom('"
					+ server.encodeJavascript(historyitem.getTargetLocation()) 
					+ "','"
					+ server.encodeJavascript(historyitem.getSubLocation())
					+ "','"
					+ server.encodeJavascript(historyitem.getInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getOpenMode())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubIsStoredSeparately())
					+ "',"
					+ server.encodeJavascript(historyitem.getTargetType()) 
					+ ", " + indexIncrement 
					+ ", "
					+ historyitem.getFilterAsNavigationString()+
					");";
		}
		return result;
	}

	// returns a boolean value indicating whether or not it makes sense to navigate backward
	public static boolean hasBackHistory(NdPageContext pageContext) {
		boolean result = false;
		//determine whether any history exists in the current view previous to the currently
		//loaded object
		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);

		// get the index to the current history item
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();
		// Back is possible only past the first entry. An index of -1 or 0 gives false.
		result = (currentHistoryIndex > 0);
		return result;

	}

	// returns a boolean value indicating whether or not it makes sense to navigate forward
	public static boolean hasForwardHistory(NdPageContext pageContext) {
		boolean result = false;
		//determine whether any history exists in the current view after the currently
		//loaded object
		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);

		// get the index to the current history item
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();
		// get the history vector from the session (possibly creating it
		// if it has not been created yet)....
		Vector history = getNavigationHistory(pageContext);
		// An empty history has index -1 and size 0, which gives false.
		result = (currentHistoryIndex < (history.size() - 1));
		return result;

	}
	
	/**
	 * Clears the navigation history for all views
	 */
	public static void clearNavigationHistory(NdPageContext pageContext)
	{
	    NdHttpSession session = pageContext.getSession();

	    // Only views that already have a history are reset. A fresh vector replaces the old one,
	    // so vectors cloned from it earlier are unaffected.
	    Vector history = (Vector)session.getAttribute("historyviewA");
	    if (history != null)
	    {
	        session.removeAttribute("historyviewA");
	        history = new Vector();
    	    session.setAttribute("historyviewA", history);
    	    session.setAttribute("currentHistoryIndexviewA", "-1");
	    }
	    // Do the same for viewB if it exists
	    
	    history = (Vector)session.getAttribute("historyviewB");
	    if (history != null)
	    {
	        session.removeAttribute("historyviewB");
	        history = new Vector();
    	    session.setAttribute("historyviewB", history);
    	    session.setAttribute("currentHistoryIndexviewB", "-1");
	    }
	}

	/**
		 * Returns best guess of the current target version incase it is a diff query, or "" if 
		 * not determined or not applicable
		 * @param session the current HttpSession
		 * @param path the path to the object in question
		 * @throws NdRMAException if one occurs
		 */
	public static String[] getDiffQueryTargetVersionIds(
		NdHttpSession session,
		String path)
		throws NdRMAException {
		// Both ids default to "" and stay "" unless the entry is an item matching
		// isTemplateSubType42 with both target configs present.
		String[] targetVersionIds = new String[2];
		targetVersionIds[0] = "";
		targetVersionIds[1] = "";

		NdPromProject currentProject = getCurrentProject(session);
		// acquire a read lock on the project in order to access the content
		currentProject.acquireLock();

		try {
			NdPromEntry entry = lookupProjectEntry(session, path);
			NdPromItem item = null;
			if (entry != null && entry instanceof NdPromItem) {
				item = (NdPromItem)entry;
			}

			if (item != null && NdRMAUtil.isTemplateSubType42(item)) {
				// retrieve versions from query
				NdPromInstance promInstance = null;
				try {
					promInstance = (NdPromInstance)item.getItemContent();
				} catch (NdRomException nrex) {
					throw new NdRMAException(nrex);
				}
				NdPromDiffQueryTargetConfig[] targetConfigs =
					getDiffQueryTargetConfigs(promInstance);

				if (targetConfigs[0] == null || targetConfigs[1] == null) {
					// The finally block still releases the lock on this early return.
					return targetVersionIds;
				}
				targetVersionIds[0] = targetConfigs[0].getVersion();
				targetVersionIds[1] = targetConfigs[1].getVersion();
			}
		} finally {
			// release lock
			currentProject.releaseLock();
		}
		return targetVersionIds;
	}

	/**
	 * Returns the target version of the diff query which produced queryItemInfo
	 * @param queryItemInfo query item information 
	 * @param targetVersionIds the target version ids of the query, determined
	 *    earlier by querying getDiffQueryTargetVersionIds
	 * @throws NdRMAException if one occurs
	 */
	public static String getDiffQueryResultItemVersionId(
		NdQueryItemInfo queryItemInfo,
		String[] targetVersionIds)
		throws NdRMAException {

		// obtain the version ids of the templates used 
		// by the diff query based on which target config
		// is used
		String targetVersion = "";
		if (isValueSignificant(queryItemInfo.resultItemDetails)
			&& targetVersionIds != null) {
			// target1 or target2
			if (queryItemInfo.resultItemDetails.equalsIgnoreCase("target1")) {
				targetVersion = targetVersionIds[0]; // target1
			} else if (queryItemInfo.resultItemDetails.equalsIgnoreCase("target2")) {
				targetVersion = targetVersionIds[1]; // target2
			}
			// if targetVersion == "LocalVersion", use empty version Id
			if ("LocalVersion".equals(targetVersion)) {
				targetVersion = "";
			} else {
				// otherwise look up the actual version id for the entry
				targetVersion =
					NdPromDiffQueryUtil.getActualVersionId(queryItemInfo.entry, targetVersion);
			}
		}
		return targetVersion;
	}

	/**
	 * Gets the correct instance for update validation. For non-version controlled repositories
	 * simply return the passed instance, for version controlled repositories: if the node to be
	 * updated is part of a separately stored sub instance, then returns that sub instance -
	 * otherwise it just returns the original instance. 
	 * @param pageContext The page context
	 * @param currentViewId The current view id
	 * @param node The node instance being edited.
	 * @param path The path of the node being edited.
	 * Note:  This path includes the entire root instance path.
	 * @return NdIPromInstance - the correct instance to check if it is read-only or not.
	 */
	public static NdIPromInstance getValidationInstance
		(
		NdPageContext pageContext, 
		String currentViewId, 
		NdIInstantiation node, 
		String path) 
		throws NdRMAException
	{
		NdIPromInstance returnInstance = (NdIPromInstance)node;
		
		NdHttpSession session = pageContext.getSession();
		NdRomConnectionContext connctx = (NdRomConnectionContext)session.getAttribute("com.quarilix.session.connectionContext");
		
		// if it is version controlled and the object is an item and the node being edited
		// is part of a sub instance (that is stored separately)
		if (!isValueSignificant(path) || !isVersionControlledRepository(connctx) || !isSeparateStoredSubInstance(session, currentViewId)) {
			return returnInstance;
		}
		else {
			// find the sub instance and return it as the instance to use for checking read only
			NdPromInstance promInstance = (NdPromInstance)node;
			NdPromProject currentProject = promInstance.getProject();
			currentProject.acquireLock();
			try {
				// get the sub-instance associated with the path
				NdInstantiationElement element 
					= getCommandTargetInstance(promInstance, path);

				// if it is a structured instance and stored separately (and in version
				// control) then
				if (element instanceof NdStructuredInstance) {
					NdStructuredInstance subInstance = (NdStructuredInstance)element;
					NdPromItem item = null;
					try {
						item = NdPromInstanceUtil.lookupPromItemForSubInstance(subInstance);
						// A sub-instance with no backing item falls back to the original node.
						if (item != null) {
							NdPromInstance promInstanceForProjectDirector = null;
							promInstanceForProjectDirector = (NdPromInstance)item.getItemContent();
							returnInstance = (NdIPromInstance)promInstanceForProjectDirector;
						}
					} catch (NdRomException romex) {
						throw new NdRMAException(romex);
					}
				}

			} finally {
				currentProject.releaseLock();
			}
		}
		return returnInstance;
	}

	/**
	 * Gets the display node for the node path and then sets the
	 * instantiation value.
	 * @param pageContext The page context
	 * @param nodePath the node path which references the node
	 * @param value The new value
	 */
	public static void updateNodeInstantiationValue
		(
			NdPageContext pageContext, 
			String nodePath,
			String value
		) throws NdRMAException
	{		
		NdAbstractInstanceNode node = getDisplayNode(pageContext, nodePath);
		
		// A missing node or a non-valued element leaves the value unchanged without reporting it.
		if (node != null)
		{
			NdIInstantiationElement element = node.getInstantantiationElement();
			if (element != null && element instanceof NdValuedInstance)
			{
				NdValuedInstance instance = (NdValuedInstance)element;
				
				instance.setValue(value);
			}
		}
	}

	public static String getDisplayNameForCurrentSubInstancePath(NdHttpSession session, String path, String defaultName, String currentViewId)
	{
		String displayName = defaultName;
		// The default name is returned when this view has no display-name table or it is empty.
		Hashtable subInstanceDisplayNames = (Hashtable)session.getAttribute("com.quarilix.session.subInstanceDisplayNames"+currentViewId);
		String tmpDisplayName = null;
		if (subInstanceDisplayNames != null && !subInstanceDisplayNames.isEmpty())
		{
			tmpDisplayName = (String)subInstanceDisplayNames.get(path);
			if (tmpDisplayName == null)
			{
				// if it is the root instance, then return null, so it won't show up in the history
				String rootInstancePath = (String)session.getAttribute("com.quarilix.session.rootInstancePath"+currentViewId);
				// rootInstancePath must be set when the table is non-empty. A path under it with
				// no table entry yields null, so it is left out of the history.
				if (path.startsWith(rootInstancePath))
				{
					displayName = null;
				}
			}
			else
			{
				displayName = tmpDisplayName;
			}
		}
		
		return displayName;
	}
	
	/**
	 * Takes a formatting string, and inserts escape chars into it
	 * that will permit the string to be used within a more embedded
	 * context, i.e. a javascript '' string, etc.
	 * @param toBeEncoded the source string to be encoded
	 * @return the encoded string
	 */	
	public static String escapeDoubleQuote(String toBeEncoded) {
		final int DOUBLE_QUOTE = 34;
		final String DOUBLE_QUOTE_CHAR = "\\\"";
		// if no encoding needed then just return the original parameters
		// and leave
		if (toBeEncoded == null) {
			return null;
		}
		StringBuffer encodedSB = new StringBuffer(toBeEncoded);
		StringBuffer formatSB = new StringBuffer();

		int encodedLength = encodedSB.length();
		for (int i = 0; i < encodedLength; i++) {
			char encodeChar = encodedSB.charAt(i);
			// Only the double quote (34) is escaped. Backslashes and single quotes pass through,
			// so a"b becomes a\"b.
			if ((int) encodeChar == DOUBLE_QUOTE) {
				formatSB.append(DOUBLE_QUOTE_CHAR);
			} else {
				// no need to escape any other character
				formatSB.append(encodeChar);
			}
		}
		return formatSB.toString();
	}
	
	/**
	 * Returns true if the underlying project entry is locally checked
	 * out, according to its lock status.  It returns false if no lock
	 * information exists or an error occurs retrieving the lock status.
	 * @param entry The repository entry to test.
	 */
	public static boolean isLocallyCheckedOut(NdRomEntry entry)
	{
		try {
			NdRepositoryEntryLockInfo lockInfo = RepositoryEntryUtil.getLockInfo(entry);
			if(lockInfo == null) return false;
			// True only for lock status 2. Missing lock information and repository errors both
			// give false.
			return lockInfo.getLockStatus() == 2 &&
				lockInfo.getLockStatus() != 3;
		}
		catch (NdRomException ex)
		{
			return false;
		}		
	}

	/**
	 * Retrieves a version of the specified entry which is version controlled. 
	 * @param entry The repository entry to retrieve which must be an item.
	 * @param versionId The version to retrieve
	 * @return a NdPromItem instance, or null if none was found
	 */
	public static NdPromItem getVersionedInstanceItem(NdRomEntry entry, String versionId) throws NdRomException
	{
		NdPromItem versionItem = null;
		
		NdRomDirectory parentDirectory = entry.getParentDirectory();
		// Entries whose parent is not an NdPromDirectory yield null without loading a version.
		if((parentDirectory instanceof NdPromDirectory) == false) return null;
		/*
		 * Load the requested version of the entry from its parent directory.
		 */
		NdPromDirectory promDirectory = (NdPromDirectory)parentDirectory;
		NdRomEntry[] rootEntries = new NdRomEntry[1];
		rootEntries[0] = entry;
		NdRomVersioningLoadingContextEntrySet versionLoadingContext = new NdRomVersioningLoadingContextEntrySet
			(promDirectory,rootEntries, entry.getLocation(), versionId);
		NdRomEntry[] versionEntries = promDirectory.getEntriesByVersion(versionLoadingContext);
		if((versionEntries != null) && (versionEntries.length > 0))
		{
			if(versionEntries[0] instanceof NdPromItem)
			{
				versionItem = (NdPromItem)versionEntries[0];
				// Called only for its effect; the returned value is discarded.
				versionItem.getItemStorageContent();
			}			
		}
		
		return versionItem;
	}

	/**
	 * Binds a connection manager's lifetime to a session attribute. It is closed when the
	 * attribute is unbound.
	 */
	private static class ConnectionManagerBindingListener implements NdHttpSessionBindingListener
	{
		private NdRomConnectionManager connectionManager;	
		
		public ConnectionManagerBindingListener(NdRomConnectionManager connectionManager)
		{
			this.connectionManager = connectionManager;
		}

		public void valueBound(NdHttpSessionBindingEvent event)
		{
		}

		// disconnects and shuts down the connection manager, ignoring failures
		public void valueUnbound(NdHttpSessionBindingEvent event)
		{
	        // Separate try blocks so shutdown still runs when disconnect fails. Both failures are
	        // ignored.
	        try {
	            connectionManager.disconnect();
	        }
	        catch (NdRomException romEx)
	        {
	        }
	        try {
	            connectionManager.shutdown();
	        }
	        catch (NdRomException romEx)
	        {
	        }	        
		}
	}

}
