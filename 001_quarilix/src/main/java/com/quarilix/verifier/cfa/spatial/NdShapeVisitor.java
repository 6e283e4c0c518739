/*
 * Declares a visitor over spatial shapes, with one visit overload for each concrete kind: combined
 * shapes, polyhedra, polyhedral constraints, hypercubes and eleven typed variable intervals. Each
 * overload receives the shape plus an untyped context argument and returns an untyped result. This
 * lets a traversal pass state in and hand values out without the interface fixing their types. The
 * static type of the argument at the call site picks which overload runs, so a new shape kind
 * needs a new method here and in every implementation.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.cfa.spatial.intervals.NdVariableBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableEnumeratedTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedralConstraint;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;

public interface NdShapeVisitor {
    public abstract Object visit(NdComboShape shape, Object obj);

    public abstract Object visit(NdPolyhedron ppc, Object obj);

    public abstract Object visit(NdPolyhedralConstraint ppc, Object obj);

    public abstract Object visit(NdHyperCube hc, Object obj);

    /**
     * Each interval overload takes one typed interval class from the intervals package. An
     * implementation that treats several value types alike must still implement each overload
     * separately.
     */
    public abstract Object visit(NdVariableBooleanInterval vi, Object obj);

    public abstract Object visit(NdVariableIntegerInterval vi, Object obj);

    public abstract Object visit(NdVariableRealInterval vi, Object obj);

    public abstract Object visit(NdVariableEnumeratedTypeInterval vi, Object obj);

    public abstract Object visit(NdVariableReferenceTypeInterval vi, Object obj);

    public abstract Object visit(NdVariableStringInterval vi, Object obj);

    public abstract Object visit(NdVariableMoneyInterval vi, Object obj);

    public abstract Object visit(NdVariableTimeInterval vi, Object obj);

    public abstract Object visit(NdVariableDateInterval vi, Object obj);

    public abstract Object visit(NdVariableTimeStampInterval vi, Object obj);

    public abstract Object visit(NdVariableDurationInterval vi, Object obj);
}
