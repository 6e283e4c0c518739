/*
 * Abstract base for a collection of sub-intervals on one named variable, kept in a mutable list
 * that subclasses fill through insertInterval and merge. getIntervals hands out that live list
 * itself, so callers share and can change the stored intervals. The shape-visitor entry points
 * throw an API error, and getBasis returns null.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NdMultiInterval implements NdInterval {
	protected final NdNamedTerm variable;
	/**
	 * Untyped list; subclasses store their single intervals here and read them back by index.
	 */
	protected final List       intervals;
	
	NdMultiInterval(NdNamedTerm t) {
		this.variable = t;
		intervals = new ArrayList();
	}
	
	public abstract void  merge(NdMultiInterval m);
	public abstract NdInterval cloneMe();
	public abstract void  insertInterval(NdSingleInterval interval);

	public Object accept(NdShapeVisitor v, Object input) throws NdShapeException {
		throw NdBaseObject.apiError("Visitor is not supported");
	}

	public NdBasis getBasis() {
		return null;
	}

	public NdShape[] getElements() {
		throw NdBaseObject.apiError("Visitor is not supported");
	}

	public String getVariableName() {
		return variable.getName();
	}

	public void clear() {
		intervals.clear();
	}

	/**
	 * Returns the internal list, not a copy, so changes made through it alter this object.
	 */
	public List getIntervals() {
		return intervals;
	}
	
	/**
	 * With variable x and intervals a and b, the result is "{x: a; b}". The separator goes only
	 * between items, and an empty list gives "{x: }".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append('{').append(variable.getName()).append(": ");
		
		for(Iterator it = intervals.iterator(); it.hasNext(); ) {
			sb.append(it.next());
			if(it.hasNext()) {
				sb.append("; ");
			}
		}
		sb.append('}');
		
		return sb.toString();
	}

	/**
	 * The name argument is ignored; output always uses the stored variable's name.
	 */
	public String toAnalyticalString(String name) {
		return toString();
	}
}
