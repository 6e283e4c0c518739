/*
 * Holds the per-path state used while walking a decision DAG: the nodes on the current path, a
 * disjoint-shape set of constraints whose basis supplies the domain, an unreachable flag and a
 * branch variable. Branch predicates come from a held NdPlainBranchPreprocessor, to which
 * preprocessBranch delegates. _traverse walks a formula children first and records in variable a
 * named term not found among the known variables. duplicate copies the path state so another
 * branch can be explored separately, while the plain preprocessor, context and known-variable map
 * stay shared.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdDecisionDAGNodeModel;
import com.quarilix.verifier.cfa.spatial.NdArrayDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdDomain;
import com.quarilix.verifier.cfa.spatial.NdSingleBasisDomain;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NdDecisionDAGBranchPreprocessor extends NdFormulaAdapter implements NdBranchPreprocessor {

    /**
     * The same instance is handed to every duplicate.
     */
    private final NdPlainBranchPreprocessor plainPreprocessor;
    /**
     * Read only by duplicate, which copies its entries into the new instance.
     */
    private final Map                       memo;
    private final Map                       knownVariables;
    private final NdVerificationContext     context;
    /**
     * Starts null and is not copied by duplicate, so each duplicate begins without a variable.
     */
    private NdNamedTerm                     variable;
    private List                            path;
    private NdDisjointShape                 constraints;
    private boolean                         pathUnreachable;

    public NdDecisionDAGBranchPreprocessor(final NdVerificationContext context, final Map knownVariables) {
        // The plain preprocessor shares this instance's context and knownVariables and is created
        // with false as its last argument.
        this(context, knownVariables, new NdPlainBranchPreprocessor(context, knownVariables, false));
    }

    private NdDecisionDAGBranchPreprocessor(final NdVerificationContext context, final Map knownVariables,
                                            final NdPlainBranchPreprocessor plainPreprocessor) {
        this.plainPreprocessor = plainPreprocessor;
        this.memo = new HashMap();
        this.knownVariables = knownVariables;
        this.context = context;
        this.variable = null;
        this.path = new ArrayList();
        // Default constraints are built over the basis of a single-basis domain of size 1;
        // getDomain reads the domain back through this basis.
        this.constraints = new NdArrayDisjointShape(new NdSingleBasisDomain(1).getBasis());
        this.pathUnreachable = false;
    }

    public NdPlainBranchPreprocessor getPlainPreprocessor() {
        return plainPreprocessor;
    }

    public NdDisjointShape getConstraints() {
        return constraints;
    }

    public NdDomain getDomain() {
        return constraints.getBasis().getDomain();
    }

    public void setDomain(NdDisjointShape constraints) {
        NdBaseObject.advAssertNonNull(constraints);
        this.constraints = constraints;
    }

    public List getPath() {
        return path;
    }

    public void appendToPath(NdDecisionDAGNodeModel node) {
        path.add(node);
    }

    public boolean isPathUnreachable() {
        return pathUnreachable;
    }

    public void setPathUnreachable() {
        // The flag only ever moves to true; no method clears it, and duplicate carries it over.
        this.pathUnreachable = true;
    }

    public void _traverse(final NdFormula arg) throws NdFormulaException {
        // children are visited before their parent
        if (arg.hasChildren()) {
            NdFormula[] formulas = arg.getChildren();
            for (int i = 0; i < formulas.length; i++) {
                _traverse(formulas[i]);
            }
        }
        // The formula itself is passed as the visit argument, so visit(NdNamedTerm) returns the
        // term it was given.
        arg.accept(this, arg);
    }

    public Object visit(final NdNamedTerm arg0, Object arg1) throws NdFormulaException {
        // a term whose name is not a known variable becomes the branch variable
        if (!knownVariables.containsKey(arg0.getName())) {
            // Each unknown term overwrites the previous one, so after a walk the last such term in
            // children-first order is kept; if none is found, the earlier value remains.
            variable = arg0;
        }
        return arg1;
    }

    public void setVariable(NdNamedTerm variable) {
        NdBaseObject.advAssertNonNull(variable);
        this.variable = variable;
    }

    public NdNamedTerm getVariable() {
        return variable;
    }

    public NdDecisionDAGBranchPreprocessor duplicate() {
        NdDecisionDAGBranchPreprocessor result = new NdDecisionDAGBranchPreprocessor(context, knownVariables,
                                                                                     plainPreprocessor);
        // The copy gets its own map and list, so adding to its memo or path leaves the original
        // unchanged, although the entries themselves are shared.
        result.memo.putAll(memo);
        result.path.addAll(path);
        result.pathUnreachable = this.pathUnreachable;

        // When constraints is null, the copy keeps the default shape its constructor created.
        if (constraints != null) {
            result.constraints = constraints.duplicate();
        }
        return result;
    }

    public NdTopLevelPredicate preprocessBranch(final NdBranchAnnotation arg) throws NdFormulaException {
        return plainPreprocessor.preprocessBranch(arg);
    }

    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("path: ").append(path).append("\n");
        sb.append("domain:\n");
        if (constraints != null) {
            sb.append(constraints.toString());
        } else {
            sb.append("undefined");
        }
        return sb.toString();
    }
}
