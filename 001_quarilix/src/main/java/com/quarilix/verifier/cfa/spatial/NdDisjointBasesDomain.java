package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Implements a domain (of disjuncts) for a conjunctive state over disjoint bases.
 */
public class NdDisjointBasesDomain implements NdDomain {

	// mapping of each basis to all its disjuncts...
	private final Map basisDisjuncts;
	/**
	 * Maps a variable name to the basis that currently holds it. After a merge, every variable of
	 * the merged bases points to the surviving base.
	 */
	private final Map variableBases;
    private final Map predicateDisjuncts;
    /**
     * Index key for disjuncts with a null test condition. The predicate index is a TreeMap with
     * natural ordering, which rejects null keys.
     */
    private static final NdTopLevelPredicate defaultPredicate;

    static
    {
        defaultPredicate = new NdTopLevelPredicate(NdConstantLogical.falseValue);
    }

	public NdDisjointBasesDomain() {
		basisDisjuncts = new java.util.HashMap();
		variableBases = new java.util.HashMap();
        predicateDisjuncts = new TreeMap();
	}

    private void addToPredicateIndex(final NdTopLevelPredicate predicate, final NdDisjunct disjunct)
    {
        // Keys must be mutually comparable for the TreeMap. A null predicate is filed under the
        // false-valued default.
        NdTopLevelPredicate key = (predicate==null) ? defaultPredicate : predicate;
		List l = (List) predicateDisjuncts.get(key);
        if (l == null)
        {
            l = new ArrayList();
            predicateDisjuncts.put(key, l);
        }
		l.add(disjunct);
    }

	/**
	 * The disjunct lists are copied, so adding to the copy leaves this domain's lists untouched.
	 * Bases, disjuncts and predicate keys are shared by both domains.
	 */
	public NdDisjointBasesDomain duplicate() {
		NdDisjointBasesDomain n = new NdDisjointBasesDomain();
		Iterator itr = basisDisjuncts.keySet().iterator();
		while (itr.hasNext()) {
			NdBasis basis = (NdBasis) itr.next();
			List disj = (List) basisDisjuncts.get(basis);
			// clone the list itself!
			List disjcopy = new ArrayList();
			disjcopy.addAll(disj);
			n.basisDisjuncts.put(basis, disjcopy);
		}
		n.variableBases.putAll(variableBases);
        // and now the same with the predicate disjuncts
        itr = predicateDisjuncts.keySet().iterator();
        while (itr.hasNext())
        {
            NdTopLevelPredicate key = (NdTopLevelPredicate) itr.next();
            List disj = (List) predicateDisjuncts.get(key);
			// clone the list!
			List disjcopy = new ArrayList();
			disjcopy.addAll(disj);
			n.predicateDisjuncts.put(key, disjcopy);
        }
		return n;
	}

	public NdBasis getBasis(final NdNamedTerm varName) {
		return (NdBasis) variableBases.get(varName.name);
	}

    public int getMaxDimension() {
        int maxdim = 0;
        Iterator itr = basisDisjuncts.keySet().iterator();
        while (itr.hasNext()) {
            NdBasis basis = (NdBasis) itr.next();
            maxdim = java.lang.Math.max(basis.getDimension(), maxdim);
        }
        return maxdim;
    }

	/**
	 * Adds a boolean constraint into this store,
	 * based on the basis and single disjunct it refers to
	 *
	 * @param basis
	 * @param disjunct
	 */
	public void addConstraint(final NdBasis basis, final NdDisjunct disjunct) {
		NdBasis base = null;
		NdBasisImpl basisimpl = (NdBasisImpl) basis;
		// The basis must be an NdBasisImpl, or the cast throws. It is bound to this domain before
		// any merging.
		basisimpl.setDomain(this);
		int i;
		int varcount = basis.getDimension();
		//
		// now try to add the constraint into that base
		List alsoInBase = new ArrayList();
		// The first variable already owned by a basis picks the surviving base. Each other
		// distinct owning basis is collected once for merging.
		for (i = 0; i < varcount; i++) {
			final NdNamedTerm var = basis.getVariable(i);
			NdBasis lbase = (NdBasis) variableBases.get(var.name);
			if (lbase != null) {
				if (lbase != base) {
					if (base == null)
						base = lbase;
					else if (!alsoInBase.contains(lbase)) {
						// variable in different disjoint base...
						alsoInBase.add(lbase);
					}
				}
			}
		}
		// For example, take a new basis {x,y} where x is held by A and y by B. A absorbs B and the
		// new basis, all their variables map to A, and B's disjuncts move into A's list.
		if (base != null) {
			int alsocount = alsoInBase.size();
			for (i = 0; i < alsocount; i++) {
				base.union((NdBasis) alsoInBase.get(i));
			}
			base.union(basis);

			int totalcount = base.getDimension();
			// Remap every variable of the merged base, including those that came only from
			// absorbed bases.
			for (i = 0; i < totalcount; i++) {
				NdNamedTerm var = base.getVariable(i);
				variableBases.put(var.name, base);
			}
		} else {
			// no conflict -> add it! (redundant adding of variableBases is ok)
			for (i = 0; i < varcount; i++) {
				NdNamedTerm var = basis.getVariable(i);
				variableBases.put(var.name, basis);
			}
			base = basis;
		}

		// Disjuncts are always filed under the surviving base, never under an absorbed one.
		List disjlist = (List) basisDisjuncts.get(base);
		if (disjlist == null) {
			disjlist = new ArrayList();
			basisDisjuncts.put(base, disjlist);
		}
		disjlist.add(disjunct);

        // add to the predicate index
        addToPredicateIndex(disjunct.testCondition, disjunct);

		//
		// now lets see whether we also have to collapse the disjuncts
		// in these or those bases into this one.
		int alsocount = alsoInBase.size();
		// The disjuncts of absorbed bases must be copied before their entries are removed below,
		// or they would be lost.
		for (i = 0; i < alsocount; i++)
			disjlist.addAll((List) basisDisjuncts.get(alsoInBase.get(i)));

		for (i = alsocount - 1; i >= 0; i--)
			basisDisjuncts.remove(alsoInBase.get(i));
	}

	/**
	 * Live key-set iterator; adding a constraint while iterating changes the map underneath it.
	 */
	public Iterator basisIterator() {
		return basisDisjuncts.keySet().iterator();
	}

	public List getDisjuncts(final NdBasis basis) {
		return (List) basisDisjuncts.get(basis);
	}

    /**
     * Returns the disjuncts indexed under the given test predicate.
     */
    public List getDisjunctsByTestPredicate(NdTopLevelPredicate condition) {
        // Returns null when nothing is indexed under the condition. Disjuncts without a test
        // condition are found under the false-valued default key.
        return (List) predicateDisjuncts.get(condition);
    }

    public Set getAllTestPredicates() {
        // Live key set in TreeMap order.
        return predicateDisjuncts.keySet();
    }

	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (basisDisjuncts.keySet().size() > 0) {
			Iterator baseItr = basisDisjuncts.keySet().iterator();
			while (baseItr.hasNext()) {
				NdBasis basis = (NdBasis) baseItr.next();
				buf.append(basis).append("\n================\n");
				List disjuncts = getDisjuncts(basis);
				Iterator disjItr = disjuncts.iterator();
				while (disjItr.hasNext()) {
					NdDisjunct disjunct = (NdDisjunct) disjItr.next();
					buf.append("\tnorm=").append(disjunct.disjunct == null ? "null" : disjunct.disjunct.toString()).append("\n");
					buf.append("\tpred=").append(disjunct.testCondition == null ? "null" : disjunct.testCondition.toString()).append("\n");
					buf.append("\tconv=").append(disjunct.convex == null ? "null" : disjunct.convex.toString()).append("\n");
				}
			}
		} else
			buf.append("empty domain");
		return buf.toString();
	}
}
