/*
 * Finds the template an instance was created from. The target is resolved to an instantiation
 * element through getInstanceFromElement. When that element is a repository instance, its template
 * is recorded as a raw result, which the base class later resolves to matching contents within the
 * query scope. Template lookup failures are rethrown as query exceptions. isApplicable mirrors
 * this path: projects are excluded, and the target must resolve to an NdPromInstance.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

public class NdPromJavaXRefInnOfTemplateQuery extends NdPromJavaXRefInnQuery {
  public NdPromJavaXRefInnOfTemplateQuery(NdRomQueryManager qmgr) {
    super(qmgr);

    setName("OfTemplate");
    setDescription(NdStrings.getString("InnOfTemplateDescription"));
    setShortDescription(NdStrings.getString("InnOfTemplateShortDescription"));

    setCategory("crossReference");
  }

  private void addInstanceTemplate(NdPromInstance instance) throws NdTemplateException {
    addRawResultObj(instance.getTemplate());
  }

  protected void evaluate(Object obj) throws NdRomQueryException {
    NdInstantiationElement root = getInstanceFromElement(obj);

    if (root != null) {
      if (root instanceof NdPromInstance) {
        try {
          addInstanceTemplate((NdPromInstance)root);
        } catch (NdTemplateException e) {
          // Wraps the failure so that the base runQuery can pass it to handleQueryRunException
          // like any other run error.
          throw new NdRomQueryException(e);
        }
      }
    }
  }

  public boolean isApplicable(NdRomQueryContext qctx) throws NdRomQueryException {
    boolean applicable = false;
    Object obj = qctx.getTarget();

    if (!(obj instanceof NdPromProject)) {
      NdInstantiationElement root = getInstanceFromElement(obj);

      applicable = ((root != null) && (root instanceof NdPromInstance));
    }
    return applicable;
  }

  /**
   * Execute the query directly on the given target
   * @param qctx the parent query context
   * @param target the target 
   * @return the results as an object array
   * @exception NdRomQueryException - thrown if there is a problem with the query
   */

  public Object[] executeDirectly(NdRomQueryContext qctx, Object target) throws NdRomQueryException {
    // Widens the protected base method to public without changing it. The base runs this query on
    // target in a fresh context that shares qctx's scope, then flattens the result tree into an
    // array.
    return super.executeDirectly(qctx, target);
  }
}
