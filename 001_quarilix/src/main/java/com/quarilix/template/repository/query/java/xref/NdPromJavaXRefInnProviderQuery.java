/*
 * Reports the template a parameter refers to. Only NdAbstractParameter targets are applicable.
 * evaluate records the parameter's template as a raw result, which the base class later resolves
 * to contents in the query scope. It wraps template lookup failures in a query exception.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

public class NdPromJavaXRefInnProviderQuery extends NdPromJavaXRefInnQuery {
  public NdPromJavaXRefInnProviderQuery(NdRomQueryManager qmgr) {
    super(qmgr);

    setName("Provider");
    setDescription(NdStrings.getString("InnProviderDescription"));
    setShortDescription(NdStrings.getString("InnProviderShortDescription"));

    setCategory("crossReference");
  }

  private void addParameterTemplate(NdAbstractParameter parameter) throws NdTemplateException {
    addRawResultObj(parameter.getTemplate());
  }

  protected void evaluate(Object obj) throws NdRomQueryException {
    // Repeats the isApplicable test, so a run on any other target type ends with no results
    // instead of a failed cast.
    if (obj instanceof NdAbstractParameter) {
      try {
        addParameterTemplate((NdAbstractParameter)obj);
      } catch (NdTemplateException e) {
        throw new NdRomQueryException(e);
      }
    }
  }

  public boolean isApplicable(NdRomQueryContext qctx) throws NdRomQueryException {
    Object obj = qctx.getTarget();

    return (obj instanceof NdAbstractParameter);
  }
}
