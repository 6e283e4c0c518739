/*
 * Holds one basis of a fixed dimension and groups constraint disjuncts by the test predicate each
 * carries. addConstraint files a disjunct under its testCondition and then merges the caller's
 * basis into the owned one. clearConstraints empties the groups but leaves the basis as merged.
 * The groups live in a TreeMap, so toString prints the basis and then each predicate in natural
 * order, followed by the normalized and convex forms of its disjuncts.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NdSingleBasisDomain implements NdDomain {
    private final NdBasis basis;
    /**
     * Maps each NdTopLevelPredicate to a list of NdDisjunct in insertion order. Without a
     * comparator, the TreeMap needs mutually comparable keys, or put throws ClassCastException.
     */
    private final Map disjunctsByPredicate;
    /**
     * All instances share this key, built from the constant false predicate, for disjuncts whose
     * test condition is null.
     */
    private static final NdTopLevelPredicate defaultPredicate = new NdTopLevelPredicate(NdConstantLogical.falseValue);

    public NdSingleBasisDomain(int dimension) {
        basis = new NdBasisImpl(this, dimension);
        disjunctsByPredicate = new TreeMap();
    }

    private void addDisjunct(NdTopLevelPredicate predicate, NdDisjunct disjunct) {
        if (predicate == null)
            predicate = defaultPredicate;
        List list = (List) disjunctsByPredicate.get(predicate);
        if (list == null) {
            list = new ArrayList();
            disjunctsByPredicate.put(predicate, list);
        }
        list.add(disjunct);
    }

    public Set getAllTestPredicates() {
        return disjunctsByPredicate.keySet();
    }

    /**
     * Returns null for a predicate with no disjuncts, and does not map a null argument to the
     * default key the way addDisjunct does.
     */
    public List getDisjunctsByTestPredicate(NdTopLevelPredicate p) {
        return (List) disjunctsByPredicate.get(p);
    }

    public void addConstraint(NdBasis b, NdDisjunct ndDisjunct) {
        addDisjunct(ndDisjunct.testCondition, ndDisjunct);
        basis.union(b);
    }

    public void clearConstraints() {
        disjunctsByPredicate.clear();
    }

    public NdBasis getBasis() {
        return basis;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(basis).append("\n");
        for (Iterator iter = disjunctsByPredicate.keySet().iterator(); iter.hasNext();) {
            NdTopLevelPredicate p = (NdTopLevelPredicate) iter.next();
            buf.append("\tpred=").append(p).append("\n");
            for (Iterator iterator1 = getDisjunctsByTestPredicate(p).iterator(); iterator1.hasNext();) {
                NdDisjunct cjt = (NdDisjunct) iterator1.next();
                buf.append("\tnorm=").append(cjt.disjunct == null ? "null" : cjt.disjunct.toString()).append("\n").append("\tconv=").append(cjt.convex == null ? "null" : cjt.convex.toString()).append("\n");
            }

        }

        return buf.toString();
    }

}
