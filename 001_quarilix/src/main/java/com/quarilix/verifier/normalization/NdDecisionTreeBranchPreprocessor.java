/*
 * Keeps the state of one walk through a decision structure: the path of DAG nodes visited so far,
 * a disjoint-shape domain of constraints, and a flag marking the path unreachable. Actual branch
 * preprocessing is handed to a plain preprocessor. As a formula visitor, _traverse visits children
 * before their parent, and visit on named terms records the last term whose name is absent from
 * the variables map. duplicate forks this state at a branch point. The context, the variables map
 * and the plain preprocessor stay shared between forks.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdDecisionDAGNodeModel;
import com.quarilix.verifier.cfa.spatial.NdArrayDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdBasisImpl;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdDomain;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NdDecisionTreeBranchPreprocessor extends NdFormulaAdapter implements NdBranchPreprocessor {
   private final NdPlainBranchPreprocessor plainPreprocessor;
   private final Map localMap;
   private final Map variables;
   private final NdVerificationContext context;
   private NdNamedTerm variable;
   private List path;
   private NdDisjointShape domain;
   private boolean pathUnreachable;

   public NdDecisionTreeBranchPreprocessor(NdVerificationContext context, Map variables) {
      // The public constructor always builds its own plain preprocessor. Only duplicate passes an
      // existing one in, so that forks share it.
      this(context, variables, new NdPlainBranchPreprocessor(context, variables, false));
   }

   private NdDecisionTreeBranchPreprocessor(NdVerificationContext context, Map variables, NdPlainBranchPreprocessor plainPreprocessor) {
      this.plainPreprocessor = plainPreprocessor;
      this.localMap = new HashMap();
      this.variables = variables;
      this.context = context;
      this.variable = null;
      this.path = new ArrayList();
      // The domain starts as a fresh array shape, so getConstraints and getDomain return non-null
      // until setDomain replaces it.
      this.domain = new NdArrayDisjointShape(new NdBasisImpl(1));
      this.pathUnreachable = false;
   }

   public NdPlainBranchPreprocessor getPlainPreprocessor() {
      return this.plainPreprocessor;
   }

   public NdDisjointShape getConstraints() {
      return this.domain;
   }

   /**
    * This returns the same object as getConstraints, seen under a wider type.
    */
   public NdDomain getDomain() {
      return this.domain;
   }

   public void setDomain(NdDisjointShape d) {
      // A null domain is rejected here. duplicate and toString still allow for a null domain.
      NdBaseObject.advAssertNonNull(d);
      this.domain = d;
   }

   public List getPath() {
      // The live list is returned, so changes made by a caller alter this walk's path.
      return this.path;
   }

   public void appendToPath(NdDecisionDAGNodeModel model) {
      this.path.add(model);
   }

   public boolean isPathUnreachable() {
      return this.pathUnreachable;
   }

   public void setPathUnreachable() {
      // The flag can only be set, never cleared. A fork inherits it through duplicate.
      this.pathUnreachable = true;
   }

   /**
    * The walk is post-order. For a formula whose children are x then y, with neither name known, x
    * is visited first, then y, so the variable field ends as y.
    */
   public void _traverse(NdFormula formula) throws NdFormulaException {
      if (formula.hasChildren()) {
         NdFormula[] subFormulas = formula.getChildren();

         for(int i = 0; i < subFormulas.length; ++i) {
            NdFormula f = subFormulas[i];
            this._traverse(f);
         }
      }

      formula.accept(this, formula);
   }

   // Remembers the last visited variable that is not among the known variables.
   public Object visit(NdNamedTerm tc, Object arg) throws NdFormulaException {
      if (!this.variables.containsKey(tc.getName())) {
         this.variable = tc;
      }

      return arg;
   }

   public void setVariable(NdNamedTerm variable) {
      NdBaseObject.advAssertNonNull(variable);
      this.variable = variable;
   }

   public NdNamedTerm getVariable() {
      return this.variable;
   }

   public NdDecisionTreeBranchPreprocessor duplicate() {
      // The recorded variable is not carried over, so the copy starts with a null variable. The
      // path list is new, but its node objects are shared.
      NdDecisionTreeBranchPreprocessor copy = new NdDecisionTreeBranchPreprocessor(this.context, this.variables, this.plainPreprocessor);
      copy.localMap.putAll(this.localMap);
      copy.path.addAll(this.path);
      copy.pathUnreachable = this.pathUnreachable;
      if (this.domain != null) {
         copy.domain = this.domain.duplicate();
      }

      return copy;
   }

   public NdTopLevelPredicate preprocessBranch(NdBranchAnnotation branch) throws NdFormulaException {
      // The result depends only on the plain preprocessor. The path, the domain and the flag play
      // no part in it.
      return this.plainPreprocessor.preprocessBranch(branch);
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("path: ").append(this.path).append("\n");
      buffer.append("domain:\n");
      if (this.domain != null) {
         buffer.append(this.domain.toString());
      } else {
         buffer.append("undefined");
      }

      return buffer.toString();
   }
}
