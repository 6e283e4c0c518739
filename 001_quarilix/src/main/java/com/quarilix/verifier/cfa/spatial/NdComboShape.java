/*
 * Represents a convex region as an interval hypercube over some variables combined with a
 * polyhedron over the linear axes. It also covers the whole space and the empty set, which hold
 * neither part. The two-part constructor keeps the parts disjoint: cube intervals on variables the
 * polyhedron also covers become linear constraints and move into the polyhedron. intersect and
 * projection work on each part separately and rebuild the result through these constructors.
 * intersect turns any result with an empty part into the empty shape, and projection drops an
 * empty part. An optional top-level predicate travels along as the test condition.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntervalConstraint;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdImplicitDef;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraException;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

import java.util.ArrayList;
import java.util.List;

public class NdComboShape implements NdConvexShape {

   /**
    * Set only for the whole-space shape, which has no cube or polyhedron.
    */
   private final boolean universum;
   private final boolean emptySet;
   public final NdHyperCube cube;
   public final NdPolyhedron polyhedron;
   public final NdBasis basis;
   /**
    * Predicate passed in by the creator and returned by getTestCondition; new shapes built by
    * intersect and projection get none.
    */
   private final NdTopLevelPredicate testCondition;


   /**
    * Used only by the factories for the whole-space and empty shapes; the basis comes from a new
    * NdSingleBasisDomain.
    */
   private NdComboShape(boolean universum, boolean emptySet, NdTopLevelPredicate predicate) {
      this.universum = universum;
      this.emptySet = emptySet;
      this.basis =   new NdSingleBasisDomain(1).getBasis();
      this.cube = null;
      this.polyhedron = null;
      this.testCondition = predicate;
   }

   private NdComboShape(NdBasis universeBasis, boolean universum, boolean emptySet, NdTopLevelPredicate predicate) {
      this.universum = universum;
      this.emptySet = emptySet;
      this.basis =   universeBasis;
      this.cube = null;
      this.polyhedron = null;
      this.testCondition = predicate;
   }

   public NdComboShape(NdHyperCube cube, NdPolyhedron polyhedron) {
      this(cube, polyhedron, null);
   }

   public NdComboShape(
            NdHyperCube cube,
            NdPolyhedron polyhedron,
            NdTopLevelPredicate predicate) {

      NdBaseObject.advAssertNonNull(cube);
      NdBaseObject.advAssertNonNull(polyhedron);

      testCondition = predicate;

      this.basis = cube.getBasis();

      // The polyhedron's basis must be a LinearBasis view; each of its axes is looked up in the
      // cube, and getConstraint yields null for axes the cube does not bound.
      NdBasisImpl.LinearBasis lb = (NdBasisImpl.LinearBasis) polyhedron.getBasis();
      int size = lb.getDimension();
      List intervals = new ArrayList();

      for(int i =  0; i < size; i++) {
         NdIntervalConstraint interval = cube.getConstraint(lb.getVariable(i));

         if(interval != null)
            intervals.add(interval);
      }

      if(intervals.size() > 0) {
         //-- The cube and polyhedron contain overlapping variables
         //-- Convert overlapping intervals to linear constraints and
         //-- remove them from the cube

         NdNamedTerm []vars = new NdNamedTerm[intervals.size()];
         // For example, a cube bounding x and y and a polyhedron over x and z give vars holding x:
         // the cube keeps only y, and the polyhedron gains linear constraints built from x's
         // interval.
         for(int i = 0; i < vars.length; i++)
            vars[i] = ((NdIntervalConstraint) intervals.get(i)).getVariable();

         this.cube = cube.removeIntervals(vars);

         NdImplicitDef def = NdConvexBuilder.intervalsToLinearConstraints(lb, intervals);

         // A polyhedra failure while adding the converted constraints ends in NdAssert.fail.
         try {

            polyhedron = polyhedron.addConstraints(def);
         }
         catch (NdPolyhedraException e) {
            NdAssert.fail();
         }
         this.polyhedron = polyhedron;
      }
      else {
         this.cube = cube;
         // With no shared variables the cube is kept as given and the polyhedron is cloned.
         this.polyhedron = (NdPolyhedron) polyhedron.cloneMe();
      }
      
      this.universum =  false;
      // Empty if either part is empty; intersect checks each part on its own after
      // construction.
      this.emptySet =  this.polyhedron.isEmptySet() || this.cube.isEmptySet();

   }

   public NdComboShape(NdHyperCube cube) {
      this(cube, (NdTopLevelPredicate) null);
   }

   /**
    * Marked non-empty without inspecting the cube; intersect tests a cube for emptiness before
    * passing it here.
    */
   public NdComboShape(NdHyperCube cube, NdTopLevelPredicate predicate) {
      NdBaseObject.advAssertNonNull(cube);
      this.cube = cube;
      this.basis = cube.getBasis();
      this.polyhedron = null;
      this.testCondition= predicate;

      this.universum =  false;
      this.emptySet =  false;
   }

   public NdComboShape(NdPolyhedron polyhedron) {
      this(polyhedron, (NdTopLevelPredicate) null);
   }

   public NdComboShape(NdPolyhedron polyhedron, NdTopLevelPredicate predicate) {
      NdBaseObject.advAssertNonNull(polyhedron);

      // The polyhedron is cloned; the basis is the outer basis behind its linear view.
      this.polyhedron = (NdPolyhedron) polyhedron.cloneMe();
      this.basis = polyhedron.getBasis().getComboBasis();
      this.cube = null;
      this.testCondition= predicate;

      this.universum =  false;
      this.emptySet =  false;
   }

   /**
    * Freezes the cube and marks the polyhedron immutable, where each is present.
    */
   void makeImmutable() {
      if (cube != null) cube.setFrozen(true);
      if (polyhedron != null) polyhedron.setImmutable();
   }

   public boolean isUniversum() { return universum; }

   public boolean isEmptySet() { return emptySet; }

   public NdTopLevelPredicate getTestCondition() { return testCondition; }

   public static NdComboShape makeEmptyShape() {
      return new NdComboShape(false, true, null);
   }

   public static NdComboShape makeEmptyShape(NdTopLevelPredicate predicate) {
      return new NdComboShape(false, true, predicate);
   }

   public static NdComboShape makeUniversum() {
      return new NdComboShape(true, false, null);
   }

   public static NdComboShape makeUniversum(NdTopLevelPredicate predicate) {
      return new NdComboShape(true, false, predicate);
   }

   public static NdComboShape makeUniversum(NdBasis universeBasis) {
      return makeUniversum(universeBasis, null);
   }

   public static NdComboShape makeUniversum(NdBasis universeBasis, NdTopLevelPredicate predicate) {
      return new NdComboShape(universeBasis, true, false, predicate);
   }

   /**
    * Return the intersection of this and sibling.
    *
    * @param sibling The sibling to intersect with.
    * @return Intersection of this and sibling.
    */

   public NdConvexShape intersect(NdConvexShape sibling) throws NdShapeException {

      NdHyperCube newCube = null;
      NdPolyhedron newPolyhedron = null;
      NdConvexShape intersection = null;
      // The sibling must be an NdComboShape, or this cast throws ClassCastException.
      NdComboShape siblingCombo = (NdComboShape) sibling;

      // Empty wins over whole space, so an empty operand is returned before the whole-space cases
      // are checked; the result can be this or sibling itself, not a copy.
      if(sibling.isEmptySet())
         intersection = (NdComboShape) sibling;
      else if(this.isEmptySet())
         intersection = this;
      else if(universum)
         intersection = siblingCombo;
      else if(siblingCombo.universum)
         intersection = this;
      else {
         // Bases that are not the same object must at least be equal.
         if(sibling.getBasis() != basis)
            NdBaseObject.advAssert(sibling.getBasis().equals(this.basis));

         //-- Intersect cube

         if(this.cube == null)
            newCube = (siblingCombo.cube != null) ? (NdHyperCube) siblingCombo.cube.cloneMe() :  null;
         else if(siblingCombo.cube == null)
            newCube =  (NdHyperCube) this.cube.cloneMe();
         else
            newCube = (NdHyperCube) this.cube.intersect(siblingCombo.cube);

         //-- Intersect polyhedron

         if(this.polyhedron == null)
            newPolyhedron = (siblingCombo.polyhedron != null) ? (NdPolyhedron) siblingCombo.polyhedron.cloneMe() : null;
         else if(siblingCombo.polyhedron == null)
            newPolyhedron = (NdPolyhedron) this.polyhedron.cloneMe();
         else
            newPolyhedron = (NdPolyhedron) this.polyhedron.intersect(siblingCombo.polyhedron);

         // At least one part is non-null here, since only the whole-space and empty shapes lack
         // both and they were handled above; a part missing on one side sets no bounds, so the
         // other side's part was cloned unchanged.
         if(newCube == null) {
            if(newPolyhedron.isEmptySet())
               intersection = makeEmptyShape();
            else
               intersection = new NdComboShape(newPolyhedron);
         }
         else if(newPolyhedron == null)
            if(newCube.isEmptySet())
               intersection = makeEmptyShape();
            else
               intersection = new NdComboShape(newCube);
         else
         if(newCube.isEmptySet() || newPolyhedron.isEmptySet())
            intersection = makeEmptyShape();
         else {
            // Moving shared intervals into the polyhedron can make it empty even though neither
            // input part was.
            intersection = new NdComboShape(newCube, newPolyhedron);

            if(((NdComboShape) intersection).cube.isEmptySet() || ((NdComboShape) intersection).polyhedron.isEmptySet())
               intersection = makeEmptyShape();
         }
      }
      return intersection;
   }

   public NdConvexShape transpose(NdBasis newBasis) throws NdShapeException {
      NdAssert.fail("Use spatialEngine.transpose(combo)");
      return null;
   }

   /**
    * Each part is projected on its own; a part that comes out empty is dropped, and the result is
    * the empty shape only when neither part remains.
    */
   public NdConvexShape projection(NdNamedTerm []vars) throws NdShapeException {

      NdComboShape projection = null;
      NdHyperCube cube = null;
      NdPolyhedron polyhedron = null;

      boolean cubePresent = false;
      boolean polyhedronPresent = false;

      if(this.cube != null) {

         cube = (NdHyperCube) this.cube.projection(vars);
         // Only the shared NdHyperCube.EMPTY_SET instance, compared by reference, counts as an
         // empty cube here.
         cubePresent = cube != NdHyperCube.EMPTY_SET;
      }

      if(this.polyhedron != null) {
         polyhedron = (NdPolyhedron) this.polyhedron.projection(vars);
         polyhedronPresent = !polyhedron.isEmptySet();
      }

      if(cubePresent && polyhedronPresent)
         projection = new NdComboShape(cube, polyhedron);
      else if(cubePresent)
         projection = new NdComboShape(cube);
      else if(polyhedronPresent)
         projection = new NdComboShape(polyhedron);
      else
         projection = makeEmptyShape();

      return projection;
   }


   public Object accept(NdShapeVisitor visitor, Object param) throws NdShapeException {
      return visitor.visit(this, param);
   }

   /**
    * The cube is listed whenever present, the polyhedron only when it is neither empty nor the
    * whole space; the array has zero to two entries, cube first.
    */
   public NdShape[] getElements() {

      boolean usePolyhedron = (polyhedron != null) &&
            (!polyhedron.isEmptySet()) && (!polyhedron.isUniversum());
      int size = ((cube != null) ? 1 : 0) + (usePolyhedron ? 1 : 0);
      int index = 0;

      NdShape []elements = new NdShape[size];

      if(cube != null) elements[index++] = cube;
      if(usePolyhedron) elements[index] = polyhedron;

      return elements;
   }

   public boolean isValid() {
      boolean valid = false;

      if(cube != null)
         valid = cube.isValid();
      if(polyhedron != null)
         valid = polyhedron.isValid();

      return valid;
   }
   
   /**
    * Only the cube decides degeneracy, so a shape without a cube is never degenerate.
    */
   public boolean isDegenerate() { return (cube != null) && cube.isDegenerate(); }

   public boolean isContinuous() { return false; }

   /**
    * Returns the same instance, not a copy.
    */
   public NdConvexShape cloneMe() { return this; }

   /**
    * Whole space and empty print as single words; otherwise a degenerate cube is left out, and the
    * polyhedron prints through the linear view of the basis, which must be an NdBasisImpl, joined
    * to the cube text by " and ".
    */
   public String toAnalyticalString() {

      StringBuffer buff = new StringBuffer();

      if(isUniversum()) buff.append("Universum");
      else if(isEmptySet()) buff.append("Empty");
      else {
         if((cube != null) && !cube.isDegenerate())
            buff.append(cube.toAnalyticalString());
         if((polyhedron!= null) && !polyhedron.isUniversum() && !polyhedron.isEmptySet()) {
            if(buff.length() > 0) buff.append(" and ");

            if(cube != null)
               buff.append(polyhedron.getSortedConstraints().toAnalyticalString(((NdBasisImpl) basis).getLinearView()));
            else
               buff.append(polyhedron.getSortedConstraints().toAnalyticalString(((NdBasisImpl) basis).getLinearView()));
         }
      }
      return buff.toString();
   }

   public String toString() { return toAnalyticalString(); }

   /**
    * For an NdBasisImpl the combo basis is the basis itself.
    */
   public NdBasis getBasis() { return basis.getComboBasis(); }

   /**
    * Compares only the cube and polyhedron parts, two nulls counting as equal; flags, basis and
    * test condition are not compared.
    */
   public boolean equals(Object o) {

      boolean eq = false;

      if(o != null) {
         if(this == o)
            eq = true;
         else {
            NdComboShape s = (NdComboShape) o;

            eq = (cube == null) ? (s.cube == null) : cube.equals(s.cube);
            if(eq) {
               eq = (polyhedron == null) ? (s.polyhedron == null) : polyhedron.equals(s.polyhedron);
            }
         }
      }
      return eq;
   }

   /**
    * ORs the part hashes, so equal parts give equal codes; a shape with neither part hashes to 0.
    */
   public int hashCode() {
      int code = 0;

      if(cube != null)
         code = cube.hashCode();
      if(polyhedron != null)
         code |= polyhedron.hashCode();

      return code;
   }
}//- NdComboShape
