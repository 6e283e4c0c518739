package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.java.NdRomJavaQuery;

import java.util.Enumeration;
import java.util.Vector;

/**
 * NdPromJavaXRefInnQuery  is the roots class for all java queries that
 * cross reference instances.
 * 
 */

public abstract class NdPromJavaXRefInnQuery extends NdRomJavaQuery {

  /**
   * Objects found by evaluate, kept in insertion order without duplicates. Each run clears them
   * through reset, so one query object must not run two queries at the same time.
   */
  private Vector rawResults = new Vector();

  public NdPromJavaXRefInnQuery(NdRomQueryManager qmgr) {
    super(qmgr);
  }

  /**
   * Each raw result is mapped to its contents within the query scope. One raw object may yield
   * several result objects or none.
   */
  protected void updateResults(NdRomQuerySession session) {
    Enumeration enm = rawResults.elements();

    while (enm.hasMoreElements()) {
      Object obj = enm.nextElement();

      // Find the contents for this raw result within the query scope

      Object[] foundObjects = NdPromQueryUtil.findContentsForQueryResultObject(obj, session.getQueryExecContext().getQueryContext().getScope());

      for (int i = 0; i < foundObjects.length; i++) {
        session.getResultSet().addResultObj(foundObjects[i]);
      }
    }
  }
  /**
   * Called first by runQuery, so an earlier run's raw results never reach the next one.
   */
  protected void reset(NdRomQuerySession session) {
    rawResults.removeAllElements();
  }

  /**
   * contains compares with equals, so equal objects are kept once. The linear check makes adding n
   * objects O(n²).
   */
  protected void addRawResultObj(Object obj) {
    if(!rawResults.contains(obj)) {
      rawResults.addElement(obj);
    }
  }

  protected void addRawResults(Object objs[]) {
    // A null array adds nothing.
    for (int i = 0, count = objs == null ? 0 : objs.length; i < count; i++) {
      addRawResultObj(objs[i]);
    }
  }

  /**
   * Unwraps repository items recursively until an instance is reached. Returns null for anything
   * else, or when reading item content fails; that failure is only traced.
   */
  protected NdInstantiationElement getInstanceFromElement(Object obj) {
    NdInstantiationElement result = null;

    if (obj instanceof NdPromInstance) {
      result = (NdPromInstance)obj;
    }
    else if (obj instanceof NdPromItem) {
      try {
        result = getInstanceFromElement(((NdPromItem)obj).getItemContent());
      } catch (NdRomException e) {
        NdPromInternalQueryUtil.verboseDbgTrace(e);
      }
    }
    return result;
  }
  /**
   * Same idea as getInstanceFromElement, but it unwraps just one level and looks for templates.
   */
  protected NdPromTemplate getPromTemplateFromTarget(Object target) {
    NdPromTemplate result = null;

    if (target instanceof NdPromTemplate)
      result = (NdPromTemplate)target;
    else {
      try {        
        // getItemContent is called twice. A failure in either call is traced and leaves the result
        // null.
        if ((target instanceof NdPromItem) && ((NdPromItem)target).getItemContent() instanceof NdPromTemplate) {
          result = (NdPromTemplate)((NdPromItem)target).getItemContent();
        }
      }
      catch (NdRomException e) {
        NdPromInternalQueryUtil.verboseDbgTrace(e);
      }
    }
    return result;
  }
  protected abstract void evaluate(Object obj) throws NdRomQueryException;
  /**
   * isScopeApplicable
   *
   * @param obj the query object scope
   * @return true if the input object is applicable as a scope
   */
  protected boolean isScopeApplicable(Object obj) {
    return (obj instanceof NdPromProject) || (obj instanceof NdPromDirectory);
  }
  /**
   * Extract all the <code>result objects</code> from an array of query results:
   *
   * @param results    the results to extract the query results from
   * @param destVector the vector to place the <code>result objects</code> in
   */
  
  protected void extractResultObjects(NdRomQueryResultItem results[], Vector destVector) {
    // Depth-first, with each parent before its children; a null children array ends the recursion.
    for (int i = 0, count = results == null ? 0 : results.length; i < count; i++) {
      destVector.addElement(results[i].getResultObject());
      extractResultObjects(results[i].getChildren(), destVector);
    }
  }

  /**
   * Execute the query directly on the given target
   * @param qctx the parent query context
   * @param target the target
   * @return the results as an object array
   * @exception NdRomQueryException - thrown if there is a problem with the query
   */

  protected Object[] executeDirectly(NdRomQueryContext qctx, Object target) throws NdRomQueryException {
    // The new context takes the given target but keeps the parent's query manager and scope.
    NdPromQueryContext tmpCtx = ((NdPromQueryContext)qctx).createContext(qctx.getQueryManager(), target, qctx.getScope());
    
    tmpCtx.setExecutionType(0);

    NdRomQuerySession session = getQuerySession(tmpCtx);

    runQuery(session);

    NdRomQueryResultItem[] resItems = session.getResultSet().getResults();
    Vector temp = new Vector();

    extractResultObjects(resItems, temp);

    Object[] retVal = new Object[temp.size()];

    temp.copyInto(retVal);
    return retVal;
  }
  /**
   * Order matters: reset clears the last run, evaluate fills rawResults, and updateResults
   * resolves them against the scope. If evaluate throws, the handler is called and anything
   * collected before the failure is still published, unless the handler throws.
   */
  public void runQuery(NdRomQuerySession session) throws NdRomQueryException {
    reset(session);

    Object target = session.getQueryExecContext().getQueryContext().getTarget();

    try {
      evaluate(target);
    } catch (Exception e) {
      handleQueryRunException(session, e);
    }
    updateResults(session);
  }
}
