/*
 * Declares what an RMA page layer can do against the template repository. It covers page-context
 * and session attributes, the current project and connection context, validating and editing
 * instantiations, display nodes and introspectors, merge/split fixes, query and diff-query
 * handling, management properties, filters, dynamic proxies, repository instantiation info, and
 * status and lock info. Many operations come in overload families that differ only by an extra
 * NdHttpSession, NdPageContext or viewId argument. The interface alone does not say how the
 * shorter forms get the missing context. Methods that reach the repository declare
 * RemoteException, so callers must handle remote failures as well as ordinary results.
 */
package com.quarilix.rma;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdIInstantiationFix;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdDisplayIntrospector;
import com.quarilix.template.introspector.NdSingleTemplateArgumentNode;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.objects.NdIPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.util.NdStringDictionary;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Contract for the RMA container's repository context; implementations decide where session and
 * page state live, since no state is declared here.
 */
public interface NdRMAPromContext
{
	/**
	 * The stored page context is the only context this interface can hold between calls; the
	 * overloads that take an explicit context bypass it.
	 */
	public void setPageContext(NdPageContext pageContext);
	public NdPageContext getPageContext();

	// --------------------------------------------------------------------------------
	// ATTRIBUTES
	// --------------------------------------------------------------------------------

	public void setAttribute(String name, String value);
	/**
	 * Session overloads name the NdHttpSession to use explicitly, while the one-argument forms
	 * take no session at all.
	 */
	public void setAttribute(NdHttpSession session, String name, String value);
	public void setAttribute(String name, Object value);
	public void setAttribute(NdHttpSession session, String name, Object value);
	public Object getAttribute(String name);
	public Object getAttribute(NdHttpSession session, String name);

	// --------------------------------------------------------------------------------
	// CURRENT PROJECT
	// --------------------------------------------------------------------------------

	public NdPromProject getCurrentProject();
	/**
	 * Takes the project as a whole object; nothing in the signature restricts it to projects
	 * reachable through getConnectionContext.
	 */
	public void setCurrentProject(NdPromProject project);

	// --------------------------------------------------------------------------------
	// VALIDATING
	// --------------------------------------------------------------------------------

	public NdRomConnectionContext getConnectionContext();
	/**
	 * Pairs with getConnectionContext: callers can branch on whether the context is local before
	 * relying on remote behaviour.
	 */
	public boolean isLocalContext();

	/**
	 * Validation problems come back as an array of RemoteException values rather than being
	 * thrown, but the method may still throw a RemoteException of its own, so callers must handle
	 * both.
	 */
	public RemoteException[] validateInstantiation(NdIInstantiation root) throws RemoteException;
	public RemoteException[] validateInstantiation(NdIInstantiation root, String viewId) throws RemoteException;
	public RemoteException[] validateInstantiation(NdHttpSession session, NdIInstantiation root, String viewId) throws RemoteException;

	/**
	 * Two naming variants exist (setSubinstanceForCurrentRoot and setSubInstance); the path string
	 * selects the sub-instance under root and textValue is the new value in text form.
	 */
	public void setSubinstanceForCurrentRoot(NdIInstantiation root, String path, String textValue) throws RemoteException;
	public void setSubinstanceForCurrentRoot(NdHttpSession session, NdIInstantiation root, String path, String textValue) throws RemoteException;
	public void setSubInstance(NdHttpSession session, NdIInstantiation root, String path, String textValue) throws RemoteException;
	public void setSubInstance(NdHttpSession session, NdIInstantiation root, String viewId, String path, String textValue) throws RemoteException;

	/**
	 * generateDefaultValues is passed as a String rather than a boolean, and the result is an
	 * NdStringDictionary of string entries.
	 */
	public NdStringDictionary processEditInstance(NdIInstantiation root, String viewId, String repositoryId, String projectId, String generateDefaultValues) throws RemoteException;
	public NdStringDictionary processEditInstance(NdPageContext pageContext, NdIInstantiation root, String viewId, String repositoryId, String projectId, String generateDefaultValues) throws RemoteException;

	// --------------------------------------------------------------------------------
	// DYNAMIC CHARACTERISTICS
	// --------------------------------------------------------------------------------

	public NdAbstractInstanceNode getDisplayNode(String elementId) throws RemoteException;
	/**
	 * Looks up a display node by element id, either without context or against the given page
	 * context.
	 */
	public NdAbstractInstanceNode getDisplayNode(NdPageContext pageContext, String elementId) throws RemoteException;
	public NdAbstractInstanceNode getActionTargetDisplayNode(String viewId) throws RemoteException;
	public NdAbstractInstanceNode getActionTargetDisplayNode(NdPageContext pageContext, String viewId) throws RemoteException;
	/**
	 * The widest overload takes the session, the response and both a view id and an element id.
	 */
	public NdAbstractInstanceNode getActionTargetDisplayNode(NdHttpSession session, NdHttpResponse response, String viewId, String elementId) throws RemoteException;

	/**
	 * Returns a single NdCalendar for display purposes; the signature takes no view or session.
	 */
	public NdCalendar getDisplayCalendar() throws RemoteException;
	public NdDisplayIntrospector getDisplayIntrospectorForEditPage() throws RemoteException;
	public NdDisplayIntrospector getDisplayIntrospectorForEditPage(NdPageContext pageContext) throws RemoteException;
	public NdDisplayIntrospector getDisplayIntrospectorForTOCPage(String viewId) throws RemoteException;
	public NdDisplayIntrospector getDisplayIntrospectorForTOCPage(NdPageContext pageContext, String viewId) throws RemoteException;

	// --------------------------------------------------------------------------------
	// MERGE / SPLIT
	// --------------------------------------------------------------------------------

	public boolean isMPSubInstantiation(NdIPromInstance tag);
	/**
	 * Call findNeededFixesInInstantiation first and hand its NdIInstantiationFix array to
	 * applyFixes on the same root; the types tie the two steps together.
	 */
	public NdIInstantiationFix[] findNeededFixesInInstantiation(NdIPromInstance root) throws RemoteException;
	public void applyFixes(NdIPromInstance root, NdIInstantiationFix[] fixInfo) throws RemoteException;

	// --------------------------------------------------------------------------------
	// QUERIES
	// --------------------------------------------------------------------------------

	public boolean currentInstanceIsQuery() throws RemoteException;
	/**
	 * The overloads narrow the question from no argument, to a view id, to a session plus view id.
	 */
	public boolean currentInstanceIsQuery(String viewId) throws RemoteException;
	public boolean currentInstanceIsQuery(NdHttpSession session, String viewId) throws RemoteException;

	/**
	 * Unlike currentInstanceIsQuery, these typed checks declare no RemoteException, so remote
	 * failures cannot reach callers as checked exceptions.
	 */
	public boolean isCurrentInstanceAnyQuery(NdHttpSession session, String viewId);
	public boolean isCurrentInstanceSearchQuery(NdHttpSession session, String viewId);
	public boolean isCurrentInstanceVerificationQuery(NdHttpSession session, String viewId);
	public boolean isCurrentInstanceSmartFormsRuleset(NdHttpSession session, String viewId);
	public boolean isCurrentInstanceDiffQuery(NdHttpSession session, String viewId);

	// --------------------------------------------------------------------------------
	// DIFF QUERIES
	// --------------------------------------------------------------------------------

	public String getTargetRepositoryName(Object[] args, NdAbstractInstanceNode actionTarget);
	/**
	 * args is an untyped Object array; its expected contents are not fixed by the interface.
	 */
	public String getTargetProjectPath(Object[] args, NdAbstractInstanceNode actionTarget);
	public String getInitialSelectionForTargetEntityPicker(NdAbstractInstanceNode actionTarget);
	public String getInitialSelectionForTargetFolderPicker(NdAbstractInstanceNode actionTarget);
	/**
	 * Returns the target repository connection as a String; the method name marks it as XML.
	 */
	public String getDiffQueryTargetRepositoryConnectionXML(Object[] args, NdAbstractInstanceNode actionTarget);

	public boolean isDiffQueryInstantiationElementsAnyChildPresentInDiff(NdPromDiffQueryDifference difference, String pathOfBaseElem, NdIInstantiationElement instance);

	/**
	 * Uses raw Vector both for the candidate elements passed in and for the visible elements
	 * returned, so element types are unchecked.
	 */
	public Vector getDiffQueryVisibleInstantiationElements(NdPromDiffQueryDifference difference, String viewId, NdIInstantiationElement parent, Vector elements) throws RemoteException;

	/**
	 * The difference type is an int code; the interface defines no constants for its values.
	 */
	public int getDiffQueryDifferenceTypeForArgumentNode(NdPromDiffQueryDifference difference, String viewId, NdSingleTemplateArgumentNode arg);

	/**
	 * doUpdateSubInstance is a String flag; this method and the next take the same arguments and
	 * return the display element and the target instantiation respectively.
	 */
	public NdIInstantiationElement getDiffQueryDisplayElement(NdPageContext context, String pathOfCurrentElem, String doUpdateSubInstance) throws RemoteException;
	public NdIInstantiation getDiffQueryTargetElementInstantiation(NdPageContext context, String pathOfCurrentElem, String doUpdateSubInstance) throws RemoteException;

    /**
     * Resolves a location relative to the given element; the signature alone fixes no behaviour
     * for an unresolvable location.
     */
    public NdIInstantiationElement safeLookup(NdIInstantiationElement element, String location) throws RemoteException;

	/**
	 * Same int code family as getDiffQueryDifferenceTypeForArgumentNode, but keyed by an
	 * instantiation element instead of an argument node.
	 */
	public int getDifferenceType(NdPromDiffQueryDifference diff, NdIInstantiationElement elem);

	/**
	 * Returns a raw Vector of navigation entries built from a single difference.
	 */
	public Vector getDiffQueryNavigationDropdown(NdPromDiffQueryDifference difference);

	/**
	 * Returns the instance path of the diff-query display element for the given view.
	 */
	public String getDiffQueryDisplayElementInstancePath(NdPageContext context, 
														 NdPromDiffQueryDifference difference, 
														 String viewId) throws RemoteException;

	/**
	 * Searches below root for an element whose value matches textValue; no RemoteException is
	 * declared.
	 */
	public NdIInstantiationElement findValuedInstanceByValue(NdIInstantiationElement root, String textValue);

	// --------------------------------------------------------------------------------
	// MANAGEMENT PROPERTIES
	// --------------------------------------------------------------------------------

	public NdIInstantiation getEntryManagementProperties(NdPromItem item) throws RemoteException;
	/**
	 * Management properties come in two kinds: entry-level, read from an NdPromItem, and
	 * instance-level, read from a root instance; both are returned as NdIInstantiation.
	 */
	public NdIInstantiation getInstanceManagementProperties(NdIPromInstance root) throws RemoteException;

	// --------------------------------------------------------------------------------
	// FILTERS
	// --------------------------------------------------------------------------------

	public NdRmaFilterManager getRmaFilterManager(NdHttpSession session);

	// --------------------------------------------------------------------------------
	// DYNAMIC PROXY
	// --------------------------------------------------------------------------------

	public NdDynamicProxy createProxyInstance(String className, String proxyUid);

	// --------------------------------------------------------------------------------
	// CUSTOM EXTENSION POINT
	// --------------------------------------------------------------------------------

	public NdIRepositoryInstantiationInfo getRepositoryInstantiationInfo(NdSourceInfo srcInfo, boolean clone) throws RemoteException;
	/**
	 * The array overload takes one NdSourceInfo per element; the interface does not state that the
	 * result keeps the same order.
	 */
	public NdIRepositoryInstantiationInfo getRepositoryInstantiationInfo(NdPageContext context, NdSourceInfo srcInfo, boolean clone) throws RemoteException;
	public NdIRepositoryInstantiationInfo[] getRepositoryInstantiationInfo(NdPageContext context, NdSourceInfo[] srcInfo, boolean clone) throws RemoteException;

	// --------------------------------------------------------------------------------
	// REPOSITORY ENTRY USER MANAGEMENT
	// --------------------------------------------------------------------------------

	public NdRepositoryVersionResultSet getStatusInfo(NdRomEntry entry) throws RemoteException;

	// --------------------------------------------------------------------------------
	// PREVIEW
	// --------------------------------------------------------------------------------

	public NdDisplayIntrospector getDisplayIntrospectorForPreviewPage(NdPageContext pageContext) throws RemoteException;

	/**
	 * Reads lock information for an entry, alongside getStatusInfo for version status.
	 */
	public NdRepositoryEntryLockInfo getLockInfo(NdRomEntry entry) throws RemoteException;

}
