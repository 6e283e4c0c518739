/*
 * Represents a box-shaped region over a basis as a map from variable name to a single interval,
 * where a variable with no entry is unconstrained. Intersect, transpose, projection,
 * removeIntervals and cloneMe never change the receiver: each builds a new cube, fills it with
 * interval objects taken from its inputs, and returns it. The one shared EMPTY_SET instance stands
 * for the empty region and is recognised by identity or by its empty flag. putInterval updates the
 * degenerate flag and invalidates the cached hash when it adds an entry, while isDegenerate
 * recomputes the flag from scratch.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.intervals.NdInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntervalConstraint;
import com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NdHyperCube implements NdDiscreetConvex {

    /**
     * Shared instance for the empty region; it has no basis and no interval map, and the methods
     * that check the empty flag return before touching either.
     */
    public static final NdHyperCube EMPTY_SET = new NdHyperCube();

    private NdBasis basis;
    /**
     * Maps a variable name (String) to its NdSingleInterval; a name without an entry means the
     * cube places no bound on that variable.
     */
    private final Map intervals;
    /**
     * Raised by putInterval whenever a degenerate interval is added and never lowered there;
     * isDegenerate overwrites it with a fresh scan.
     */
    private boolean degenerate;
    /**
     * Holds the last computed hash and is trusted only while hashValid is true; putInterval clears
     * hashValid.
     */
    private int hashCache;
    private boolean hashValid;
    /**
     * True only for the cube built by the private constructor, that is EMPTY_SET.
     */
    private final boolean empty;

    /**
     * Reached only through the EMPTY_SET initializer, so basis and intervals stay null for that
     * instance.
     */
    private NdHyperCube() {
        // this is only used for creating the empty set
        intervals = null;
        empty = true;
    }

    /**
     * A new cube has no intervals and is therefore unconstrained in every basis variable; the
     * basis must be non-null.
     */
    public NdHyperCube(final NdBasis base) {
        NdBaseObject.advAssertNonNull(base);
        intervals = new HashMap();
        basis = base;
        degenerate = false;
        hashValid = false;
        empty = false;
    }

    /**
     * The body is empty, so the setFrozen(true) calls at the end of the building methods have no
     * effect on the cube.
     */
    void setFrozen(final boolean frozen) {
    }

    public boolean isEmptySet() {
        return empty;
    }

    public boolean isUniversum() {
        NdAssert.fail("Not implemented");
        return false;
    }

    public Object accept(NdShapeVisitor v, Object parm) throws NdShapeException {
        return v.visit(this, parm);
    }

    /**
     * Builds one shape per constrained variable, looking each stored name up in the basis so that
     * makeShape receives the basis's own term; the array order follows the hash map's iteration,
     * not the basis order.
     */
    public NdShape[] getElements() {
        // return al intervals in this hypercube
        NdShape[] elements = new NdShape[intervals.size()];
        int count = 0;
        Iterator itr = intervals.keySet().iterator();
        while (itr.hasNext()) {
            String varname = (String) itr.next();
            NdSingleInterval siv = (NdSingleInterval) intervals.get(varname);
            int idx = basis.getVariableIndex(varname);
            NdNamedTerm tc = basis.getVariable(idx);
            elements[count++] = siv.makeShape(tc);
        }
        return elements;
    }

    /**
     * Returns null when the variable is unconstrained; otherwise the shape made for the given
     * term, cast to NdIntervalConstraint.
     */
    public NdIntervalConstraint getConstraint(final NdNamedTerm varname) {
        NdIntervalConstraint sic = null;
        NdSingleInterval siv = getInterval(varname.getName());
        if (siv != null)
            sic = (NdIntervalConstraint) siv.makeShape(varname);
        return sic;
    }

    /**
     * Same lookup as getConstraint but without the cast, so any shape that makeShape returns is
     * passed on.
     */
    public NdShape getElement(final NdNamedTerm varname) {
        NdShape se = null;
        NdSingleInterval siv = getInterval(varname.getName());
        if (siv != null)
            se = siv.makeShape(varname);
        return se;
    }

    /**
     * Same walk as getElements, but each shape is cast to a constraint; the array length equals
     * the number of constrained variables.
     */
    public NdIntervalConstraint[] getConstraints() {
        // return al intervals in this hypercube
        NdIntervalConstraint[] elements = new NdIntervalConstraint[intervals.size()];
        int count = 0;
        Iterator itr = intervals.keySet().iterator();
        while (itr.hasNext()) {
            String varname = (String) itr.next();
            NdSingleInterval siv = (NdSingleInterval) intervals.get(varname);
            int idx = basis.getVariableIndex(varname);
            NdNamedTerm tc = basis.getVariable(idx);
            elements[count++] = (NdIntervalConstraint) siv.makeShape(tc);
        }
        return elements;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isContinuous() {
        return false;
    }

    /**
     * Resets the flag and scans all intervals, stopping at the first degenerate one; a cube with
     * no intervals reports false.
     */
    public boolean isDegenerate() {
        degenerate = false;
        Iterator itr = intervals.values().iterator();
        while (itr.hasNext()) {
            NdInterval interval = (NdInterval) itr.next();
            if (interval.isDegenerate()) {
                degenerate = true;
                break;
            }
        }
        return degenerate;
    }

    /**
     * The copy is on the same basis and shares the interval objects with this cube. Because
     * entries bypass putInterval, its degenerate field starts false until isDegenerate is called.
     */
    public NdConvexShape cloneMe() {
        NdHyperCube newcube = new NdHyperCube(basis);
        Iterator itr = intervals.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            newcube.intervals.put(key, intervals.get(key));
        }
        newcube.setFrozen(true);
        return newcube;
    }

    public NdConvexShape intersect(final NdConvexShape cvx) {
        NdHyperCube newcube;
        final NdHyperCube hcb;
        // Either cube being EMPTY_SET yields EMPTY_SET.
        if (cvx == EMPTY_SET || empty)
            newcube = EMPTY_SET;
        else {
            // The other shape must use the identical basis object and be an NdHyperCube for the
            // cast below.
            NdBaseObject.advAssert(cvx.getBasis()==basis);
            // hcb keeps a reference to the cube under construction, so intervals go into it even
            // after newcube has been switched to EMPTY_SET.
            hcb = newcube = new NdHyperCube(basis);
            final NdHyperCube cube = (NdHyperCube) cvx;
            final int varcount = basis.getDimension();
            // Example: if this cube bounds x and y, the other bounds x and z, and the basis also
            // has w, then x gets myInt.intersect(cvxInt), y and z are copied unchanged, and w is
            // skipped and stays unconstrained.
            for (int vi = 0; vi < varcount; vi++) {
                NdNamedTerm varname = basis.getVariable(vi);
                String varstr = varname.name;
                NdSingleInterval myInt = getInterval(varstr);
                NdSingleInterval cvxInt = cube.getInterval(varstr);
                NdSingleInterval intersectInterval;
                if (myInt == null && cvxInt == null)
                    // none of the two hypercubes has an interval on this variable;
                    // therefore we do not have to copy anything into the result hypercube
                    continue;
                else {
                    if (myInt == null) {
                        // we are universal in this variable;
                        // therefore we simply copy the cvxinterval into the result hypercube
                        intersectInterval = cvxInt;
                    } else {
                        if (cvxInt == null) {
                            // cvx is universal in this variable;
                            // therefore we can copy our interval into the new hypercube (and stay universal)
                            intersectInterval = myInt;
                        } else {
                            // both have a common interval on the same variable
                            intersectInterval = myInt.intersect(cvxInt);
                            // One empty per-variable intersection makes the whole result
                            // EMPTY_SET; the loop stops and the partly filled cube in hcb is
                            // dropped.
                            if (intersectInterval.isEmpty()) {
                                // the intersection of the two intervals is empty
                                // therefore we are empty!
                                newcube = EMPTY_SET;
                                break;
                            }
                        }
                    }
                    // The chosen interval object is shared with the source cube, not copied.
                    hcb.putInterval(varstr, intersectInterval);
                }
            }
        }
        newcube.setFrozen(true);
        return newcube;
    }

    public NdConvexShape transpose(final NdBasis newbasis) throws NdShapeException {
        NdHyperCube newcube;
        if (empty)
            return EMPTY_SET;
        // The new basis must be at least as large; each old variable, constrained or not, must
        // appear in it by name, or NdShapeException("IncompatibleBasis") is thrown. Example: a
        // cube over {x, y} bounding x, moved to {x, y, z}, keeps x's interval and leaves y and z
        // free; moved to {x, z} it passes the size check but throws on y.
        NdBaseObject.advAssert(newbasis != null && newbasis.getDimension() >= basis.getDimension());
        //
        // ok, lets try -> for each variable in our old basis, is there a variable in
        // the new basis that has the same name?
        newcube = new NdHyperCube(newbasis);
        final int varcount = basis.getDimension();
        for (int vi = 0; vi < varcount; vi++) {
            NdNamedTerm tc = basis.getVariable(vi);
            String varStr = tc.name;
            if (!newbasis.contains(varStr))
                throw new NdShapeException("IncompatibleBasis");
            NdSingleInterval he = getInterval(varStr);
            if (he != null)
                newcube.putInterval(varStr, he);
        }
        newcube.setFrozen(true);
        return newcube;
    }

    /**
     * Multivariate bounds cannot be stored as per-variable intervals, so this only reports an API
     * error.
     */
    public void addBound(final List constraints) {
        NdBaseObject.apiError("HyperCube does not support multivariate bounds");
    }

    /**
     * The interval must be non-null and replaces any earlier interval for the same name. The hash
     * cache is invalidated because hashCode depends on the map's values.
     */
    public void putInterval(final String varname, final NdSingleInterval interval) {
        NdAssert.assertNotNull(interval);
        degenerate |= interval.isDegenerate();
        intervals.put(varname, interval);
        hashValid = false;
    }

    /**
     * Returns null when the variable is unconstrained.
     */
    public NdSingleInterval getInterval(final String varname) {
        return (NdSingleInterval) intervals.get(varname);
    }

    /**
     * Keeps the intervals of the listed variables that this cube constrains and retains the same
     * basis. When none of them is constrained here, the result is unconstrained in every variable.
     */
    public NdConvexShape projection(NdNamedTerm[] variables) {
        // build the array of valid variables
        NdNamedTerm[] newVars = new NdNamedTerm[variables.length];
        // newVars is filled only up to newCount, and names this cube does not bound are dropped.
        // Example: a cube bounding x and y, projected on {x, z}, yields a cube bounding only x.
        int newCount = 0;
        for (int i = 0; i < variables.length; i++) {
            if (this.intervals.containsKey(variables[i].getName()))
                newVars[newCount++] = variables[i];
        }
        // copy the valide intervals over to the new hypercube
        NdHyperCube newCube;
        if (newCount > 0) {
            newCube = new NdHyperCube(this.basis);
            for (int i = 0; i < newCount; i++) {
                String varname = newVars[i].getName();
                newCube.intervals.put(varname, this.intervals.get(varname));
            }
        } else {
            newCube = new NdHyperCube(this.basis);
        }
        newCube.setFrozen(true);
        return newCube;
    }

    /**
     * Drops the intervals of the listed variables. When no interval remains, for example when every
     * constrained variable is removed, the result is unconstrained in every variable.
     */
    public NdHyperCube removeIntervals(NdNamedTerm[] variables) {
        // build the array of valid variables
        NdNamedTerm[] oldVars = new NdNamedTerm[variables.length];
        int oldCount = 0;
        for (int i = 0; i < variables.length; i++) {
            if (this.intervals.containsKey(variables[i].getName()))
                oldVars[oldCount++] = variables[i];
        }
        // copy the intervals over to the new hypercube
        final Map newIntervals = new HashMap();
        // Example: a cube bounding x and y, with {y, w} removed, drops y, ignores w, and keeps x;
        // the original map is left untouched.
        newIntervals.putAll(this.intervals);
        if (oldCount > 0) {
            for (int i = 0; i < oldCount; i++)
                newIntervals.remove(oldVars[i].getName());
        }
        NdHyperCube newCube;
        // Both branches build a fresh cube on the same basis; when the map is empty nothing is
        // copied into it.
        if (newIntervals.size() == 0)
            newCube = new NdHyperCube(this.basis);
        else {
            newCube = new NdHyperCube(this.basis);
            newCube.intervals.putAll(newIntervals);
        }
        newCube.setFrozen(true);
        return newCube;
    }

    /**
     * Counts constrained variables, not basis variables: a cube over basis {x, y, z} that bounds
     * only x returns 1.
     */
    public int getDimension() {
        if (empty)
            return 0;
        return intervals.size();
    }

    public NdBasis getBasis() {
        return basis;
    }

    /**
     * An empty cube equals only itself. Otherwise only the interval maps are compared, not the
     * bases, and a null argument gives false.
     */
    public boolean equals(Object other) {
        NdHyperCube that = (NdHyperCube) other;
        if (empty)
            return that == this;
        return (that != null && this.intervals.equals(that.intervals));
    }

    /**
     * ORs the hash codes of all interval values and caches the result until putInterval clears
     * hashValid. Equal maps hold equal values, so equal cubes hash alike; the empty cube returns
     * 0.
     */
    public int hashCode() {
        if (empty)
            return 0;
        if (!hashValid) {
            hashCache = 0;
            Iterator itr = intervals.values().iterator();
            while (itr.hasNext())
                hashCache = hashCache | itr.next().hashCode();
            hashValid = true;
        }
        return hashCache;
    }

    /**
     * Writes "name : interval; " for each constrained variable in map order; EMPTY_SET and a cube
     * with no intervals both give an empty string.
     */
    public String toString() {
        if (empty)
            return "";
        StringBuffer buf = new StringBuffer();
        Iterator itr = intervals.keySet().iterator();
        while (itr.hasNext()) {
            String varname = (String) itr.next();
            Object rep = intervals.get(varname);
            buf.append(varname).append(" : ");
            buf.append(rep.toString());
            buf.append("; ");
        }
        return buf.toString();
    }

    /**
     * Joins each interval's analytical form, written for its variable name, with " and "; a cube
     * with no intervals gives an empty string.
     */
    public String toAnalyticalString() {
        StringBuffer buf = new StringBuffer();
        Iterator itr = intervals.keySet().iterator();
        boolean first = true;
        while (itr.hasNext()) {
            String varname = (String) itr.next();
            NdInterval interval = (NdInterval) intervals.get(varname);
            if (first)
                first = false;
            else
                buf.append(" and ");
            buf.append(interval.toAnalyticalString(varname));
        }
        return buf.toString();
    }
}
