/*
 * Static helpers for the RMA container that keep per-view editing state in the HTTP session.
 * Session attributes with fixed keys hold the root instance of each view, the connection context,
 * the current project, excluded paths and a table of sub-instance editable states. Views come in a
 * pair: resolveViewId picks the view for a request. setRootInstance swaps the root instance of a
 * view and moves the view's NdRMAInstanceChangeListener objects from the old instance and its
 * management properties to the new one. Other helpers sort exceptions into missing-argument cases,
 * test item type codes, resolve entries under the project lock and build dotted display paths.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdMissingValueException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedException;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
* This class contains general util methods used in RMA container. It is a repository of common 
* functionalities used by other classes.
*/
class NdRMAUtil implements NdRMAConstants 
{
	/**
	 * The constant is the receiver, so a null value gives false instead of throwing; the
	 * comparison ignores case.
	 */
	static boolean isTrue(String value) {
		return STRING_TRUE.equalsIgnoreCase(value);
	}
	

	static boolean isFalse(String value) {
		return STRING_FALSE.equalsIgnoreCase(value);
	}


	/**
	 * Whitespace-only strings count as blank, so "  " gives false.
	 */
	static boolean isNotBlank(String value) {
		return value != null && value.trim().length() > 0;
	}


	/**
	 * Chooses the view for a request. "viewInModalDialog" is returned unchanged, and a missing or
	 * blank VIEW_ID becomes "viewA". If the session holds a root instance only for the opposite
	 * view, that view is used. Example: no VIEW_ID, a root instance stored only under viewB, and
	 * no current version for viewA gives "viewB".
	 */
	static String resolveViewId(NdPageContext pageContext) {
		String viewId = pageContext.getRequest().getParameter("VIEW_ID");
		// The modal dialog view skips the session checks entirely, so it is never swapped for
		// viewA or viewB.
		if (viewId != null && viewId.equals("viewInModalDialog"))
			return viewId;
		else {
			if (!isNotBlank(viewId))
				viewId = "viewA";
	
			NdHttpSession session = pageContext.getSession();
			String otherViewId = getOppositeViewId(viewId);
	
			// If this is a new page (the component that requested
			// this view is not in the session)...
			boolean thisViewIsSet = session.getAttribute("com.quarilix.session.rootInstance" + viewId) != null;
			boolean otherViewIsSet = session.getAttribute("com.quarilix.session.rootInstance" + otherViewId) != null;
			// otherViewIsSet is already true in this branch, so the first half of the inner
			// disjunction holds and the switch depends only on this view having no current
			// instance version.
			if (thisViewIsSet == false && otherViewIsSet == true) {
				// If only the opposite view is displayed (is set in the session)
				if (
					isNotBlank(NdGenericRMASupport.getCurrentInstanceVersion(session, viewId)) == false &&
					(
						session.getAttribute("com.quarilix.session.rootInstance" + otherViewId) != null ||
						isNotBlank(NdGenericRMASupport.getCurrentInstanceVersion(session, otherViewId))
					)
				) {
					// We need to use the other view instead (that is the one that the user came from)
					viewId = otherViewId;
				}
			}
	
			return viewId;
		}
	}

	
	/**
	 * Anything other than "viewA" maps to "viewA", including "viewInModalDialog"; a null viewId
	 * throws NullPointerException.
	 */
	static String getOppositeViewId(String viewId)
	{
		return viewId.equals("viewA") ? "viewB" : "viewA";
	}


	/**
	 * Loads the whole file into memory so the file handle can be closed before the stream is
	 * returned; the caller gets an in-memory stream that needs no file cleanup.
	 */
	static InputStream readFileToStream(String fileName)
	{
		InputStream stream = null;
		try {
			stream = new FileInputStream(fileName);
			byte[] data = NdIOUtil.readAllBytes(stream);
			return new ByteArrayInputStream(data);
		} catch (IOException e) {
			// Any IOException, including a missing file, becomes a null return instead of an
			// exception, so callers must check for null.
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignore) {
				}
			}
		}
	}


	/**
	 * Checks whether the validation errors for the instantiation runtime exception are missing arguments only.
	 */
	static boolean isMissingArgumentsOnly(NdInstantiationRuntimeException e) {
		// Only an NdDefaultValueException cause is examined. It gives true only if it holds at
		// least one error and every error is a missing-argument or missing-value exception. A null
		// or empty error array gives false.
		Throwable throwable = e.getException(); 
		if (throwable instanceof NdDefaultValueException) {
			Exception[] validationErrors = ((NdDefaultValueException) throwable).getExceptions();
			if (validationErrors != null && validationErrors.length > 0) {
				boolean isMissingArgumentsOnly = true;
				for (int i = 0; i < validationErrors.length; i++) {
					if (!((validationErrors[i] instanceof NdMissingArgumentException) || (validationErrors[i] instanceof NdMissingValueException))) {
						isMissingArgumentsOnly = false;
						break;
					}
				}
				return isMissingArgumentsOnly;
			}
		}
		return false;
	}


	/**
	 * Only NdWrappedException entries are inspected; other entries are skipped and cannot make the
	 * result false. The wrapped cause is unwrapped one more level when it is an
	 * NdInstantiationRuntimeException. A null or empty array gives false.
	 */
	static boolean isOnlyMissingErrors(NdInvalidInstantiationException e) {
		Exception[] exceptions = e.getExceptions();
		if (exceptions != null && exceptions.length != 0) {
			boolean isOnlyMissingArguments = true;
			for (int i = 0; i < exceptions.length; i++) {
				if (exceptions[i] instanceof NdWrappedException) {
					Throwable sourceThrowable = ((NdWrappedException) exceptions[i]).getSourceThrowable();
					if (sourceThrowable instanceof NdInstantiationRuntimeException) {
						sourceThrowable = ((NdInstantiationRuntimeException) sourceThrowable).getException();
					}
					if (!((sourceThrowable instanceof NdMissingArgumentException) || (sourceThrowable instanceof NdMissingValueException))) {
						isOnlyMissingArguments = false;
						break;
					}
				}
			}
			return isOnlyMissingArguments;
		}
		return false;
	}

	
	/**
	 * Checks whether the validation errors for the instantiation exception are missing arguments only.
	 */
	static boolean isMissingArgument(NdInstantiationException e) {
		// Looks exactly two levels deep: the instantiation exception's cause must be an
		// NdInstantiationRuntimeException whose own cause is a missing-argument or missing-value
		// exception.
		Throwable throwable = e.getException(); 
		if (throwable instanceof NdInstantiationRuntimeException) {
			Throwable wex = ((NdInstantiationRuntimeException) throwable).getException();
			if (wex instanceof NdMissingArgumentException || wex instanceof NdMissingValueException)
				return true;
		}
		return false;
	}

	

	/**
	* If the path is absolute returns an entry matching the absolute path 
	* else returns the project's entry matching the relative path
	*/
	static NdPromEntry lookupEntryByPath(NdPromProject project, String path)
		throws NdRomException
	{
		NdLocation location = NdLocationFactory.createLocation(path);

		NdPromEntry entry = null;

		// The lookup runs under the project lock, and the finally block releases it even when the
		// lookup throws NdRomException.
		project.acquireLock();
		try
		{
			// Absolute paths resolve from the repository root; relative ones resolve against this
			// project.
			if (location.isAbsolute())
			{
				entry = project.lookupEntryByAbsoluteLocation(location);
			} else
			{
				entry = project.lookupEntry(location);
			}
		}
		finally
		{
			project.releaseLock();
		}

		return entry;
	}

	/**
	 * Null input gives null. Otherwise the last external component is removed, so "/a/b/c" would
	 * become "/a/b", and an NdRepositoryException is rethrown as NdRomException.
	 */
	static String getParentLocation(String absoluteParentPath) throws NdRomException {
		if (absoluteParentPath == null) return null;
		NdLocation result;
		NdLocation objLoc = NdLocationFactory.createLocation(absoluteParentPath);
		try {
			result = objLoc.removeLastExternalComponent();
			return result.toString();
		} catch (NdRepositoryException ex) {
			throw new NdRomException(ex);
		}
	}

	/**
	 * Builds the dotted path recursively from the root down. The root gives "". A first-level
	 * child contributes its name only if it is an NdStructuredInstance. Deeper elements append "."
	 * plus their display name, except lists, which add nothing. Example: root, then structure
	 * "Address", then list, then "Street" gives "Address.Street".
	 */
	static String buildDisplayPath(NdInstantiationElement element) 
	{
		NdInstantiationElement parent = element.getParent();
		if (parent == null) {
			// At root level the template name must not be added to the path, keep it blank
			return "";
		} else {
			String parentPath = buildDisplayPath(parent);
			if (parentPath.length() > 0) {
				if (element instanceof NdInstantiationList) {
					// Don't add anything to the path for list instances
					return buildDisplayPath(parent);
				} else {
					return parentPath + "." + element.getDisplayName();
				}
			}

			/* If we are here, the path is blank... we are dealing with the first level of
			 * children, so we always want 'element' and not 'element.Value'
			 */
			if (element instanceof NdStructuredInstance)
				return element.getDisplayName();
			else
				return buildDisplayPath(parent);
		}
	}

	static void setRootInstanceFromEntry(NdHttpSession session, NdPromEntry entry, String viewId) throws NdRomException
	{
		// Assumes the entry is an NdPromItem whose content is an NdPromInstance; any other entry
		// causes a ClassCastException.
		setRootInstance(session, (NdPromInstance) ((NdPromItem)entry).getItemContent(), viewId);
	}
	
	/**
	 * The order matters. The old instance's listeners for this view are removed before the new
	 * instance is stored, so edits to the old instance no longer reach this view. If the opposite
	 * view showed the same old instance, it is moved to the new instance too, so both views stay
	 * in step.
	 */
	static void setRootInstance(NdHttpSession session, NdPromInstance instance, String viewId) throws NdRomException
	{
		// Remove change listeners from the existing instance
		NdPromInstance oldInstance = (NdPromInstance)session.getAttribute("com.quarilix.session.rootInstance"+viewId);
		removeChangeListeners(oldInstance, viewId);

		// Store the new instance in the session
		addChangeListeners(session, instance, viewId);
		session.setAttribute("com.quarilix.session.rootInstance"+viewId, instance);
		
		// If the old instance is displayed twice, update it as well.
		String otherViewId = getOppositeViewId(viewId);
		NdPromInstance otherInstance = (NdPromInstance)session.getAttribute("com.quarilix.session.rootInstance"+otherViewId);
		// A null old instance never matches, because equals(null) is false, so the opposite view
		// is left alone.
		if (otherInstance != null && otherInstance.equals(oldInstance)) {
			removeChangeListeners(oldInstance, otherViewId);
			addChangeListeners(session, instance, otherViewId);
			session.setAttribute("com.quarilix.session.rootInstance"+otherViewId, instance);
		}
	}


	/**
	 * Null instances are ignored. The duplicate check looks only at the main instance's listeners:
	 * if one already exists for this view, the method returns without touching the management
	 * properties either.
	 */
	static void addChangeListeners(NdHttpSession session, NdPromInstance instance, String viewId) throws NdRomException
	{
		if (instance == null) return;

		boolean foundAlready = false;
		// determine whether the change listener is already appended
		NdInstantiationModelListener[] changeListeners = instance.getListeners();
		for (int i = 0 ; i < changeListeners.length; ++i)
		{
			if (changeListeners[i] instanceof NdRMAInstanceChangeListener)
			{
				foundAlready = ((NdRMAInstanceChangeListener) changeListeners[i]).getViewId().equals(viewId);
				// The flag is overwritten on every matching-type listener, so the break is what
				// keeps a true result once found.
				if (foundAlready==true) break;
			}
		}
		if (foundAlready == true) {
			return;
		}

		// Add listeners to the modified instance (kind 0), its instance management
		// properties (kind 1) and its entry management properties (kind 2)
		instance.addListener(new NdRMAInstanceChangeListener(session, viewId, 0));
		
		NdPromInstance imProperties = (NdPromInstance) instance.getInstanceManagementProperties();
		if (imProperties != null) {
			imProperties.addListener(new NdRMAInstanceChangeListener(session, viewId, 1));
		}

		NdPromInstance emProperties = (NdPromInstance) instance.getItem().getEntryManagementProperties();
		if (emProperties != null) {
			emProperties.addListener(new NdRMAInstanceChangeListener(session, viewId, 2));
		}
	}


	/**
	 * Mirrors addChangeListeners: it strips this view's listeners from the instance and from its
	 * instance and entry management properties, leaving other views' listeners in place.
	 */
	static void removeChangeListeners(NdPromInstance instance, String viewId) throws NdRomException
	{
		if (instance == null) return;
	
		removeListenersForView(instance, viewId);

		NdPromInstance imProperties = (NdPromInstance) instance.getInstanceManagementProperties();
		if (imProperties != null) {
			removeListenersForView(imProperties, viewId);
		}

		NdPromInstance emProperties = (NdPromInstance) instance.getItem().getEntryManagementProperties();
		if (emProperties != null) {
			removeListenersForView(emProperties, viewId);
		}
	}


	/**
	 * Only NdRMAInstanceChangeListener objects whose view id equals viewId are removed; other
	 * listener types are kept.
	 */
	private static void removeListenersForView(NdPromInstance instance, String viewId) throws NdRomException {
		if (instance == null) return;
	
		// Remove listeners bound to the old instance
		NdInstantiationModelListener[] changeListeners = instance.getListeners();
		for (int i = 0 ; i < changeListeners.length; ++i)
		{
			if (changeListeners[i] instanceof NdRMAInstanceChangeListener)
			{
				if (((NdRMAInstanceChangeListener) changeListeners[i]).getViewId().equals(viewId)) {
					instance.removeListener(changeListeners[i]);
				}
			}
		}
	}


	/**
	 * Fails fast with an NdRomException rather than returning null, so callers may dereference the
	 * result directly.
	 */
	static NdRomConnectionContext getConnectionContext(NdHttpSession session) throws NdRomException
	{
		NdRomConnectionContext context = (NdRomConnectionContext)session.getAttribute("com.quarilix.session.connectionContext");
		if (context == null) throw new NdRomException(NdStrings.getString("NoConnectionContextError"));
		return context;
	}


	static NdRomQueryManager getQueryManager(NdHttpSession session) throws NdRomException
	{
		// Depends on getConnectionContext, so a missing context surfaces as that error before the
		// query manager is checked.
		NdRomQueryManager queryManager = getConnectionContext(session).getQueryManager();
		if (queryManager == null) throw new NdRomException(NdStrings.getString("NoQueryManagerError"));
		return queryManager;
	}


	static NdPromProject getCurrentProject(NdHttpSession session) throws NdRomException
	{
		NdPromProject project = (NdPromProject)session.getAttribute("com.quarilix.session.currentProject");
		if (project == null) throw new NdRomException(NdStrings.getString("NoCurrentProjectError"));
		return project;
	}


	/**
	 * Type code 54 marks template items here. "Plain" excludes subtypes 41 and 42, which have
	 * their own predicates below, and a null item gives false.
	 */
	static boolean isPlainTemplateItem(NdPromItem item) {
		return item != null && 
			   NdPromProjectUtil.getType(item) == 54 &&
		 	   NdPromProjectUtil.getSubType(item) != 41 &&
			   NdPromProjectUtil.getSubType(item) != 42;
	}


	static boolean isTemplateItem(NdPromItem item) {
		return item != null && NdPromProjectUtil.getType(item) == 54;
	}


	/**
	 * Subtype 0 within type 54; isTemplateItem already guards against null.
	 */
	static boolean isBaseTemplate(NdPromItem item) {
		return isTemplateItem(item) && NdPromProjectUtil.getSubType(item) == 0;
	}


	static boolean isTemplateSubType41(NdPromItem item) {
		return isTemplateItem(item) &&
		 	   NdPromProjectUtil.getSubType(item) == 41;
	}


	static boolean isItemType305(NdPromItem item) {
		return item != null && NdPromProjectUtil.getType(item) == 305;
	}


	static boolean isTemplateSubType42(NdPromItem item) {
		return isTemplateItem(item) &&
		 	   NdPromProjectUtil.getSubType(item) == 42;
	}


	static boolean isItemType56(NdPromItem item) {

		return item != null && NdPromProjectUtil.getType(item) == 56;
	}


	/**
	 * Relative locations are first resolved through the current project. One that cannot be
	 * resolved, or whose lookup throws, counts as excluded. The session attribute holding excluded
	 * paths must be set, because the code does not check it for null.
	 */
	static boolean isExcludedPath(NdHttpSession session, NdLocation location) {
		if (location == null) return false;
		if (!location.isAbsolute()) {
			try {
				NdPromEntry entry = getCurrentProject(session).lookupEntry(location);
				if (entry == null)
					return true;
				location = entry.getLocation();
			} catch (NdRomException ignore) {
				return true;
			}
		}

		String path = location.toString().trim();
		Vector excludedPaths = (Vector) session.getAttribute("com.quarilix.session.excludedPaths");
		for (int i = 0, size = excludedPaths.size(); i < size; i++) {
			String excludedPath = (String) excludedPaths.elementAt(i);
			// Matching on excludedPath plus "/" stops sibling prefixes from matching. With "/a/b"
			// excluded, "/a/b" and "/a/b/c" match, but "/a/bc" does not.
			if (path.equals(excludedPath) || path.startsWith(excludedPath + "/"))
				return true;
		}
		return false;
	}


	static boolean isEntryExcluded(NdHttpSession session, NdPromEntry entry) throws NdRomException {
		return isExcludedPath(session, entry.getLocation());
	}


	/**
	 * Creates the editable-state table only once; later calls keep the existing table and its
	 * entries.
	 */
	static void ensureEditableStatesTable(NdHttpSession session)
	{
		if (session.getAttribute("com.quarilix.session.subInstanceEditableStates") == null)
		{
			session.setAttribute("com.quarilix.session.subInstanceEditableStates", new Hashtable());
		}
	}


	/**
	 * Does nothing when the table has not been created, unlike storeEditableState, which creates
	 * it. Keys join path and view with no separator, so "Address.City" and "viewA" give
	 * "Address.CityviewA". Hashtable rejects a null state.
	 */
	static void setSubInstanceEditableState(NdHttpSession session, String path, String viewId, String state) 
	{
		Hashtable ht = (Hashtable)session.getAttribute("com.quarilix.session.subInstanceEditableStates"); 

		String key = path+viewId;
		if (ht != null) 
		{
			if (ht.containsKey(key) == true) {
				ht.remove(key);
			}
			ht.put(key, state);	
		}	
	}


	/**
	 * Lazily creates the table and registers it in the session, so later reads and writes share
	 * the same Hashtable.
	 */
	private static Hashtable getOrCreateEditableStates(NdHttpSession session)
	{
		Hashtable states = (Hashtable) session.getAttribute("com.quarilix.session.subInstanceEditableStates");
		if (states == null) 
		{
			states = new Hashtable();
			session.setAttribute("com.quarilix.session.subInstanceEditableStates", states);
		}
		return states;
	}


	static void storeEditableState(NdHttpSession session, String path, String viewId, String state) 
	{
		Hashtable states = getOrCreateEditableStates(session);
		String key = path+viewId;
		if (states.containsKey(key) == true) 
		{
			states.remove(key);
		}

		states.put(key, state);	
	}


	/**
	 * An instance that has a current version in this view is always reported as STRING_FALSE,
	 * whatever is stored. Otherwise the stored state is returned, or "" when no state exists for
	 * this path and view.
	 */
	static String getSubInstanceEditableState(NdHttpSession session, String path, String viewId) 
	{
		String editableState = "";
		if (isNotBlank(NdGenericRMASupport.getCurrentInstanceVersion(session, viewId))) {
			editableState = STRING_FALSE;
		} 
		else 
		{
			Hashtable states = getOrCreateEditableStates(session);
			String key = path+viewId;
			if (states.containsKey(key) == true)
			{
				editableState = (String)states.get(key);
			}
		}	
		return editableState;
	}


	/**
	 * Runs under the project lock, which is released in finally even when an NdRMAException is
	 * thrown. A content-type 2 item whose content is an NdPromTemplate supplies the template's
	 * display name. A null or empty name falls back to the entry's own display name.
	 */
	static String getEntryDisplayName(NdPromEntry entry) throws NdRMAException
	{
		String displayName = null;

		NdPromProject project = entry.getProject();
		project.acquireLock();
		try
		{
			if (entry instanceof NdPromItem && NdPromProjectUtil.getContentType((NdPromItem)entry) == 2)
			{
				NdPromItemContent itemContent;
				try
				{
					itemContent = ((NdPromItem)entry).getItemContent();
					if (itemContent instanceof NdPromTemplate)
					{
						displayName = ((NdTemplateElement)itemContent).getDisplayName();
					}
				} catch (NdRomException e)
				{
					// A failure to read the item content is reported as a display-path lookup
					// error naming the entry's location, and the original NdRomException is not
					// kept.
					throw new NdRMAException(NdStrings.formatOne("EntryNotFoundByDisplayPath", entry.getLocation()));
				}
			}
			if (displayName == null || displayName.length() == 0)
			{
				// If no template display name, fall back to the entry's display name
				displayName = RepositoryEntryUtil.getEntryDisplayName(entry); 
			}
		}
		finally
		{
			project.releaseLock();
		}

		return displayName;
	}


}
