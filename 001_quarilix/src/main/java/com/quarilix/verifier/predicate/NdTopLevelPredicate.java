package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdArrayDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.type.NdModelType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//**********************************************************************//
/**
 * The top level predicate represents a condition attached to a state vertex.
 * <p>
 * It holds:
 * <ul>
 *    <li>a core formula and an optional refinement, whose conjuncts
 *        (NdLogicalAndFormula parts are flattened) are used for comparison,</li>
 *    <li>the "described space", which is a collection of disjoint convex shapes,
 *        and its negated counterpart,</li>
 *    <li>the state vertex identity.</li>
 * </ul>
 */

public class NdTopLevelPredicate implements NdFormula
{
//---Data members---//
   public final NdFormula core;
   /**
    * Writing this field directly leaves the children, the cached conjuncts and the hash unchanged;
    * setRefinement updates all three.
    */
   public NdFormula refinement;
   private final NdStateVertex stateVertex;
   private NdFormula[] formulas;
   /**
    * Built on the first call to getConjuncts and reset by setRefinement.
    */
   private Set conjuncts;
   private boolean marked;
   private NdDisjointShape shapes;
   private NdDisjointShape negatedShapes;
   private final String name;
   private int hash;
//---Constructors---//
   private NdTopLevelPredicate(String name, NdFormula logicalFormula, NdStateVertex stateVertex,
                               NdFormula refinement)
   {
      NdAssert.assertNotNull(logicalFormula);
      NdAssert.assertNotNull(name);

      core = logicalFormula;
      // Children are {core}, or {core, refinement} when a refinement is passed.
      formulas = refinement == null? new NdFormula[] {core} : new NdFormula[] {core, refinement};
      this.stateVertex = stateVertex;
      this.refinement = refinement;

      shapes = null;
      negatedShapes = null;
      marked = false;

      this.name = name;
      // The hash mixes in the refinement when one is passed, as setRefinement does.
      hash = refinement == null? logicalFormula.hashCode()
                               : logicalFormula.hashCode() ^ refinement.hashCode();
   }
   public NdTopLevelPredicate(NdFormula logicalFormula, NdStateVertex stateVertex)
   {
      // The name comes from the vertex's AST token, which must be an NdPromAstNode for the cast to
      // succeed.
      this(((NdPromAstNode)stateVertex.getAstToken()).getName(), logicalFormula, stateVertex, null);
   }
   public NdTopLevelPredicate(NdFormula logicalFormula)
   {
      this("auto generated predicate", logicalFormula, null, null);
   }
//---Spatial description---//
   public void addShape(NdConvexShape cs)
   {
      NdAssert.assertNotNull(cs);

      // The first shape creates the collection, so getShapes returns null until a shape has been
      // added; addNegatedShape works the same way.
      if(shapes == null)
         shapes = new NdArrayDisjointShape(cs);
      else
         shapes.addDisjoint(cs);
   }
   public NdDisjointShape getShapes()
   {
      return shapes;
   }
   public NdDisjointShape getNegatedShapes()
   {
      return negatedShapes;
   }
   public void addNegatedShape(NdConvexShape cs)
   {
      NdAssert.assertNotNull(cs);

      if(negatedShapes == null)
         negatedShapes = new NdArrayDisjointShape(cs);
      else
         negatedShapes.addDisjoint(cs);
   }
//---NdExternalAstNode access---//
   public NdExternalAstNode getExternalAstNode()
   {
      // A predicate built without a vertex reports no AST node.
      return stateVertex==null? null : stateVertex.getAstToken();
   }
   /**
    * The argument is ignored, because the AST node is always taken from the state vertex.
    */
   public void setExternalAstNode(NdExternalAstNode astNode)
   {
   }
   public NdStateVertex getVertex()
   {
      return stateVertex;
   }
//---NdFormula interface---//
   public NdFormula withChildren(NdFormula[] newChildren)
   {
      NdTopLevelPredicate tlp;
      NdBaseObject.advAssert(newChildren != null);
      // One child keeps the current refinement, and two children replace it; the name and the
      // vertex carry over, while shapes and the marked flag start fresh. Any other length fails
      // the assertion and returns null.
      if(newChildren.length == 1)
         tlp = new NdTopLevelPredicate(getName(), newChildren[0], stateVertex, refinement);
      else
         if(newChildren.length == 2)
            tlp = new NdTopLevelPredicate(getName(), newChildren[0], stateVertex,
                                          newChildren[1]);
         else
         {
            NdBaseObject.advAssert(false);
            tlp = null;
         }
      return tlp;
   }
   public NdFormula withChildrenChecked(NdFormula[] children) throws NdFormulaException
   {
      return withChildren(children);
   }
   public void setRefinement(NdFormula refinement)
   {
      this.refinement = refinement;
      // Clearing the cache makes the next getConjuncts include the new refinement. The argument
      // must be non-null because its hash is taken below. Since the hash changes, the predicate
      // should not sit in a hash-based collection during this call.
      conjuncts = null;
      if(formulas.length == 1)
      {
         NdFormula[] nf = formulas;
         formulas = new NdFormula[2];
         formulas[0] = nf[0];
      }
      formulas[1] = this.refinement;
      hash = core.hashCode() ^ this.refinement.hashCode();
   }
   public NdFormula getRefinement()
   {
      return refinement;
   }
   public void setMarked(boolean marked)
   {
      this.marked = marked;
   }
   public boolean isMarked()
   {
      return marked;
   }
   public boolean isCommutative()
   {
      return false;
   }
//---Labeling---//
   public String getName()
   {
      return name;
   }
   public String getLabel()
   {
      // Without a vertex, the label falls back to the name, such as "auto generated predicate".
      return stateVertex==null? getName() : stateVertex.getAstToken().getDisplayName();
   }
//---Visitable interface---//
   public Object accept(NdFormulaVisitor visitor, Object arg) throws NdFormulaException
   {
      return visitor.visit(this, arg);
   }
//---Formula interface---//
   public boolean hasChildren()
   {
      return true;
   }
   public boolean isAtomic()
   {
      return false;
   }
   public boolean isQuantified()
   {
      return false;
   }
   public boolean isNegated()
   {
      return false;
   }
   public NdFormula[] getChildren()
   {
      return formulas;
   }
   public Set getConjuncts()
   {
      if(conjuncts == null)
      {
         // An AND core or refinement contributes its conjuncts rather than itself; for example,
         // core a AND b with refinement c gives {a, b, c}.
         if(core instanceof NdLogicalAndFormula)
            conjuncts = ((NdLogicalAndFormula)core).getConjuncts();
         else
         {
            conjuncts = new HashSet();
            conjuncts.add(core);
         }

         if(refinement != null)
            if(refinement instanceof NdLogicalAndFormula)
               conjuncts.addAll(((NdLogicalAndFormula)refinement).getConjuncts());
            else
               conjuncts.add(refinement);
      }

      return conjuncts;
   }
   public List getDisjuncts()
   {
      List disjuncts;
      // Only the core is split here; the refinement takes no part in the disjuncts.
      if(core instanceof NdLogicalOrFormula)
         disjuncts = ((NdLogicalOrFormula)core).getDisjuncts();
      else
      {
         disjuncts = new ArrayList();
         disjuncts.add(core);
      }

      return disjuncts;
   }
   public NdModelType getType()
   {
      return core.getType();
   }
   // -1: unrelated, 0: same conjuncts, 1: this has more, 2: pred2 has more
   public int compareConjuncts(NdTopLevelPredicate pred2)
   {
      int val = -1;
      Set conjuncts1 = getConjuncts();
      Set conjuncts2 = pred2.getConjuncts();
      int size1 = conjuncts1.size();
      int size2 = conjuncts2.size();
      // The set sizes decide which containment test runs. {a, b} against {a, b, c} gives 2, while
      // {a, b} against {a, c} is equal in size without containment and gives -1.
      if(size2 > size1)
      {
         if(conjuncts2.containsAll(conjuncts1))
            val = 2;
      }else
         if(size1 == size2)
         {
            if(conjuncts2.containsAll(conjuncts1))
               val = 0;
         }else
            if(size1 > size2 && conjuncts1.containsAll(conjuncts2))
               val = 1;

      return val;
   }
   public boolean equals(Object o)
   {
      // Name and vertex are ignored, in line with the hash, which also depends only on core and
      // refinement.
      if(o instanceof NdTopLevelPredicate)
         return ((NdTopLevelPredicate)o).core.equals(core) &&
                equalOrBothNull(refinement, ((NdTopLevelPredicate)o).refinement);
      else
         return false;
   }
   private boolean equalOrBothNull(Object one, Object two)
   {
      return one == null && two == null ||
             one != null && one.equals(two);
   }
   public int compareTo(Object o)
   {
      try
      {
         NdTopLevelPredicate tlp = (NdTopLevelPredicate)o;
         // Orders by name alone, so predicates with equal formulas may still sort apart. A
         // non-predicate argument fails the cast, and the caught exception yields 1.
         return getName().compareTo(tlp.getName());
      }catch(ClassCastException xcp)
      {
         return 1;
      }
   }
   public int hashCode()
   {
      return hash;
   }
//---Debug---//
   public String toString()
   {
      StringBuffer b = new StringBuffer();
      // Only the core is shown, inside braces.
      b.append('{').append(core).append('}');
      return b.toString();
   }
}
