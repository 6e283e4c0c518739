/*
 * Presents a repository instance through a filtering factory. Most accessors pass straight through
 * to the wrapped instance, while element accessors return per-element proxies from the factory,
 * cached in proxyCache. When the factory's item or entity filter rejects any source the instance
 * draws on, resolving the entity or its content works on a pruned clone instead. That path
 * registers a temporary item in the source's parent directory, removes the rejected elements from
 * the clone, resolves it, and removes the temporary item again in a finally block. Listeners are
 * registered on the wrapped instance, so the proxy and the wrapped instance share one listener
 * list.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdContentGenerator;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElementSource;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdFilteredPromInstanceProxy extends NdPromInstance implements NdFilteredContentProxy {

  /**
   * The instance that delegating accessors forward to, and whose sources are checked against the
   * filters.
   */
  private NdPromInstance wrapped;
  /**
   * Supplies the item and entity filters and builds every proxy this class hands out.
   */
  private NdFilteredProjectContentProxyFactory factory;
  /**
   * Maps each original element to its proxy, or to NULL_MARKER when the factory returned null, so
   * the factory is asked once per element for the life of this proxy.
   */
  private Hashtable proxyCache;
  
  /**
   * Stands for a null proxy in proxyCache, because Hashtable cannot store null values and a
   * missing key must still mean "not asked yet".
   */
  private static final Object NULL_MARKER = new Object();
  
  public NdFilteredPromInstanceProxy(NdPromInstance inst, NdFilteredProjectContentProxyFactory factory) {
    // The superclass gets no real data here; the template element and project are then copied from
    // the wrapped instance so inherited code sees the same ones.
    super(null, "proxy", null);
    wrapped = inst;
    this.factory = factory;
    proxyCache = new Hashtable(); 
    setTemplateElement(wrapped.getTemplateElement());
    setProject(inst.getProject());
  }
  
  /**
   * Maps a source's repository location to the project entry; callers skip any result that is not
   * an NdPromItem.
   */
  private NdPromEntry resolveEntry(NdSourceInfo si, NdPromProject project) throws NdRomException {
    return project.lookupEntryByAbsoluteLocation(si.getRepositoryLocation());
  }
  
  /**
   * Only NdPromInstance content can be excluded, and only when the entity filter rejects its
   * resolved entity; any other content type yields false.
   */
  private boolean isContentExcluded(NdPromEntityFilter entityFilter, NdPromItemContent cnt) throws NdRomException {
    try {
      return cnt instanceof NdPromInstance ? 
             !entityFilter.isEntityIncluded(((NdPromInstance)cnt).getResolvedEntity()) :
             false;
    }
    catch (NdPromResolvedEntityException re) {
      if(((NdPromInstance)cnt).getType() == 15) {  // instances of type 15 without a resolved entity are not excluded
        return false;
      }
      else {
        // For any other type the resolution failure propagates, so the whole filtering check fails
        // rather than choosing an answer.
        throw re;
      }
    }
  }
  
  /**
   * Returns true as soon as one source is rejected. The item filter is checked against all sources
   * first, and the entity filter only if no item was rejected. A null sources array, both filters
   * null, or no NdPromItem entries all give false.
   */
  private boolean hasFilteredContent(NdPromInstance inst) throws NdRomException {
    boolean mustProcess = false;

    try {
      NdSourceInfo[] sis = NdSourceInfoCollector.collect(inst);

      if (sis != null) {
        NdPromProject project = inst.getProject();

        NdPromItemFilter itemFilter = getFilteredContentFactory().getItemFilter();
        NdPromEntityFilter entityFilter = getFilteredContentFactory().getEntityFilter();

        if (itemFilter != null) {
          for (int i = 0; i < sis.length; i++) {
            NdPromEntry entry = resolveEntry(sis[i], project);
            if (entry instanceof NdPromItem) {
              if (!itemFilter.isPromItemIncluded((NdPromItem)entry)) {
                mustProcess = true;
                break;
              }
            }
          }
        }

        // Entries are looked up again here rather than kept from the item-filter pass.
        if (!mustProcess && entityFilter != null) {
          for (int i = 0; i < sis.length; i++) {
            NdPromEntry entry = resolveEntry(sis[i], project);
            if (entry instanceof NdPromItem) {
              if (isContentExcluded(entityFilter, ((NdPromItem)entry).getItemContent())) {
                mustProcess = true;
                break;
              }
            }
          }
        }
        
      }
    } catch (NdInstantiationException ie) {
      // Wraps the collector's failure so callers handle only NdRomException.
      throw new NdRomException(ie);
    }
    
    return mustProcess;
  }
  
  /**
   * Collects the path of each source that is rejected by the item filter or, failing that, by the
   * entity filter, then deletes the elements at those paths from target. Target must share
   * source's element paths, as the clone from createFilteredCopy does. It is only reached after
   * hasFilteredContent found a rejected source, so sis is non-null there.
   */
  private void removeFilteredElements(NdPromInstance source, NdPromInstance target) throws NdRomException {
    try {
      NdSourceInfo[] sis = NdSourceInfoCollector.collect(source);
      NdPromProject project = source.getProject();
      Vector pathList = new Vector();
      NdPromItemFilter itemFilter = getFilteredContentFactory().getItemFilter();
      NdPromEntityFilter entityFilter = getFilteredContentFactory().getEntityFilter();
 
      for (int i = 0; i < sis.length; i++) {
        NdPromEntry entry = project.lookupEntryByAbsoluteLocation(sis[i].getRepositoryLocation());
        
        // Stops a source rejected by the item filter from being added a second time by the entity
        // check.
        boolean mustRemove = false;
        
        if (entry instanceof NdPromItem) {
          NdPromItem item = (NdPromItem)entry;
          
          if (itemFilter != null && !itemFilter.isPromItemIncluded(item)) {
            pathList.addElement(sis[i].getPath());
            mustRemove = true;
          }

          if (!mustRemove && entityFilter != null) {
            if (isContentExcluded(entityFilter, item.getItemContent())) {
              pathList.addElement(sis[i].getPath());
            }
          }
        }

      }
      
      // Removes in reverse order of collection; a path the target no longer resolves returns null
      // and is skipped.
      for (int i = pathList.size() - 1; i>=0; i--) {
        NdInstantiationElement el = target.lookup((String)pathList.elementAt(i));
        if (el != null) {
          el.getParent().removeChild(el);
        }
      }
      
    } catch (NdInstantiationException ie) {
      throw new NdRomException(ie);
    }
  }
  
  /**
   * Clones source and gives the clone a new item made by the schema manager's item factory for
   * source's type and subtype. That item is wrapped in TargetItemProxy, so the clone still reports
   * source's location, and it is added to source's parent directory. The clone's entity content is
   * then reset and the rejected elements are pruned from it.
   */
  private NdPromInstance createFilteredCopy(NdPromInstance source) throws NdRomException {
    NdPromInstance copy = (NdPromInstance)source.clone();
    
    // detach the copy as its own listener
    copy.removeListener(copy);
    
    // use temporary entry 
    NdPromItem item = source.getProject().getRomConnectionContext().getSchemaManager().lookupSchemaElement(
                                                source.getType(),
                                                source.getSubType(),
                                                3,
                                                NdPromProjectUtil.getTarget(source.getItem())).getItemFactory().newItem(copy, source.getProject());
    // wrap temporary item    
    copy.setItem(new TargetItemProxy(item, source.getItem()));
    ((NdPromDirectory)source.getItem().getParentDirectory()).addItem(item);
    
    // Set only once both reset and pruning succeed. On failure, finally takes the temporary item
    // back out of the directory; on success it stays, for the caller to remove.
    boolean pruned = false;
    try {
      copy.resetEntityContent();
      removeFilteredElements(source, copy);
      pruned = true;
    }
    finally {
      if (!pruned) {
        ((NdPromDirectory)source.getItem().getParentDirectory()).removeItem(item);
      }
    }
    
    // the temporary item stays in the directory; the caller must remove it
    return copy;
  }
  
  /**
   * Returns null for null input, otherwise the cached or newly built factory proxy. A factory null
   * is cached as NULL_MARKER, so a hidden element is not asked for again.
   */
  private NdInstantiationElement getElementProxy(NdInstantiationElement ele) throws NdRomException {
    if (ele == null) {
      return null;
    }
      
    Object proxy = proxyCache.get(ele);
    if (proxy == null) {
      proxy = getFilteredContentFactory().getFilteredInstantiationElement(ele);
      if (proxy != null)
        proxyCache.put(ele, proxy);
      else
        proxyCache.put(ele, NULL_MARKER);
    }
    
    // Turns NULL_MARKER back into null, which getElements uses to drop the element.
    return proxy != NULL_MARKER ? (NdInstantiationElement)proxy : null;
  }
  
  public Object getProxyTarget() {
    return wrapped;
  }
  
  /**
   * Listeners are read from and added to the wrapped instance, so an event it fires reaches
   * listeners added through this proxy.
   */
  public NdInstantiationModelListener[] getListeners() {
    return wrapped.getListeners();
  }

  public void addListener(NdInstantiationModelListener listener) {
    wrapped.addListener(listener);
  }

  public NdFilteredProjectContentProxyFactory getFilteredContentFactory() {
    return factory;
  }
  
  /**
   * Always resolves the wrapped instance first and proxies the result. If any source is filtered
   * out, that result is replaced by the resolution of a pruned copy. The copy's temporary item is
   * then removed in finally, found through TargetItemProxy.getTargetItem(), whether resolution
   * succeeded or threw.
   */
  public NdPromEntity getResolvedEntity(boolean strict) throws NdRomException 
  {
    NdPromEntity ent = getFilteredContentFactory().getEntityProxy(wrapped.getResolvedEntity(strict));

    if (hasFilteredContent(wrapped)) {
      NdPromInstance copy = createFilteredCopy(wrapped);
      try {
        ent = getFilteredContentFactory().getEntityProxy(copy.getResolvedEntity(strict));
      }
      finally {
        ((NdPromDirectory)wrapped.getItem().getParentDirectory()).removeItem(((TargetItemProxy)copy.getItem()).getTargetItem());
      }
    }

    return ent;
  }

  /**
   * Same flow as getResolvedEntity, but for entity content: the wrapped result is replaced by the
   * pruned copy's content when filtering applies, and the temporary item is always removed
   * afterwards.
   */
  public NdPromEntityContent getResolvedEntityContent(boolean strict) throws NdRomException 
  {
    NdPromEntityContent cnt = getFilteredContentFactory().getEntityContentProxy(wrapped.getResolvedEntityContent(strict));

    if (hasFilteredContent(wrapped)) {
      NdPromInstance copy = createFilteredCopy(wrapped);
      try {
        cnt = getFilteredContentFactory().getEntityContentProxy(copy.getResolvedEntityContent(strict));
      }
      finally {
        ((NdPromDirectory)wrapped.getItem().getParentDirectory()).removeItem(((TargetItemProxy)copy.getItem()).getTargetItem());
      }
    }

    return cnt;
  }
  
  /**
   * Delegates to the temporary item but reports the source item's location, so the pruned copy
   * resolves as if it sat at the original place. It is built with a null factory.
   */
  private static class TargetItemProxy extends NdBasePromItemProxy {
    
    private NdPromItem sourceItem;
    
    public TargetItemProxy(NdPromItem target, NdPromItem sourceItem) {
      super(target, null);
      this.sourceItem = sourceItem;
    }

    public NdLocation getLocation()  {
      return sourceItem.getLocation();
    }
  };
  
  /**
   * Cached after the first getItem call loads it by name.
   */
  static Class ndPromItemClass;

  /**
   * Returns the wrapped item as a factory proxy implementing NdPromItem, so callers reach the item
   * through the filtered view.
   */
  public NdPromItem getItem() {
    return (NdPromItem) factory.newProxyInstance(wrapped.getItem(), 
        ndPromItemClass == null ?
            (ndPromItemClass = loadClass("com.quarilix.template.repository.NdPromItem"))
            : ndPromItemClass
    );
  }


  /**
   * Proxies each wrapped element and drops those whose proxy is null, so the result can be shorter
   * than the wrapped list. NdRomException becomes a runtime exception because this signature
   * declares none.
   */
  public NdInstantiationElement[] getElements() {
    try {
      NdInstantiationElement[] allElems = wrapped.getElements();
      Vector elems = new Vector(allElems.length);
      for (int i = 0; i < allElems.length; ++i) {
        NdInstantiationElement ele = getElementProxy(allElems[i]);
        if (ele != null) {
          elems.addElement(ele);
        }
      }

      NdInstantiationElement[] evictor = new NdInstantiationElement[elems.size()];
      elems.copyInto(evictor);
      return evictor;
    } catch (NdRomException re) {
      throw new NdRomRuntimeException(NdStrings.getMessage("ErrorGettingFilteredInstantiationElementProxies"), re);
    }
  }

  /**
   * The index refers to the wrapped element list, not the filtered one, so it may not match a
   * position in getElements() and may return null for a hidden element.
   */
  public NdInstantiationElement getElement(int arg0) {
    try {
      return getElementProxy(wrapped.getElement(arg0));
    }
    catch (NdRomException re) {
      throw new NdRomRuntimeException(NdStrings.getMessage("ErrorGettingFilteredInstantiationElementProxy"), re);
    }
  }
  /**
   * Counts filtered proxies, rebuilding the whole array on each call.
   */
  public int getElementCount() { return getElements().length; }

  /**
   * A path that resolves to the wrapped instance itself returns this proxy, so the caller stays
   * inside the filtered view; any other element goes through the proxy cache.
   */
  public NdInstantiationElement lookup(String arg0) {
    try {
      
      NdInstantiationElement ele = wrapped.lookup(arg0);
      
      if (ele == wrapped) {
        return this;
      }
      
      return getElementProxy(ele);
    }
    catch (NdRomException re) {
      throw new NdRomRuntimeException(NdStrings.getMessage("ErrorLookingUpFilteredInstantiationElementProxies"), re);
    }
  }

  /**
   * From here, sub-instantiations, values, paths and metadata come straight from the wrapped
   * instance without filtering.
   */
  public NdInstantiation[] getSubInstantiations() {
    return wrapped.getSubInstantiations();
  }

  public NdInstantiation lookupSubInstantiationById(String arg0) {
    return wrapped.lookupSubInstantiationById(arg0);
  }

  public Object[] getAllowedDisplayValues() {
    return wrapped.getAllowedDisplayValues();
  }

  public Object[] getAllowedDisplayValues(String arg0) {
    return wrapped.getAllowedDisplayValues(arg0);
  }

  public String[] getAllowedInstantiationValues() {
    return wrapped.getAllowedInstantiationValues();
  }

  public String[] getAllowedInstantiationValues(String arg0) {
    return wrapped.getAllowedInstantiationValues(arg0);
  }

  public Object[] getAllowedJavaValues() {
    return wrapped.getAllowedJavaValues();
  }

  public Object[] getAllowedJavaValues(String arg0) {
    return wrapped.getAllowedJavaValues(arg0);
  }

  public String getComment() {
    return wrapped.getComment();
  }

  public Object getContainingObject() {
    return wrapped.getContainingObject();
  }

  public String getDisplayName() {
    return wrapped.getDisplayName();
  }

  public String getDisplayPath() {
    return wrapped.getDisplayPath();
  }

  public String[] getDynamicArgumentPaths() throws NdTemplateException {
    return wrapped.getDynamicArgumentPaths();
  }

  public NdInstantiationElement getEditedElement() {
    return wrapped.getEditedElement();
  }

  public String getId() {
    return wrapped.getId();
  }

  public NdInstantiation getInstanceManagementProperties() throws NdRomException {
    return wrapped.getInstanceManagementProperties();
  }

  public int getInstantiableParameterCount() {
    return wrapped.getInstantiableParameterCount();
  }

  public NdInstantiation getInstantiation() {
    return wrapped.getInstantiation();
  }

  public NdWorkspaceItemLoadingContext getLoadingContext() {
    return wrapped.getLoadingContext();
  }

  public NdTemplateManager getManager() {
    return wrapped.getManager();
  }

  public String getName() {
    return wrapped.getName();
  }

  public String getNodeDescription() {
    return wrapped.getNodeDescription();
  }

  public NdTemplateParameter getParameter() throws NdTemplateException {
    return wrapped.getParameter();
  }

  public String getParameterIdeName() throws NdTemplateException {
    return wrapped.getParameterIdeName();
  }

  public NdInstantiationElement getParent() {
    return wrapped.getParent();
  }

  public String getPath() {
    return wrapped.getPath();
  }

  /**
   * The UID path is the wrapped instance's getPath(true).
   */
  public String getUidPath() {
    return wrapped.getPath(true);
  }

  public String getPath(boolean arg0) {
    return wrapped.getPath(arg0);
  }

  public NdPromProject getProject() {
    return wrapped.getProject();
  }

  public NdProviderContext getProviderContext() {
    return wrapped.getProviderContext();
  }

  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes() {
    return wrapped.getRepositoryEntryAttributes();
  }

  public DeterminatorKey getRepositoryItemGUID() {
    return wrapped.getRepositoryItemGUID();
  }

  public NdLocation getRepositoryLocation() {
    return wrapped.getRepositoryLocation();
  }

  public NdLocation getFullLocation() {
    return wrapped.getFullLocation();
  }

  public NdProviderStaticArg[] getResolvedArguments() throws NdTemplateException {
    return wrapped.getResolvedArguments();
  }

  public NdContentGenerator getSectionContentGenerator(String arg0) {
    return wrapped.getSectionContentGenerator(arg0);
  }

  public NdInstantiationElementSource getSource() {
    return wrapped.getSource();
  }

  public NdProviderStaticArg[] getSourceArguments() {
    return wrapped.getSourceArguments();
  }

  public NdSourceInfo getSourceInfo() throws NdTemplateException {
    return wrapped.getSourceInfo();
  }

  public String getSRLEntityName() {
    return wrapped.getSRLEntityName();
  }

  public NdTemplate[] getSubTemplates() {
    return wrapped.getSubTemplates();
  }

  public int getSubType() {
    return wrapped.getSubType();
  }

  public NdTemplate getTemplate() throws NdTemplateException {
    return wrapped.getTemplate();
  }

  public NdReference getTemplateElementReference() {
    return wrapped.getTemplateElementReference();
  }

  public int getType() {
    return wrapped.getType();
  }

  public String getUniqueID() {
    return wrapped.getUniqueID();
  }

  public Object[] getUnselectedDisplayValues(String arg0) {
    return wrapped.getUnselectedDisplayValues(arg0);
  }

  public String[] getUnselectedInstantiationValues(String arg0) {
    return wrapped.getUnselectedInstantiationValues(arg0);
  }

  public Object[] getUnselectedJavaValues(String arg0) {
    return wrapped.getUnselectedJavaValues(arg0);
  }

  public boolean isAllowedValueTemplateReference() {
    return wrapped.isAllowedValueTemplateReference();
  }

  public boolean isInstantiation() {
    return wrapped.isInstantiation();
  }

  public boolean isList() {
    return wrapped.isList();
  }

  public boolean isSourceElementChanged(NdInstantiationElement arg0) {
    return wrapped.isSourceElementChanged(arg0);
  }

  public boolean isValid() { 
    return wrapped.isValid(); }

  public boolean isValueConstrainedByList() {
    return wrapped.isValueConstrainedByList();
  }

  public boolean isValued() {
    return wrapped.isValued();
  }

  public Object[] tryGetAllowedDisplayValues() {
    return wrapped.tryGetAllowedDisplayValues();
  }

  public Object[] tryGetAllowedDisplayValues(String arg0) {
    return wrapped.tryGetAllowedDisplayValues(arg0);
  }

  public String[] tryGetAllowedInstantiationValues() {
    return wrapped.tryGetAllowedInstantiationValues();
  }

  public String[] tryGetAllowedInstantiationValues(String arg0) {
    return wrapped.tryGetAllowedInstantiationValues(arg0);
  }

  public Object[] tryGetAllowedJavaValues() {
    return wrapped.tryGetAllowedJavaValues();
  }

  public Object[] tryGetAllowedJavaValues(String arg0) {
    return wrapped.tryGetAllowedJavaValues(arg0);
  }

  public NdTemplateParameter tryGetParameter() {
    return wrapped.tryGetParameter();
  }

  public Object[] tryGetUnselectedDisplayValues(String arg0) {
    return wrapped.tryGetUnselectedDisplayValues(arg0);
  }

  public String[] tryGetUnselectedInstantiationValues(String arg0) {
    return wrapped.tryGetUnselectedInstantiationValues(arg0);
  }

  public Object[] tryGetUnselectedJavaValues(String arg0) {
    return wrapped.tryGetUnselectedJavaValues(arg0);
  }
  
  public NdHashMap getSourceNodes() {
    return wrapped.getSourceNodes();
  }
  
  public NdHashMap getSourceArgs() {
    return wrapped.getSourceArgs();
  }
  
  public void setSourceArgs(NdHashMap args) {
    wrapped.setSourceArgs(args);
  }
  
  /**
   * Converts ClassNotFoundException into NoClassDefFoundError, so callers need no checked
   * handling.
   */
  static Class loadClass(String name)
  {
      try
      {
          return Class.forName(name);   
      }
      catch(ClassNotFoundException e)
      {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
