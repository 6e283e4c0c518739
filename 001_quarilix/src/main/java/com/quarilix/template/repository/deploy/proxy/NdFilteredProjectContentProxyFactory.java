/*
 * Wraps repository objects (projects, directories, items, rulesets, groups and instantiation
 * elements) in filtered proxies, and decides which child objects a caller may see. An item is
 * visible only if it passes three checks in order: a read-authorization check, then an optional
 * item filter, then an optional entity filter applied to the item's content. The results of both
 * filters are memoized in Hashtables owned by this factory. Each proxy is constructed with a
 * reference to this factory, so all proxies made by one factory share its filters, caches and
 * exception handler. Failures during filtering are passed to a replaceable exception handler,
 * which starts as a single shared static instance.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.util.Hashtable;
import java.util.Vector;

public class NdFilteredProjectContentProxyFactory {

    /**
     * When null, isItemIncluded returns true for every argument, including a null item, and the
     * orphan check is skipped.
     */
    private NdPromItemFilter itemFilter;
    /**
     * When null, isEntityIncluded accepts everything. isItemAndEntityIncluded then accepts any
     * authorized item that passes the item filter, whatever its content type.
     */
    private NdPromEntityFilter entityFilter;
    private NdPromProject project;
    /**
     * Memo of item filter results, keyed by the item object through its equals and hashCode.
     * Entries are never removed, so the first answer for an item holds for the lifetime of this
     * factory.
     */
    private Hashtable itemIncludedCache;
    /**
     * Memo of entity filter results. Text-capable entities with content are keyed by their
     * generated text and all others by the entity object. Two distinct entities that generate
     * equal text therefore share one cached answer.
     */
    private Hashtable entityIncludedCache;
    /**
     * Receives every NdRomException caught while filtering. Whether filtering stops or continues
     * depends on whether this handler throws.
     */
    private NdFilterExceptionHandler filterExceptionHandler;
    
    /**
     * A single static instance shared as the default handler by every factory until
     * setFilterExceptionHandler replaces it.
     */
    private static final NdFilterExceptionHandler strictFilterExceptionHandler =
                                      new NdStrictFilterExceptionHandler();
    
    public NdFilteredProjectContentProxyFactory(NdPromProject project,
                                                NdPromItemFilter itemFilter,
                                                NdPromEntityFilter entityFilter) {
        
        this.itemFilter = itemFilter;
        this.entityFilter = entityFilter;
        this.project = project;
        this.itemIncludedCache = new Hashtable();
        this.entityIncludedCache = new Hashtable();
        this.filterExceptionHandler = strictFilterExceptionHandler;
    }
    
    /**
     * Returns true for an instance-content item that is an external sub-instance whose parent
     * instance cannot be found. Any NdRomException from the utility lookups propagates to the
     * caller.
     */
    private boolean isOrphanExternalSubInstance(NdPromItem promItem) throws NdRomException {        
        boolean answer = false;
        // content type 3: instance content
        if (NdPromProjectUtil.getContentType(promItem) == 3) {
            // An orphan must satisfy all three conditions: content type 3, external sub-instance,
            // and a null parent. Failing any one of them leaves the answer false.
            if (NdPromInstanceUtil.isEntryExternalSubInstance(promItem)) {
                if (NdPromInstanceUtil.getParentOfExternalInstance(promItem) == null) {
                    answer = true;
                }
            }
        }
        return answer;
    }
    
    /**
     * Decides whether an entity's generated text can serve as its cache key. The entity must be
     * text-capable, and it must either have its own item or, if it extends AbstractPromEntity,
     * have a content container in which PromContentUtils.findItem finds an item.
     */
    private boolean hasTextContent(NdPromEntity promEntity) {
        boolean answer = promEntity instanceof NdPromTextCapable;
        if (answer) {
            answer = ((promEntity.getItem() != null) ||
                      ((promEntity instanceof AbstractPromEntity) &&
                        (PromContentUtils.findItem(((AbstractPromEntity)promEntity).getContentContainer()) != null)));
        }
        return answer;
    }
    
    /**
     * Applies the item filter with memoization. Orphan external sub-instances are rejected before
     * the filter is consulted, so the filter never sees them.
     */
    protected boolean isItemIncluded(NdPromItem promItem) throws NdRomException {
        boolean answer = true;
        if (itemFilter != null) {
            if (promItem != null) {
                try {
                    // A cache hit skips both the orphan check and the filter call.
                    Boolean filterResult = (Boolean)itemIncludedCache.get(promItem);
                    if (filterResult == null) {
                        // The orphan check comes first, so a false result is cached for orphans
                        // even if the item filter would have accepted them.
                        if (isOrphanExternalSubInstance(promItem)) {
                            filterResult = Boolean.FALSE;
                        } else {
                            filterResult = new Boolean(itemFilter.isPromItemIncluded(promItem));
                        }
                        // Errors raised by the filter skip this put, so a failed item is
                        // re-evaluated on the next call.
                        itemIncludedCache.put(promItem, filterResult);
                    }
                    answer = filterResult.booleanValue();
                } catch (NdRomException nde) {
                    // If the handler returns without throwing, the method returns its initial
                    // value of true.
                    this.filterExceptionHandler.handleException(nde);
                }
            } else {
                // A null item is rejected only when an item filter is configured.
                answer = false;
            }
        }
        return answer;
    }
    
    /**
     * Applies the entity filter with memoization. For example, when two text-capable entities
     * generate the same text, the filter runs for the first and the second is answered from the
     * cache.
     */
    protected boolean isEntityIncluded(NdPromEntity promEntity) throws NdRomException {
        boolean answer = true;
        if (entityFilter != null) {
            if (promEntity != null) {
                try {
                    Object key;
                    if (hasTextContent(promEntity)) {
                        // Hashtable rejects null keys, so generate must return non-null text here
                        // or the put below throws NullPointerException.
                        key = ((NdPromTextCapable)promEntity).generate();
                    } else {
                        key = promEntity;
                    }
                    Boolean filterResult = (Boolean)entityIncludedCache.get(key);
                    if (filterResult == null) {
                        // Only successful filter answers are cached. An exception from the filter
                        // or from generate skips the put.
                        filterResult = new Boolean(entityFilter.isEntityIncluded(promEntity));
                        entityIncludedCache.put(key, filterResult);
                    }
                    answer = filterResult.booleanValue();
                } catch (NdRomException nde) {
                    // As in isItemIncluded, the answer stays true if the handler returns normally.
                    this.filterExceptionHandler.handleException(nde);
                }
            } else {
                answer = false;
            }
        }
        return answer;
    }
    
    /**
     * Full visibility test for a repository item, used for directory entries and for instances.
     * Every failure path, including the rethrow below, ends in the outer catch, which calls the
     * handler and returns false. The item must be non-null, because it is dereferenced before any
     * check.
     */
    protected boolean isItemAndEntityIncluded(NdPromItem promItem) throws NdRomException {
        try {
            NdPromItemContent promItemContent;
            //check item-level read prom item content authorization
            if (promItem.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(promItem))) {
                // The content is read only after the authorization check succeeds, so unauthorized
                // content is never loaded for filtering.
                promItemContent = promItem.getItemContent();    
                if (isItemIncluded(promItem)) {
                    // With no entity filter, the item filter alone decides.
                    if (entityFilter != null) {
                        if (promItemContent instanceof NdPromEntity) {
                            //groups are not subject to the entity filter
                            if ((promItemContent instanceof NdPromGroup) || isEntityIncluded((NdPromEntity)promItemContent)) {
                                return true;
                            } else {
                                return false;
                            }
                        } else if (promItemContent instanceof NdPromInstance) {
                            try {
                                // Instances are judged by the entity they resolve to, not by the
                                // instance object itself.
                                if (isEntityIncluded(((NdPromInstance) promItemContent).getResolvedEntity())) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } catch (NdRomException nre) {
                                // If resolving fails for an external sub-instance, the item is
                                // simply hidden. For any other item the exception is rethrown to
                                // the outer catch, which calls the handler.
                                if (NdPromInstanceUtil.isEntryExternalSubInstance(promItem)) {
                                    return false;
                                } else {
                                    throw nre;
                                }
                            }
                        } else {

                            // When an entity filter is set, content that is neither an entity nor
                            // an instance is always hidden.
                            return false;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }  else {
                return false;
            }
        } catch (NdRomException nre) {
            // Reached only after an authorization, filter or resolution error. Such an item counts
            // as not included even when the handler swallows the error.
            this.filterExceptionHandler.handleException(nre);
            return false;
        }
    }    
    
    public NdFilterExceptionHandler getFilterExceptionHandler() {
        return this.filterExceptionHandler;
    }
    
    /**
     * A null argument is ignored and the current handler is kept, so the field is never null.
     */
    public void setFilterExceptionHandler(NdFilterExceptionHandler filterExceptionHandler) {
        if (filterExceptionHandler != null) {
            this.filterExceptionHandler = filterExceptionHandler;
        }
    }
    
    public NdPromEntityFilter getEntityFilter() {
        return entityFilter;
    }
    
    public NdPromItemFilter getItemFilter() {
        return itemFilter;
    }
    
    public NdPromProject getProject() {
        return this.project;
    }
    
    /**
     * Dispatches on the runtime type of target. Checks run top to bottom and the first match wins,
     * so order matters when a target implements several of these types; for example,
     * NdPromRulesProject is tested before NdPromProject. A target of any other type is returned
     * unwrapped.
     */
    public Object newProxyInstance(Object target, Class restrictedInterface) {
        if (target instanceof NdPromTemplate) {
            return new NdFilteredPromTemplateProxy((NdPromTemplate)target, this);
        } else if (target instanceof NdPromInstance) {
            return new NdFilteredPromInstanceProxy((NdPromInstance)target, this);
        } else if (target instanceof NdPromSrlRuleset) {
            return new NdFilteredPromSrlRulesetProxy(target, this);
        } else if (target instanceof NdPromGroup) {
            return new NdFilteredPromGroupProxy(target, this);
        } else if (target instanceof NdPromDirectory) {
            return new NdFilteredPromDirectoryProxy(target, this);
        } else if (target instanceof NdPromRulesProject) {
            return new NdFilteredPromRulesProjectProxy(target, this);
        } else if (target instanceof NdPromProject) {
            return new NdFilteredPromProjectProxy(target, this);
        } else if (target instanceof NdPromItem) {
            return new NdFilteredPromItemProxy(target, this);
        } else if (target instanceof NdStructuredInstance) {
            return new NdFilteredStructuredInstanceProxy((NdStructuredInstance)target, this);
        } else if (target instanceof NdInstantiationList) {
            return new NdFilteredInstantiationListProxy((NdInstantiationList)target, this);
        }
        return target;
    }
    
    /**
     * Loaded lazily on first use through classForName and reused afterwards. The same pattern
     * applies to every static Class field below; concurrent first uses may each load it, but they
     * store the same class object.
     */
    static Class directoryClass;
    /**
     * Wraps every directory without filtering. The result has the same length and order as the
     * input, and a null array yields an empty one.
     */
    public NdPromDirectory[] getDirectoryProxies(NdPromDirectory[] promDirectories) {
        int iLength = (promDirectories != null) ? promDirectories.length : 0;
        NdPromDirectory[] proxies = new NdPromDirectory[iLength];
        for (int i = 0; i < iLength; i++) {
            proxies[i] = (NdPromDirectory)newProxyInstance(promDirectories[i], 
                                                           (directoryClass == null) ? 
                                                               (directoryClass = classForName("com.quarilix.template.repository.NdPromDirectory")) :
                                                               (directoryClass));
        }
        return proxies;
    }
    
    static Class rulesProjectClass;
    static Class projectClass;
    /**
     * Wraps every sub-project without filtering, keeping length and order; a null array yields an
     * empty result. Rules projects are tested first so that they are wrapped with their own class.
     */
    public NdPromProject[] getSubProjectProxies(NdPromProject[] promProjects) {
        int iLength = (promProjects != null) ? promProjects.length : 0;
        NdPromProject[] filteredProjects = new NdPromProject[iLength];
        for (int i = 0; i < iLength; i++) {
            if (promProjects[i] instanceof NdPromRulesProject) {
                filteredProjects[i] = (NdPromProject)newProxyInstance(promProjects[i], 
                                                               (rulesProjectClass == null) ? 
                                                                   (rulesProjectClass = classForName("com.quarilix.template.repository.NdPromRulesProject")) :
                                                                   (rulesProjectClass));
            } else {
                filteredProjects[i] = (NdPromProject)newProxyInstance(promProjects[i], 
                                                               (projectClass == null) ? 
                                                                   (projectClass = classForName("com.quarilix.template.repository.NdPromProject")) :
                                                                   (projectClass));
            }
        }
        return filteredProjects;
    }    
    
    static Class templateClass;
    static Class instanceClass;
    static Class srlRulesetClass;
    static Class groupClass;    
    /**
     * Wraps item content of the four recognized kinds, tested in the order shown, and returns any
     * other content unchanged. No filter is applied here.
     */
    public NdPromItemContent getItemContentProxy(NdPromItemContent itemContent) {
        Object answer;
        if (itemContent instanceof NdPromTemplate) {
            answer = (NdPromTemplate)newProxyInstance(itemContent, 
                                                      (templateClass == null) ? 
                                                          (templateClass = classForName("com.quarilix.template.repository.objects.NdPromTemplate")) :
                                                          (templateClass));
        } else if (itemContent instanceof NdPromInstance) {
            answer = (NdPromInstance)newProxyInstance(itemContent, 
                                                      (instanceClass == null) ? 
                                                          (instanceClass = classForName("com.quarilix.template.repository.objects.NdPromInstance")): 
                                                          (instanceClass));
        } else if (itemContent instanceof NdPromSrlRuleset) {
            answer = (NdPromSrlRuleset)newProxyInstance(itemContent,
                                                        (srlRulesetClass == null) ? 
                                                            (srlRulesetClass = classForName("com.quarilix.template.repository.objects.rules.NdPromSrlRuleset")) :
                                                            (srlRulesetClass));
        } else if (itemContent instanceof NdPromGroup) {
            answer = (NdPromGroup)newProxyInstance(itemContent,
                                                   (groupClass == null) ?
                                                       (groupClass = classForName("com.quarilix.template.repository.objects.group.NdPromGroup")) :
                                                       (groupClass));
        } else {
            answer = itemContent;
        }
        return (NdPromItemContent)answer;                                
    }
    
    /**
     * Only rulesets and groups are wrapped; other entities are returned as they are.
     */
    public NdPromEntity getEntityProxy(NdPromEntity entity) {
        NdPromEntity answer;
        if (entity instanceof NdPromSrlRuleset) {
            answer = (NdPromSrlRuleset)newProxyInstance(entity,
                                                        (srlRulesetClass == null) ?
                                                            (srlRulesetClass = classForName("com.quarilix.template.repository.objects.rules.NdPromSrlRuleset")) :
                                                            (srlRulesetClass)); 
        } else if (entity instanceof NdPromGroup) {
            answer = (NdPromGroup)newProxyInstance(entity,
                                                   (groupClass == null) ?
                                                        (groupClass = classForName("com.quarilix.template.repository.objects.group.NdPromGroup")) :
                                                        (groupClass));
        } else {
            answer = entity;
        }
        return answer;
    }     
    
    static Class srlRulesetContentClass;
    static Class groupContentClass;
    public NdPromEntityContent getEntityContentProxy(NdPromEntityContent entityContent) {    
        NdPromEntityContent answer;
        if (entityContent instanceof NdPromSrlRuleset) {
            answer = (NdPromSrlRulesetContent)newProxyInstance(entityContent,
                                                               (srlRulesetContentClass == null) ?
                                                                  (srlRulesetContentClass = classForName("com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent")) :
                                                                  (srlRulesetContentClass));                
        } else if (entityContent instanceof NdPromGroup) {
            answer = (NdPromGroupContent)newProxyInstance(entityContent,
                                                          (groupContentClass == null) ?
                                                              (groupContentClass = classForName("com.quarilix.template.repository.objects.group.NdPromGroupContent")) :
                                                              (groupContentClass));
        } else {
            answer = entityContent;
        }
        return answer;
    }
    
    static Class itemClass;
    /**
     * Filters and wraps directory entries in their original order. Items must pass
     * isItemAndEntityIncluded, directories always pass, and entries of any other type are dropped.
     * For example, the entries [hidden item, directory, visible item] give [directory proxy, item
     * proxy]. A null array gives an empty result.
     */
    public NdRomEntry[] getFilteredEntryProxies(NdRomEntry[] entries) throws NdRomException {
        int iLength = (entries != null) ? entries.length : 0;
        Vector filteredEntries = new Vector(iLength);
        for (int i = 0; i < iLength; i++) {
            if (entries[i] instanceof NdPromItem) {
                NdPromItem promItem = (NdPromItem)entries[i];
                if (this.isItemAndEntityIncluded(promItem)) {
                    filteredEntries.addElement(newProxyInstance(promItem,
                                                                            (itemClass == null) ?
                                                                                (itemClass = classForName("com.quarilix.template.repository.NdPromItem")) :
                                                                                (itemClass)));
                }
            } else if (entries[i] instanceof NdPromDirectory) {
                // Directories are not tested here.
                filteredEntries.addElement(newProxyInstance(entries[i],
                                                                             (directoryClass == null) ? 
                                                                                 (directoryClass = classForName("com.quarilix.template.repository.NdPromDirectory")) :
                                                                                 (directoryClass)));
            } 
        }
        NdRomEntry[] filteredEntryArray = new NdRomEntry[filteredEntries.size()];
        filteredEntries.copyInto(filteredEntryArray);
        return filteredEntryArray;
    }
    
    /**
     * Keeps the ruleset items that pass the entity filter, in order, without wrapping them. The
     * array must be non-null, and each element is cast to NdPromEntity.
     */
    public NdPromSrlRulesetItem[] getFilteredRulesetItems(NdPromSrlRulesetItem[] rulesetItems) {
        Vector filteredItems = new Vector(rulesetItems.length);
        for (int i = 0; i < rulesetItems.length; i++) {
            try {
                if (isEntityIncluded((NdPromEntity)rulesetItems[i])) {
                    filteredItems.addElement(rulesetItems[i]);                    
                }
            } catch (NdRomException nre) {
                // This method declares no checked exception, so filter errors are wrapped
                // unchecked instead of going to the handler.
                throw new NdRomRuntimeException(nre);
            }
        }
        NdPromSrlRulesetItem[] retItems = new NdPromSrlRulesetItem[filteredItems.size()];
        filteredItems.copyInto(retItems);
        return retItems;
    }
    
    public NdPromSrlRulesetItemContent[] getFilteredRulesetItemContents(NdPromSrlRulesetItemContent[] rulesetItemContents) {
        Vector filteredItems = new Vector(rulesetItemContents.length);
        for (int i = 0; i < rulesetItemContents.length; i++) {
            try {
                if (isEntityIncluded((NdPromEntity)rulesetItemContents[i])) {
                    filteredItems.addElement(rulesetItemContents[i]);                    
                }
            } catch (NdRomException nre) {
                throw new NdRomRuntimeException(nre);
            }
        }
        NdPromSrlRulesetItemContent[] retItems = new NdPromSrlRulesetItemContent[filteredItems.size()];
        filteredItems.copyInto(retItems);
        return retItems;        
    }    
    
    /**
     * Keeps group items that pass the entity filter and wraps each one through getEntityProxy. If
     * the handler returns normally after an error, that element is skipped and the loop continues.
     */
    public NdPromGroupItem[] getFilteredGroupItemProxies(NdPromGroupItem[] groupItems) throws NdRomException {
        Vector filteredItems = new Vector(groupItems.length);
        for (int i = 0; i < groupItems.length; i++) {
            try {
                NdPromEntity promEntity = (NdPromEntity)groupItems[i];
                if (isEntityIncluded(promEntity)) {
                    filteredItems.addElement(getEntityProxy(promEntity));                
                }
            } catch (NdRomException e) {
                filterExceptionHandler.handleException(e);
            }    
        }
        NdPromGroupItem[] retItems = new NdPromGroupItem[filteredItems.size()];
        filteredItems.copyInto(retItems);
        return retItems;        
    }
    
    /**
     * Like getFilteredGroupItemProxies, but for contents. An element that is not an NdPromEntity
     * is dropped without being tested.
     */
    public NdPromGroupItemContent[] getFilteredGroupItemContentProxies(NdPromGroupItemContent[] groupItemContents) throws NdRomException {
        Vector filteredItems = new Vector(groupItemContents.length);
        for (int i = 0; i < groupItemContents.length; i++) {
            try {
                NdPromEntityContent promEntityContent = (NdPromEntityContent)groupItemContents[i];
                if (promEntityContent instanceof NdPromEntity) {
                    if (isEntityIncluded((NdPromEntity)promEntityContent)) {
                        filteredItems.addElement(getEntityContentProxy(promEntityContent));                
                    }
                }
            } catch (NdRomException nre) {
                filterExceptionHandler.handleException(nre);
            }
        }
        NdPromGroupItemContent[] retItems = new NdPromGroupItemContent[filteredItems.size()];
        filteredItems.copyInto(retItems);
        return retItems;                
    }
   
    /**
     * Returns a proxy for a visible element, the element itself for unrecognized types, and null
     * when the element is hidden or an error is handled. Structured instances are tested before
     * NdPromInstance, so an element of both types takes the first branch.
     */
    public NdInstantiationElement getFilteredInstantiationElement(NdInstantiationElement element) throws NdRomException {
        NdInstantiationElement answer = null;
        if (element instanceof NdStructuredInstance) {
            NdStructuredInstance instance = (NdStructuredInstance)element;
            try {
                // An external sub-instance is judged by the repository item that holds it. An
                // internal one is always kept.
                if (NdPromInstanceUtil.isSubInstanceExternal(instance)) {
                    NdPromItem promItem = NdPromInstanceUtil.lookupPromItemForSubInstance(instance);
                    if (this.isItemAndEntityIncluded(promItem)) {
                        answer = (NdInstantiationElement)this.newProxyInstance(element,
                                                                               (structuredInstanceClass == null) ? 
                                                                                 (structuredInstanceClass = classForName("com.quarilix.template.engine.NdStructuredInstance")) :
                                                                                 (structuredInstanceClass));
                    }
                } else {
                    answer = (NdInstantiationElement)this.newProxyInstance(element,
                                                                           (structuredInstanceClass == null) ? 
                                                                            (structuredInstanceClass = classForName("com.quarilix.template.engine.NdStructuredInstance")) :
                                                                            (structuredInstanceClass));   
                }
            } catch (NdRomException nre) {
                // If the handler returns, answer stays null, so the element is treated as hidden.
                filterExceptionHandler.handleException(nre);
            }
        } else if (element instanceof NdInstantiationList) {
            // Instantiation lists are wrapped without any test.
            answer = (NdInstantiationElement)this.newProxyInstance(element,
                                                                   (instantiationListClass == null) ?
                                                                   (instantiationListClass = classForName("com.quarilix.template.engine.NdInstantiationList")) :
                                                                   (instantiationListClass));
        } else if (element instanceof NdPromInstance) {
            NdPromInstance promInstance = (NdPromInstance)element;
            // A repository instance is visible only if its owning item passes the full
            // authorization and filter test.
            if (this.isItemAndEntityIncluded(promInstance.getItem())) {
                answer = (NdInstantiationElement)this.newProxyInstance(element, 
                                                                      (instanceClass == null) ? 
                                                                          (instanceClass = classForName("com.quarilix.template.repository.objects.NdPromInstance")) :
                                                                          (instanceClass));
            }
        } else {
            // Elements of other types are returned as they are.
            answer = element;
        }
        return answer;
    }  
    
    static Class structuredInstanceClass;
    static Class instantiationListClass;
    /**
     * Applies getFilteredInstantiationElement to each element and drops the null results, keeping
     * order. For example, three elements with the second hidden give a two-element array. The
     * input array must be non-null.
     */
    public NdInstantiationElement[] getFilteredInstantiationElements(NdInstantiationElement[] elements) throws NdRomException {
        Vector filteredElements = new Vector(elements.length);
        for (int i = 0; i < elements.length; i++) {
            NdInstantiationElement element = elements[i];
            NdInstantiationElement testElement = getFilteredInstantiationElement(element);
            if (testElement != null) {
                filteredElements.addElement(testElement);
            }
        }
        NdInstantiationElement[] retElements = new NdInstantiationElement[filteredElements.size()];
        filteredElements.copyInto(retElements);
        return retElements;            
    }    
    
    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lazy lookups in the methods above need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
