/*
 * Rewrites a branch's test condition by replacing logical named terms with formulas from a
 * name-keyed map, and can AND the branch's domain refinement onto it. preprocessBranch calls
 * _traverse, which sends each node to this visitor through accept. Only the named-term visit makes
 * replacements. Subtrees that do not change stay the same objects, and a parent is rebuilt only
 * when one of its children changed. The refinement is added after substitution, so its own terms
 * are not substituted.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.spatial.NdDomain;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Map;

public class NdPlainBranchPreprocessor
    extends NdFormulaAdapter
    implements NdBranchPreprocessor
{
    private final NdVerificationContext verificationContext;
    /**
     * Maps a term name to the NdFormula that replaces it; only terms of logical type are looked
     * up.
     */
    private final Map substitutions;
    private final boolean conjoinDomain;

    public NdPlainBranchPreprocessor(final NdVerificationContext verificationContext,
                                     final Map substitutions,
                                     final boolean conjoinDomain)
    {
        this.verificationContext = verificationContext;
        this.substitutions = substitutions;
        this.conjoinDomain = conjoinDomain;
    }

    public NdFormula _traverse(final NdFormula f)
        throws NdFormulaException
    {
        NdFormula res = (NdFormula)f.accept(this, f);
        // A replacement is traversed again from the top, so logical named terms inside it are
        // substituted too.
        if (res != f) {
            res = _traverse(res);
        } else if (res.hasChildren()) {
            //Rebuild the formula only if one of its children changed
            final NdFormula[] f_chs = res.getChildren();
            final NdFormula[] n_chs = new NdFormula[f_chs.length];
            boolean changed = false;
            // Example: for (p AND q) with q mapped to r, only the second child comes back as a new
            // object, so changed is set and one new node is built.
            for (int i = 0; i < f_chs.length; i++) {
                n_chs[i] = _traverse(f_chs[i]);
                if (n_chs[i] != f_chs[i]) {
                    changed = true;
                }
            }
            if (changed) {
                res = res.withChildren(n_chs);
            }
        } else if (!res.isAtomic()) {
            // A non-atomic formula without children has nothing below it to rewrite
            res = f;
        }
        return res;
    }

    public NdFormula normalizeFormula(final NdFormula f)
        throws NdFormulaException
    {
        return _traverse(f);
    }

    public NdTopLevelPredicate preprocessBranch(final NdBranchAnnotation ba)
        throws NdFormulaException
    {
        // The cast relies on the traversal keeping the top-level predicate node, which is rebuilt
        // only if its children change.
        NdTopLevelPredicate res = (NdTopLevelPredicate)_traverse(ba.getTestCondition());
        if (this.conjoinDomain && (res.refinement != null)) {
            //Domain conjoining
            NdFormula oldF = res.getChildren()[0];
            final NdFormula domF = res.refinement;
            oldF = new NdLogicalAndFormula(verificationContext, oldF, domF);
            res = (NdTopLevelPredicate)res.withChildren(new NdFormula[]{oldF});
        }
        return res;
    }

    public NdDomain getDomain() {
        return null;
    }

    public Object visit(final NdNamedTerm ntf, final Object arg)
        throws NdFormulaException
    {
        NdFormula res = ntf;
        //Logical named terms are replaced by their substitution, if one exists
        if (ntf.getType() == NdConstantLogical.logicalType) {
            // A name with no entry gives null, and the term stays unchanged.
            final NdFormula repl = (NdFormula)substitutions.get(ntf.name);
            if (repl != null) {
                return repl;
            }
        }
        return res;
    }
}
