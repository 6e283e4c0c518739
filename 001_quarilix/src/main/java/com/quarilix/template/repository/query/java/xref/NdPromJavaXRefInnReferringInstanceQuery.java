/*
 * Finds instances, and nested instance elements, whose template is one of the templates named by
 * the target. The target may be a template, an item holding one, or an array of such objects;
 * collectTemplates gathers them as keys of a table. evaluate then extracts instance items from the
 * current scope, which is a project or a directory. It walks each instance tree depth first and
 * records every element whose template is in the table. reset must run before evaluate, because it
 * stores the session that findInstances reads the scope from and clears the table.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaContentTypeFilter;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.lang.reflect.Array;
import java.util.Hashtable;

public class NdPromJavaXRefInnReferringInstanceQuery extends NdPromJavaXRefInnQuery {
  /**
   * Built once in the constructor with content-type filter 3 and reused on every run. toInstances
   * relies on each item it returns holding an NdPromInstance.
   */
  private NdPromDefaultItemExtractor itemExtractor;
  private NdRomQuerySession session;
  /**
   * Holds the templates to match as keys, each mapped to PRESENT. collectTemplates rebuilds it on
   * every evaluation, and reset sets it to null.
   */
  private Hashtable templateTable;
  
  /**
   * Hashtable rejects null values, so every key is stored with this shared marker; only the
   * presence of a key is ever checked.
   */
  private static final String PRESENT = new String();

  public NdPromJavaXRefInnReferringInstanceQuery(NdRomQueryManager qmgr) {
    super(qmgr);

    itemExtractor = new NdPromDefaultItemExtractor(createSchemaSupport());
    itemExtractor.setFilter(new NdPromSchemaContentTypeFilter(3));

    setName("ReferringInstance");
    setDescription(NdStrings.getString("InnReferringInstanceDescription"));
    setShortDescription(NdStrings.getString("InnReferringInstanceShortDescription"));

    setCategory("crossReference");
  }

  private NdRomSchemaSupport createSchemaSupport() {
    NdRomSchemaManager manager = getQueryManager().getConnectionContext().getSchemaManager();

    return new NdRomSchemaSupport(manager);
  }

  /**
   * Casts each item's content, so an item whose content is not an instance throws
   * ClassCastException.
   */
  private NdPromInstance[] toInstances(NdPromItem items[]) throws NdRomException {
    NdPromInstance[] instances = new NdPromInstance[items.length];

    for (int i = 0; i < instances.length; i++) {
      instances[i] = (NdPromInstance)items[i].getItemContent();
    }
    return instances;
  }

  private NdPromInstance[] findInstances() throws NdRomException {
    Object scope = session.getQueryExecContext().getQueryContext().getScope();
    // A scope that is neither a project nor a directory leaves this empty, so no instances are
    // searched.
    NdPromItem itemsToSearch[] = new NdPromItem[0];

    if (scope instanceof NdPromProject) {
      itemsToSearch = itemExtractor.extract((NdPromProject)scope);
    } else if (scope instanceof NdPromDirectory) {
      itemsToSearch = itemExtractor.extract((NdPromDirectory)scope);
    }
    return toInstances(itemsToSearch);
  }

  /**
   * Each element is tested before the walk descends, so an instance and any of its sub-elements
   * can all match. Valued elements are treated as leaves. addRawResultObj drops an element that
   * has already been recorded.
   */
  private void collectMatches(NdInstantiationElement root) throws NdTemplateException {
    // populate results
    if (templateTable.get(root.getTemplate()) != null) {
      // we found a match
      addRawResultObj(root);
    }
    // end populate results
    if (!root.isValued()) {
      NdInstantiationElement[] elements = root.getElements();

      for (int i = 0; i < elements.length; i++) {
        collectMatches(elements[i]);
      }
    }
  }

  private void collectMatchingInstances() throws NdRomException, NdTemplateException {
    NdPromInstance allInstances[] = findInstances();

    for (int i = 0; i < allInstances.length; i++) {
      collectMatches(allInstances[i]);
    }
  }

  private void collectTemplates(Object obj) {
    templateTable = new Hashtable();

    NdPromTemplate template = getPromTemplateFromTarget(obj);

    if (template !=null) {
      templateTable.put(template, PRESENT);
    } else if (obj.getClass().isArray()) {
      int count = Array.getLength(obj);

      for (int i = 0; i < count; i++) {
        NdPromTemplate elementTemplate = getPromTemplateFromTarget(Array.get(obj, i));

        if (elementTemplate != null) {
          templateTable.put(elementTemplate, PRESENT);
        }
      }
    }
  }

 protected void reset(NdRomQuerySession session) {
     super.reset(session);
     this.session = session;
     templateTable = null;
  }

  protected void evaluate(Object obj) throws NdRomQueryException {
    try {
      collectTemplates(obj);
      // An empty table skips the scope scan entirely.
      if (templateTable.size() >0) {
        collectMatchingInstances();
      }
    }
    catch (NdTemplateException e) {
      throw new NdRomQueryException(e);
    }
    catch (NdRomException e) {
      throw new NdRomQueryException(e);
    }
  }

  public boolean isApplicable(NdRomQueryContext qctx) throws NdRomQueryException {
    Object obj = qctx.getTarget();
    NdPromTemplate template = getPromTemplateFromTarget(obj);
    // Any non-null array is accepted here even if it holds no templates; evaluate then finds
    // nothing.
    return (obj != null && (template != null || obj.getClass().isArray()));
  }

  /**
   * Execute the query directly on the given target
   * @param qctx the parent query context
   * @param target the target 
   * @return the results as an object array
   * @exception NdRomQueryException - thrown if there is a problem with the query
   */

  public Object[] executeDirectly(NdRomQueryContext qctx, Object target) throws NdRomQueryException {
    // Public override of the protected base method, with unchanged behaviour.
    return super.executeDirectly(qctx, target);
  }
}
