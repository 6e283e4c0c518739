/*
 * Represents a region of a basis's space as the union of a list of convex polyhedra. Polyhedra are
 * added whole, either built from implicit definitions or as the universe. intersect forms every
 * pairwise intersection with another domain and keeps the nonempty ones. split replaces each
 * polyhedron in place by the pieces that each constraint of a definition cuts out. Rejected pieces
 * go back to the shared factory for reuse.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdBasis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class NdPolyhedraDomain {

    // Polyhedra domain is not a polyhedron
    // Domain is a union of convex polyhedrons 
    // defining the subspace of the basis
    private final List polyhedrons;

    private final NdBasis basis;
    /**
     * Used here only to recycle the pieces that split rejects.
     */
    private NdPolyhedraFactory factory = NdPolyhedraFactory.getInstance();

/**
 * @param _basis       com.quarilix.verifier.cfa.spatial.NdBasis
 **/
    public NdPolyhedraDomain(NdBasis _basis) {
	NdBaseObject.advAssertNonNull(_basis);
	basis = _basis;
	polyhedrons = new ArrayList();
    }

/**
 * @param _polyhedron  com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron
 **/
    public NdPolyhedraDomain(NdPolyhedron _polyhedron) {
	NdBaseObject.advAssert(_polyhedron != null);
	// The domain takes its basis from the polyhedron.
	basis = _polyhedron.getBasis();
	polyhedrons = new ArrayList();
	polyhedrons.add(_polyhedron);
    }

/**
 * @return   com.quarilix.verifier.cfa.spatial.NdBasis
 **/
    public NdBasis getBasis() { return basis; }

/**
 * @param _polyhedron  com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron
 **/
    private void appendPolyhedron(NdPolyhedron _polyhedron) {
	polyhedrons.add(_polyhedron);
    }

/**
 * @return   com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron
 **/
    public NdPolyhedron addUniversum() { 
	NdPolyhedron _polyhedron = NdPolyhedron.makeUniversePolyhedron(basis);
	appendPolyhedron(_polyhedron);
	return _polyhedron;
    }

/**
 * @return   boolean
 **/
    public boolean isEmpty() {
	int numPolyhedrons = polyhedrons.size();
        // Empty when there are no polyhedra or the single polyhedron is the empty set.
        return numPolyhedrons == 0 || (numPolyhedrons == 1 && ((NdPolyhedron)polyhedrons.get(0)).isEmptySet());
    }

/**
 * @return   boolean
 **/
    public boolean isUniversum() {
	int numPolyhedrons = polyhedrons.size();
        return numPolyhedrons == 0 || (numPolyhedrons == 1 && ((NdPolyhedron)polyhedrons.get(0)).isUniversum());
    }

/**
 * @return   java.util.List
 **/
    public List getPolyhedrons() { return polyhedrons; }

/**
 * @param def          com.quarilix.verifier.cfa.spatial.polyhedra.NdImplicitDef
 * @return   com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron
 * @exception NdPolyhedraException
 **/
    public NdPolyhedron addPolyhedron( NdImplicitDef def ) throws NdPolyhedraException {
	// Build polyhedron
	NdPolyhedron polyhedron = NdPolyhedron.makePolyhedron(basis, def);
	appendPolyhedron(polyhedron);
	return polyhedron;
    }

/**
 * @return   int
 **/
    public int getSize() 
    {
	return polyhedrons.size();
    }

/**
 * @param index        int
 * @return   com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron
 **/
    public NdPolyhedron getPolyhedron(int index) 
    {
	return (NdPolyhedron)polyhedrons.get(index);
    }

/**
 * @param domain       com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraDomain
 * @return   com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraDomain
 * @exception NdPolyhedraException
 **/
    public NdPolyhedraDomain intersect(NdPolyhedraDomain domain) throws NdPolyhedraException {
	NdPolyhedraDomain result = new NdPolyhedraDomain(basis);
	// A null domain gives an empty result rather than an exception.
	if (domain != null) {
	    if (domain.basis.getDimension() != basis.getDimension())
		throw new NdIncompatibleDimensionException(basis.getDimension(), domain.basis.getDimension());
	    int numPolyhedra = polyhedrons.size();
	    int otherNumPolyhedra = domain.getSize();
	    // Intersecting n and m polyhedra gives up to n*m pieces, and an operand with no polyhedra
	    // gives an empty result.
	    if (numPolyhedra > 0 && otherNumPolyhedra > 0) {
		for (int i = 0; i < numPolyhedra; ++i) {
		    NdPolyhedron polyhedron = (NdPolyhedron)polyhedrons.get(i);
		    for (int k = 0; k < otherNumPolyhedra; ++k) {
		        NdPolyhedron addedPolyhedron = polyhedron.addConstraints(domain.getPolyhedron(k).getConstraints());
		        if (!addedPolyhedron.isEmptySet())
			    result.appendPolyhedron(addedPolyhedron);
		    }
		}
	    }
	}
	return result;
    }

/**
 * @param def          com.quarilix.verifier.cfa.spatial.polyhedra.NdImplicitDef
 * @exception NdPolyhedraException
 **/
    public void split(NdImplicitDef def) throws NdPolyhedraException {
        // Collects the pieces for the current polyhedron and is cleared after each one.
        List newlyBuilt  = new ArrayList();
	if (polyhedrons.size() > 0) { 
	    ListIterator iter = polyhedrons.listIterator();
            while (iter.hasNext()) {
	        boolean hasChanges = false;
                        NdPolyhedron polyhedron = (NdPolyhedron)iter.next();
                        int numConstr = def.getSize();
                
                // Every piece is built from the original polyhedron, not from earlier pieces, so
                // one polyhedron can yield up to three pieces per constraint.
                for (int i = 0; i < numConstr; ++i) {
                    // Ignore positivity constraints
		    if (def.isPositivityConstraint(i))
			continue;

		    NdPolyhedron tempPolyhedron;
                    tempPolyhedron = 
                          polyhedron.addConstraintRow(
                                       def.getConstraint(i), def.getNumCols());
                    // A piece is kept only if it is nonempty, differs from the original, and
                    // isDegeneratedInteger is false for row i; otherwise it returns to the
                    // factory.
                    if (!tempPolyhedron.isEmptySet() && 
                         !polyhedron.equals(tempPolyhedron) &&
                          !tempPolyhedron.isDegeneratedInteger(def, i)) {
                        newlyBuilt.add(tempPolyhedron);
                           hasChanges = true;
                    }
                    else 
                    factory.recyclePolyhedron(tempPolyhedron);
                    tempPolyhedron =
                        polyhedron.addHalfSpace(def.getConstraint(i), true, true);
                    if (!tempPolyhedron.isEmptySet() &&
                          !polyhedron.equals(tempPolyhedron) && 
                             !tempPolyhedron.isDegeneratedInteger(def, i)) {
                        newlyBuilt.add(tempPolyhedron);
                           hasChanges = true;
                    }
                    else 
                    factory.recyclePolyhedron(tempPolyhedron);
                    // For an equation, the row is marked as an inequality just long enough to
                    // build a third piece and then restored, since def is shared with the caller
                    // and later loops.
                    if (def.isEquation(i)) {
                        def.setInequality(i);
                        tempPolyhedron = 
				polyhedron.addHalfSpace(
				    def.getConstraint(i), false, true);
                        def.setEquation(i);
                        if (!tempPolyhedron.isEmptySet() && 
                         !polyhedron.equals(tempPolyhedron) &&
                          !tempPolyhedron.isDegeneratedInteger(def, i)) {
                        newlyBuilt.add(tempPolyhedron);
                           hasChanges = true;
			}
			else 
                        factory.recyclePolyhedron(tempPolyhedron);
		    }
                }
		// The original is removed only if some piece replaced it; the remove has to come before
		// the adds, because ListIterator rejects remove after add.
		if (hasChanges) {
		    iter.remove();
		}
		Iterator iterb = newlyBuilt.iterator();
                while (iterb.hasNext()) {
			// ListIterator.add inserts before the cursor, so later next calls skip the new pieces
			// and they are not split again in this pass.
			iter.add(iterb.next()); 
		}
                newlyBuilt.clear();
	    }
        }
        return;

    }

/**
 * @param def          com.quarilix.verifier.cfa.spatial.polyhedra.NdImplicitDef
 * @return   com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraDomain
 * @exception NdPolyhedraException
 **/
    public NdPolyhedraDomain splitOut(NdImplicitDef def) throws NdPolyhedraException {
        NdPolyhedraDomain newDomain = new NdPolyhedraDomain(this.basis);
	// The new domain shares the polyhedron objects but has its own list, so splitting it leaves
	// this domain's list unchanged.
	newDomain.polyhedrons.addAll(polyhedrons);
	newDomain.split(def);
        return newDomain;
    }

/**
 * @return   java.lang.String
 **/
    public String toString() {
	StringBuffer buf = new StringBuffer();
        Iterator iter = polyhedrons.iterator();
	while (iter.hasNext())
	    buf.append(iter.next()).append("\n");
	return buf.toString();
    }
}
