/*
 * Lists the direct elements of an instance. The target can be an instance, or a repository item
 * whose content resolves to one. evaluate resolves the target through getInstanceFromElement and
 * queues the root's elements as raw results, which the base class later maps into the query scope.
 * isApplicable excludes projects and requires a resolved root that is not valued.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

public class NdPromJavaXRefInnInstanceComposedOfQuery extends NdPromJavaXRefInnQuery {
  public NdPromJavaXRefInnInstanceComposedOfQuery(NdRomQueryManager qmgr) {
    super(qmgr);

    setName("InstanceComposedOf");
    setDescription(NdStrings.getString("InnInstanceComposedOfDescription"));
    setShortDescription(NdStrings.getString("InnInstanceComposedOfShortDescription"));

    setCategory("crossReference");
  }

  private void addInstanceElements(NdInstantiationElement root) {
    addRawResults(root.getElements());
  }

  protected void evaluate(Object obj) throws NdRomQueryException {
    NdInstantiationElement root = getInstanceFromElement(obj);

    // A null root means the target neither is nor holds an instance, so nothing is added.
    if (root != null) {
      addInstanceElements(root);
    }
  }

  public boolean isApplicable(NdRomQueryContext qctx) throws NdRomQueryException {
    boolean applicable = false;
    Object obj = qctx.getTarget();

    if (!(obj instanceof NdPromProject)) {
      NdInstantiationElement root = getInstanceFromElement(obj);

      applicable = ((root != null) && !root.isValued());
    }
    return applicable;
  }
}
