/*
 * Runs a cross-reference query primitive over the elements an iterator yields and keeps every
 * element the primitive accepts for the query's target. runQuery sets up the iterator from the
 * session's context and passes each element through runQueryOnElements; generic properties are
 * first wrapped as slots with their current parent. Accepted elements are kept in a Hashtable used
 * as a set and finally stored as result items, optionally expanded to their contents.
 * executeDirectly runs one such query on a new context that targets a given object and flattens
 * the result tree, and executeDeep repeats this on each newly found object to gather the
 * transitive closure.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.FixableObject;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.NdRomQuerySessionListener;
import com.quarilix.template.repository.query.NdRomQuerySessionManagingContext;
import com.quarilix.template.repository.query.checker.xref.NdPromAbstractXRefQueryPrimitive;
import com.quarilix.template.repository.query.java.NdRomJavaQuery;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** NdPromJavaXRefQuery
 *
 * Executable Java Query for cross-reference query primitives
 * (NdPromAbstractXRefQueryPrimitive).
 */

public abstract class NdPromJavaXRefQuery extends NdRomJavaQuery {
	public NdPromJavaXRefQuery(NdRomQueryManager queryManager) {
		super(queryManager);
		setCategory ("crossReference");
	}

	/**
	 * Builds a context that targets object within the caller's scope, runs the query without
	 * content expansion and appends the flattened result objects to vector. When the caller's
	 * context manages a session whose current session is a listener, that session is added as a
	 * listener on the new session so it observes the nested run.
	 */
	protected void executeDirectly(NdRomQueryContext nqc,Object object,Vector vector) 
		throws NdRomQueryException {
		NdPromQueryContext npqc=(NdPromQueryContext)nqc;
		NdPromQueryContext newContext = 
			npqc.createContext(npqc.getQueryManager(), object, npqc.getScope());
		newContext.setExecutionType(0);
		NdRomQuerySession session = getQuerySession(newContext);
		if(nqc instanceof NdRomQuerySessionManagingContext) {
			NdRomQuerySession oldSession =
				((NdRomQuerySessionManagingContext)nqc).getCurrentQuerySession();
			if(oldSession instanceof NdRomQuerySessionListener) {
				session.addSessionListener((NdRomQuerySessionListener)oldSession);
			}
		}
		runQuery(session, false);
		extractResultObjects(session.getResultSet().getResults(),vector);
	}

	/**
	 * Depth-first transitive closure in which table holds every object already added, so each
	 * reachable object enters vector once and cycles end. If A references B and B references A,
	 * executeDeep(A) adds B, then from B adds A (the start object is not put in table first), then
	 * from A finds B already present and stops. Objects the primitive does not apply to are
	 * neither added nor expanded.
	 */
	protected void executeDeep(NdRomQueryContext nqc,Object object,Vector vector,Hashtable table) 
		throws NdRomQueryException {
		Vector newVector = new Vector();
		executeDirectly (nqc,object,newVector);
		for(int i=0; i<newVector.size(); i++) {
			Object newObject = newVector.elementAt(i);
			if ((table.get(newObject)==null) && getQueryPrimitive().isApplicable(newObject)) {
				table.put (newObject,newObject);
				vector.addElement(newObject);
				executeDeep(nqc,newObject,vector,table);
			}
		}
	}

	/**
	 * Non-editable entities and fixable objects count as resolved; a target of any other kind is
	 * accepted as is.
	 */
	protected boolean isTargetResolvedOrFixed(Object target) {
		boolean result = true;
		if(target instanceof AbstractPromEntity) {
			result = !((AbstractPromEntity) target).isEditable();
		}
		else if(target instanceof FixableObject) {
			result = !((FixableObject) target).isEditable();
		}
		return result;
	}

	protected abstract boolean isArgumentApplicable(Object argument);

	/**
	 * Records argument only if it is new, is not the target itself, both sides pass their
	 * applicability checks and the primitive accepts the pair; because of the short-circuit order,
	 * execute runs only for arguments not yet in table.
	 */
	protected void runQueryOnElements(Object target,Object argument,Hashtable table) throws NdRomQueryException {
		if((!table.containsKey(argument)) && 
			(target!=argument) &&
			getQueryPrimitive().isApplicable(target) &&
			isArgumentApplicable(argument) &&
			getQueryPrimitive().execute(target,argument)) {
				table.put(argument,argument);
		}
	}

	/**
	 * Makes one result item per recorded key, or, with withContents, one item per content object
	 * found for each key in scope. Items follow Hashtable key enumeration order, not the order of
	 * iteration.
	 */
	protected NdRomQueryResultItem[] extractResults(Hashtable table, Object scope, boolean withContents) {
		Enumeration keys = table.keys();
		Vector results = new Vector(table.size());
		while (keys.hasMoreElements()) {
			Object next = keys.nextElement();
			if (withContents) {
				Object resultObjects[] = NdPromQueryUtil.findContentsForQueryResultObject(next,scope);
				for (int i=0; i<resultObjects.length; i++) {
					Object resultObject = resultObjects[i];
					results.addElement(new NdRomQueryResultItemImpl(resultObject));
				}
			} else {
				results.addElement(new NdRomQueryResultItemImpl(next));
			}
		}
		NdRomQueryResultItemImpl resultArray[] = new NdRomQueryResultItemImpl[results.size()];
		results.copyInto(resultArray);
		return resultArray;
	}	

	protected boolean isScopeApplicable(Object scope) {
		return (scope instanceof NdPromProject);
	}

	/**
	 * Pairs the property with the element the iterator is currently inside, so the primitive sees
	 * the property together with its owner.
	 */
	protected Object wrapProperty(NdPromGenericProperty property) {
		return new NdPromQuerySlot(getIterator().getCurrentParent(), property);
	}

	/**
	 * Flattens the item tree depth-first, each parent before its children; a null array adds
	 * nothing.
	 */
	protected void extractResultObjects(NdRomQueryResultItem items[], Vector results) {
		int numItems = (items!=null) ? items.length : 0;
		for (int i=0; i<numItems; i++) {
			results.addElement(items[i].getResultObject());
			extractResultObjects(items[i].getChildren(), results);
		}
	}

	/*************************************************************************
	 * Overriding methods
	 *************************************************************************/

	public boolean isApplicable(NdRomQueryContext queryContext) throws NdRomQueryException {
		// Editable targets are rejected before the inherited check runs.
		return isTargetResolvedOrFixed(queryContext.getTarget()) && super.isApplicable(queryContext);
	}

	/**
	 * results chooses whether found objects are expanded to their contents when stored. The result
	 * set is always replaced, with an empty array when the iterator or primitive is missing or the
	 * primitive does not apply to the target.
	 */
	public void runQuery(NdRomQuerySession querySession,boolean results) throws NdRomQueryException {
		NdRomQueryContext queryContext = 
			querySession.getQueryExecContext().getQueryContext();
		Object target = queryContext.getTarget();
		NdPromAbstractXRefQueryPrimitive primitive = (NdPromAbstractXRefQueryPrimitive)getQueryPrimitive();
		Hashtable table = new Hashtable();
		if((getIterator()!=null) && (primitive!=null)) {
			if(primitive.isApplicable(target)) {
				// The primitive's state and the manager's dynamic caches are reset before the
				// iterator starts, so an earlier run does not affect this one; the cast requires
				// the manager to be an NdRomDefaultQueryManager.
				primitive.resetForQuery(queryContext);
				((NdRomDefaultQueryManager) getQueryManager()).clearDynamicCaches();
				getIterator().initialize(queryContext);
				while(getIterator().hasNext()) {
					try {
						Object element = null;
						Object argument = getIterator().next();
						// Enumeration items pass through unchanged; other generic properties are
						// wrapped with their owner.
						if((argument instanceof NdPromGenericProperty) && !(argument instanceof NdPromEnumerationItem)) {
							element = wrapProperty((NdPromGenericProperty)argument);
						}
						else {
							element = argument;
						}
						runQueryOnElements(target,element,table);
					}
					catch(Exception exc) {
						// A failure on one element goes to handleQueryRunException instead of
						// leaving the loop directly.
						handleQueryRunException(querySession, exc);
					}
				}
			}
		}
		querySession.getResultSet().setResults(extractResults(table, queryContext.getScope(), results));
	}

	public void runQuery(NdRomQuerySession querySession) throws NdRomQueryException {
		// Default entry point that stores results expanded to contents, whereas executeDirectly
		// passes false.
		runQuery (querySession,true);
	}

	public Object[] executeDirectly(NdRomQueryContext nqc,Object object) 
		throws NdRomQueryException {
		Vector vector = new Vector();
		executeDirectly(nqc,object,vector);
		Object results[] = new Object[vector.size()];
		vector.copyInto(results);
		return results;
	}

	public Object[] executeDeep(NdRomQueryContext nqc,Object object) 
		throws NdRomQueryException {
		// One visited table is shared by the whole recursion, so each reachable object is expanded
		// at most once per call.
		Hashtable table = new Hashtable();
		Vector vector = new Vector();
		executeDeep(nqc,object,vector,table);
		Object results[] = new Object[vector.size()];
		vector.copyInto(results);
		return results;
	}
}
