package com.quarilix.rma;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdDisplayIntrospector;
import com.quarilix.template.introspector.NdSingleTemplateArgumentNode;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdStringDictionary;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

// Support routines for RMA page requests: instance editing, check-in/check-out
// and diff-query display.
public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {

	/**
	 * Error entries are gathered in this order: edit errors, then the query request, then
	 * versioning actions. They all go into errorNodeOutput, and a later entry replaces an earlier
	 * one with the same key. A RemoteException from the edit step is converted and thrown before
	 * the query and versioning steps run.
	 */
	public static void processEditInstance(NdPageContext context, NdIInstantiation instantiation, String parameterName,
			String editField, String guidParameterName, String dataType, NdStringDictionary errorNodeOutput)
			throws NdRMAException {
		NdStringDictionary errorNodes;

		try {
			errorNodes = ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
					.processEditInstance(context, instantiation, parameterName, editField,
							guidParameterName, dataType);
			// ValidationError is only added when editField is true and the edit itself produced
			// errors.
			if (NdRMAUtil.isTrue(editField) && !errorNodes.isEmpty())  {
				errorNodes.put("ValidationError",
						NdStrings.getString("UnableToSave"));
			}
			copyDictionaryEntries(errorNodes, errorNodeOutput);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}

		processQueryRequest(context, parameterName);

		errorNodes = applyVersioningActions(context, parameterName);
		copyDictionaryEntries(errorNodes, errorNodeOutput);

		// The merged dictionary is published on the request as "errorNodes", including any entries
		// the caller passed in.
		context.getRequest().setAttribute("errorNodes",errorNodeOutput);
	}

	/**
	 * Runs the check-out, cancel-check-out and check-in requests in that fixed order, so one
	 * request can trigger several of them. The first NdRomException or NdRMAException stops the
	 * rest, and only that error is recorded, under "VersioningError". The Edit and CancelEdit
	 * flags are still applied afterwards.
	 */
	private static NdStringDictionary applyVersioningActions(NdPageContext context, String parameterName) throws NdRMAException {

		NdStringDictionary errorNodes = new NdStringDictionary();

		// Check out, cancel the checkout of, or check in the root instance if instructed.
		NdHttpSession session = context.getSession();
		NdPromProject project = getCurrentProject(session);

		// Only one thread performs versioning actions on the project at once.
		project.acquireLock();
		try {
			// Load the project again from the session and see if it has changed;
			// if so, this isn't the one to work with.
			if (getCurrentProject(session) != project) {
				// The session now holds a different project, so nothing is done and an empty
				// dictionary is returned. The finally block still releases the lock on the project
				// that was locked.
				return errorNodes;
			}

			boolean editValue = NdRMAUtil.isNotBlank(getParameterValue(context, "Edit"));
			boolean cancelEditValue = NdRMAUtil.isNotBlank(getParameterValue(context, "CancelEdit"));

			try {
				String checkOutInstanceName = getParameterValue(context, "CheckOutInstance");
				if (NdRMAUtil.isNotBlank(checkOutInstanceName)) {
	
					NdPromEntry entry = lookupProjectEntry(project, checkOutInstanceName);
	
					// If this user already holds the checkout, nothing is checked out, reloaded or
					// marked again.
					if (!NdRepositorySupport.isCheckedOutByThisUser(RepositoryEntryUtil.getLockInfo(entry))) {

						RepositoryEntryUtil.checkOutEntry(entry);

						// Now reload them so that they are editable.
						NdRMAUtil.setRootInstanceFromEntry(session, entry, parameterName);

						// Mark the instance as opened for edit so included views will update
						synchronizeEditableStateAcrossViews(session, parameterName, STRING_TRUE);
					}
				}
	
				String cancelCheckOutInstanceName = getParameterValue(context, "CancelCheckOutInstance");
				if (NdRMAUtil.isNotBlank(cancelCheckOutInstanceName)) {
					// Save any recent edits before canceling the checkout
					NdPromInstance rootInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + parameterName);
					// Edits are saved to the project before the entry is looked up and its
					// checkout cancelled.
					saveInstanceToProject(session, rootInstance);
	
					NdPromEntry entry = lookupProjectEntry(project, cancelCheckOutInstanceName);
					RepositoryEntryUtil.cancelCheckOutEntry(entry);
					// Reload it from the unchecked-out instance
					NdRMAUtil.setRootInstanceFromEntry(session, entry, parameterName);
	
					// Clear the file-changed state so included views will update
					synchronizeFileChangedStateAcrossViews(session, parameterName, STRING_FALSE);
	
					// Mark the instance as no longer opened for edit so included views will update
					synchronizeEditableStateAcrossViews(session, parameterName, STRING_FALSE);

					// Unmark whichever frame is not the current one.
					if (isOtherViewEditingSameInstanceVersion(session, parameterName)) {
						session.setAttribute("com.quarilix.session.rootInstanceIsEditable"
								+ NdRMAUtil.getOppositeViewId(parameterName),STRING_FALSE);
					}

					// The instance is reloaded by the session's root instance name, after the
					// entry was reset to its checked-in state.
					NdPromInstance displayedInstance = loadInstantiation(session,
						(String) session.getAttribute("com.quarilix.session.rootInstanceName" + parameterName));

					// Check that the current instance path still exists; if not, reset it to root.
					String currentInstancePath = 
						(String) session.getAttribute("com.quarilix.session.rootInstancePath" + parameterName);
					try {
						// The lookup's result is not used. It is called only to learn whether the
						// stored path still resolves in the reloaded instance.
						displayedInstance.safeLookup(currentInstancePath);
					}
					catch (NdInvalidPathRuntimeException e) {

						// The node has disappeared.
						// Set the path back to root, so that
						// display will be showing a valid node.

						session.setAttribute("com.quarilix.session.rootInstancePath" + parameterName, "");
					}
				}
	
				String checkInInstanceName = getParameterValue(context, "CheckInInstance");
				if (NdRMAUtil.isNotBlank(checkInInstanceName)) {
					// Save any recent edits before the checkin
					NdPromInstance rootInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + parameterName);
					// Edits are saved before the entry is looked up for check-in.
					saveInstanceToProject(session, rootInstance);
	
					NdPromEntry entry = lookupProjectEntry(project, checkInInstanceName);
					String description = getParameterValue(context, "CHECKIN_COMMENTS");
					String checkInSubString = getParameterValue(context, "CHECKIN_SUBINSTANCE_FLAG");
					// Only "Y", in any case, checks in sub-instances. Any other value checks in
					// the entry alone.
					if (checkInSubString.equalsIgnoreCase("Y")) {
						checkInEntry(entry, description, true);
					}
					else {
						checkInEntry(entry, description, false);
					}

					// Clear the file-changed state so included views will update
					synchronizeFileChangedStateAcrossViews(session, parameterName, STRING_FALSE);

					// Set the instance path we were on as the subinstance.
					String instancePath = getParameterValue(context, "CURRENT_INSTANCE_PATH");

					// If the subinstance is already separately stored, no need to do this step.
					if (NdRMAUtil.isNotBlank(instancePath) && !isSeparateStoredSubInstance(session, parameterName)) {
						// The sub-instance is set from the request's current path, after check-in
						// and before the editable state is cleared.
						setSubInstance(session, instancePath, parameterName);
					}

					// Mark the instance as no longer opened for edit so included views will update
					synchronizeEditableStateAcrossViews(session, parameterName, STRING_FALSE);

					// Unmark whichever frame is not the current one.
					if (isOtherViewEditingSameInstanceVersion(session, parameterName)) {
						session.setAttribute("com.quarilix.session.rootInstanceIsEditable"
								+ NdRMAUtil.getOppositeViewId(parameterName),STRING_FALSE);
					}
				}
			} catch (NdRomException romex) {
				String message = romex.getMessage();
				// The exception's string form is used when it has no message, so the error entry
				// is never null.
				if (message == null) message = romex.toString();
				errorNodes.put("VersioningError", message);
			} catch (NdRMAException rmaex) {
				String message = rmaex.getMessage();
				if (message == null) message = rmaex.toString();
				errorNodes.put("VersioningError", message);
			}

			if (editValue) {
	            if (isSeparateStoredSubInstance(session, parameterName)) {
	                NdRMAUtil.storeEditableState(session,
	                    (String) session.getAttribute("com.quarilix.session.rootInstanceName" + parameterName),
	                    parameterName, STRING_TRUE);
	            } else {
	                // In this branch the session-wide read-only mode changes along with this
	                // view's editable flag.
	                session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
	                session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + parameterName, STRING_TRUE);
	            }
			}
	
			// This runs after the Edit handling. If a request carries both Edit and CancelEdit,
			// the instance ends up not editable.
			if (cancelEditValue) {
	            if (isSeparateStoredSubInstance(session, parameterName)) {
	                NdRMAUtil.storeEditableState(session,
	                    (String) session.getAttribute("com.quarilix.session.rootInstanceName" + parameterName),
	                    parameterName, STRING_FALSE);
	            } else {
	                session.setAttribute("com.quarilix.session.openReadOnly", "read-only");
	                session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + parameterName, STRING_FALSE);
	            }
			}
        } finally {
			project.releaseLock();
        }

		return errorNodes;
	}

	public static String getTargetRepositoryName(NdPageContext context, Object[] standardNavigationArgs, NdAbstractInstanceNode currentElement){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
				.getTargetRepositoryName(standardNavigationArgs, currentElement);
	}

	public static Vector getDiffQueryNavigationDropdown(NdPageContext context, NdPromDiffQueryDifference difference){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
				.getDiffQueryNavigationDropdown(difference);
	}

	public static Vector getDiffQueryVisibleInstantiationElements(NdPageContext context, NdPromDiffQueryDifference difference, String originalQueryName, NdIInstantiationElement valuedInstance, Vector includedNames) throws NdRMAException{
		try{
			return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
					.getDiffQueryVisibleInstantiationElements(difference,originalQueryName,valuedInstance,includedNames);
		}
		catch (RemoteException e){
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static String getDiffQueryTargetRepositoryConnectionXML(NdPageContext context, Object[] standardNavigationArgs, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getDiffQueryTargetRepositoryConnectionXML(standardNavigationArgs, currentElement);
	}

	public static String getTargetProjectPath(NdPageContext context, Object[] standardNavigationArgs, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getTargetProjectPath(standardNavigationArgs, currentElement);
	}

	public static String getInitialSelectionForTargetEntityPicker(NdPageContext context, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getInitialSelectionForTargetEntityPicker(currentElement);
	}

	public static String getInitialSelectionForTargetFolderPicker(NdPageContext context, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getInitialSelectionForTargetFolderPicker(currentElement);
	}

	/**
	 * Every key in the source is written into the target, replacing existing values with the same
	 * key. The source is not changed.
	 */
	private static void copyDictionaryEntries(NdStringDictionary sourceDictionary, NdStringDictionary targetDictionary) {
		Enumeration keys = sourceDictionary.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			targetDictionary.put(key, sourceDictionary.get(key));
		}
	}

	/**
	 * Returns null, not an empty array, when the context reports no error array. Element i of the
	 * result is the converted form of error i, and the array has the same length. The array's
	 * runtime type is NdRMAException[], so storing any other Exception in it throws
	 * ArrayStoreException.
	 */
	public static Exception[] validateInstantiation(NdIInstantiation instantiation, NdHttpSession session) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			RemoteException[] errors = promContext.validateInstantiation(instantiation);

			if (errors == null) {
				return null;
			}

			// Convert each RemoteException to an RMAException.
			NdRMAException[] convertedErrors = new NdRMAException[errors.length];

			for (int i = 0; i < errors.length; i++) {
				convertedErrors[i] = convertRemoteExceptionToRMAException(errors[i]);
			}
			return convertedErrors;
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	/**
	 * Same conversion as the two-argument form, but the session and id are passed through to the
	 * validation.
	 */
	public static Exception[] validateInstantiation(NdIInstantiation instantiation, NdHttpSession session, String id)
			throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			RemoteException[] errors = promContext.validateInstantiation(session, instantiation, id);

			if (errors == null) {
				return null;
			}

			// Convert each RemoteException to an RMAException.
			NdRMAException[] convertedErrors = new NdRMAException[errors.length];

			for (int i = 0; i < errors.length; i++) {
				convertedErrors[i] = convertRemoteExceptionToRMAException(errors[i]);
			}
			return convertedErrors;
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdAbstractInstanceNode getDisplayNode(NdPageContext context, String arg) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");

		try {
			return promContext.getDisplayNode(context, arg);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdAbstractInstanceNode getActionTargetDisplayNode(NdHttpSession session, String defaultValue)
			throws NdRMAException {
		// This overload passes defaultValue as the arg and null as the default, so it resolves
		// through the arg-only call. The same holds for the page-context overload below.
		return resolveActionTargetDisplayNode(session, null, null, defaultValue, null);
	}

	public static NdAbstractInstanceNode getActionTargetDisplayNode(NdPageContext context, String defaultValue)
			throws NdRMAException {
		return resolveActionTargetDisplayNode(context.getSession(), context, null, defaultValue, null);
	}

	public static NdAbstractInstanceNode getActionTargetDisplayNode(NdHttpSession session, NdHttpResponse response,
			String arg, String defaultValue) throws NdRMAException {
		return resolveActionTargetDisplayNode(session, null, response, arg, defaultValue);
	}

	/**
	 * The order of precedence is fixed. A response and a non-null defaultValue select the
	 * session/response lookup. Otherwise a non-null context selects the context lookup. Otherwise
	 * only arg is used.
	 */
	private static NdAbstractInstanceNode resolveActionTargetDisplayNode(NdHttpSession session, NdPageContext context,
			NdHttpResponse response, String arg, String defaultValue) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			if (response != null && defaultValue != null) {
				return promContext.getActionTargetDisplayNode(session, response, arg, defaultValue);
			}

			if (context != null) {
				return promContext.getActionTargetDisplayNode(context, arg);
			}
			return promContext.getActionTargetDisplayNode(arg);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdCalendar getDisplayCalendar(NdHttpSession session) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			return promContext.getDisplayCalendar();
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdPromDiffQueryDifference getDiffQueryDifferenceObject(NdPageContext context){

		String programType = getParameterValue(context, "Target");
		String queryName = getParameterValue(context, "QueryName");
		// The Target parameter is passed as the program type.
		return findDiffQueryDifference(context.getSession(),queryName,programType);
	}

	public static NdPromInstance getDiffQueryPromInstance(NdPageContext context) throws NdRMAException{

		// Returns null when no target instantiation is found.
		return (NdPromInstance) getDiffQueryTargetElementInstantiation(context);
	}
	public static NdPromInstance getDiffQueryPromInstance(NdPageContext context, String customProgramType, String customQueryName) throws NdRMAException{

		return (NdPromInstance) getDiffQueryTargetElementInstantiation(context, customProgramType, customQueryName);
	}
	public static NdIInstantiation getDiffQueryTargetElementInstantiation(NdPageContext context) throws NdRMAException{

		String programType = getParameterValue(context, "Target");
		String queryName = getParameterValue(context, "QueryName");
		return getDiffQueryTargetElementInstantiation(context,programType,queryName);
	}

	public static NdIInstantiation getDiffQueryTargetElementInstantiation(NdPageContext context, String customProgramType, String customQueryName) throws NdRMAException{

		String programType = customProgramType;
		String queryName = customQueryName;

		// Only null is checked here. Blank names are still passed to the context, unlike the
		// callers that test isValueSignificant.
		if (queryName == null || programType == null) {
			return null;
		}

		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try{
			return promContext.getDiffQueryTargetElementInstantiation(context, programType,queryName);
		}
		catch (RemoteException e){
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdIInstantiationElement findValuedInstanceByValue(NdPageContext context, NdIInstantiationElement element, String targetFrame ){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
				.findValuedInstanceByValue(element, targetFrame);
	}

	/**
	 * Values -1, 0, 1 and 3 are the ones this method distinguishes. Any other value from the
	 * context is returned unchanged.
	 */
	public static int getDifferenceType(NdPageContext context, NdPromDiffQueryDifference difference, NdIInstantiationElement element){

		NdHttpSession session = context.getSession();
		int result = ((NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext"))
				.getDifferenceType(difference, element);

		// Use the diff counts stored in the session to reclassify an add (0) or
		// delete (1) as a modification (3) where the query found no such changes.

		if (result != -1) {
			String queryName = getParameterValue(context, "QueryName");

			int additions = 0;
			int deletions = 0;
			int modifications = 0;

			// Without a QueryName parameter all three counts stay zero, so no reclassification
			// happens.
			if (queryName != null) {
				String additionsString = (String) session.getAttribute(queryName + ":additions");
	
				if (isValueSignificant(additionsString)) {
					// A significant value that is not a decimal integer makes Integer.parseInt
					// throw NumberFormatException.
					additions = Integer.parseInt(additionsString);
				}
	
				String deletionsString = (String) session.getAttribute(queryName + ":deletions");
	
				if (isValueSignificant(deletionsString)) {
					deletions = Integer.parseInt(deletionsString);
				}
	
				String modificationString = (String) session.getAttribute(queryName + ":modifications");
	
				if (isValueSignificant(modificationString)) {
					modifications = Integer.parseInt(modificationString);
				}
			}

			// If no counts are stored, or all are zero, the classification is kept as is. For
			// example, with result 0, additions 0 and modifications 2, the result becomes 3. With
			// result 1, deletions 1 and modifications 4, it stays 1.
			if ((additions + deletions + modifications > 0)) {

				switch (result) {
					case 0:
						if (additions == 0 && modifications > 0) {
							// Not really an add, just a modified element.
							result = 3;
						}
						break;
	
					case 1:
						if (deletions == 0 && modifications > 0) {
							// Not really a delete, just a modified element.
							result = 3;
						}
						break;
	
					default:
						break;
				}
			}
		}
		return result;
	}

	public static int getDiffQueryDifferenceTypeForArgumentNode(NdPageContext context, NdPromDiffQueryDifference difference, 
		String tagName, NdSingleTemplateArgumentNode arg){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext")).getDiffQueryDifferenceTypeForArgumentNode(difference, tagName, arg);

	}

	public static boolean isDiffQueryInstantiationElementsAnyChildPresentInDiff(NdPageContext context, NdPromDiffQueryDifference difference, String tableName, NdIInstantiationElement element){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext")).isDiffQueryInstantiationElementsAnyChildPresentInDiff(difference,tableName,element);

	}
		
	public static boolean isShowingVisualDiff(NdPageContext context) {

		// A visual diff is shown only when both QueryName and Target are significant.
		if (isValueSignificant(getParameterValue(context, "QueryName"))
				&& isValueSignificant(getParameterValue(context, "Target"))){
			return true;
		}
		return false;
	}
	public static String getDiffQueryDisplayElementInstancePath(NdPageContext context, NdPromDiffQueryDifference difference, String targetColumn) throws NdRMAException{
		
		// Without a difference there is no path to resolve, so null is returned.
		if (difference == null) return null;

		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try {
			return promContext.getDiffQueryDisplayElementInstancePath(context, difference, targetColumn);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}
	
	public static NdIInstantiationElement getDiffQueryDisplayElement(NdPageContext context) throws NdRMAException{

		String queryName = getParameterValue(context, "QueryName");
		String targetColumn = getParameterValue(context, "Target");

		// Both the query name and the target must be significant, otherwise no display element is
		// looked up and null is returned.
		if (isValueSignificant(queryName) && isValueSignificant(targetColumn)){
			NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
			try {
				return promContext.getDiffQueryDisplayElement(context, targetColumn, queryName);
			}
			catch (RemoteException e) {
				throw convertRemoteExceptionToRMAException(e);
			}
		}
		return null;
	}

	public static NdDisplayIntrospector getDisplayIntrospectorForEditPage(NdPageContext context) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try {
			return promContext.getDisplayIntrospectorForEditPage(context);
		} catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdDisplayIntrospector getDisplayIntrospectorForPreviewPage(NdPageContext context) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");

		String sessionRootInstanceName = context.getRequest().getParameter("SESSION_ROOT_INSTANCE_NAME");

		// With no root instance name in the request, the preview uses "/".
		if(sessionRootInstanceName == null){
			sessionRootInstanceName = "/";
		}
		
		// The preview instance is set before the introspector is requested, so the introspector
		// sees it.
		setPreviewInstance(context, sessionRootInstanceName);
		
		try {
			return promContext.getDisplayIntrospectorForPreviewPage(context);
		} catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdDisplayIntrospector getDisplayIntrospectorForTOCPage(NdPageContext context, String folderPath) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try {
			return promContext.getDisplayIntrospectorForTOCPage(context, folderPath);
		} catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	/**
	 * Any exception, including one from finding or locking the project, is reported as not
	 * included. If acquireLock throws, releaseLock is not called.
	 */
	public static boolean isDisplayNodeIncluded(NdPageContext context, String name, String viewId, String instancePath,
			String templatePath) {

		try {
			// Hold the current project's lock while checking.
			NdPromProject project = getCurrentProject(context.getSession());

			// The check runs under the same project lock that the versioning actions use, so it
			// never overlaps a check-out or check-in on that project.
			project.acquireLock();
			try {
				return isInstanceVisibleInContext(context, name, viewId, instancePath, templatePath);
			} finally {
				project.releaseLock();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
