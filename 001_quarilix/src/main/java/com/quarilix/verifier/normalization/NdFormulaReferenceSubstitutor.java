/*
 * Replaces logical-typed named terms inside a top-level predicate with formulas taken from a
 * name-keyed map. In entity-based mode it then conjoins the predicate's body with its refinement.
 * substituteAll visits each node with this adapter. Whether visit returns a replacement or the
 * same node decides the next step: either substitute again inside the replacement, or descend into
 * the children and rebuild the node.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Map;

public class NdFormulaReferenceSubstitutor extends NdFormulaAdapter {

  /**
   * Set by transform before the walk and read by visit, so an instance holds one map at a time.
   */
  private Map substitutions;

  private NdFormula substituteAll(NdFormula formula, Map substitutions) throws NdFormulaException {
    NdFormula ret = (NdFormula) formula.accept(this, formula);
    // The replacement is substituted again, so map values may refer to other names. A value
    // containing its own name would recurse without end.
    if (ret != formula) ret = substituteAll(ret, substitutions);
    else if (ret.hasChildren()) {
      NdFormula[] children = ret.getChildren();
      NdFormula[] newChildren = new NdFormula[children.length];
      boolean changed = false;
      for (int i = 0; i < children.length; i++) {
        newChildren[i] = substituteAll(children[i], substitutions);
        changed |= newChildren[i] != children[i];
      }
      // withChildren is called only when some child changed, so untouched subtrees keep their
      // identity up the tree.
      if (changed) ret = ret.withChildren(newChildren);
    }
    return ret;
  }

  public NdFormula transform(NdVerificationContext vctx,
                             NdTopLevelPredicate ruleFormula, Map substitutions,
                             boolean entityBased) throws NdFormulaException {
    this.substitutions = substitutions;
    ruleFormula = (NdTopLevelPredicate) substituteAll(ruleFormula, substitutions);
    // Only the first child is taken as the body; body and refinement end up under one conjunction.
    if (entityBased && ruleFormula.refinement != null) {
      NdFormula body = ruleFormula.getChildren()[0];
      NdFormula head = ruleFormula.refinement;
      NdLogicalAndFormula conj = new NdLogicalAndFormula(vctx, body, head);
      ruleFormula = (NdTopLevelPredicate) ruleFormula.withChildren(new NdFormula[] {conj});
    }
    return ruleFormula;
  }

  public Object visit(NdNamedTerm namedTerm, Object arg) throws NdFormulaException {
    NdFormula ret = namedTerm;
    // Compared by identity with the logicalType constant. Names of other types, or names without a
    // map entry, are returned unchanged.
    if (namedTerm.getType() == NdConstantLogical.logicalType) {
      NdFormula subf = (NdFormula) substitutions.get(namedTerm.name);
      if (subf != null) ret = subf;
    }
    return ret;
  }
}
