/*
 * Serves the web edit pages of a local RMA session by keeping each view's editing state in the
 * HTTP session, under keys made of a fixed prefix plus a view id such as "viewA" or "viewB". It
 * resolves root instances, sub-instances and diff-query elements of the current project and
 * applies form commands such as set, delete, check in, check out and list add or move. Most public
 * methods have an overload that falls back to the stored page context. Most template work runs
 * between the current project's acquireLock and releaseLock, with the release in a finally block.
 * processEditInstance drives one edit request: it applies the Set parameters, runs the requested
 * commands, revalidates by resetting bad values to their defaults, and returns an error table
 * keyed by element path or by numbered "Error (n)" keys. Since unwrapObject returns its argument
 * unchanged, casts such as (NdPromInstance) apply directly to the objects the caller passes in.
 */
package com.quarilix.rma;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.proxy.NdDynamicMarshaller;
import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.proxy.NdProxyFactory;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdIInstantiationFix;
import com.quarilix.template.engine.NdInstanceNotReferencedException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationFix;
import com.quarilix.template.engine.NdInstantiationFixer;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdInvalidValueMessageProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateInstantiationException;
import com.quarilix.template.engine.provider.NdDateProvider;
import com.quarilix.template.engine.provider.NdInstanceCloneProvider;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdDisplayIntrospector;
import com.quarilix.template.introspector.NdDisplayIntrospectorFactory;
import com.quarilix.template.introspector.NdDisplayNodeFactory;
import com.quarilix.template.introspector.NdInstanceNode;
import com.quarilix.template.introspector.NdSingleTemplateArgumentNode;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.deploy.NdPromEntityContentExtractionException;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.objects.NdIPromInstance;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdStringDictionary;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import com.quarilix.web.NdPageContextWriter;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Constants such as STRING_TRUE and STRING_FALSE are used without qualification because the class
 * implements NdRMAConstants. Instances are built by the package-private constructor, and
 * setPageContext must be called before any overload that reads the stored page context.
 */
public class NdDefRMAPromContext implements NdRMAPromContext, NdRMAConstants {
    /**
     * Cached Class object for NdInstanceCloneProvider, null until applySetParameters or
     * processListCommand first needs it and fills it through loadClass. Only its getName() is
     * used, and it is compared with a list template's provider name to choose the clone-provider
     * path.
     */
    static Class class$com$quarilix$template$engine$provider$NdInstanceCloneProvider;


    /**
     * Marshaller given to the constructor; newProxyInstance passes it to the proxy factory and
     * unmarshalObject delegates to it.
     */
    private NdDynamicMarshaller marshaller;  
    
    /**
     * Filled once in the constructor from NdRMAProxyFactory's default instance and exposed through
     * getProxyFactory.
     */
    private NdProxyFactory proxyFactory;  
    /** The current working project for this context */
    private NdPromProject currentProject;
    /**
     * Page context used by the overloads that take no context or session. setAttribute and
     * getAttribute turn into a no-op or null while it is null, but methods such as
     * validateInstantiation(i, viewId), setSubinstanceForCurrentRoot and
     * currentInstanceIsQuery(viewId) call getSession() on it directly, so it must be set before
     * they run.
     */
    private NdPageContext pageContext;
    
    /**
     * The project goes through setCurrentProject, and so through unwrapObject, rather than being
     * assigned directly, keeping the same path as later project changes.
     */
    NdDefRMAPromContext( NdPromProject current, NdDynamicMarshaller marshaller  ) {
        
        this.marshaller = marshaller;
        this.proxyFactory = NdRMAProxyFactory.getDefaultInstance(); 
        setCurrentProject( current ); 

    }     

    /**
     * Replaces the context that every no-context overload reads; later calls use the new session
     * at once.
     */
    public void setPageContext(NdPageContext pc) {
        pageContext = pc;
    }

    public NdPageContext getPageContext() {
        return pageContext;
    }

    /**
     * A Target/QueryName pair in the request can locate a diff-query instantiation; when a prom
     * instance is found for it, that instance's project is used, otherwise the current project.
     * getRepositoryInstantiationInfo uses this so repository data comes from the project that owns
     * the compared element.
     */
    private NdPromProject resolveProjectForContext(NdPageContext pc) {
        NdIInstantiation diffQueryInst = getCurrentDiffQueryInstantiation(pc);
        NdPromInstance promInst = NdPromDiffQueryUtil.findPromInstanceForInstantiationElement(diffQueryInst);
        return promInst != null ? promInst.getProject() : currentProject;
    }

    /**
     * A null page context gives null instead of an exception, so callers such as
     * getDisplayIntrospectorForPreviewPage can treat "no preview" and "no context" alike.
     */
    private NdPromInstance getPreviewInstance(NdPageContext pc) {
        if (pc == null) {
            return null;
        }
        NdHttpSession session = pc.getSession();
        return getPreviewInstanceFromSession(session);
    }

    private NdPromInstance getPreviewInstanceFromSession(NdHttpSession session) {
        // Unlike root instances, the preview instance uses one key with no view suffix, so both
        // views share it.
        String key = "com.quarilix.session.previewInstance";

        NdPromInstance obj = (NdPromInstance)getAttribute(session,key);
        return obj;
    }

    /**
     * The view id comes from the page context through NdRMAUtil.resolveViewId, so the same session
     * yields different root instances for different views.
     */
    private NdPromInstance getRootInstance(NdPageContext pc) {
        if (pc == null) {
            return null;
        }

        String viewId = NdRMAUtil.resolveViewId(pc);
        NdHttpSession session = pc.getSession();
        return getRootInstanceFromSession(session, viewId);
    }

    private NdPromInstance getRootInstanceFromSession(NdHttpSession session, 
                                                      String viewId) {
        // Root instances are stored per view: "com.quarilix.session.rootInstance" plus "viewA"
        // gives one key per view.
        String key = "com.quarilix.session.rootInstance" + viewId;
        NdPromInstance obj = (NdPromInstance)getAttribute(session,key);
        return obj;
    }

    /**
     * Returns the raw request value. getConvertedParameter passes it through
     * NdGenericRMASupport.convertValue, and nearly every form read here uses the converted form;
     * the "Process" parameter in processEditInstance is the one read raw.
     */
    private String getRequestParameter(NdPageContext pc, String paramName) {
        NdHttpRequest request = pc.getRequest();
        String retVal = request.getParameter( paramName );
        return retVal;
    }

    private String getConvertedParameter(NdPageContext pc, String paramName) {
        String paramValue = getRequestParameter(pc, paramName);
        return NdGenericRMASupport.convertValue(pc,paramValue);
    }

    /**
     * Does nothing when no page context is set, so calls made before setPageContext are dropped
     * silently.
     */
    public void setAttribute(String name,String value) {
        if (pageContext != null) {
            setAttribute(pageContext.getSession(),name,value);
        }
    }

    public void setAttribute( NdHttpSession session,
            String name,String value) {

        session.setAttribute(name,value);
    }

    /**
     * Object overload, used for tables and managers such as the sub-instance display-name
     * Hashtable and the filter manager; it is also silent without a page context.
     */
    public void setAttribute(String name,Object value) {
        if (pageContext != null) {
            setAttribute(pageContext.getSession(),name,value);
        }
    }

    public void setAttribute(NdHttpSession session,
            String name,Object dValue )   {

        session.setAttribute(name,dValue);
    }

    /**
     * Returns null both when no page context is set and when the attribute is missing, and callers
     * cannot tell the two apart.
     */
    public Object getAttribute(String name)  {
        Object retVal = null;

        if (pageContext != null) {
            retVal = getAttribute(pageContext.getSession(),name);
        }
        return retVal;
    }


    /**
     * Session-based read that the private helpers use with an explicit session; the caller casts
     * the result to the expected type.
     */
    public Object getAttribute( NdHttpSession session,
            String name)  {

        Object dValue = null;
        dValue = session.getAttribute( name );
        return dValue;
    }

    public NdPromProject getCurrentProject()   {
        return currentProject;
    }

    /**
     * Goes through unwrapObject so a wrapped project would be stored unwrapped; in this local
     * class the value is stored as given.
     */
    public void setCurrentProject( NdPromProject project ) {
        project = (NdPromProject)unwrapObject(project);  
        currentProject = project;
    }
    
    /**
     * Dereferences currentProject, so a project must have been set; every repository-type check
     * here goes through this context.
     */
    public NdRomConnectionContext getConnectionContext() {
        return currentProject.getRomConnectionContext();
    }
    
    /**
     * Always true: this context works on local objects, which matches unwrapObject returning its
     * argument.
     */
    public boolean isLocalContext() {
        return true;
    }
    
    /**
     * Links the element's whole instantiation against its template, then validates just this
     * element, all under the project lock. Link failures return their exceptions.
     * Invalid-instantiation failures return their exceptions unless NdRMAUtil.isOnlyMissingErrors
     * says every problem is a missing value, in which case the element counts as valid. Any other
     * template exception is rethrown as NdRomException, and the lock is released on every path.
     */
    private Exception[] validateElement( NdInstantiationElement elem )
        throws NdRomException
    {
        // An empty array is the "no errors" result, returned when validation passes or when only
        // missing values were reported.
        Exception[] exceptions = new Exception[0];
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try {
            NdInstantiation inst = elem.getInstantiation();
            inst.getTemplate().link(inst);
            elem.validate();
        }
        catch( NdTemplateLinkException e ) {
            exceptions = e.getExceptions();
        }
        catch( NdInvalidInstantiationException e ) {
            // Missing required values alone do not block the edit page, so they are dropped here
            // rather than shown as errors.
            if( !NdRMAUtil.isOnlyMissingErrors(e) ) {
                exceptions = e.getExceptions();
            }
        }
        catch( NdTemplateException e ) {
            throw new NdRomException(e);
        }
        finally {
            project.releaseLock();
        }
        return exceptions;
    }
    
    /**
     * Maps each validation exception one-to-one, in the same order, to a RemoteException with an
     * empty message and the original as its cause; a failure of validation itself becomes a single
     * thrown RemoteException.
     */
    public RemoteException[] validateInstantiation( NdIInstantiation i  )
         throws RemoteException
    {
        NdPromInstance inst = (NdPromInstance)unwrapObject(i);
        Exception[] exceptions;
        try {
            exceptions  = validateElement(inst);
        }
        catch( NdRomException e ) {
            throw new RemoteException("", e );                
        }
        RemoteException[] retVal = new RemoteException[ exceptions.length ];
        for( int i1 = 0; i1 < exceptions.length; i1++ ) {
            retVal[i1] = new RemoteException( "", exceptions[i1] );
        }
        return retVal;
    }

    /**
     * Uses the stored page context's session, so setPageContext must have been called.
     */
    public RemoteException[] validateInstantiation( NdIInstantiation i, String viewId  )
         throws RemoteException
    {
        return validateInstantiation( pageContext.getSession(), i, viewId );
    }

    /**
     * Like the single-argument form, but it validates the view's current command target rather
     * than the whole instance; both checked exception types are wrapped the same way.
     */
    public RemoteException[] validateInstantiation(
                NdHttpSession session, NdIInstantiation i, String viewId  )
         throws RemoteException
    {
        NdPromInstance inst = (NdPromInstance)unwrapObject(i);
        Exception[] exceptions;
        try {
            exceptions = validateInstantiationForSession( session, inst, viewId );
        }
        catch( NdRomException e ) {
            throw new RemoteException("", e );                
        }
        catch( NdRMAException e ) {
            throw new RemoteException("", e );               
        }
        
        RemoteException[] retVal = new RemoteException[ exceptions.length ];
        for( int i1 = 0; i1 < exceptions.length; i1++ ) {
            retVal[i1] = new RemoteException( "", exceptions[i1] );
        }
        return retVal;
    }

    /**
     * The sessionId argument serves as the view suffix of the session keys, as in the other
     * per-view methods. Linking still covers the whole instantiation, but validate() runs on the
     * command target found at the view's stored root instance path.
     */
    private Exception[] validateInstantiationForSession( NdHttpSession session, NdInstantiation inst, String sessionId  )
        throws NdRomException, NdRMAException
    {
        Exception[] exceptions = new Exception[0];
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try {
            NdInstantiationElement instElem = (NdInstantiationElement)inst;            
            String rootInstancePathKey = "com.quarilix.session.rootInstancePath" + sessionId;

            String rootInstancePath = (String)getAttribute(session,rootInstancePathKey);
            // With no stored path, or a blank one, the root instance itself is validated. With a
            // stored path whose lookup returns null, the code also falls back to the root.
            if( NdRMAUtil.isNotBlank(rootInstancePath) ) {          
                instElem = NdGenericRMASupport.getCommandTargetInstance(inst, rootInstancePath );
                if( instElem == null ) {
                    instElem = inst;
                }
            }
            
            inst.getTemplate().link(inst);
            instElem.validate();
        }
        catch( NdTemplateLinkException e ) {
            exceptions = e.getExceptions();
        }
        catch( NdInvalidInstantiationException e ) {
            if( !NdRMAUtil.isOnlyMissingErrors(e) ) {
                exceptions = e.getExceptions();
            }
        }
        catch( NdTemplateException e ) {
            throw new NdRomException(e);
        }
        finally {
            project.releaseLock();
        }        
        return exceptions;
    }
        
    public void setSubinstanceForCurrentRoot( NdIInstantiation inst, String path, String sessionId )
         throws RemoteException
      {
        setSubinstanceForCurrentRoot( pageContext.getSession(), inst, path, sessionId );
    }

    /**
     * Points a view at the sub-instance at path and records the result in four per-view session
     * attributes: directory path, display name, command path and root instance name. In a
     * version-controlled repository, a path whose target lives in another repository item, other
     * than the current root, hands off to NdGenericRMASupport.setNewRootItem and returns early. A
     * target with no source info, when the current root differs from the item to open, resets the
     * whole view with setRoot and also returns early. Only the non-returning paths reach the
     * attribute writes and updateEditableFlag.
     */
    public void setSubinstanceForCurrentRoot( NdHttpSession session, 
                                              NdIInstantiation i,
                                              String path, 
                                              String sessionId )
         throws RemoteException
      {

        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try {
            NdPromInstance inst = (NdPromInstance)unwrapObject(i);
        
            try {           
                // This key has no view suffix: the item chosen for opening is shared by both
                // views, while the current root name is stored per view.
                String rootInstanceToOpenNameKey = "com.quarilix.session.rootInstanceToOpenName";
                String rootInstanceNameKey = "com.quarilix.session.rootInstanceName"+sessionId;    
               
                String rootNameToOpen = (String)getAttribute(session,rootInstanceToOpenNameKey);
                String currentRootInstanceName = (String)getAttribute(session,rootInstanceNameKey);
    
                String newRootDisplayName;
                String currentDirectoryPath;
                // A non-blank path selects a sub-element; a blank path makes the item to open the
                // view's root again, handled in the else branch.
                if( NdRMAUtil.isNotBlank(path) )
                {
                    if( NdGenericRMASupport.isVersionControlledRepository(getConnectionContext()) ) 
                    {
                        try
                        {                        
                            // safeLookup may throw NdInvalidPathRuntimeException for a path that
                            // does not resolve; that runtime exception is not among the ones
                            // caught below.
                            NdInstantiationElement target = inst.safeLookup(path);
                            NdInstantiationSourceInfo sourceInfo = (NdInstantiationSourceInfo)target.getSourceInfo();
                            if( sourceInfo != null ) {  
                                // A target that is inst itself has nothing to switch to, so the
                                // code falls through to the plain display-name update.
                                if( target != inst ) {                                
                                    NdRepositoryInstantiationInfo repositoryInstantiationInfo = new NdRepositoryInstantiationInfo(session,
                                                                                            project,
                                                                                            sourceInfo, false );
                                    String location = repositoryInstantiationInfo.location.toString();
                                    // Comparing repository locations decides whether the view must
                                    // move to another stored item; the same location keeps the
                                    // current root and only updates the display attributes below.
                                    if( location.equals(currentRootInstanceName) == false ) {           
                                        // the path has changed
                                        NdGenericRMASupport.setNewRootItem(sessionId,repositoryInstantiationInfo,sourceInfo.getVersionId(),session,path);
                                        return;                                
                                    }
                                }    
                            }
                            else
                            {
                                // Without source info on the looked-up element, the enclosing
                                // command target is used instead, found by
                                // NdGenericRMASupport.getCommandTargetInstance.
                                NdInstantiationElement target2 = NdGenericRMASupport.getCommandTargetInstance(inst,path);
                                if( target2 != inst )
                                {
                                    NdInstantiationSourceInfo sourceInfo2 = (NdInstantiationSourceInfo)target2.getSourceInfo();
                                    NdRepositoryInstantiationInfo repositoryInstantiationInfo2 = new NdRepositoryInstantiationInfo(session,
                                                                                            project,
                                                                                            sourceInfo2, false );
                                    String location2 = repositoryInstantiationInfo2.location.toString();
                                    if( location2.equals(currentRootInstanceName) == false ) {           
                                        // the path has changed
                                        NdGenericRMASupport.setNewRootItem(sessionId,repositoryInstantiationInfo2,sourceInfo2.getVersionId(),session,path);
                                        return;     
                                    }
                                }                               
                                // the current root is not the item to open: reset the view to that item
                                else if( currentRootInstanceName.equals(rootNameToOpen) == false )                   
                                {
                                    String rootInstanceToOpenDisplayNameKey = "com.quarilix.session.rootInstanceToOpenDisplayName";
                                    String rootNameToOpenDisplayName = (String)getAttribute(session,rootInstanceToOpenDisplayNameKey);
                                    // Clears every attribute of this view first; the file-changed
                                    // flag is then read from its root form and, when present,
                                    // written back as the view's flag, and the table of contents
                                    // is asked to refresh before setRoot installs the new root.
                                    NdGenericRMASupport.removeFullSessionAttributesForView( session, sessionId  );                                  
                                    String fileChangedFlagViewA = NdGenericRMASupport.getRootFileChangedFlag(session, sessionId) ;
                                    if( fileChangedFlagViewA != null ) {
                                        NdGenericRMASupport.setFileChangedFlag(session, sessionId , fileChangedFlagViewA );
                                    }
                                    session.setAttribute( "com.quarilix.session.refreshTOC", NdRMAConstants.STRING_TRUE );
                                    NdGenericRMASupport.setRoot(session, rootNameToOpen, rootNameToOpen, rootNameToOpenDisplayName, path, sessionId , "");
                                    return;                                                             
                                }   
                            }
                        }
                        catch( NdInstanceNotReferencedException e ) {
                            throw new NdRomException(e);
                        }
                        catch( IllegalStateException e ) {
                            throw new NdRomException(e);
                        }
                        catch( NdTemplateException e ) {
                            throw new NdRomException(e);
                        }
                        catch( NdRMAException e ) {
                            throw new NdRomException(e);
                        }
                    }
                    // Reached when the repository is not version controlled or none of the early
                    // returns fired; the display name then comes from the element at path and the
                    // directory stays at the item to open.
                    NdInstantiationElement instElement = inst.safeLookup(path);
                    newRootDisplayName = instElement.getDisplayName();
                    currentDirectoryPath = rootNameToOpen;
                }
                else
                {
                    // Returning to the root: the directory becomes the parent location of the item
                    // to open, and the root name is reset to that item.
                    newRootDisplayName = inst.getDisplayName();
                    currentDirectoryPath = NdRMAUtil.getParentLocation(rootNameToOpen);
                    currentRootInstanceName = rootNameToOpen;
                    // Re-applies the root file-changed flag to the view only when one is stored,
                    // so a missing flag does not overwrite the view's current value.
                    String fileChangedFlagViewA = NdGenericRMASupport.getRootFileChangedFlag(session, sessionId) ;
                    if( fileChangedFlagViewA != null ) {
                        NdGenericRMASupport.setFileChangedFlag(session, sessionId , fileChangedFlagViewA );
                    }
                }
                // Stores the directory, display name, command path and root name. The command path
                // key is later read by validateInstantiationForSession, isSameCommandTarget and
                // lookupElementForParameter.
                String currentDirectoryPathKey = "com.quarilix.session.currentDirectoryPath"+sessionId;
                setAttribute(session,currentDirectoryPathKey,currentDirectoryPath);
                String rootInstanceDisplayNameKey = "com.quarilix.session.rootInstanceDisplayName"+sessionId;
                setAttribute(session,rootInstanceDisplayNameKey,newRootDisplayName);
                String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;
                setAttribute(session,rootInstancePathKey,path);
                String rootInstanceNameKeyWithSessionId = "com.quarilix.session.rootInstanceName"+sessionId;
                setAttribute(session,rootInstanceNameKeyWithSessionId,currentRootInstanceName);

                // Has to run after the root name is stored, because updateEditableFlag reads the
                // view's rootInstanceName key to look up the repository entry.
                updateEditableFlag( session, sessionId );
            }
            catch( NdRomException e ) {
                throw new RemoteException("", e );                
            }
        }
        finally {       
            project.releaseLock();
        }                
    }

    /**
     * Set the sub-instance shown in the given view, keeping the current sub-instance
     * version when the command target stays the same.
     */
    public void setSubInstance( NdHttpSession session,
                                NdIInstantiation   i,
                                String   path,
                                String   sessionId )
         throws RemoteException
      {

        // Chooses which sub-instance version to keep, then delegates. If the new path leads to the
        // same command target as the stored path, the current version id is kept. Otherwise the
        // version becomes "" and, when a version had been selected, the table of contents is
        // flagged for refresh.
        String currentSubInstanceVersionId = "";
        String currentSubInstanceVersion = NdGenericRMASupport.getCurrentSubInstanceVersion(session, sessionId );        
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try  {
            NdPromInstance inst = (NdPromInstance)unwrapObject(i);
    
            // isSameCommandTarget can only return true for separately stored sub-instances with
            // both paths non-blank, so every other case resets the version.
            if( isSameCommandTarget( session, inst, path, sessionId ) ) {
                currentSubInstanceVersionId = currentSubInstanceVersion;
            }
            else 
            {
                if( NdRMAUtil.isNotBlank(currentSubInstanceVersion) )
                {
                    session.setAttribute( "com.quarilix.session.refreshTOC", NdRMAConstants.STRING_TRUE );
                }
            }    
        }
        finally {   
            // The lock is released before delegating, and the five-argument overload takes it
            // again itself.
            project.releaseLock();
        }    
        
        setSubInstance( session, i, path, currentSubInstanceVersionId, sessionId );
    }

    /**
     * Updates the view for path using currentSubInstanceVersionId. The defaults are the element's
     * display name, the current root name and the item to open as directory. In a
     * version-controlled repository with a non-blank path, the root name becomes the repository
     * location of the command target, or the item to open when the target is inst. When a specific
     * version is selected and path does not resolve in that version, the path is shortened to the
     * target, or to the root when the path was the target itself. Separately stored sub-instances
     * also get their version, display-name table, implicit check-out and editable flag; otherwise
     * those per-view attributes are removed.
     */
    public void setSubInstance( NdHttpSession session, 
                                NdIInstantiation i,
                                String path, 
                                String currentSubInstanceVersionId,
                                String sessionId ) 
         throws RemoteException
      {

        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try  {
            NdPromInstance inst = (NdPromInstance)unwrapObject(i);    
     
            try {
                NdRomConnectionContext connectionContext = getConnectionContext();

               NdInstantiationElement instElement;
               try {
                   instElement = inst.safeLookup(path);                   
               }
              catch( NdInvalidPathRuntimeException ie ) {
                   // the path no longer resolves, fall back to the root
                 instElement = inst;
                 // Clearing path makes the later branches treat the request as showing the root,
                 // and the cleared value is what gets stored as the command path.
                 path = "";
               }

                String newRootDisplayName;
                String newRootInstanceName;
                String currentDirectoryPath;

                String rootInstanceToOpenNameKey = "com.quarilix.session.rootInstanceToOpenName";
                String rootInstanceToOpenName = (String)getAttribute(session,rootInstanceToOpenNameKey);
                String rootInstanceNameKey = "com.quarilix.session.rootInstanceName"+sessionId;
                String currentRootInstanceName =  (String)getAttribute(session,rootInstanceNameKey);

                currentDirectoryPath = rootInstanceToOpenName;
                newRootInstanceName = currentRootInstanceName;
                newRootDisplayName = instElement.getDisplayName();

                if( NdRMAUtil.isNotBlank(path) && 
                    NdGenericRMASupport.isVersionControlledRepository(connectionContext) ) 
                {                               
                    try
                    {
                        NdInstantiationElement target = NdGenericRMASupport.getCommandTargetInstance(inst,path);
                        if( target != inst )
                        {
                            NdInstantiationSourceInfo sourceInfo = (NdInstantiationSourceInfo)target.getSourceInfo();
                            NdRepositoryInstantiationInfo repositoryInstantiationInfo = new NdRepositoryInstantiationInfo(session,
                                                                                        project,
                                                                                        sourceInfo, false );
                            newRootInstanceName = repositoryInstantiationInfo.location.toString();
                            // A blank version id and the literal "history" both mean no specific
                            // version is loaded, and the path is kept as it is.
                            if( NdRMAUtil.isNotBlank(currentSubInstanceVersionId) && currentSubInstanceVersionId.equals("history") == false )
                            {
                                // Loads the selected version of the item so the path can be
                                // checked against that version's content rather than the working
                                // copy.
                                NdPromInstance versionInst = NdGenericRMASupport.getInstanceByVersion(getCurrentProject(),newRootInstanceName,rootInstanceToOpenName,currentSubInstanceVersionId);
                                try {
                                    versionInst.safeLookup(path);
                                } 
                                catch( NdInvalidPathRuntimeException e ) {
                                    String targetPath = target.getPath();
                                    // Example: target path "section1" and path "section1" missing
                                    // in the chosen version makes the view fall back to the item
                                    // root, with an empty path and the parent of the item to open
                                    // as directory. A path "section1.topic" that is missing
                                    // becomes "section1", showing the target itself.
                                    if( path.equals(targetPath) ) {
                                        path = "";
                                        newRootInstanceName = rootInstanceToOpenName;
                                        newRootDisplayName = inst.getDisplayName();
                                        currentDirectoryPath = NdRMAUtil.getParentLocation(rootInstanceToOpenName);
                                    }
                                    else{
                                        path = targetPath;
                                        newRootDisplayName = target.getDisplayName();
                                    }
                                }
                            }    
                        }    
                        else {
                            newRootInstanceName = rootInstanceToOpenName;
                        }
                    }
                    catch( NdInstanceNotReferencedException e ) {
                        throw new NdRomException(e);
                    }
                    catch( IllegalStateException e ) {
                        throw new NdRomException(e);
                    }
                    catch( NdTemplateException e ) {
                        throw new NdRomException(e);
                    }    
                }

                String currentDirectoryPathKey = "com.quarilix.session.currentDirectoryPath"+sessionId;
                setAttribute(session,currentDirectoryPathKey,currentDirectoryPath);
                String rootInstanceDisplayNameKey = "com.quarilix.session.rootInstanceDisplayName"+sessionId;
                setAttribute(session,rootInstanceDisplayNameKey,newRootDisplayName);
                String rootInstanceNameKeyWithSessionId = "com.quarilix.session.rootInstanceName"+sessionId;
                setAttribute(session,rootInstanceNameKeyWithSessionId,newRootInstanceName);
                String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;
                setAttribute(session,rootInstancePathKey,path);
    
                // The version and display-name attributes are kept only for separately stored
                // sub-instances; otherwise they are removed so a stale version cannot apply to the
                // new target.
                if( NdGenericRMASupport.isSeparateStoredSubInstance(session, sessionId ) ) 
                {
                    NdGenericRMASupport.setCurrentInstanceVersion(session, currentSubInstanceVersionId, sessionId );   
                    // The display-name table depends on the version stored just above, so
                    // setCurrentInstanceVersion must come first.
                    Hashtable subInstanceDisplayNamesTable = getSubInstanceDisplayNames(session, sessionId );
                    String subInstanceDisplayNamesSessionKey = "com.quarilix.session.subInstanceDisplayNames"+sessionId;
                    setAttribute(session,subInstanceDisplayNamesSessionKey,subInstanceDisplayNamesTable);
    
                    // Implicit check-out failures are ignored inside the helper, so this step
                    // never blocks showing the sub-instance.
                    checkOutSubInstanceIfImplicit( session, sessionId, inst, path );
                    updateEditableFlag( session, sessionId );
                }    
                else {
                    String currentSubInstanceVersionKey = "com.quarilix.session.subInstanceVersion"+sessionId;
                    session.removeAttribute(currentSubInstanceVersionKey);
                    String rootInstanceDisplayNamesKey = "com.quarilix.session.subInstanceDisplayNames"+sessionId;
                    session.removeAttribute(rootInstanceDisplayNamesKey);
                }
            }
            catch( NdRomException e ) {
                throw new RemoteException("", e );
            }
            catch( NdRMAException e ) {
                throw new RemoteException("", e );
            }
        }
        finally {   
            project.releaseLock();
        }                
    }

    /**
     * True only when both the new path and the view's stored path are non-blank, the view holds a
     * separately stored sub-instance, and both paths resolve to the very same command target
     * object (compared with ==). Example: two paths under the same separately stored section give
     * true, so setSubInstance keeps the shown version.
     */
    private boolean isSameCommandTarget(NdHttpSession session,
            NdPromInstance i,
            String       path,
            String       sessionId )
         throws RemoteException
    {
        String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;
        String rootInstancePath = (String)session.getAttribute(rootInstancePathKey);

        if( NdRMAUtil.isNotBlank(path) &&
            NdRMAUtil.isNotBlank(rootInstancePath)) 
        {
            if( NdGenericRMASupport.isSeparateStoredSubInstance( session,sessionId ) == false ) {
                return false;
            }    
            
            NdInstantiationElement target1 = null;
            NdInstantiationElement target2 = null;
    
            try {
                target1 = NdGenericRMASupport.getCommandTargetInstance(i,path);
                target2 = NdGenericRMASupport.getCommandTargetInstance(i,rootInstancePath);
    
                return target1 == target2;
            }
            catch( NdRMAException e ) {
               throw new RemoteException("", e );
            }
        }
        return false;
    }


    /**
     * Checks the command target out automatically, but only when the repository is implicitly
     * versioned and the view holds a separately stored sub-instance. NdRMAException from resolving
     * the target still propagates; only repository errors are swallowed.
     */
    private void checkOutSubInstanceIfImplicit( NdHttpSession session, 
                                                String       sessionId,
                                                NdPromInstance inst, 
                                                String       path )
         throws NdRMAException
    {
        try {
            if( NdGenericRMASupport.isImplicitlyVersionedRepository(session) &&
                NdGenericRMASupport.isSeparateStoredSubInstance( session,sessionId ) ) 
            {
                NdInstantiationElement target = NdGenericRMASupport.getCommandTargetInstance(inst,path);
                NdPromInstanceUtil.checkOutSubInstance((NdStructuredInstance)target);
            }
        }
        catch( NdRomException e ) {
            // ignore the repository error in this case
            // it's an implicit checkout so we won't care
            // if it didn't work
        }
    }

    /**
     * Computes and stores the view's editable state for separately stored sub-instances; other
     * views are left alone. The default is editable. It is not editable when the opposite view is
     * already editable. In a version-controlled repository it is editable only with open mode
     * "read-write" and an entry checked out or locally created by this user. Otherwise it becomes
     * non-editable only when the open mode is "read-only".
     */
    private void updateEditableFlag(NdHttpSession session, String sessionId) 
        throws NdRomException
    {
        NdRomConnectionContext connectionContext = getConnectionContext();

        try {
            if( NdGenericRMASupport.isSeparateStoredSubInstance( session, sessionId ) ) 
            {
                String rootInstanceNameKey = "com.quarilix.session.rootInstanceName"+sessionId;
                String rootInstanceName = (String)session.getAttribute(rootInstanceNameKey);       
    
                // not editable when the opposite view is already editable
                String isEditableValue = STRING_TRUE;
                String oppositeViewId = NdRMAUtil.getOppositeViewId(sessionId);
                String oppositeViewIsEditable = NdGenericRMASupport.getCurrentInstanceIsEditableValue(session, oppositeViewId);
                if( NdRMAUtil.isTrue(oppositeViewIsEditable) ) {
                    isEditableValue = STRING_FALSE;
                }
                else
                {
                    // The openReadOnly attribute is expected to be set whenever this branch runs,
                    // since equals is called on it directly.
                    String openMode = (String)session.getAttribute("com.quarilix.session.openReadOnly");
                    if( NdGenericRMASupport.isVersionControlledRepository(connectionContext) ) 
                    {
                        // The entry comes from the view's stored root instance name, so that
                        // attribute must be set before this method is called.
                        NdPromEntry entry = NdGenericRMASupport.lookupProjectEntry(currentProject, rootInstanceName);
                        NdRepositoryVersionResultSet statusInfo = RepositoryEntryUtil.getStatus(entry);
                        NdRepositoryEntryLockInfo lockInfo = RepositoryEntryUtil.getLockInfo(entry);
    
                        if( openMode.equals("read-write") &&
                            (NdRepositorySupport.isCheckedOutByThisUser(lockInfo) ||
                             NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo)) )
                        {
                            isEditableValue = STRING_TRUE;
                        }
                        else
                        {
                            isEditableValue = STRING_FALSE;
                        }
                    }
                    else
                    {
                        if( openMode.equals("read-only") ) {
                            isEditableValue = STRING_FALSE;
                        }
                    }
                }
    
                // set the attributes now that we've determined the editable state
                NdRMAUtil.storeEditableState( session, rootInstanceName, sessionId, isEditableValue );
            }
        }
        catch( NdRMAException e ) {
            throw new NdRomException(e);
        }
    }
    
    /**
     * Uses the stored page context, which must be set.
     */
    public NdStringDictionary processEditInstance( NdIInstantiation i, 
                                         String viewId,
                                         String validButCorrectLater, 
                                         String checkInDescription, 
                                         String validButNotCommittedMessage )
         throws RemoteException {
        return processEditInstance( pageContext, i, viewId, validButCorrectLater, checkInDescription, validButNotCommittedMessage );
    }

    /**
     * Handles one edit-page submit. Under the project lock it applies the Set parameters when
     * UpdateParams is true, then runs Delete, CheckIn, CheckOut, CancelCheckOut and Process in
     * that order; the first failing command stops the remaining ones and is recorded. If a step
     * asked for validation, it revalidates and resets bad values to their defaults. After the lock
     * it keeps the sort and filter parameters as request attributes and turns the collected
     * exceptions and the listener's errors into the returned path-to-message table.
     */
    public NdStringDictionary processEditInstance( NdPageContext pc, 
                                                   NdIInstantiation i,
                                                   String viewId,
                                                   String validButCorrectLater, 
                                                   String checkInDescription, 
                                                   String validButNotCommittedMessage )
         throws RemoteException {
        NdPromInstance inst = (NdPromInstance)unwrapObject(i);

        try {
            NdStringDictionary errorTable = new NdStringDictionary();

            NdHttpRequest request = pc.getRequest();
            NdHttpSession session = pc.getSession();

            Vector exceptions = new Vector();

            // Get the list of errors from the error manager
            Object mgrObj = getAttribute(session, "com.quarilix.session.currentProjectErrorListener");
            NdRMAProjectErrorListener errorManager = (NdRMAProjectErrorListener)mgrObj;

            // Clear the error messages
            errorManager.clearErrors();

            NdPromProject project = getCurrentProject();
            project.acquireLock();
            try
            {
                // Set by UpdateParams, CheckOut, CancelCheckOut and Process. A request with only
                // Delete or CheckIn skips revalidation.
                boolean doValidation = false;

                // Holds the paths of SetValue elements whose new value failed a trial validation;
                // their later errors are reported instead of being reset to the default value.
                Vector invalidSetVector = new Vector();

                // apply the Set* parameters of the form
                String updateParamsFlag = getConvertedParameter(pc,"UpdateParams");
                if( NdRMAUtil.isTrue(updateParamsFlag) ) {
                    doValidation = true;
                    invalidSetVector = applySetParameters( pc, inst, exceptions );
                }

                try
                {
                    // the param name is the path of the instance to delete
                    String checkDelete = getConvertedParameter(pc,"Delete");
                    if( NdRMAUtil.isNotBlank(checkDelete) )
                    {
                        deleteElement(pc, inst, checkDelete, viewId );    
                    } 

                    // the param name is the path of the instance to check in
                    String checkin = getConvertedParameter(pc,"CheckIn");
                    if( NdRMAUtil.isNotBlank(checkin) )
                    {
                        checkIn(session, inst, checkin, checkInDescription, viewId );
                    }

                    // the param name is the path of the instance to check out
                    String checkOut = getConvertedParameter(pc,"CheckOut");
                    if( NdRMAUtil.isNotBlank(checkOut) )
                    {
                        doValidation = true;    
                        checkOut(session, inst, checkOut, viewId );    
                    }

                    // the param name is the path of the instance to cancel check out
                    String cancelCheckOut = getConvertedParameter(pc,"CancelCheckOut");
                    if( NdRMAUtil.isNotBlank(cancelCheckOut) )
                    {
                        doValidation = true;                  
                        cancelCheckOut(session, inst, cancelCheckOut, viewId );    
                    }

                    // the param is for the add and move commands of a list
                    String processTable = getRequestParameter(pc,"Process");
                    if( NdRMAUtil.isNotBlank(processTable) )
                    {
                        doValidation = true;
                        processListCommand(pc,inst,processTable, viewId );
                    }
                }
                catch( Exception e ) {
                    // failed actions are reported together with the validation errors
                    exceptions.addElement(e);
                }

                if( doValidation )
                {
                    // An absent CURRENT_INSTANCE_PATH means the root, so revalidation then covers
                    // the whole instance.
                    String currentInstancePath = getConvertedParameter(pc,"CURRENT_INSTANCE_PATH");
                    if( currentInstancePath == null )
                    {
                        currentInstancePath = "";
                    }
                    // validate and reset invalid values to their defaults where possible
                    NdInstantiationElement elem = inst.safeLookup(currentInstancePath);
    
                    // Remembers the element reset in the previous pass. A second failure of that
                    // same element in the next pass is kept as an error rather than reset again,
                    // so the loop cannot keep resetting the same value.
                    NdValuedInstance invalidElem = null;
                    boolean validating = true;
                    // Each pass validates, fixes at most one valued element by resetting it to its
                    // default, and starts over; only the pass that makes no reset copies its
                    // remaining errors into exceptions, and errors collected in a restarted pass
                    // are dropped.
                    while( validating ) {
                        validating = false;
                        Vector inval_vector = new Vector();
                        Exception[] exceptionElements = validateElement(elem);
                        for( int i1 = 0; i1 < exceptionElements.length; i1++ )
                        {
                            if( exceptionElements[i1] instanceof TemplateInstantiationException ) 
                            {
                                TemplateInstantiationException e = (TemplateInstantiationException)exceptionElements[i1];
                                NdInstantiationElement badElem = e.getNode();
                                NdInstantiationElement badParent = badElem.getParent();
                                
                                // An element reported by TemplateInstantiationException is removed
                                // from its parent, and the parent's values are initialized again.
                                // Errors caused only by missing arguments are tolerated.
                                badParent.removeChild(badElem);
    
                                try
                                {
                                    badParent.initializeAllValues( true );
                                }
                                catch( NdInstantiationRuntimeException e3 )
                                {
                                    if( NdRMAUtil.isMissingArgumentsOnly(e3) == false ) {
                                        throw e3;
                                    }
                                }
                            }
                            else if( exceptionElements[i1] instanceof NdInstantiationException ) 
                            {
                                NdInstantiationException e = (NdInstantiationException)exceptionElements[i1];
                                NdInstantiationElement node = e.getNode();
    
                                if( node instanceof NdValuedInstance ) 
                                {
                                    NdValuedInstance valued = (NdValuedInstance)node;
    
                                    // Values the user just entered and that failed the trial check
                                    // keep their error, so the user sees why the input was
                                    // rejected instead of having it silently replaced.
                                    if( invalidSetVector.contains(node.getPath() ) ) {
                                        inval_vector.addElement(exceptionElements[i1]);
                                    }                           
                                    else {
                                        String defaultValue = valued.getDefaultValue();
                                        String value = valued.getValue();
    
                                        // Resets only when the value differs from the default,
                                        // with null handled on both sides. Example: value "7" with
                                        // default "5" is reset to "5" and validation restarts.
                                        // Value "5" equal to its default is reported as an error,
                                        // since a reset would change nothing.
                                        if (((defaultValue == null) && (value != null)) ||
                                            ((defaultValue != null) && (!defaultValue.equals(value))))
                                        {
                                            valued.setValue( defaultValue ); 
    
                                            // something has changed twice with no error dealt with
                                            // avoid infinite loop                                    
                                            if( invalidElem == valued ) {
                                                inval_vector.addElement(exceptionElements[i1]);
                                            }
                                            else {                                     
                                                invalidElem = valued;                                      
                                                validating = true;
                                            }
                                            // Leaves the scan after the first reset, so the
                                            // remaining exceptions of this pass are not examined;
                                            // the next pass sees them again if they still apply.
                                            break;
                                        }                                
                                        else {
                                            inval_vector.addElement(exceptionElements[i1]);
                                        }        
                                    }                                
                                }
                                else {
                                    inval_vector.addElement(exceptionElements[i1]);
                                }
                            }
                            else                    
                            {
                                inval_vector.addElement(exceptionElements[i1]);
                            }
                        }
                        if( validating == false )
                        {
                            for( int i3 = 0; i3 < inval_vector.size(); i3++ )
                            {
                                exceptions.addElement(inval_vector.elementAt(i3));
                            }                       
                        }
                    }
                }
            }
            finally
            {
                project.releaseLock();
            }

            // Collect the sort and filter parameters of the request so the
            // page keeps these options.
            NdStringDictionary sortParams = new NdStringDictionary();
            NdStringDictionary filterOpsParams = new NdStringDictionary();
            NdStringDictionary filterValuesParams = new NdStringDictionary();
            Enumeration requestParamNames = request.getParameterNames();
            while (requestParamNames.hasMoreElements()) {
                String paramName = (String)requestParamNames.nextElement();
                if (paramName.startsWith("Sort_")) {
                    // Strips the prefix and its underscore, for example "Sort_name" gives template
                    // name "name". The name is converted before use as key, and blank sort values
                    // are skipped.
                    String paramTemplateName = paramName.substring("Sort".length()+1);
                    String sortDetails = getConvertedParameter(pc, paramName);
                    if (NdRMAUtil.isNotBlank(sortDetails)) {
                        sortParams.put(NdGenericRMASupport.convertValue(pc, paramTemplateName), sortDetails);
                    }
                } else if (paramName.startsWith("FilterValue_")) {
                    String paramTemplateName = paramName.substring("FilterValue".length()+1);
                    String filterValueDetails = getConvertedParameter(pc, paramName);
                    // Each FilterValue_X parameter is paired with the FilterOp_X parameter of the
                    // same suffix; operator and value are stored separately, each only when
                    // non-blank.
                    String filterOpsName = "FilterOp_" + paramTemplateName;
                    String filterOpsDetails = getConvertedParameter(pc,filterOpsName);
                    String convertedParamName = NdGenericRMASupport.convertValue(pc,paramTemplateName);
                    if (NdRMAUtil.isNotBlank(filterOpsDetails)) {
                        filterOpsParams.put(convertedParamName, filterOpsDetails);
                    }
                    if (NdRMAUtil.isNotBlank(filterValueDetails)) {
                        filterValuesParams.put(convertedParamName, filterValueDetails);
                    }
                } 
            }
            request.setAttribute("sort", sortParams);        
            request.setAttribute("filterOp", filterOpsParams);
            request.setAttribute("filterValue", filterValuesParams);

            // Errors with no element path get numbered keys "Error (1)", "Error (2)", and so on.
            // The counter is shared with the error-manager loop below, so two general exceptions
            // followed by one manager error give keys 1, 2 and 3.
            int errorCount = 1;
            String key;

            for( int i1 = 0; i1 < exceptions.size(); i1++ )
            {
                Exception e = (Exception)exceptions.elementAt(i1);
                if( e instanceof NdInstantiationException ) 
                {
                    NdInstantiationException e2 = (NdInstantiationException)e;
                    NdInstantiationElement elem = e2.getNode();
                    String message;
                    // Missing-argument errors show the caller's validButNotCommittedMessage rather
                    // than the engine message, and they are keyed by the element path like the
                    // others.
                    if( NdRMAUtil.isMissingArgument(e2) ) {
                        message = validButNotCommittedMessage;
                    }
                    else {                          
                        message = e2.getMessage();
                    }

                    appendMessage(errorTable, elem.getPath(), message );
                }
                else if( e instanceof NdInstantiationRuntimeException ) 
                {
                    NdInstantiationRuntimeException e2 = (NdInstantiationRuntimeException)e;
                    // Runtime instantiation errors that only report missing arguments are left out
                    // of the table entirely.
                    if( NdRMAUtil.isMissingArgumentsOnly(e2 ) == false ) {
                        NdInstantiationElement elem = e2.getNode();           
                        appendMessage(errorTable, elem.getPath(), e2.getMessage() );
                    }
                }
                else {
                    String message = e.getMessage();

                    // Some exceptions carry no message, so the exception's string form is used so
                    // that the entry is never null.
                    if (message == null)
                        message = e.toString();

                    key = "Error (" + (errorCount++) + ")";
                    appendMessage(errorTable, key, message );
                    
                }
            }

            // get error messages from the error manager
            NdRomException[] errorArray = errorManager.getErrors();

            for( int i1 = 0; i1 < errorArray.length; i1++ )
            {
                // content extraction errors are not reported here
                if( !(errorArray[i1] instanceof NdPromEntityContentExtractionException) ) {
                    key = "Error (" + (errorCount++) + ")";
                    appendMessage(errorTable, key, errorArray[i1].getMessage() );
                }
                
            }
            return errorTable;
        }
        catch( NdRomException e ) {
            throw new RemoteException("", e );
        }
        catch( NdWrappedRuntimeException e ) {
            throw new RemoteException("", e );
        }
    }

    /**
     * Collect the set value parameters from the request.
     */
    private Vector collectSetParameters( NdPageContext pc, 
                                               NdPromInstance inst,
                                               Vector       exceptions )
    {
        Enumeration param_e = pc.getRequest().getParameterNames();
        
        Vector invalid_vector = new Vector();

        // parameters of elements with dependents are applied last,
        // the SetIValue ones at the very end
        Vector setvalueNDs = new Vector();
        Vector setilNDs = new Vector();
        Vector setinstNDs = new Vector();

        //
        // Collect all of the parameters of the form
        // PREFIX_TPATH where PREFIX is SetValue, SetIValue or SetInstance
        // and TPATH is the template path that the parameter defines.
        //
        while( param_e.hasMoreElements() )
        {
            String temp = (String)param_e.nextElement();
            // Names without an underscore have a null prefix and are skipped by the outer if, just
            // like names with any other prefix.
            String prefix = getParameterPrefix(temp);

            if (prefix != null) {
                // Ignore parameters that don't use one of the set prefixes
                if(!prefix.equals( "SetValue" ) && 
                   !prefix.equals("SetIValue") && 
                   !prefix.equals("SetInstance") ) {
                   continue;
                }

                // now decode the template parameter path from the parameter name
                try {
                    NdInstantiationElement elem = lookupParameterElement( pc, inst, temp );
                    if( elem != null ) {                                   
                        // Parameters whose element has dependents are applied last, after the
                        // values they depend on have been set.
                        if( elem.getParameter().hasDependents() ) {                    
                            if( prefix.equals( "SetIValue" ) ) {
                                setilNDs.addElement(temp);
                            }
                            else {
                                setvalueNDs.addElement(temp);
                            }
                        }
                        else {
                            invalid_vector.addElement(temp);
                        }
                    }
                }
                catch( NdRomException e ) {
                    exceptions.addElement(e);
                }
                catch( NdTemplateException e ) {
                    exceptions.addElement(e);
                }
            }
        }

        // append the dependent SetValue/SetInstance parameters, then the dependent SetIValue ones
        for( int i1 = 0; i1 < setvalueNDs.size(); i1++ )
        {
            invalid_vector.addElement(setvalueNDs.elementAt(i1));
        }
        for( int i1 = 0; i1 < setilNDs.size(); i1++ ) 
        {
            invalid_vector.addElement(setilNDs.elementAt(i1));
        }
        return invalid_vector;
    }
    
    /**
     * Apply the set parameters of the request and return the paths of the
     * SetValue elements whose new values are invalid.
     */
    private Vector applySetParameters(
                         NdPageContext        pc, 
                         NdPromInstance inst,
                         Vector       exceptions ) 
    {
       // Only the SetInstance branch that does not use the clone provider uses this factory, to
       // turn the chosen value into a repository item reference.
       NdReferenceFactory factory = currentProject.getTemplateManager().getReferenceFactory(); 
       
        Vector invalid_vector = collectSetParameters(pc, inst, exceptions);
        Vector invalid_objPaths_vector = collectInvalidValuePaths(pc,inst, invalid_vector);
        // process setvalues and setinstances


        for( int i1 = 0; invalid_vector != null && i1 < invalid_vector.size(); i1++ )
        {
            try
            {
                String temp = (String)invalid_vector.elementAt(i1);

                String setparams = getConvertedParameter(pc,temp);

                String prefix = getParameterPrefix(temp);
                if( prefix != null )
                {
                    NdInstantiationElement setElem = lookupParameterElement( pc, inst, temp );

                    if( prefix.equals("SetValue") ) 
                    {                 
                        // Applied without validation; invalid values are left for the revalidation
                        // loop in processEditInstance to report or reset.
                        setElementValue( setElem, setparams, false );
                    }          
                    else if( prefix.equals("SetIValue") ) 
                    {       
                        // SetIValue stores the raw string with no display conversion, and only
                        // when it is not blank, so an empty field leaves the current value in
                        // place.
                        if( setparams != null && setparams.trim().length() > 0 ) {                    
                            ((NdValuedInstance)setElem).setValue( setparams );
                        }
                    }
                    else if( prefix.equals( "SetInstance" ) && setElem != null ) 
                    {                        
                        NdValuedTemplate listTemplate = (NdValuedTemplate)setElem.getParent().getTemplate();
    
                        if( setElem.getTemplate().getDisplayValue().equals(setparams) == false ) 
                        {
                            String value = listTemplate.convertFromDisplayValue(setElem, setparams);
    
                            // replace the element by a new one at the same position
                            NdInstantiationList resultsList = (NdInstantiationList)setElem.getParent();
                            // Finds the position with equals before removing the element, because
                            // removeChild shifts later elements and the replacement must go back
                            // at the same index.
                            int elemIdx = -1;
                            for( int gg = 0; gg < resultsList.getElementCount(); gg++ )
                            {
                                if( resultsList.getElement(gg).equals(setElem) ) {
                                    elemIdx = gg;
                                    break;
                                }
                            }                  
                            resultsList.removeChild(setElem);

                            // The class is loaded on first use and cached in the static field, so
                            // later calls only compare names.
                            if( class$com$quarilix$template$engine$provider$NdInstanceCloneProvider == null ) {
                                class$com$quarilix$template$engine$provider$NdInstanceCloneProvider = loadClass("com.quarilix.template.engine.provider.NdInstanceCloneProvider");
                            }
                            if( listTemplate.getProviderName().equals(class$com$quarilix$template$engine$provider$NdInstanceCloneProvider.getName())) 
                            {                            
                                // With the clone provider, setElem is pushed as the provider
                                // context's current element while the replacement is generated and
                                // popped in finally, so the context stays balanced even if
                                // generation fails.
                                NdInstanceCloneProvider provider = (NdInstanceCloneProvider)listTemplate.getProvider();                            
                                NdProviderContext context = inst.getManager().getProviderContext();
                                try {
                                    context.pushCurrentElement(setElem);
                                    NdInstantiationElement cloneInst = provider.generateInstantiationElementFromValue(context,value);                            
                                    resultsList.insertElementAt(cloneInst,elemIdx);
                                }
                                finally {
                                    context.popCurrentElement();
                                }
                            }   
                            else {
                                // Otherwise the value names a repository item: a structured
                                // instance is built from its reference, given the template found
                                // for the list, inserted, and then initialized. Errors caused only
                                // by missing arguments are tolerated.
                                NdRepositoryItemReference statement = factory.createRepositoryItemReference(value);                  
    
                                NdStructuredInstance newInst = new NdStructuredInstance(statement);
                                newInst.setTemplateElement(statement.lookupTemplate(resultsList.getTemplate()));
                                resultsList.insertElementAt(newInst,elemIdx);
                                try
                                {
                                    newInst.initializeAllValues(true);
                                }
                                catch( NdInstantiationRuntimeException e3 )
                                {
                                    if( NdRMAUtil.isMissingArgumentsOnly(e3) == false ) {
                                        throw e3;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch( Exception e )
            {
                // A failure is not reported when a Delete is pending in the same request and the
                // failing node's path starts with the delete path, since that element is about to
                // be removed anyway.
                String rootInstancePath = getConvertedParameter(pc,"Delete");
                boolean matchDelete = false;
                if( NdRMAUtil.isNotBlank(rootInstancePath) )
                {
                    if( e instanceof NdInstantiationException )
                    {
                        matchDelete = ((NdInstantiationException)e).getNode().getPath().startsWith(rootInstancePath);
                    }
                    else if( e instanceof NdInstantiationRuntimeException )
                    {
                        matchDelete = ((NdInstantiationRuntimeException)e).getNode().getPath().startsWith(rootInstancePath);
                    }
                }
                if( matchDelete == false ) {
                    exceptions.addElement(e);
                }
            }
        }
        return invalid_objPaths_vector;
   }

   /**
    * Collect the setValue parameter paths that are bad value selections.
    */
   private Vector collectInvalidValuePaths(    NdPageContext        pc, 
                                                  NdPromInstance inst,
                                                  Vector       invalid_vector ) 
   {                  
       Vector invalid_objPaths_vector = new Vector();

       for( int i1 = 0; invalid_vector != null && i1 < invalid_vector.size(); i1++ )
       {
           String temp = (String)invalid_vector.elementAt(i1);
           String setparams = getConvertedParameter(pc,temp);

           String prefix = getParameterPrefix(temp);
           try
           {
               if( "SetValue".equals(prefix) ) 
               {                 
                   NdInstantiationElement setElem = lookupParameterElement( pc, inst, temp );

                   // trial set with validation; the previous value is restored afterwards
                   try {
                       setElementValue( setElem, setparams, true );
                   }
                   catch( Exception e2 ) {
                       invalid_objPaths_vector.addElement( setElem.getPath() );
                    }
               }
           }
           catch( NdRomException e )
           {
           }
       }
       return invalid_objPaths_vector;
   }
   
   /**
    * Get the parameter prefix. A parameter is supposed to be in the format 
    * <parameter prefix>_<parameter value>. For example SetIValue_section1.topic. 
    * This method returns SetIValue for such a parameter. Returns null if there is no
    * prefix in the parameter name.
    * 
    */
    private String getParameterPrefix(String temp) 
    {
        String retVal = null;
        int index = temp.indexOf('_');
        if( index != -1 ) {
            retVal = temp.substring(0, index);
        }
        return retVal;
    }

    /**
     * Resolves the view from the page context so parameter lookups use that view's stored command
     * path.
     */
    private NdInstantiationElement lookupParameterElement( NdPageContext pc, NdPromInstance inst, String param )
        throws NdRomException
    {
        String viewId = NdRMAUtil.resolveViewId(pc);
        NdInstantiationElement instElem = lookupElementForParameter( pc.getSession(), pc.getResponse(), inst, param, viewId );
        return instElem;
    }

    /**
     * Decodes a parameter name of the form PREFIX_SPATH. The single character after the first
     * underscore is passed to NdGenericRMASupport.getInstanceToEdit as its selector, and the rest,
     * after conversion, is the path looked up in the instance it returns. Example:
     * "SetValue_0section1.topic" gives selector "0" and path "section1.topic". A name without an
     * underscore returns null. The view's stored command path is also passed in.
     */
    private NdInstantiationElement lookupElementForParameter( NdHttpSession session, 
                                                              NdHttpResponse response, 
                                                              NdPromInstance inst,
                                                              String param,
                                                              String sessionId )
        throws NdRomException
    {
        NdInstantiationElement instElem = null;
        
        int parmIdx = param.indexOf('_');
        String actualName;
        if( parmIdx != -1 ) {
            actualName = param.substring( parmIdx + 1);
            String instName = actualName.substring(0,1);      
            String instanceId = actualName.substring(1);
            instanceId = NdGenericRMASupport.convertValue( session, response, instanceId );  
            String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;
            String rootInstancePath = (String)getAttribute(session,rootInstancePathKey);                    
            instElem = NdGenericRMASupport.getInstanceToEdit( inst, rootInstancePath, instName, currentProject ).lookup(instanceId);
        }
        return instElem;
    }
    
    /**
     * Sets the element from a submitted string, compared through display values. The change is
     * applied whenever the converted value differs from the present display value, except when no
     * present value exists and the converted value equals the default. For example present "A",
     * default "D", new "D" applies, while present null, new equal to default does nothing. Values
     * outside the allowed set raise an instantiation error; in validate mode the old raw value is
     * always restored afterwards, so validate mode is a trial only.
     */
    private void setElementValue( 
                  NdInstantiationElement   instElement, 
                  String             newValue, 
                  boolean            validate ) 
         throws Exception
    {
        NdValuedInstance setElem = (NdValuedInstance)instElement;
        if( setElem != null ) 
        {
            NdPromProject project = getCurrentProject();
            project.acquireLock();
            try
            {
                Object presentValue = null;
                try
                {
                    // When the stored value cannot be shown as a display value, the raw value
                    // stands in for the comparison, and in validate mode that alone makes the
                    // trial fail.
                    presentValue = setElem.getDisplayValue();
                }
                catch( NdInstantiationRuntimeException e )
                {
                    presentValue = setElem.getValue();
                    if( validate ) 
                    {
                        throw new NdInstantiationRuntimeException( NdStrings.formatOne("InvalidValue", presentValue), setElem );
                    }
                }
                Object convertedValue = setElem.convertStringToDisplayValue( newValue );
                Object defaultValue = setElem.getDefaultDisplayValue();

                if( ((convertedValue == null) && (presentValue != null)) ||
                    ((convertedValue != null) && (convertedValue.equals(defaultValue) == false) && (convertedValue.equals(presentValue) == false) ) || 
                    ( presentValue != null && presentValue.equals(defaultValue) == false && presentValue.equals(convertedValue) == false) )
                {
                    String previousValue = setElem.getValue();
                    try
                    {
                        if( setElem.isAllowedDisplayValue(convertedValue) )
                        {
                            setElem.setFromDisplayValue( convertedValue );
                            if( validate ) {
                                setElem.validate();
                            }
                        }
                        else
                        {
                            NdValuedTemplate template = (NdValuedTemplate)setElem.getTemplate();
    
                            // A provider that implements NdInvalidValueMessageProvider validates
                            // the raw input itself, so it can report its own message; any other
                            // provider gets the generic InvalidValue message.
                            if( template.getProvider() instanceof NdInvalidValueMessageProvider ) {
                                template.validateInstantiationValue( setElem.getParameter(), setElem, newValue, true );
                            }
                            else {
                                String message = NdStrings.formatOne("InvalidValue", convertedValue);                        
                                throw new NdInstantiationRuntimeException( message, setElem );
                            }
                        }
                    }
                    catch( NdTemplateException e )
                    {
                        // Template exceptions are rethrown as runtime exceptions tied to setElem,
                        // so the callers' error reporting can read the node path.
                        throw new NdInstantiationRuntimeException(e.getMessage(), setElem);
                    }
                    finally
                    {
                        if( validate ) {
                            setElem.setValue(previousValue);
                        }
                    }
                }
            }
            finally 
            {
                project.releaseLock();
            }
        }
    }
    
    /**
     * Carries out the add and move commands of a list.
     */
    private void processListCommand( NdPageContext pc, 
                                     NdPromInstance inst,
                                     String                   temp, 
                                     String                   viewId ) 
         throws NdRMAException, NdTemplateException, 
                                NdTemplateLinkException,NdInvalidTemplateException,
                                NdRomException {
        NdHttpSession session = pc.getSession();
        
        // param name is the instance to add to 
        String setparams = getConvertedParameter(pc,temp);

        String prefix = getParameterPrefix(temp);
        if( prefix == null )
        {
            return;
        }
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {   
            if( prefix.equals("AddValue") )
            {
                // add the selected value as a new element of the list
                NdInstantiationList setElem = (NdInstantiationList)lookupParameterElement( pc, inst, temp );      
                int count = setElem.getElementCount();
                // New elements are addressed by the list path plus the next free index. Example: a
                // list "items" with 3 elements gets "items[3]".
                String echlem = setElem.getPath() + "[" + count + "]";
    
                Object convertedValue = setElem.convertStringToDisplayValue( setparams );

                String valueToAdd = "";
                if( convertedValue != null ) 
                {
                    valueToAdd = convertedValue.toString();
                }
    
                // A blank converted value still adds an element; it is created at the new index
                // and given its default value instead of a display value.
                if( valueToAdd.length() > 0 )
                {                
                    setElem.getInstantiation().setFromDisplayValue(echlem,valueToAdd);
                }
                else 
                {
                    // no value given: add an element holding its default value
                    NdValuedInstance newElem = (NdValuedInstance)setElem.getInstantiation().create(echlem);
                    String nsetparams = newElem.getDefaultValue();
                    newElem.setValue( nsetparams );
                }
            }
            else if( prefix.equals("AddInstance") ) 
            {
                // add a new instance to the list
                NdInstantiationList setElem = (NdInstantiationList)lookupParameterElement( pc, inst, temp );                
                int count = setElem.getElementCount();
                 
                NdInstantiationElement valNewInstance = null;
                String echlem = null;
                // With no value, the new instance is created empty at the next index. With a
                // value, either the clone provider builds it directly or the index path gets the
                // value appended, for example "items[3:value]".
                if( setparams == null )
                {                
                    echlem = setElem.getPath() + "[" + count + "]";
                }
                else
                {        
                    NdValuedTemplate listTemplate = (NdValuedTemplate)setElem.getTemplate();
                    String value = listTemplate.convertFromDisplayValue(setElem, setparams);
    
                    if( class$com$quarilix$template$engine$provider$NdInstanceCloneProvider == null ) {
                        class$com$quarilix$template$engine$provider$NdInstanceCloneProvider = loadClass("com.quarilix.template.engine.provider.NdInstanceCloneProvider");
                    }                    
                    if( listTemplate.getProviderName().equals(class$com$quarilix$template$engine$provider$NdInstanceCloneProvider.getName())) 
                    {                    
                        NdInstanceCloneProvider provider = (NdInstanceCloneProvider)listTemplate.getProvider();                        
                        NdProviderContext context = inst.getManager().getProviderContext();
                        try {
                            context.pushCurrentElement(setElem);
                            valNewInstance = provider.generateInstantiationElementFromValue(context,value);                        
                            setElem.addElement(valNewInstance);
                        }
                        finally {
                            context.popCurrentElement();
                        }
                    }
                    else {
                        echlem = setElem.getPath() + "[" + count + ":" + value + "]";
                    }
                }            
    
                // Reached when no element was built yet. An instance that holds both
                // ND_Instance_Source and ND_Instance_Clones clones the item at the source path
                // into the clones list, ignoring the computed index path. Otherwise the element is
                // created at that path and initialized inside an event-manager batch that endBatch
                // always closes; errors caused only by missing arguments are tolerated.
                if( valNewInstance == null && echlem != null ) {
                    NdInstantiationElement source = inst.lookup("ND_Instance_Source");        
                    NdInstantiationList clonesList = (NdInstantiationList)inst.lookup("ND_Instance_Clones");        
                    if( source != null && clonesList != null ) {
                        String sourcePath = ((NdValuedInstance)source).getValue();                               
                        NdInstantiationElement instToClone = lookupInstanceByPath( project, sourcePath );                                                    
                        // A prom instance is copied with cloneAsInstance; any other element uses
                        // plain clone().
                        if( instToClone instanceof NdPromInstance ) 
                        {
                            valNewInstance = ((NdPromInstance)instToClone).cloneAsInstance();
                        }  
                        else {                    
                            valNewInstance = (NdInstantiationElement)instToClone.clone();                    
                        }      
                        clonesList.addElement(valNewInstance);
                    }
                    else {
                        try
                        {
                            NdPromEventManager manager = project.getEventManager();
                            manager.startBatch();
                            try {
                            NdInstantiation iinst = setElem.getInstantiation();
                            valNewInstance = iinst.create(echlem);
                            
                            valNewInstance.initializeAllValues(true);
                            }
                            finally {
                                manager.endBatch();
                            }
                        }
                        catch( NdInstantiationRuntimeException e3 )
                        {
                            if( NdRMAUtil.isMissingArgumentsOnly(e3) == false ) {
                                throw e3;
                            }
                        }
                    }
                }
    
                // with implicit versioning the new sub-instance is checked in and out again
                if( NdGenericRMASupport.isImplicitlyVersionedRepository(session) &&
                    NdGenericRMASupport.isSeparateStoredSubInstance( session,viewId ) ) 
                {
                    NdStructuredInstance target = (NdStructuredInstance)NdGenericRMASupport.getCommandTargetInstance(inst, echlem );
                    NdPromInstanceUtil.checkInSubInstance(target,"");
                    NdPromInstanceUtil.checkOutSubInstance(target);
                }
            }
            else if (prefix.equals("MoveDown"))
            {
                // Moves the element one place down, or, when the view does not show a query, to
                // the first later sibling that NdGenericRMASupport.isCommandTargetInstanceIncluded
                // accepts. Example: children [a,b,c,d], moving b: if c is not included but d is, b
                // moves to index 3; if neither is, it moves to index 2.
                NdInstantiationElement setElem = lookupParameterElement( pc, inst, temp );
                NdInstantiationList parent = (NdInstantiationList)setElem.getParent();
                NdInstantiationElement[] children = parent.getElements();
                int fromIdx = 0;
                for( int i2 = 0; i2 < children.length - 1; i2++ )
                {
                    if( setElem == children[i2] )
                    {
                        fromIdx = i2;
                        break;
                    }
                }
                int toIdx = fromIdx + 1;
    
                if( isCurrentInstanceAnyQuery(session, viewId) == false ) {
                    for( int i2 = toIdx; i2 < children.length; i2++ ) {
                        if( NdGenericRMASupport.isCommandTargetInstanceIncluded( session, 
                                                                                 (NdPromInstance)parent.getInstantiation(),
                                                                                 children[i2].getPath()) ) {
                            toIdx = i2;
                            break;
                        }
                    }
                }        
                parent.moveChild(fromIdx, toIdx );
            }
            else if (prefix.equals("MoveUp"))
            {
                // Mirror of MoveDown: the search for the element starts at index 1, and the target
                // index walks back to the first earlier sibling that is included, when the view
                // does not show a query.
                NdInstantiationElement setElem = lookupParameterElement( pc, inst, temp );
    
                // moving up 
                NdInstantiationList parent = (NdInstantiationList)setElem.getParent();
                NdInstantiationElement[] children = parent.getElements();
    
                int fromIdx = 1;
                for( int i2 = 1; i2 < children.length; i2++ )
                {
                    if( setElem == children[i2] ) {
                        fromIdx = i2;
                        break;
                    }
                }
    
                int toIdx = fromIdx - 1;
    
                if( isCurrentInstanceAnyQuery(session, viewId) == false ) {
                    for( int i2 = toIdx; i2 >= 0; i2-- ) {
                        if( NdGenericRMASupport.isCommandTargetInstanceIncluded( session, 
                                                                                 (NdPromInstance)parent.getInstantiation(),
                                                                                 children[i2].getPath()) ) {
                            toIdx = i2;
                            break;
                        }
                    }
                }
       
                parent.moveChild(fromIdx, toIdx );
            }
        }
        finally
        {
            project.releaseLock();
        }    
    }
    
    /**
     * Delete the given element, checking the owning repository entry out first
     * where the repository needs it.
     */
    private void deleteElement( NdPageContext pc, 
                                NdPromInstance inst,
                                String                checkDelete,
                                String                viewId )
        throws NdTemplateException, NdRomException, IOException 
    {
        NdHttpSession session = pc.getSession();

        NdRomConnectionContext connectionContext = getConnectionContext();            
        NdPageContextWriter writer = pc.getContextWriter();

        boolean deleteAction = true;
        boolean currentlyCheckedOutByThisUser = false;
        NdPromEntry entry = null;
        
        String temp = getConvertedParameter(pc,"DeleteIn"); 

        if( temp.equals("0") || temp.equals("0") ) {
            if( NdGenericRMASupport.isVersionControlledRepository(connectionContext) ) 
            {                    
                NdInstantiationElement candidate = inst.safeLookup(checkDelete);
                NdInstantiationSourceInfo sourceInfo = (NdInstantiationSourceInfo)candidate.getSourceInfo();

                // Elements with no source info or no repository location skip the repository check
                // and are deleted directly.
                if( sourceInfo != null ) {
                    NdLocation loc = sourceInfo.getRepositoryLocation();
                    if( loc != null ) 
                    {
                        entry = currentProject.lookupEntryByAbsoluteLocation(loc);
                        String displayName = entry.getDisplayName();

                        NdRepositoryVersionResultSet statusInfo = RepositoryEntryUtil.getStatus(entry);
                        NdRepositoryEntryLockInfo lockInfo = RepositoryEntryUtil.getLockInfo(entry);

                        if( NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo) ||
                                NdRepositorySupport.isCheckedOutByThisUser(lockInfo) ) 
                        {
                            // already editable by this user
                        }
                        else if( NdRepositorySupport.isNotCheckedOut(lockInfo) ) 
                        {
                            // we won't delete item on behalf of the user before the check out.
                            if( NdGenericRMASupport.isExplicitlyVersionedRepository(session) ) {
                                deleteAction = false;
                                String errorMessage = NdStrings.formatOne("CouldNotDeleteItemNotCheckedOut", displayName );
                                writer.println( "<font class='errors'>" + errorMessage + "</font>" );
                            }
                            else {
                                // Checked out only so that the delete can proceed; the flag makes
                                // the code below cancel this temporary check-out after removal
                                // under implicit versioning.
                                RepositoryEntryUtil.checkOutEntry(entry);

                                currentlyCheckedOutByThisUser = true;
                            }
                        }
                        else if( NdRepositorySupport.isLocallyCreatedByAnotherUser(statusInfo) ||
                            NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfo) ||
                            NdRepositorySupport.isCheckedOutByAnotherUser(lockInfo) )
                        {
                            deleteAction = false;
                            String errorMessage = NdStrings.formatOne("CouldNotDeleteItemNotCheckedOut", displayName );
                            writer.println( "<font class='errors'>" + errorMessage + "</font>" );
                        }
                    }
                }
            }
        }

        // skip the delete when the entry could not be edited
        if( deleteAction ) 
        {
            // The view's stored command path and the DeleteIn selector choose the instance to
            // edit, so the path is removed from that instance, not necessarily from inst itself.
            NdGenericRMASupport.getInstanceToEdit(  inst,
                                                    (String)getAttribute(session,"com.quarilix.session.rootInstancePath"+viewId),
                                                    temp,
                                                    currentProject ).removeElement( checkDelete );
            if( NdGenericRMASupport.isImplicitlyVersionedRepository(session) && 
                currentlyCheckedOutByThisUser ) 
            {
                RepositoryEntryUtil.cancelCheckOutEntry( entry );
            }
        }
    }
    
    /**
     * Cancel a check-out on the specified instance.
     */
    private void cancelCheckOut( NdHttpSession session, 
                                 NdPromInstance inst,
                                 String                checkDelete,
                                 String                sessionId ) 
         throws NdRMAException, NdRomException {
        // Read before cancelling, because the cancel may change what the other view holds.
        boolean otherViewWasWorkingWithSameInstance = NdGenericRMASupport.isOtherViewEditingSameInstance(session,sessionId);
        NdInstantiationElement instElement = NdGenericRMASupport.getCommandTargetInstance(inst, checkDelete );

        NdPromInstanceUtil.cancelCheckOutSubInstance((NdStructuredInstance)instElement);

        String newSourcePath = resolveExistingPath(inst, checkDelete );
        if( checkDelete.equals(newSourcePath) == false )
        {            
            checkDelete = newSourcePath;
            String opposite = NdRMAUtil.getOppositeViewId(sessionId);

            try
            {
                setSubInstance( session, inst, checkDelete, sessionId );
                if( otherViewWasWorkingWithSameInstance )
                {
                    setSubInstance( session, inst, checkDelete, opposite  );
                }
            }
            catch( RemoteException e )
            {
                throw NdGenericRMASupport.convertRemoteExceptionToRMAException(e);    
            }                        
        }
        
        String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;
        String rootInstancePath = (String)getAttribute(session,rootInstancePathKey);
        if( checkDelete.equals(rootInstancePath) )
        {
            NdGenericRMASupport.synchronizeEditableStateAcrossViews( session, sessionId,STRING_FALSE );
            if( NdGenericRMASupport.isOtherViewEditingSameInstanceVersion( session, sessionId ) )
            {
                _setOtherViewEditableState( session, sessionId,STRING_FALSE );
            }
        }
        NdGenericRMASupport.setFileChangedFlag(session, "viewA", STRING_FALSE );

        if( otherViewWasWorkingWithSameInstance ) 
        {
            NdGenericRMASupport.setFileChangedFlag(session, "viewB", STRING_FALSE );
        }        
    }

    /**
     * Shorten the path until it resolves in the instance; empty if no part resolves.
     */
    private String resolveExistingPath( NdPromInstance inst, String checkDelete ) {
        String exicstingPath = checkDelete;

        try
        {
            inst.safeLookup(checkDelete);
        }
        catch( NdInvalidPathRuntimeException e )
        {
            NdLocation loc = NdLocationFactory.createLocation(checkDelete);
            try
            {
                loc = loc.removeLastInternalComponent();
                exicstingPath = resolveExistingPath( inst, loc.toString() );
            }
            catch( NdRepositoryException e2 )
            {
                exicstingPath = "";
            }
        }
        
        return exicstingPath;
    }
        
    /**
     * Perform the necessary locking operations to check out the specified instance.
     */
    private void checkOut( NdHttpSession session, 
                           NdPromInstance inst,
                           String                checkDelete, 
                           String                sessionId )
        throws NdRMAException, NdRomException 
    {
        String fileChangedValueViewA = NdGenericRMASupport.getFileChangedFlag( session, "viewA" );
        String fileChangedValueViewB = NdGenericRMASupport.getFileChangedFlag( session, "viewB" );

        NdInstantiationElement instElem = NdGenericRMASupport.getCommandTargetInstance(inst, checkDelete );

        NdPromInstanceUtil.checkOutSubInstance((NdStructuredInstance)instElem );

        String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;
        String rootInstancePath = (String)getAttribute(session,rootInstancePathKey);

        if( checkDelete.equals(rootInstancePath) )
        {
            NdGenericRMASupport.synchronizeEditableStateAcrossViews( session, sessionId, STRING_FALSE );
        }        
        
        if( fileChangedValueViewA != null ) {
            NdGenericRMASupport.setFileChangedFlag(session, "viewA", fileChangedValueViewA );
        }
        if( fileChangedValueViewB != null ) {
            NdGenericRMASupport.setFileChangedFlag(session, "viewB", fileChangedValueViewB );
        }    
    }
   
    /**
     * Set the editable state for the other view than the one specified.
     */
    public void _setOtherViewEditableState(NdHttpSession session, 
                                            String sessionId,
                                            String value )
         throws NdRMAException
    {
        String currentInstanceNameKey = "com.quarilix.session.rootInstanceName"+sessionId;
        String currentInstanceName = (String)session.getAttribute(currentInstanceNameKey);

        if( NdRMAUtil.isNotBlank(currentInstanceName) == false ) {
            return;
        }
        String oppositeViewId = NdRMAUtil.getOppositeViewId(sessionId);

        // Separately stored sub-instances keep their editable state per instance name. Otherwise a
        // plain attribute is used, for example
        // "com.quarilix.session.rootInstanceIsEditableviewB".
        if( NdGenericRMASupport.isSeparateStoredSubInstance(session,oppositeViewId) )        
        {
            NdRMAUtil.storeEditableState( session, currentInstanceName, oppositeViewId, value );
        }
        else
        {
            String isEditableForOtherViewKey = "com.quarilix.session.rootInstanceIsEditable"+oppositeViewId;
            session.setAttribute(isEditableForOtherViewKey,value);
        }
    }

    /**
     * Checkin the specified element.
     */
    private void checkIn( NdHttpSession session, 
                          NdPromInstance inst,
                          String                checkDelete, 
                          String                checkInDescription, 
                          String                sessionId )
        throws NdRMAException, NdRomException 
    {
        String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;

        String fileChangedValueViewA = NdGenericRMASupport.getFileChangedFlag( session, "viewA" );
        String rootInstancePathViewA = (String)getAttribute(session,"com.quarilix.session.rootInstancePathviewA");

        String fileChangedValueViewB = NdGenericRMASupport.getFileChangedFlag( session, "viewB" );
        String rootInstancePathViewB = (String)getAttribute(session,"com.quarilix.session.rootInstancePathviewB");

        NdInstantiationElement asCheckInInstance = NdGenericRMASupport.getCommandTargetInstance(inst, checkDelete );

        NdPromInstanceUtil.checkInSubInstance((NdStructuredInstance)asCheckInInstance, checkInDescription);

        String rootInstancePath = (String)getAttribute(session,rootInstancePathKey);
        if( checkDelete.equals(rootInstancePath) )
        {
            NdGenericRMASupport.synchronizeEditableStateAcrossViews( session, sessionId, STRING_FALSE );
            if( NdGenericRMASupport.isOtherViewEditingSameInstanceVersion( session, sessionId ) )
            {
                _setOtherViewEditableState( session, sessionId, STRING_FALSE );
            }
        }
        
        if( fileChangedValueViewA != null )
        {
            if( NdRMAUtil.isNotBlank(rootInstancePathViewA) ) {
                NdGenericRMASupport.setFileChangedFlag(session, "viewA", STRING_FALSE );
            }
            else {
                NdGenericRMASupport.setFileChangedFlag(session, "viewA", fileChangedValueViewA );
            }
        }

        if( fileChangedValueViewB != null )
        {
            if( NdRMAUtil.isNotBlank(rootInstancePathViewB) ) {
                NdGenericRMASupport.setFileChangedFlag(session, "viewB", STRING_FALSE );
            }
            else {
                NdGenericRMASupport.setFileChangedFlag(session, "viewB", fileChangedValueViewB );
            }
        }    
    }

    /**
     * Save off an error message to the error table, either appending it for a path or starting the path
     */
    private static void appendMessage( NdStringDictionary errorTable,
                                         String  key, 
                                         String  message     ) 
    {
        String oldMsg = errorTable.get(key);
        errorTable.put( key, (oldMsg == null ? "" : oldMsg + "\n") + message );
    }

    /**
     * Loads the instantiation named by the whole path; when the path contains a dot, the part
     * after the first dot is then looked up inside it. Example: "item.section1.topic" looks up
     * "section1.topic" in what was loaded.
     */
    private static NdInstantiationElement lookupInstanceByPath( NdPromProject project, String originalPath )
        throws NdRMAException
    {
        NdInstantiationElement inst = NdGenericRMASupport.loadInstantiationFromProject( project, originalPath );
        
        int pos = originalPath.indexOf('.');
        if( pos != -1 ) {
            String subPath = originalPath.substring( pos + 1);
            inst = inst.lookup(subPath);
        }
        return inst;
    }
       
     public NdAbstractInstanceNode getDisplayNode(String path )
         throws RemoteException
     {
         return getDisplayNode( pageContext, path );
     }

    /**
     * Returns null when the view has no root instance; otherwise path is looked up directly in the
     * root under the project lock and wrapped as a display node.
     */
    public NdAbstractInstanceNode getDisplayNode( NdPageContext pc, String path )
        throws RemoteException
    {
        NdPromInstance instance = getRootInstance( pc );
        if( instance == null ) 
        {
            return null;
        }

        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {
            NdInstantiationElement elem = instance.lookup(path);
            return NdDisplayNodeFactory.createDisplayNode(elem);        
        }
        catch( NdTemplateException e )
        {
            throw new RemoteException("", e );
        }
        finally
        {
            project.releaseLock();
        }
    }

    public NdAbstractInstanceNode getActionTargetDisplayNode(String path )
         throws RemoteException
     {
         return getActionTargetDisplayNode( pageContext, path );
    }

    /**
     * The path here has the same PREFIX_SPATH form as the form parameters, since it is decoded by
     * lookupElementForParameter.
     */
    public NdAbstractInstanceNode getActionTargetDisplayNode( NdPageContext pc, String path )
         throws RemoteException
     {
         String viewId = NdRMAUtil.resolveViewId( pc );

         return getActionTargetDisplayNode( pc.getSession(), pc.getResponse(), path, viewId );
    }

    /**
     * Returns null when the view has no root instance; otherwise the element is found the way a
     * form parameter would be and wrapped as a display node.
     */
    public NdAbstractInstanceNode getActionTargetDisplayNode( NdHttpSession session, 
                                                              NdHttpResponse response,
                                                              String path, 
                                                              String sessionId )
         throws RemoteException
    {
        NdPromInstance inst = getRootInstanceFromSession( session, sessionId );

        if( inst == null ) 
        {
            return null;
        }
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {
            NdInstantiationElement targetElem = lookupElementForParameter( session, response, inst, path, sessionId );
            return NdDisplayNodeFactory.createDisplayNode(targetElem);
        }
        catch( NdTemplateException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdRomException e )
        {
            throw new RemoteException("", e );
        }
        finally
        {
            project.releaseLock();
        }
    }

    public NdCalendar getDisplayCalendar()
         throws RemoteException
    {
        return NdDateProvider.getDisplayCalendar();
    }

    public NdDisplayIntrospector getDisplayIntrospectorForEditPage()
        throws RemoteException
    {
        return getDisplayIntrospectorForEditPage( pageContext );
    }

    /**
     * Finds the element to show on the edit page and builds its display introspector. The instance
     * is the diff-query instance when the request names one, unless the view's own root is a
     * different MP sub-instantiation, which then wins. A requested element whose path equals
     * CURRENT_INSTANCE_PATH is used directly. Otherwise the element comes from getInstanceToEdit
     * with the view's command path and the CURRENT_INSTANCE_PATH_IN selector, defaulting to "0".
     * It may come from a stored version when a specific version is selected and the path is not
     * the item to open. A missing element throws CannotFindInstanceToEdit.
     */
    public NdDisplayIntrospector getDisplayIntrospectorForEditPage( NdPageContext pc )
         throws RemoteException
    {
        NdHttpSession session = pc.getSession();

        String viewId = NdRMAUtil.resolveViewId( pc );
    
        NdIInstantiation diffQueryInst = getCurrentDiffQueryInstantiation(pc);
        NdPromInstance promQueryInst = NdPromDiffQueryUtil.findPromInstanceForInstantiationElement(diffQueryInst);
        NdInstantiationElement requestedElement = getRequestTargetElement(pc);
        String requestedElementPathInAnotherInstance = null;
        if( promQueryInst != null ) 
        {
            // Remembers the requested element's path only when it is not the diff instance itself,
            // so the shortcut below never applies to the root.
            if( requestedElement != promQueryInst ) {
               requestedElementPathInAnotherInstance = requestedElement.getPath();
            }
        }

        NdPromInstance inst;
        if( promQueryInst == null ) {
            inst = getRootInstance(pc);
        }
        else {            
            inst = promQueryInst;

            NdPromInstance regularInstance = getRootInstance(pc);
            if( regularInstance != null && 
                 inst != regularInstance &&  
                 isMPSubInstantiation( regularInstance ) ) 
            {
                inst = regularInstance;
                // Setting the remembered path to "" disables the requested-element shortcut, so
                // the element is looked up in the MP sub-instantiation instead.
                requestedElementPathInAnotherInstance = "";
            }
        }

        if( inst == null ) 
        {
            return null;
        }

        String rootInstancePath = getConvertedParameter(pc,"CURRENT_INSTANCE_PATH");
        if( rootInstancePath == null ) {
            rootInstancePath = "";
        }

        String sessionIdParam = getConvertedParameter(pc,"CURRENT_INSTANCE_PATH_IN");
        if( sessionIdParam == null ) {
            sessionIdParam = "0";
        }

        String passedInTable = getConvertedParameter(pc,"TablePath");

        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {

            NdInstantiationElement instElem = null;
            if( requestedElementPathInAnotherInstance != null && 
                requestedElementPathInAnotherInstance.length() > 0 && 
                requestedElementPathInAnotherInstance.equals(rootInstancePath) )
            {
                instElem = requestedElement;
            }
            else
            {
                NdPromInstance targetInstance = inst;
                String currentRootInstance = (String)session.getAttribute("com.quarilix.session.rootInstanceToOpenName");

                // A version is loaded only for a non-blank path that is not the item to open, and
                // only when the view's version is neither blank nor "history".
                if( NdRMAUtil.isNotBlank(rootInstancePath) && rootInstancePath.equals(currentRootInstance) == false )
                {
                    String currentSubInstanceVersion = NdGenericRMASupport.getCurrentSubInstanceVersion( session, viewId );
                    if( NdRMAUtil.isNotBlank(currentSubInstanceVersion) && currentSubInstanceVersion.equals("history") == false )
                    {
                        String rootInstanceNameKey = "com.quarilix.session.rootInstanceName"+viewId;
                        String currentRootInstanceName = (String)getAttribute(session,rootInstanceNameKey);
                        targetInstance = NdGenericRMASupport.getInstanceByVersion(getCurrentProject(),currentRootInstanceName,currentRootInstance,currentSubInstanceVersion);
                    }    
                }                
                String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+viewId;
                String rootInstanceCommandPath = (String)getAttribute(session,rootInstancePathKey);
                instElem = NdGenericRMASupport.getInstanceToEdit( targetInstance, rootInstanceCommandPath, sessionIdParam, currentProject ).lookup(rootInstancePath);
            }
    
            NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();
    
            if( instElem == null )
            {
                String errorMsg = NdStrings.formatOne("CannotFindInstanceToEdit", rootInstancePath);
                throw new RemoteException( errorMsg );
            }
            else
            {
                NdProviderContext manager = project.getTemplateManager().getProviderContext();
                // The filtered project is pushed into the provider context only when neither view
                // shows any kind of query.
                if( isCurrentInstanceAnyQuery(session, "viewA") == false &&
                    isCurrentInstanceAnyQuery(session, "viewB") == false )
                {
                    NdPromProject filteredProject = NdGenericRMASupport.getRmaFilterManager(session).getFilteredProject();
                    NdPromProviderUtil.setFilteredPromProject( manager, filteredProject );
                }

                NdDisplayIntrospector xdi = null;
                // A TablePath parameter selects the table overload of the factory; without it the
                // boolean overload is called with false.
                if( NdRMAUtil.isNotBlank(passedInTable) )
                {
                    xdi = factory.createDisplayIntrospector( instElem,sessionIdParam, passedInTable );
                }
                else
                {                
                    xdi = factory.createDisplayIntrospector( instElem,sessionIdParam, false );
                }
                return xdi;
            }
        }
        catch( NdTemplateException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdRomException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdWrappedRuntimeException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdRMAException e )
        {
            throw new RemoteException("", e );
        }
        finally
        {
            project.releaseLock();
        }
    }
    
    /**
     * Builds the introspector for the shared preview instance, or returns null when none is
     * stored. Unlike the edit page, the path, selector and table come from request attributes
     * rather than parameters, with "" and "0" as defaults. The filtered project is set on the
     * provider context only while the introspector is created and reset to null in finally.
     */
    public NdDisplayIntrospector getDisplayIntrospectorForPreviewPage(NdPageContext pc)
        throws RemoteException
    {
        NdHttpSession session = pc.getSession();

        NdPromInstance instance = getPreviewInstance( pc );
        if( instance == null ) 
        {
            return null;
        }
        
        String temp = (String)pc.getRequest().getAttribute("CURRENT_INSTANCE_PATH");
        if( temp == null ) {
            temp = "";
        }
        String temp2 = (String)pc.getRequest().getAttribute("CURRENT_INSTANCE_PATH_IN");
        if( temp2 == null ) {
            temp2 = "0";
        }
        String temp3 = (String)pc.getRequest().getAttribute("TablePath");
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {
            NdInstantiationElement instElem = NdGenericRMASupport.getInstanceToEdit( instance, (String)getAttribute(session,"com.quarilix.session.previewInstancePath"),
                    temp2, currentProject ).lookup(temp);
    
            NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();
    
            if( instElem == null )
            {
                String errorMsg = NdStrings.formatOne("CannotFindInstanceToEdit", temp);
                throw new RemoteException( errorMsg );
            }
            else
            {
                NdDisplayIntrospector xdi = null;
                NdProviderContext iProviderContext = project.getTemplateManager().getProviderContext();
                try
                {
                    NdPromProject filteredProject = NdGenericRMASupport.getRmaFilterManager(pc.getSession()).getFilteredProject();
                    NdPromProviderUtil.setFilteredPromProject( iProviderContext, filteredProject );

                    if( NdRMAUtil.isNotBlank(temp3) )
                    {
                        xdi = factory.createDisplayIntrospector( instElem,temp2, temp3 );
                    }
                    else
                        xdi = factory.createDisplayIntrospector( instElem,temp2, false );
                }
                finally
                {
                    NdPromProviderUtil.setFilteredPromProject( iProviderContext, null );
                }

                return xdi;
            }
        }
        catch( NdTemplateException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdRomException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdWrappedRuntimeException e )
        {
            throw new RemoteException("", e );
        }
        finally
        {
            project.releaseLock();
        }
    }

    public NdDisplayIntrospector getDisplayIntrospectorForTOCPage(
                                                       String path )
         throws RemoteException
    {
        return getDisplayIntrospectorForTOCPage( pageContext, path );
    }

    /**
     * Returns null without a root instance; otherwise the element at path gets an introspector
     * with selector "0" and the flag true, unlike the edit page, which passes false.
     */
    public NdDisplayIntrospector getDisplayIntrospectorForTOCPage(
                                                       NdPageContext pc,
                                                       String path )
         throws RemoteException
    {
        NdPromInstance inst = getRootInstance( pc );
        if( inst == null ) 
        {
            return null;
        }
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {
            NdInstantiationElement instElem = inst.lookup(path);
            NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();        
    
            NdDisplayIntrospector xdi = factory.createDisplayIntrospector( instElem,"0", true );
            return xdi;
        }
        catch( NdTemplateException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdRomException e )
        {
            throw new RemoteException("", e );
        }
        finally
        {
            project.releaseLock();
        }        
    }

    /**
     * Returns an empty table unless the view holds a separately stored sub-instance with a
     * specific version, meaning neither blank nor "history". In that case the version is loaded,
     * the command target at the view's path is recorded with its display name, and
     * collectDisplayNames walks down from it. The stack starts with the stored path so that path
     * is not descended into again.
     */
    private Hashtable getSubInstanceDisplayNames( NdHttpSession session, String sessionId )
        throws NdRMAException
    {
        Hashtable instancesTable = new Hashtable();
        if( NdGenericRMASupport.isSeparateStoredSubInstance( session, sessionId ) ) 
        {
            String version = NdGenericRMASupport.getCurrentSubInstanceVersion( session, sessionId );
            if( NdRMAUtil.isNotBlank(version) && version.equals("history") == false )
            {
                String rootInstanceNameKey = "com.quarilix.session.rootInstanceName"+sessionId;
                String currentRootInstanceName = (String)session.getAttribute(rootInstanceNameKey);
                String rootInstanceToOpenNameKey = "com.quarilix.session.rootInstanceToOpenName";
                String rootInstanceToOpenName = (String)session.getAttribute(rootInstanceToOpenNameKey);
                NdPromInstance inst = NdGenericRMASupport.getInstanceByVersion(getCurrentProject(),currentRootInstanceName,rootInstanceToOpenName,version);
                String rootInstancePathKey = "com.quarilix.session.rootInstancePath"+sessionId;
                String instPath = (String)session.getAttribute(rootInstancePathKey);
                NdInstantiationElement target = NdGenericRMASupport.getCommandTargetInstance(inst,instPath);
                String targetPath = target.getPath();
                instancesTable.put( targetPath, target.getDisplayName() );
            
                Stack instStack = new Stack();
                instStack.push(instPath);
    
                collectDisplayNames( inst, targetPath, instStack, instancesTable );
            }
        }    
        return instancesTable;
    }

    /**
     * Walks the display tree below one command target and records path-to-name entries for
     * repository aliases and nodes with a defined source. The introspector is built under the
     * lock, which is released before the walk and its recursive calls. The history stack holds the
     * paths on the current walk plus the list siblings pushed around each list-item descent, so a
     * path already on it is not descended into again.
     */
    private void collectDisplayNames( NdPromInstance inst, 
                                      String                       instanceToRetrieve, 
                                      Stack                        history ,
                                      Hashtable                    instancesTable ) 
         throws NdRMAException
    {                 
        NdInstantiationElement instElement;
        
        NdDisplayIntrospector xdi = null;
        
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {        
            instElement = NdGenericRMASupport.getCommandTargetInstance(inst,instanceToRetrieve);
            NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();           
            xdi = factory.createDisplayIntrospector( instElement,"0", true );
        }
        catch( NdTemplateException e )
        {
            throw new NdRMAException(e);
        }
        catch( NdRomException e )
        {
            throw new NdRMAException(e);
        }
        finally
        {
            project.releaseLock();            
        }
        
        Object[] displayElements = null;
        int displayElementCount = 0;
        if( xdi != null ) {
            displayElements = xdi.getDisplayElements();
            if( displayElements != null ) {
                displayElementCount = displayElements.length;
            }
        }
        
        for( int i = 0; i < displayElementCount; i++ )
        {
            Object obj = displayElements[i];
            if( obj instanceof NdAbstractInstanceNode )
            {
                NdAbstractInstanceNode node = (NdAbstractInstanceNode)obj;

                if( node.isValued() == false && 
                    node.isList() == false ) 
                {
                    NdAbstractInstanceNode simpleNode = node;
                    // A single node counts as a repository alias unless it is selectable or its
                    // "samePage" attribute is anything other than false.
                    boolean isRepositoryAlias = true;

                    if( simpleNode.isSelectable() || 
                        NdGenericRMASupport.isValueFalse(simpleNode.getAttribute("samePage")) == false )
                    {
                        isRepositoryAlias = false;
                    }

                    String path = simpleNode.getPath();
                    String pathIn = simpleNode.getPathIn();
                    // Nodes whose pathIn is "2" or "3" are skipped entirely: neither recorded nor
                    // descended into.
                    if( "2".equals(pathIn) || "3".equals(pathIn) ) 
                    {
                        continue;
                    }

                    if( isRepositoryAlias ||
                        simpleNode.hasSourceDefined() ) 
                    {
                        instancesTable.put( path, simpleNode.getName() );
                    }

                    // the history stack keeps the traversal from revisiting a path
                    if( history.contains(path) == false )
                    {
                        history.push(path);
                        collectDisplayNames( inst, path, history, instancesTable );     
                        history.pop();
                    }         
                }
                else if( node.isValued() == false && 
                         node.isList() == true )
                {
                    NdAbstractInstanceListNode listNode = (NdAbstractInstanceListNode)node;
                    int nodeCount = listNode.getCount();
    
                    // copy out the entire list of the path
                    Vector oldpaths = new Vector();
                    // All item paths of the list are copied first so they can be pushed onto the
                    // history around each descent; an item's walk then cannot enter its siblings.
                    for( int j = 0; j < nodeCount; j++ ) {
                        NdAbstractInstanceNode listItem = listNode.getListItemNode(j);
                        oldpaths.addElement( listItem.getPath() );
                    }
    
                    // perform a deep traversal for each of these items in the list.
                    for( int j = 0; j < nodeCount; j++ ) 
                    {
                        NdAbstractInstanceNode listItem = listNode.getListItemNode(j);
    
                        boolean isRepositoryAlias = true;
                        // Items of table nodes always count as aliases. Items of other lists stop
                        // counting when selectable or when "samePage" is true, which is a
                        // different test from the isValueFalse check used for single nodes.
                        if( listNode instanceof NdTableNode == false )
                        {
                            if( listItem.isSelectable() || 
                                NdGenericRMASupport.isValueTrue(listItem.getAttribute("samePage")) )
                            {
                                isRepositoryAlias = false;
                            }
                        }
    
                        String path = listItem.getPath();
    
                        if( isRepositoryAlias ||
                            listItem.hasSourceDefined() ) 
                        {
                            instancesTable.put( path, listItem.getName() );
                        }
    
                        if( history.contains(path) == false )
                        {
                            for( int yy = 0; yy < oldpaths.size(); yy++ ) {
                                  history.push(oldpaths.elementAt(yy));
                            }          
                            collectDisplayNames( inst, path, history, instancesTable );        
                            // Pops exactly as many entries as were pushed, which restores the
                            // stack to how it was before this item.
                            for( int yy = 0; yy < oldpaths.size(); yy++ ) {
                                history.pop();
                            }
                        }
                    }
                }                
            }
        }
    }

    /**
     * Get information about the given source and its repository status.
     */
    public NdIRepositoryInstantiationInfo getRepositoryInstantiationInfo( NdSourceInfo sourceInfo, boolean includeHistoryInfo )
        throws RemoteException
    {        
        return getRepositoryInstantiationInfo( pageContext, sourceInfo, includeHistoryInfo );
    }

    /**
     * The project is resolved from the request's diff query, if any, so repository data comes from
     * the project that owns the compared element; constructor failures become RemoteException.
     */
    public NdIRepositoryInstantiationInfo getRepositoryInstantiationInfo( NdPageContext pc, 
                                                                          NdSourceInfo sourceInfo, 
                                                                          boolean includeHistoryInfo)
        throws RemoteException
    {
        sourceInfo = (NdInstantiationSourceInfo)unwrapObject(sourceInfo);  
        try {
            NdRepositoryInstantiationInfo info = new NdRepositoryInstantiationInfo(pc.getSession(),
                                                                                   resolveProjectForContext(pc),
                                                                                   (NdInstantiationSourceInfo)sourceInfo,
                                                                                   includeHistoryInfo );
            
            return info;
        }
        catch( NdRMAException e ) {
            throw new RemoteException("", e );                
        }
 
    }

    /**
     * Based on an array of sourceinfos, it finds the statuses, lock infos and
     * histories with one repository call each.
     */
    public NdIRepositoryInstantiationInfo[] getRepositoryInstantiationInfo( NdPageContext pc, 
                                                                            NdSourceInfo[] xSourceInfos, 
                                                                            boolean includeHistoryInfo )
        throws RemoteException
    {
        xSourceInfos = (NdSourceInfo[])unwrapObject(xSourceInfos);    
        try {        
            NdRepositoryInstantiationInfo[] metadata = new NdRepositoryInstantiationInfo[xSourceInfos.length];
            NdRomEntry[] validEntries = new NdRomEntry[ xSourceInfos.length ];
            Vector validEntries_vect = new Vector(xSourceInfos.length);
            for( int i = 0; i < metadata.length; i++ ) {

                metadata[i] = new NdRepositoryInstantiationInfo(pc.getSession(),
                                                               resolveProjectForContext(pc),
                                                               (NdInstantiationSourceInfo)xSourceInfos[i] );
                if( metadata[i].item != null ) {
                    validEntries[i] = metadata[i].item.getRomEntry();
                    validEntries_vect.addElement( validEntries[i] );
                }
            }

            if( validEntries_vect.size() == 0 ) {
                return metadata;
            }

            NdRepositoryVersionResultSet[] xInfos_complete = new NdRepositoryVersionResultSet[ xSourceInfos.length ];

            // the entries that have been found, shifted down in a compact array
            NdRomEntry[] foundEntries = new NdRomEntry[ validEntries_vect.size() ];
            validEntries_vect.copyInto(foundEntries);
            // The entry set is built on the parent directory of the first found entry, and the
            // same directory is used for the history call below.
            NdRomDirectory dir = foundEntries[0].getParentDirectory();
            // get statuses
            NdRomExplicitEntrySet entrySet = new NdRomExplicitEntrySet(dir, false, foundEntries );
            NdRepositoryVersionResultSet[] xInfos_vect = RepositoryEntryUtil.getStatusInfos(entrySet);

            // offset for empty entries
            int xInfoOffset = 0;
            // Example: entries [e0, null, e2] are queried as [e0, e2]; the returned statuses go to
            // indices 0 and 2, and index 1 stays null. Lock infos below are mapped the same way.
            for( int i = 0; i < metadata.length; i++ ) 
            {
                if( validEntries[i] != null ) {
                    xInfos_complete[i] = xInfos_vect[xInfoOffset];
                    xInfoOffset++;
                }
            }

            NdRepositoryEntryLockInfo[] lockInfos_complete = new NdRepositoryEntryLockInfo[ xSourceInfos.length ];
            NdRepositoryEntryLockInfo[] lockInfos_vect = RepositoryEntryUtil.getLockInfos(entrySet);

            // offset for empty entries
            int lockInfoOffset = 0;
            for( int i = 0; i < metadata.length; i++ ) 
            {
                if( validEntries[i] != null ) {
                    lockInfos_complete[i] = lockInfos_vect[lockInfoOffset];
                    lockInfoOffset++;
                }
            }


            // we get the version history for the list of entries only if requested
            NdRepositoryVersionHistory[][] versionHistories_complete = new NdRepositoryVersionHistory[ xSourceInfos.length ][];
            if( includeHistoryInfo )
            {
                Vector validEntry_vect = new Vector(xSourceInfos.length);
                for( int i = 0; i < metadata.length; i++ ) 
                {
                    // Only entries with a status whose info says it needs history are queried; the
                    // empty-array placeholder marks which indices should receive the next compact
                    // result.
                    if( xInfos_complete[i] != null && metadata[i].needHistoryInfo(xInfos_complete[i]) )
                    {
                        versionHistories_complete[i] = new NdRepositoryVersionHistory[0];
                        validEntry_vect.addElement(validEntries[i]);
                    }
                }            

                NdRomEntry[] historyEntries = new NdRomEntry[validEntry_vect.size()];
                validEntry_vect.copyInto(historyEntries);
                NdRepositoryVersionHistory[][] versionHistories_vect = dir.getHistories( new NdRomExplicitEntrySet(dir, false,historyEntries) );

                int historyOffset = 0;

                for( int i = 0; i < metadata.length; i++ ) 
                {
                    if( versionHistories_complete[i] != null ) 
                    {
                        versionHistories_complete[i] = versionHistories_vect[historyOffset++];

                        // A virtual workspace entry with no history of its own takes the first
                        // history row that the system version manager returns for its location.
                        if( (versionHistories_complete[i] == null || versionHistories_complete[i].length == 0) &&
                             metadata[i].getItem().getRomEntry().getWorkspaceEntry().isVirtual() )
                        {
                            try {
                                NdRepositoryVersionHistory[][] histories = dir.getWorkspace().getSystemVersionManager().getHistories(
                                    new NdLocation[] { metadata[i].getItem().getRomEntry().getLocation() } );
                                
                                // virtual entity, we need to get the first history if it exists on the real entity it virtualizes
                                if( histories != null && histories.length > 0 )
                                {
                                    versionHistories_complete[i] = histories[0];
                                }
                            }
                            catch( NdRepositoryException e ) {
                                throw new NdRMAException(e);
                            }
                        }
                    }
                }
            }


            // Only infos with a status are initialized; the others stay as constructed.
            for( int i = 0; i < metadata.length; i++ ) 
            {
                if( xInfos_complete[i] != null ) {
                    metadata[i].initialize(xInfos_complete[i],lockInfos_complete[i],versionHistories_complete[i] );
                }
            }                        
            return metadata;
        }
        catch( NdRomException e ) {
            throw new RemoteException("", e );                
        }
        catch( NdRMAException e ) {
            throw new RemoteException("", e );                   
        }
    }

    public NdRepositoryVersionResultSet getStatusInfo( NdRomEntry entry ) 
        throws RemoteException {
        try {
            return RepositoryEntryUtil.getStatus(entry);
        }
        catch( NdRomException e ) {
            throw new RemoteException("", e );           
        }
    }    

    /**
     * True when the instance has a containing object.
     */
    public boolean isMPSubInstantiation( NdIPromInstance i )
    {
        NdPromInstance inst = (NdPromInstance)unwrapObject(i);
        return inst.getContainingObject() != null;
    }

    public NdRepositoryEntryLockInfo getLockInfo( NdRomEntry entry ) 
        throws RemoteException {
        try {
            return RepositoryEntryUtil.getLockInfo(entry);
        }
        catch( NdRomException e ) {
            throw new RemoteException("", e );           
        }
    }

    /**
     * Takes the project lock around the whole search; findNeededFixesRecursive also takes it
     * again.
     */
    public NdIInstantiationFix[] findNeededFixesInInstantiation( NdIPromInstance inst )
         throws RemoteException
    {
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {
            return findNeededFixesRecursive( inst );
        }
        finally
        {
            project.releaseLock();
        }
    }

    /**
     * Collects the fixes of the instance, then relinks each direct sub-instantiation and appends
     * its fixes in order. Sub-instantiations of sub-instantiations are not visited. An empty
     * sub-result leaves the array unchanged.
     */
    private NdIInstantiationFix[] findNeededFixesRecursive( NdIPromInstance i )
        throws RemoteException
    {
        NdPromInstance inst = (NdPromInstance)unwrapObject(i);
        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {
            try
            {
                NdIInstantiationFix[] fixes = NdInstantiationFixer.findNeededFixesInInstantiation(inst);
                NdInstantiation[] subInstantiations = inst.getSubInstantiations();
    
                for( int i1 = 0; i1 < subInstantiations.length; i1++ )
                {
                    NdInstantiation sub = subInstantiations[i1];
                    NdInstantiationFixer.relink(sub);
                    NdInstantiationFix[] subFixes = NdInstantiationFixer.findNeededFixesInInstantiation(sub);
                    
                    if( subFixes.length > 0 )
                    {
                        NdIInstantiationFix[] newFixes = new NdIInstantiationFix[ fixes.length + subFixes.length]; 
                        System.arraycopy(fixes, 0, newFixes, 0, fixes.length);
                        System.arraycopy(subFixes, 0, newFixes, fixes.length, subFixes.length);
                        fixes = newFixes;
                    }
                }    
                return fixes;
            }
            catch( NdTemplateException e )
            {
                throw new RemoteException("", e );
            }
        }
        finally
        {
            project.releaseLock();            
        }
    }

    /**
     * Unwraps each fix and casts it to NdInstantiationFix before applying them all under the
     * project lock; a fix of another type fails with ClassCastException before anything is
     * applied.
     */
    public void applyFixes( NdIPromInstance i, 
                            NdIInstantiationFix[] xFixes )
        throws RemoteException
    { 
        NdPromInstance inst = (NdPromInstance)unwrapObject(i);

        NdInstantiationFix[] fixes = new NdInstantiationFix[xFixes.length];
        for( int i1 = 0; i1 < fixes.length; i1++ )
        {
            fixes[i1] = (NdInstantiationFix)unwrapObject(xFixes[i1]);
        }

        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {
            NdInstantiationFixer.applyFixes(inst, fixes);
        }   
        catch( NdTemplateException e )
        {
            throw new RemoteException("", e );
        }
        catch( NdWrappedRuntimeException e )
        {
            throw new RemoteException("", e );
        }
        finally
        {
            project.releaseLock();
        }        
    }

    /**
     * Whether the instance shown in view A is a query.
     */
    public boolean currentInstanceIsQuery()
        throws RemoteException
    {
        return currentInstanceIsQuery("viewA");
    }

    public boolean currentInstanceIsQuery( String viewId )
        throws RemoteException
    {
        return currentInstanceIsQuery( pageContext.getSession(), viewId );
    }

    /**
     * True when the session holds an unsaved query; otherwise it depends on whether the view's
     * root item, looked up by its stored name, is a plain template item.
     */
    public boolean currentInstanceIsQuery( NdHttpSession session, String viewId )
        throws RemoteException
    {
        try {
            boolean isQuery = NdGenericRMASupport.currentInstanceIsUnsavedQuery(session);
            if( isQuery == false )
            {
                String rootInstanceNameKey = "com.quarilix.session.rootInstanceName"+viewId;
                String rootInstanceName = (String)getAttribute(session,rootInstanceNameKey);

                isQuery = NdRMAUtil.isPlainTemplateItem((NdPromItem)NdRMAUtil.lookupEntryByPath( getCurrentProject(), rootInstanceName));    
            }
    
            return isQuery;
        }
        catch( NdRomException e ) {
            throw new RemoteException("", e );
        }
    }

    /**
     * These predicates return false when the view has no root instance and otherwise classify the
     * root's item with one NdRMAUtil test each; isCurrentInstanceAnyQuery also gates the move and
     * filter logic above.
     */
    public boolean isCurrentInstanceAnyQuery( NdHttpSession session, String viewId )
    {
        boolean isQuery = false;
        NdPromInstance instance = getRootInstanceFromSession( session, viewId );
        if( instance != null ) 
        {
            NdPromItem item = instance.getItem();
            isQuery = NdRMAUtil.isTemplateItem(item);
        }
        return isQuery;
    }

    public boolean isCurrentInstanceSearchQuery( NdHttpSession session, String viewId )
    {
        boolean isSearchQuery = false;
        NdPromInstance instance = getRootInstanceFromSession( session, viewId );
        if( instance != null ) 
        {
            NdPromItem item = instance.getItem();
            isSearchQuery = NdRMAUtil.isBaseTemplate(item);
        }
        return isSearchQuery;
    }

    public boolean isCurrentInstanceVerificationQuery( NdHttpSession session, String viewId )
    {
        boolean isVerificationQuery = false;
        NdPromInstance instance = getRootInstanceFromSession( session, viewId );
        if( instance != null ) 
        {
            NdPromItem item = instance.getItem();
            isVerificationQuery = NdRMAUtil.isTemplateSubType41(item);
        }
        return isVerificationQuery;
    }

    public boolean isCurrentInstanceSmartFormsRuleset( NdHttpSession session, String viewId )
    {
        boolean ndSfRuleSet = false;
        NdPromInstance instance = getRootInstanceFromSession( session, viewId );
        if( instance != null ) 
        {
            NdPromItem item = instance.getItem();
            ndSfRuleSet = NdRMAUtil.isItemType305(item);
        }
        return ndSfRuleSet;
    }

    public boolean isCurrentInstanceDiffQuery( NdHttpSession session, String viewId )
    {
        boolean isDiffQuery = false;
        NdPromInstance instance = getRootInstanceFromSession( session, viewId );
        if( instance != null ) 
        {
            NdPromItem item = instance.getItem();
            isDiffQuery = NdRMAUtil.isTemplateSubType42(item);
        }
        return isDiffQuery;
    }
    
    /**
     * Scans the candidates for repository-connection value nodes and keeps the value of each one
     * found. It stops at the first one whose element shares its parent with the parent of
     * repositoryNameOnly's element. Without such a match, the last connection value seen is
     * returned, and "" when there is none. Null entries and entries of other types are skipped.
     */
    public String getTargetRepositoryName( Object[] possible_children, NdAbstractInstanceNode repositoryNameOnly )
    {
        String selectedName = "";
        if( possible_children != null )
        {
            int count = possible_children.length;
                
            NdInstantiationElement metadata_field_elem = ((NdInstantiationElement)repositoryNameOnly.getInstantantiationElement()).getParent();                

            for( int i = 0; i < count; i++ )
            {
                Object obj = possible_children[i];
                if( obj != null )
                {
                    if( obj instanceof NdAbstractInstanceNode )
                    {
                        NdAbstractInstanceNode purposeNodeInField = (NdAbstractInstanceNode)obj;

                        if( purposeNodeInField.isRepositoryConnectionValue() )
                        {
                            NdInstanceNode attrVAlue = (NdInstanceNode)purposeNodeInField;
                            selectedName = attrVAlue.getValue();
                            
                            if( metadata_field_elem == ((NdInstantiationElement)purposeNodeInField.getInstantantiationElement()).getParent() ) {
                                // found it, stop looking
                                break;
                            }
                        }
                    }
                }
            }
        }
        return selectedName;
    }

    public boolean isDiffQueryInstantiationElementsAnyChildPresentInDiff( NdPromDiffQueryDifference rootDifference, String documentContentsValueHRef, NdIInstantiationElement instElem )
    {
        NdInstantiationElement iinstElem = (NdInstantiationElement)unwrapObject(instElem);
        
        return NdPromDiffQueryUtil.isInstantiationElementsAnyChildPresentInDiff( (NdPromDiffQueryDifference)unwrapObject(rootDifference), iinstElem, documentContentsValueHRef );
    }

    /**
     * Same search as getTargetRepositoryName, except that the connection value is read under the
     * project lock and only from valued instances, and the given node's own element parent is the
     * one matched.
     */
    public String getDiffQueryTargetRepositoryConnectionXML( Object[] possible_children, NdAbstractInstanceNode connectionNode )
    {
        String selectedName = "";
        if( possible_children != null )
        {
            int count = possible_children.length;
                
            NdInstantiationElement metadata_field_elem = (NdInstantiationElement)connectionNode.getInstantantiationElement();
            metadata_field_elem = metadata_field_elem.getParent();    


            for( int i = 0; i < count; i++ )
            {
                Object obj = possible_children[i];
                if( obj != null )
                {
                    if( obj instanceof NdAbstractInstanceNode )
                    {
                        NdAbstractInstanceNode instNode = (NdAbstractInstanceNode)obj;

                        if( instNode.isRepositoryConnectionValue() )
                        {
                            NdIInstantiationElement instantantiationElement = instNode.getInstantantiationElement();
                            NdPromProject project = getCurrentProject();
                            project.acquireLock();
                            try
                            {
                                if( instantantiationElement instanceof NdValuedInstance ) 
                                {
                                    selectedName = ((NdValuedInstance)instantantiationElement).getValue();
                                }
                            }
                            finally
                            {
                                project.releaseLock();
                            }
                                                        
                            if( metadata_field_elem == ((NdInstantiationElement)instantantiationElement).getParent() ) {
                                // found it, stop looking
                                break;
                            }
                        }
                    }
                }
            }
        }

        return selectedName;
    }

    /**
     * Same search for project-path value nodes, returning the matching sibling's value, the last
     * one seen, or "".
     */
    public String getTargetProjectPath( Object[] possible_children, NdAbstractInstanceNode repositoryNameOnly )
    {
        String selectedName = "";
        if( possible_children != null )
        {
            int count = possible_children.length;
                
            NdInstantiationElement metadata_field_elem = (NdInstantiationElement)repositoryNameOnly.getInstantantiationElement();
            metadata_field_elem = metadata_field_elem.getParent();                              

            for( int i = 0; i < count; i++ )
            {
                Object obj = possible_children[i];
                if( obj != null )
                {
                    if( obj instanceof NdAbstractInstanceNode )
                    {
                        NdAbstractInstanceNode instNode = (NdAbstractInstanceNode)obj;

                        if( instNode.isProjectPathValue() )
                        {
                            NdInstantiationElement instantantiationElement = (NdInstantiationElement)instNode.getInstantantiationElement();
                            NdPromProject project = getCurrentProject();
                            project.acquireLock();
                            try
                            {
                                if( instantantiationElement instanceof NdValuedInstance ) 
                                {
                                    selectedName = ((NdValuedInstance)instantantiationElement).getValue();
                                }
                            }
                            finally
                            {
                                project.releaseLock();
                            }
                            
                            if( metadata_field_elem == ((NdInstantiationElement)instNode.getInstantantiationElement()).getParent() ) {
                                // found it, stop looking
                                break;
                            }
                        }
                    }
                }
            }
        }

        return selectedName;
    }

    public String getInitialSelectionForTargetEntityPicker( NdAbstractInstanceNode targetEntityPickerNode )
    {
        return getInitialSelectionValue(targetEntityPickerNode, "entityPath");
    }

    public String getInitialSelectionForTargetFolderPicker( NdAbstractInstanceNode targetEntityPickerNode )
    {
        return getInitialSelectionValue(targetEntityPickerNode, "folderPath");
    }

    /**
     * Value of the picker node, or else of the same-named picker in the opposite target set.
     */
    private String getInitialSelectionValue( 
                     NdAbstractInstanceNode targetEntityPickerNode,
                     String targetName )
    {
        String retValue = "";
        if( targetEntityPickerNode != null )
        {
            NdInstantiationElement instantantiationElement = (NdInstantiationElement)targetEntityPickerNode.getInstantantiationElement();
            NdPromProject project = getCurrentProject();
            project.acquireLock();
            try
            {
                if( instantantiationElement instanceof NdValuedInstance ) {
                    retValue = ((NdValuedInstance)instantantiationElement).getValue();
                }
            }
            finally
            {
                project.releaseLock();
            }
            
            if( retValue == null || retValue.trim().length() == 0 ) 
            {
                NdInstantiationElement targetSetParent = instantantiationElement.getParent();
                if( targetSetParent != null )
                {
                    NdInstantiationElement commandActionParent = targetSetParent.getParent();
                    if( commandActionParent != null )
                    {
                        NdInstantiationElement targetSetElement = null;            
                        if( targetSetParent.getPath().endsWith("target1") )
                        {
                             targetSetElement = commandActionParent.lookup("target2");
                        }
                        else {
                            targetSetElement = commandActionParent.lookup("target1");
                        }
                        if( targetSetElement != null ) {
                            NdInstantiationElement picker = targetSetElement.lookup(targetName);
                            if( picker != null && picker instanceof NdValuedInstance ) 
                            {
                                retValue = ((NdValuedInstance)picker).getValue();
                            }
                        }
                    }
                }
            }
        }

        return retValue;
    }
     
    /**
     * Only the invalid-path runtime exception is turned into a RemoteException; the element is
     * used as passed in.
     */
    public NdIInstantiationElement safeLookup( NdIInstantiationElement i, String path )
        throws RemoteException
    {
        NdInstantiationElement inst = (NdInstantiationElement)unwrapObject(i);
        
        try
        {
            return inst.safeLookup(path);
        }
        catch( NdInvalidPathRuntimeException e )
        {
            throw new RemoteException("", e );
        }
    }

    public NdIInstantiation getEntryManagementProperties( NdPromItem item )
        throws RemoteException
    {
        try
        {
            return item.getEntryManagementProperties();
        }
        catch( NdRomException e )
        {
            throw new RemoteException("", e );
        }
    }

    public NdIInstantiation getInstanceManagementProperties( NdIPromInstance i )
        throws RemoteException
    {
        NdPromInstance inst = (NdPromInstance)unwrapObject(i);
        
        try
        {
            return inst.getInstanceManagementProperties();
        }
        catch( NdRomException e )
        {
            throw new RemoteException("", e );
        }
    }

    // diff properties for the node
    public int getDiffQueryDifferenceTypeForArgumentNode( NdPromDiffQueryDifference difference,
                                                          String    documentContentsValueHRef,
                                                          NdSingleTemplateArgumentNode argDescriptor )
    {
         return NdPromDiffQueryUtil.getDiffQueryDifferenceTypeForArgumentNode( (NdPromDiffQueryDifference)unwrapObject(difference), 
                                                                                   documentContentsValueHRef, 
                                                                                   (NdSingleTemplateArgumentNode)unwrapObject(argDescriptor) );
    }

    /**
     * Returns the display element's path only when it is an element that is not its own prom
     * instance; root elements and non-elements give null.
     */
    public String getDiffQueryDisplayElementInstancePath( NdPageContext pc,
                                                           NdPromDiffQueryDifference rootDifference,
                                                           String elementValueIProperty )
        throws RemoteException
    {
        String retVal = null;

        Object displayObject = getDisplayElementForDifference( (NdPromDiffQueryDifference)unwrapObject(rootDifference), elementValueIProperty );
        if( displayObject instanceof NdInstantiationElement ) {
            NdInstantiationElement displayElement = (NdInstantiationElement)displayObject;
            NdPromInstance promInst = NdPromDiffQueryUtil.findPromInstanceForInstantiationElement(displayElement);
            if( promInst != displayElement )
            {
                retVal = displayElement.getPath();
            }
        }

        return retVal;
    }

    public NdIInstantiationElement getDiffQueryDisplayElement( NdPageContext pc,
                                                            String elementDocumentContentInstance,
                                                            String       declaredPromQueryName )
        throws RemoteException
    {
        return getDiffQueryElement( pc, elementDocumentContentInstance, declaredPromQueryName );
    }

    private NdInstantiationElement getRequestTargetElement( NdPageContext pc )
    {
        String diffPathInDocumentContents = getConvertedParameter(pc,"Target");
        String tplPromQueryName = getConvertedParameter(pc,"QueryName");
       
        return getDiffQueryElement( pc, diffPathInDocumentContents, tplPromQueryName );
    }

    /**
     * Needs both names; the difference is looked up in the session under "QueryName:Target", for
     * example "dq:section1.x", and the display element is taken from it. Either name being null
     * gives null.
     */
    private NdInstantiationElement getDiffQueryElement(
                                                NdPageContext pc,
                                                String elementDocumentContentInstance,
                                                String       declaredPromQueryName )
    {
        NdInstantiationElement retVal = null;
        if( declaredPromQueryName != null && elementDocumentContentInstance != null )
        {
            NdPromDiffQueryDifference rootDifference = findDiffQueryDifference(pc.getSession(), declaredPromQueryName + ":" + elementDocumentContentInstance );
            retVal = getDisplayElementForDifference( rootDifference, elementDocumentContentInstance ); 
        }
        return retVal;
    }

    /**
     * The difference may point at something other than an instantiation element, in which case
     * null is returned.
     */
    private NdInstantiationElement getDisplayElementForDifference( 
                                            NdPromDiffQueryDifference difference,
                                            String object ) 
    {
        Object refOrElem = NdPromDiffQueryUtil.getTargetElementFromDifference( difference, object );
        NdInstantiationElement retVal = null;
        if( refOrElem instanceof NdInstantiationElement )
        {
            retVal = NdPromDiffQueryUtil.getDiffQueryDisplayElement( (NdInstantiationElement)refOrElem );
        }
        return retVal;    
    }

    public NdIInstantiation getDiffQueryTargetElementInstantiation( NdPageContext pc, 
                                                                    String elementDocumentContentInstance,
                                                                    String      declaredPromQueryName  )
        throws RemoteException
    {
        return getDiffQueryInstantiation( pc, elementDocumentContentInstance, declaredPromQueryName );
    }

    /**
     * Runs the visibility query under the project lock; wrapped exceptions from it become
     * RemoteException.
     */
    public Vector getDiffQueryVisibleInstantiationElements( 
                                                             NdPromDiffQueryDifference rootDifference,
                                                             String elementDocumentContentInstance,
                                                             NdIInstantiationElement diff_present_potential_sibling,
                                                             Vector searchedContainingParents )
         throws RemoteException
    {
        NdPromDiffQueryDifference inDiff = (NdPromDiffQueryDifference)unwrapObject(rootDifference);
        NdIInstantiationElement inst = (NdIInstantiationElement)unwrapObject(diff_present_potential_sibling);

        NdPromProject project = getCurrentProject();
        project.acquireLock();
        try
        {        
            return NdPromDiffQueryUtil.getVisibleInstantiationElements( inDiff, elementDocumentContentInstance, inst, searchedContainingParents );
        }
        catch( NdWrappedException e )
        {
            throw new RemoteException("", e );
        }
        finally
        {
            project.releaseLock();
        }
    }

    public Vector getDiffQueryNavigationDropdown(NdPromDiffQueryDifference rootDifference)
    {
         NdPromDiffQueryDifference inDifference = (NdPromDiffQueryDifference)unwrapObject(rootDifference);
         NdPromProject project = getCurrentProject();
         project.acquireLock();
         try
         {
             return NdPromDiffQueryUtil.prepareHtmlSelectForVisualDiff(inDifference);
         }
         finally
         {
             project.releaseLock();
         }
    }

    private NdIInstantiation getCurrentDiffQueryInstantiation(NdPageContext pc)
    {
        String diffPathInDocumentContents = getConvertedParameter(pc,"Target");
        String tplPromQueryName = getConvertedParameter(pc,"QueryName");
       
        return getDiffQueryInstantiation( pc, diffPathInDocumentContents, tplPromQueryName );
    }

    /**
     * Uses the same "QueryName:Target" key as getDiffQueryElement but returns the target's
     * instantiation; the request's Target and QueryName feed it through
     * getCurrentDiffQueryInstantiation.
     */
    private NdIInstantiation getDiffQueryInstantiation(NdPageContext pc,
                                                       String elementDocumentContentInstance,
                                                       String     declaredPromQueryName )
    {
        NdIInstantiation retVal = null;
        if( declaredPromQueryName != null && elementDocumentContentInstance != null )
        {
            NdPromDiffQueryDifference rootDifference = findDiffQueryDifference(pc.getSession(), declaredPromQueryName + ":" + elementDocumentContentInstance );
            retVal = NdPromDiffQueryUtil.getDiffQueryTargetElementInstantiation( (NdPromDiffQueryDifference)unwrapObject(rootDifference), elementDocumentContentInstance );
        }
        return retVal;
    }

    /**
     * Return the valued instance with the particular value at the
     * current instantiation node.
     */
    public NdIInstantiationElement findValuedInstanceByValue( 
                                                 NdIInstantiationElement current,
                                                 String                matchValue )
    {
        NdInstantiationElement iinstElem = (NdInstantiationElement)unwrapObject(current);
        
        return NdPromDiffQueryUtil.findValuedInstanceByValue(iinstElem, matchValue );
    }

    public int getDifferenceType(NdPromDiffQueryDifference rootDifference,
            NdIInstantiationElement instantiationElement ) {
        NdInstantiationElement inst = (NdInstantiationElement)unwrapObject(instantiationElement);
        return NdPromDiffQueryUtil.getDifferenceType((NdPromDiffQueryDifference)unwrapObject(rootDifference), inst );
    }
    
    /**
     * Normalizes the key before reading it from the session. A three-token name keeps its first
     * two tokens, for example "q:a:b" becomes "q:a". Otherwise a trailing colon is removed, for
     * example "q:" becomes "q". StringTokenizer merges repeated separators, so "q::b" counts as
     * two tokens and is used unchanged.
     */
    public NdPromDiffQueryDifference findDiffQueryDifference( NdHttpSession session, String diffQueryName )
    {
        String distilledDiffQueryName = diffQueryName;
        StringTokenizer tokenizer = new StringTokenizer(diffQueryName,":");
        if( tokenizer.countTokens() == 3 )
        {
            String dq_name = tokenizer.nextToken();
            String tpl_path = tokenizer.nextToken();
            // omit the last part of the name
            distilledDiffQueryName = dq_name + ":" + tpl_path; 
        }
        else if( distilledDiffQueryName.endsWith(":") )
        {
            distilledDiffQueryName = distilledDiffQueryName.substring( 0, distilledDiffQueryName.length() - 1);
        }

        
        NdPromDiffQueryDifference rootDifference = (NdPromDiffQueryDifference)getAttribute(session,distilledDiffQueryName);
        
        return rootDifference;
    }

    /**
     * Get the filter manager from the session object. Creates and adds it if
     * one isn't already present.
     */
    public NdRmaFilterManager getRmaFilterManager( NdHttpSession session ) 
    {
        NdRmaFilterManager filterManager = 
            (NdRmaFilterManager)getAttribute(session,"com.quarilix.session.filterManager");
        if( filterManager == null ) 
        {
            filterManager = new RmaFilterManagerImpl(session);
            setAttribute(session,"com.quarilix.session.filterManager",filterManager);
        }
        return filterManager;
    }

     /**
      * Builds a proxy for object through the factory, using the marshaller given to the
      * constructor.
      */
     protected NdDynamicProxy newProxyInstance(Object object) {
         return proxyFactory.createProxy(object, marshaller );
     }

     protected NdProxyFactory getProxyFactory() {
         return proxyFactory;
     }

     protected Object unmarshalObject( Object object ) {
          return marshaller.unmarshal( object );
     }
     
     /**
      * Identity in this local context, so every cast to a concrete type in this class applies to
      * the caller's object itself.
      */
     protected Object unwrapObject( Object object ) {
         return object; // for the local case nothing is wrapped
     }

    /**
     * Always null here: the local context creates no remote proxies by name.
     */
    public NdDynamicProxy createProxyInstance( String appName, String bindName ) { return null; }

     /**
      * Does a forName on the class with the passed in name, and throws
      * a {@link NoClassDefFoundError} if the class was not found.
      *
      * @param className Class name to load.
      * @return Class object corresponding to the name.
      */
     static Class loadClass(String className) {
         try {
             return Class.forName(className);
         } catch(ClassNotFoundException cnfe) {
             throw new NoClassDefFoundError(cnfe.getMessage());
         }
     }
}
