/*
 * Collects entity content objects from a project, a directory, one item or an array of items,
 * either by walking items through an item extractor or by running a configured query and
 * flattening what it returns. Items are wrapped in filtering proxies. Each item's storage content
 * is handled as a template or an instance, and its entity content is added to a vector passed down
 * the calls, with group members added too when group traversal is on. Every addition goes through
 * the active content filter. Per-item errors are collected up to a project limit and thrown
 * together with the partial results and per-item index ranges. The unauthorized flag and the
 * active filter are instance fields written during extraction.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;
import com.quarilix.template.repository.deploy.proxy.NdFilteredPromGroupProxy;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromUnexpectedContentRuntimeException;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Vector;

public class NdPromDefaultEntityContentExtractor extends NdAbstractPromExtractor implements NdPromEntityContentExtractor {

  /**
   * Applied by construct and by resetTraverseGroups.
   */
  private static final boolean DEFAULT_TRAVERSE_GROUPS = true;

  private NdPromDefaultItemExtractor itemExtractor;

  /**
   * Active filter, consulted by updateEntityContentVector for every piece of content. The field
   * below keeps the filter built in construct so that resetFilter can restore it.
   */
  private NdPromEntityContentFilter entityContentFilter;
  private NdPromEntityContentFilter defaultEntityContentFilter;

  /**
   * When true, a group's member items are added after the group itself, and filtered group proxies
   * are kept even when the active filter rejects them.
   */
  private boolean traverseGroups;

  /**
   * Set when an item is skipped because reading it was not authorized. It is cleared only at the
   * start of extract(project), so it can carry over across directory or item extracts.
   */
  private boolean anyEntitiesUnauthorized;

  public NdPromDefaultEntityContentExtractor (NdRomExtractorConfig config, NdRomConnectionContext context)
     throws NdRomException {
    this (config,context,true);
  }

  public NdPromDefaultEntityContentExtractor (NdRomExtractorConfig config, NdRomConnectionContext context, boolean traverseGroups)
     throws NdRomException {
    super (config,context);
    // construct sets traverseGroups to its default, so the parameter must be assigned after this
    // call or it would be overwritten.
    construct(getSchemaSupport());
    this.traverseGroups = traverseGroups;
  }

  public NdPromDefaultEntityContentExtractor (NdRomExtractorConfig config, NdRomConnectionContext context, NdPromDefaultItemExtractor itemExtractor, boolean traverseGroups)
     throws NdRomException {
    super (config,context);
    // construct creates a fresh item extractor, which the next line replaces with the supplied
    // one, so the order of these steps matters.
    construct(getSchemaSupport());
    this.itemExtractor = itemExtractor;
    this.traverseGroups = traverseGroups;
  }

  public NdPromDefaultEntityContentExtractor (NdRomSchemaSupport schemaSupport) {
    super (schemaSupport);
    construct(schemaSupport);
  }

  public NdPromDefaultEntityContentExtractor (NdRomSchemaSupport schemaSupport, NdPromDefaultItemExtractor itemExtractor) {
    super (schemaSupport);
    construct(schemaSupport);
    this.itemExtractor = itemExtractor;
  }

  /**
   * Every constructor except the three-argument one delegates to calls this. Any field a
   * constructor wants to set must be assigned after this call, because it resets the item
   * extractor, both filters and traverseGroups.
   */
  protected void construct (NdRomSchemaSupport schemaSupport) {
    itemExtractor = new NdPromDefaultItemExtractor (schemaSupport);

    defaultEntityContentFilter = new NdPromEntityContentTypeSubTypeFilter(0, -1);
    // The same object becomes both the default and the active filter, so resetFilter restores
    // exactly this instance.
    entityContentFilter = defaultEntityContentFilter;

    traverseGroups = DEFAULT_TRAVERSE_GROUPS;
  }

  public NdPromEntityContent[] extract (NdPromProject project) throws NdRomException {

    // Cleared so that wereAnyEntitiesUnauthorized reports only this run.
    this.anyEntitiesUnauthorized = false;

    // Without a query config, the project's filter, if any, replaces the active filter before the
    // items are walked. It is not reset afterwards, so it stays in effect for later calls.
    if (getQueryConfig() == null) {
      NdPromEntityContentFilter filter = getEntityContentFilter(project);
      if (filter != null)
        setFilter(filter);

      return extractEntityContent(project);
    } else {
      // On the query path the active filter is left as it is. The project filter is applied
      // afterwards to the flattened results by filterEntityContent.
      if (getQueryManager() == null)
        throw new NdRomException(NdStrings.getString("CannotFindQueryManager")); //$NON-NLS-1$
      NdRomQuery query = lookupQuery(getQueryConfig());
      NdRomQueryResultSet results = executeQuery(query,project);
      NdPromEntityContent[] contents = getEntityContentFromResultSet(query.getName(),results);

      return filterEntityContent (project,contents);
    }
  }

  public boolean wereAnyEntitiesUnauthorized() {
     return anyEntitiesUnauthorized;
  }

  protected NdPromEntityContent[] extractEntityContent (NdPromProject project) throws NdRomException {

    NdPromItem[] items = itemExtractor.extract(project);

    return extractFromItems(items);
  }

  public NdPromEntityContent[] extract (NdPromDirectory directory) throws NdRomException {

    NdPromItem[] items = itemExtractor.extract(directory);

    return extractFromItems(items);
  }

  public NdPromEntityContent[] extract (NdPromItem[] items) throws NdRomException {

    return extractFromItems(items);
  }

  public NdPromEntityContent[] extract(NdPromItem item) throws NdRomException {
    return extractItem(item);
  }

  /**
   * extractItem reads storage content only through this method, so a subclass can supply it
   * differently.
   */
  protected NdPromItemStorageContent getItemStorageContent (NdPromItem item) throws NdRomException {
    return item.getItemStorageContent();
  }

  /**
   * Entity content results are added as they are, and item and directory results are expanded
   * through extract. Any other result type aborts the whole set with an exception naming the
   * object, the query and the expected class.
   */
  protected NdPromEntityContent[] getEntityContentFromResultSet(String queryName, NdRomQueryResultSet resultSet)
    throws NdRomException {

    NdRomQueryResultItem[] results = resultSet.getResults();

    int size = results.length;
    Vector v = new Vector();
    for(int resulti = 0; resulti < size; resulti++) {
      Object resultObject = results[resulti].getResultObject();
      if (resultObject instanceof NdPromEntityContent) {
         v.addElement(resultObject);  // if not traverseGroups, what to do with groupItemContents?
                                      // not traversing groups but may have some members included as a result itself
      } else if (resultObject instanceof NdPromItem) {
        // extractItem returns null when reading is denied and failing on unauthorized content is
        // off.
        NdPromEntityContent[] contents = extract((NdPromItem)resultObject);
        // null when the item is not authorized for reading
        if (contents != null)
          for (int i = 0; i < contents.length; i++)
             v.addElement(contents[i]);
      } else if (resultObject instanceof NdPromDirectory) {
        // The directory path ends in extractFromItems, which returns an array or throws, so no
        // null check is needed.
        NdPromEntityContent[] contents = extract((NdPromDirectory)resultObject);
        for (int i = 0; i < contents.length; i++)
           v.addElement(contents[i]);
      } else {
        throw new NdRomException(NdStrings.formatThree("ErrorQueryResultType",resultObject,queryName,NdPromEntityContent.class.getName()));
      }
    }

    NdPromEntityContent[] contents = new NdPromEntityContent[v.size()];
    v.copyInto(contents);
    return contents;
  }

  /**
   * With no project filter the input array is returned unchanged. Otherwise a new array keeps the
   * accepted contents in their original order.
   */
  protected NdPromEntityContent[] filterEntityContent (NdPromProject project, NdPromEntityContent[] contents) throws NdRomException {
    NdPromEntityContentFilter filter = getEntityContentFilter(project);
    if (filter == null)
      return contents;

    Vector filteredEntityContent = new Vector(contents.length);
    for (int i = 0; i < contents.length; i++) {
      if (filter.isEntityContentIncluded(contents[i])) {
        filteredEntityContent.addElement(contents[i]);
      }
    }

    NdPromEntityContent[] entityContent = new NdPromEntityContent[filteredEntityContent.size()];
    filteredEntityContent.copyInto(entityContent);

    return entityContent;
  }

  /**
   * The filter and proxy factory come from the first item's project and are used for every item.
   * The proxies replace the elements of the caller's array in place.
   */
  private NdPromItem[] applyContentFilterProxies (NdPromItem[] items) throws NdRomException {

    if (items.length > 0) {
      NdPromProject project = items[0].getProject();
      NdPromEntityContentFilter filter = getEntityContentFilter(project);
      if (filter != null) {
        NdFilteredProjectContentProxyFactory proxyFactory = new NdFilteredProjectContentProxyFactory(project,null,(NdPromEntityFilter)filter);
        for (int j = 0; j < items.length; j++)
          items[j] = (NdPromItem)proxyFactory.newProxyInstance(items[j], NdPromItem.class);
      }
    }

    return items;
  }

  /**
   * Items are extracted in turn. A resolved-entity error still contributes its partial contents,
   * while an invalid-content error contributes none. For example, with a limit of 3 and errors at
   * items 2, 5 and 7, the loop stops after item 7 and later items are not extracted.
   */
  private NdPromEntityContent[] extractFromItems (NdPromItem[] items) throws NdRomException {

    items = applyContentFilterProxies(items);

    Vector entityContent = new Vector(items.length);
    Vector errors = new Vector(items.length);
    Vector errorItems = new Vector(items.length);
    Vector indices = new Vector(items.length);
    if (items.length > 0) {
       // With a limit of 0 or less, the first error already meets the limit and stops the loop.
       int maxErrors = items[0].getProject().getTemplateManager().getMaximumErrorsToLog();
       for (int i = 0; i < items.length; i++) {
          NdPromEntityContent[] contents = null;
          try {
            contents = extract(items[i]);
          } catch (NdPromResolvedEntityException e) {
             contents = e.getResolvedContents();
             errors.addElement(e);
             errorItems.addElement(items[i]);
             if (errors.size() >= maxErrors)
                break;
          } catch (NdPromInvalidItemContentException e1) {
             NdPromItemContent content = items[i].getItemContent();
             boolean editedElementExists = false;
             if (content instanceof NdPromInstance)
               if (((NdPromInstance)content).getEditedElement() != null)
                  editedElementExists = true;
             // Wraps the invalid-content error as a resolved-entity error, recording whether the
             // instance has an edited element, so every collected error has one type.
             NdPromResolvedEntityException e2 = new NdPromResolvedEntityException(e1,editedElementExists);
             errors.addElement(e2);
             errorItems.addElement(items[i]);
             if (errors.size() >= maxErrors)
               break;
          } finally {
            // The finally block also runs before the break, so the item that hits the limit still
            // gets its range. The range pairs are start and end offsets: an item yielding 3
            // contents followed by one yielding none gives [0,3] and then [3,3]. Skipped
            // unauthorized items give an empty range.
            int[] index = new int[2];
            index[0] = entityContent.size();
            if (contents != null)
               updateEntityContentVector(entityContent,contents);
            index[1] = entityContent.size();
            indices.addElement(index);
          }
       }
    }

    NdPromEntityContent[] result = new NdPromEntityContent[entityContent.size()];
    entityContent.copyInto(result);

    // The partial result built above travels inside the exception, together with the per-item
    // ranges.
    if (errors.size() != 0)
      throw new NdPromEntityContentExtractionException (items,result,indices,errors,errorItems);

    return result;
  }

  /**
   * An unexpected-content runtime error raised while reading members becomes a checked
   * invalid-content exception for the containing item. extractFromItems then collects that as an
   * error.
   */
  private void extractGroupItems (NdPromGroupContent gc, Vector entityContent) throws NdRomException {
    NdPromGroupItemContent[] groupItemContents = null;
    try {
      groupItemContents = gc.getGroupItemContents();
      for (int i = 0; i < groupItemContents.length; i++)
         updateEntityContentVector (entityContent,groupItemContents[i]);
    } catch (NdPromUnexpectedContentRuntimeException e) {
       NdPromItem item = gc.getContainingItem();
       NdPromItemContent ic = item.getItemContent();
       NdPromInvalidItemContentException iice = new NdPromInvalidItemContentException(ic,e);
       // if editedelement is not null, need to throw resolvedentityexception, but what to put in the resolved contents?
       throw iice;
    }
  }

  /**
   * The group is added before its members, so members follow it in the output. Each one is
   * filtered separately, so a group can be dropped while its members are kept.
   */
  protected void extractEntity (NdPromEntityContent ec, Vector entityContent) throws NdRomException {
    if (ec instanceof NdPromGroupContent) {
      updateEntityContentVector(entityContent,ec);
      if (traverseGroups)
         extractGroupItems((NdPromGroupContent)ec,entityContent);
    } else {
      updateEntityContentVector(entityContent,ec);
    }
  }

  private void extractTemplate (NdPromTemplate template, Vector entityContent) throws NdRomException {

    NdPromEntityContent ec = template.getEntityContent();

    extractEntity(ec,entityContent);
  }

  /**
   * When resolving fails, the content carried by the exception is still added in the finally block
   * before the exception continues upward. This is what gives extractItem partial contents.
   */
  protected void extractInstance (NdPromInstance instance, Vector entityContent) throws NdRomException {

    NdPromEntityContent ec = null;
    try {
      try {
        ec = instance.getResolvedEntityContent();
      } catch (NdPromResolvedEntityException e) {
         ec = e.getContent();
         throw e;
      }
    } finally {
      if (ec != null) {
        extractEntity(ec,entityContent);
      }
    }
  }

  /**
   * The authorization check happens only when failing on unauthorized content is off. Content type
   * 1 is cast as a template and 3 as an instance. Any other type throws IllegalArgumentException,
   * which extractFromItems does not catch.
   */
  private NdPromEntityContent[] extractItem (NdPromItem item) throws NdRomException {

    if (!isFailOnUnauthorizedContent() && !item.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(item))) {
      this.anyEntitiesUnauthorized = true;
      return null;
    }

    Vector entityContent = new Vector();

    NdPromItemStorageContent isc = getItemStorageContent(item);

    NdPromResolvedEntityException resolveException = null;
    switch (NdPromProjectUtil.getContentType(item)) {
    case 1:
      extractTemplate((NdPromTemplate)isc,entityContent);
      break;
    case 3:
      try {
        extractInstance((NdPromInstance)isc,entityContent);
      } catch (NdPromResolvedEntityException e) {
         resolveException = e;
      }
      break;
    default:
      throw new IllegalArgumentException("Can't extract entity from item content: "+isc.getClass().getName());
    }

    NdPromEntityContent[] contents = new NdPromEntityContent[entityContent.size()];
    entityContent.copyInto(contents);

    // The exception is rethrown only after the contents are attached, so extractFromItems can
    // recover them through getResolvedContents.
    if (resolveException != null) {
      resolveException.setResolvedContents(contents);
      throw resolveException;
    }

    return contents;
  }

  protected void updateEntityContentVector (Vector vec, NdPromEntityContent[] ec) throws NdRomException {
    for (int i = 0; i < ec.length; i++)
       updateEntityContentVector(vec,ec[i]);
  }

  /**
   * A filtered group proxy is kept even when the filter rejects it, as long as groups are
   * traversed.
   */
  protected void updateEntityContentVector (Vector vec, NdPromEntityContent ec) throws NdRomException {
    if (entityContentFilter.isEntityContentIncluded(ec)) {
      vec.addElement(ec);
    } else if (traverseGroups && (ec instanceof NdFilteredPromGroupProxy)) {
      vec.addElement(ec);
    }
  }

  /**
   * Group members that are not entity content are skipped without error.
   */
  protected void updateEntityContentVector (Vector vec, NdPromGroupItemContent gc) throws NdRomException {
    if (gc instanceof NdPromEntityContent)
       updateEntityContentVector(vec,(NdPromEntityContent)gc);
  }

  public NdPromDefaultItemExtractor getItemExtractor () {
    return itemExtractor;
  }

  /**
   * Used by extract(project) and by subclasses. A null filter would make updateEntityContentVector
   * throw NullPointerException.
   */
  public void setFilter(NdPromEntityContentFilter ecFilter) {
    this.entityContentFilter = ecFilter;
  }

  public void resetFilter() {
    setFilter(defaultEntityContentFilter);
  }

  /**
   * Forwarded to the item extractor, so it changes which items extract(project) and
   * extract(directory) gather.
   */
  public void setBreadth(int breadth) {
    getItemExtractor().setBreadth(breadth);
  }

  public void resetBreadth() {
    getItemExtractor().resetBreadth();
  }

  public void setTraverseGroups(boolean traverseGroups) {
    this.traverseGroups = traverseGroups;
  }

  public void resetTraverseGroups() {
    setTraverseGroups(DEFAULT_TRAVERSE_GROUPS);
  }
}
