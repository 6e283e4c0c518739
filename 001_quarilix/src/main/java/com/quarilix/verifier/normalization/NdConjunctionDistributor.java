/*
 * Works in two stages: disjuncts turns a formula into a list of disjuncts, each a list of
 * literals, distributing every conjunction with product, and build or buildConjunct turn such
 * lists back into right-nested formula trees, dropping logical constants and repeats when simplify
 * is set. normalize is the entry point and recurses through top-level predicates, rules and
 * queries, while combineProduct and combineSum let callers join two formulas with the same
 * machinery. literal handles each leaf, normalizing logical children, sorting sum and product
 * operands and wrapping logical terms as the three option fields ask. The options are fields read
 * throughout a run, so changing them between calls changes later results.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Transforms a formula by distributing conjunctions over disjunctions, so the result is in
 * disjunctive normal form: a right-nested disjunction of right-nested conjunctions of literals.
 * Negations must already sit on the literals (see NdNegationDistributor). Formulas that are not
 * conjunctions or disjunctions, such as predicates, patterns, quantified formulas and negations,
 * are literals; their logical sub-formulas are normalized in place.
 */
public class NdConjunctionDistributor {

    /**
     * Orders formulas by their text, which is defined for every kind of formula.
     */
    private static final Comparator TEXT_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            return o1.toString().compareTo(o2.toString());
        }
    };

    private final NdVerificationContext verificationContext;

    /**
     * Sort the literals of each conjunct and the disjuncts, so equal formulas come out equal, and
     * order the operands of sums and products inside literals, variables before constants, so a
     * comparison reads like x + 3 > 0 rather than 3 + x > 0.
     */
    private boolean sortLogicTerms;

    /**
     * Wrap a bare logical term as the comparison term = true.
     */
    private boolean wrapLiterals;

    /**
     * Also normalize logical formulas found below literals, e.g. in the arguments of a predicate.
     */
    private boolean normalizeNonLogic;

    public NdConjunctionDistributor(NdVerificationContext verificationContext) {
        NdBaseObject.advAssertNonNull(verificationContext);
        this.verificationContext = verificationContext;
        // By default nothing is sorted or wrapped; normalizeNonLogic starts true, but every
        // transform call overwrites it.
        this.sortLogicTerms = false;
        this.wrapLiterals = false;
        this.normalizeNonLogic = true;
    }

    public void setSortLogicTerms(boolean sortLogicTerms) {
        this.sortLogicTerms = sortLogicTerms;
    }

    public void setWrapLiterals(boolean wrapLiterals) {
        this.wrapLiterals = wrapLiterals;
    }

    /**
     * Brings the formula into disjunctive normal form. A top-level predicate comes back as a
     * top-level predicate over the normalized core, a rule keeps its head and gets a normalized
     * body, and a query has each of its formulas normalized.
     *
     * @param formula the formula, with negations already distributed
     * @param normalizeNonLogicFormulas also normalize the logical parts below literals
     */
    public NdFormula transform(NdFormula formula, boolean normalizeNonLogicFormulas) throws NdFormulaException {
        // Stored in the field because literal reads it deep in the recursion; it stays set for
        // later combineProduct and combineSum calls too.
        this.normalizeNonLogic = normalizeNonLogicFormulas;
        return normalize(formula);
    }

    /**
     * Conjunction of two formulas. With distribute the operands are taken as normal forms and the
     * result is their distributed product, otherwise the result is the plain conjunction. With
     * simplify the logical constants are absorbed and repeated literals dropped.
     */
    public NdFormula combineProduct(NdFormula left, NdFormula right, boolean simplify, boolean distribute)
        throws NdFormulaException {
        NdFormula result;
        if (distribute) {
            // Distributing multiplies the disjunct counts: (a or b) with (c or d) gives four
            // disjuncts.
            result = build(product(disjuncts(left), disjuncts(right)), simplify);
        } else {
            // Without distribution only nested ands are flattened. A disjunction operand stays one
            // literal, and these literals skip literal(), so they are neither normalized, sorted
            // nor wrapped.
            List conjunct = new ArrayList();
            conjunct.addAll(conjuncts(left));
            conjunct.addAll(conjuncts(right));
            result = buildConjunct(conjunct, simplify);
        }
        return result;
    }

    /**
     * Disjunction of two formulas. The disjuncts of both operands are joined; with simplify a
     * true disjunct makes the whole sum true, false disjuncts and repeated disjuncts are dropped.
     * Distribution is never needed for a sum.
     */
    public NdFormula combineSum(NdFormula left, NdFormula right, boolean simplify, boolean distribute)
        throws NdFormulaException {
        List sum = new ArrayList();
        if (distribute) {
            sum.addAll(disjuncts(left));
            sum.addAll(disjuncts(right));
        } else {
            // Each operand becomes one disjunct of its flattened conjuncts, so a and b combined
            // with c gives (a and b) or c, even when an operand holds a disjunction.
            sum.add(conjuncts(left));
            sum.add(conjuncts(right));
        }
        return build(sum, simplify);
    }

    private NdFormula normalize(NdFormula formula) throws NdFormulaException {
        NdFormula result;
        if (formula instanceof NdTopLevelPredicate) {
            NdTopLevelPredicate predicate = (NdTopLevelPredicate) formula;
            // The predicate core is normalized on its own, since literal never descends into a
            // top-level predicate.
            result = predicate.withChildren(new NdFormula[] { normalize(predicate.core) });
        } else if (formula instanceof NdRuleFormula) {
            NdRuleFormula rule = (NdRuleFormula) formula;
            // The head is kept as is; only the body is brought into normal form.
            result = keepNode(rule, rule.withChildren(new NdFormula[] { rule.getHead(), normalize(rule.getBody()) }));
        } else if (formula instanceof NdQueryFormula) {
            NdFormula[] children = formula.getChildren();
            NdFormula[] normalized = new NdFormula[children.length];
            for (int i = 0; i < children.length; i++) {
                normalized[i] = normalize(children[i]);
            }
            result = keepNode(formula, formula.withChildren(normalized));
        } else {
            // Everything else is a plain formula, decomposed and rebuilt with simplification
            // always on.
            result = build(disjuncts(formula), true);
        }
        return result;
    }

    /**
     * The normal form of a formula as a list of disjuncts, each a list of literals.
     */
    private List disjuncts(NdFormula formula) throws NdFormulaException {
        List result;
        if (formula instanceof NdLogicalOrFormula) {
            result = new ArrayList();
            result.addAll(disjuncts(((NdLogicalOrFormula) formula).left));
            result.addAll(disjuncts(((NdLogicalOrFormula) formula).right));
        } else if (formula instanceof NdLogicalAndFormula) {
            result = product(disjuncts(((NdLogicalAndFormula) formula).left),
                             disjuncts(((NdLogicalAndFormula) formula).right));
        } else if (formula instanceof NdConjunctiveNaryFormula) {
            // The n-ary children are folded left to right with product; children[0] is read, so at
            // least one child is required.
            NdFormula[] children = formula.getChildren();
            result = disjuncts(children[0]);
            for (int i = 1; i < children.length; i++) {
                result = product(result, disjuncts(children[i]));
            }
        } else {
            // Wrapped as a single disjunct holding a single literal, after literal() has processed
            // it.
            List conjunct = new ArrayList();
            conjunct.add(literal(formula));
            result = new ArrayList();
            result.add(conjunct);
        }
        return result;
    }

    /**
     * The literals of a formula taken as one conjunct, without distributing.
     */
    private List conjuncts(NdFormula formula) throws NdFormulaException {
        List result = new ArrayList();
        // Only binary ands are flattened; n-ary conjunctions and disjunctions are kept whole as
        // literals.
        if (formula instanceof NdLogicalAndFormula) {
            result.addAll(conjuncts(((NdLogicalAndFormula) formula).left));
            result.addAll(conjuncts(((NdLogicalAndFormula) formula).right));
        } else {
            result.add(formula);
        }
        return result;
    }

    /**
     * Every disjunct of the left list joined with every disjunct of the right list: (a or b) and c
     * gives (a and c) or (b and c).
     */
    private List product(List left, List right) {
        List result = new ArrayList();
        for (int i = 0; i < left.size(); i++) {
            for (int j = 0; j < right.size(); j++) {
                // Copies the left conjunct so that the same left list, reused for every j, is not
                // extended in place. The result has left.size() times right.size() entries, and an
                // empty side gives an empty list, which build turns into false.
                List conjunct = new ArrayList((List) left.get(i));
                conjunct.addAll((List) right.get(j));
                result.add(conjunct);
            }
        }
        return result;
    }

    /**
     * A literal with its logical sub-formulas normalized, and a bare logical term wrapped when
     * that is asked for.
     */
    private NdFormula literal(NdFormula formula) throws NdFormulaException {
        NdFormula result = formula;
        // Top-level predicates are left to normalize, which handles them itself.
        if (normalizeNonLogic && formula.hasChildren() && !(formula instanceof NdTopLevelPredicate)) {
            NdFormula[] children = formula.getChildren();
            NdFormula[] normalized = new NdFormula[children.length];
            boolean changed = false;
            for (int i = 0; i < children.length; i++) {
                normalized[i] = children[i];
                // Only the logical forms that disjuncts decomposes are normalized; other children
                // are kept as they are.
                if (isLogicalFormula(children[i])) {
                    normalized[i] = normalize(children[i]);
                    // Identity is compared, so the node is rebuilt only when some child came back
                    // as a new object.
                    changed |= normalized[i] != children[i];
                }
            }
            if (changed) {
                result = keepNode(formula, formula.withChildrenChecked(normalized));
            }
        }
        if (sortLogicTerms) {
            result = sortTerms(result);
        }
        // The test reads the original formula's type and class, while the wrapped value is result,
        // which may already be sorted or rebuilt. For example, a logical named term flag becomes
        // flag = true.
        if (wrapLiterals && formula.getType() == NdConstantLogical.logicalType
            && (formula instanceof NdNamedTerm || formula instanceof NdIndexedFormula)) {
            result = keepNode(formula, new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, result,
                NdConstantLogical.trueValue));
        }
        return result;
    }

    /**
     * Orders the two operands of each sum and product below the formula by their natural order,
     * in which variables and negated variables come before constants.
     */
    private NdFormula sortTerms(NdFormula formula) throws NdFormulaException {
        NdFormula result = formula;
        // Atomic formulas and leaves are returned unchanged. Children are sorted first, so the
        // swap below sees operands that are already ordered.
        if (formula.hasChildren() && !formula.isAtomic()) {
            NdFormula[] children = formula.getChildren();
            NdFormula[] sorted = new NdFormula[children.length];
            boolean changed = false;
            for (int i = 0; i < children.length; i++) {
                sorted[i] = sortTerms(children[i]);
                changed |= sorted[i] != children[i];
            }
            // Only the first two children are compared, so sums and products are taken as binary.
            // Example: 3 + x compares 3 as after x and is swapped to x + 3.
            if ((formula instanceof NdArithmeticalAddFormula || formula instanceof NdArithmeticalMulFormula)
                && sorted[0].compareTo(sorted[1]) > 0) {
                NdFormula first = sorted[0];
                sorted[0] = sorted[1];
                sorted[1] = first;
                changed = true;
            }
            if (changed) {
                // Unchanged subtrees keep their identity, which the change check in literal relies
                // on.
                result = keepNode(formula, formula.withChildrenChecked(sorted));
            }
        }
        return result;
    }

    /**
     * Exactly the forms that disjuncts splits; anything else counts as a literal.
     */
    private static boolean isLogicalFormula(NdFormula formula) {
        return (formula instanceof NdLogicalAndFormula || formula instanceof NdLogicalOrFormula
                || formula instanceof NdConjunctiveNaryFormula);
    }

    /**
     * Builds the right-nested disjunction of the right-nested conjunctions of the list.
     */
    private NdFormula build(List disjuncts, boolean simplify) throws NdFormulaException {
        List formulas = new ArrayList();
        for (int i = 0; i < disjuncts.size(); i++) {
            NdFormula conjunct = buildConjunct((List) disjuncts.get(i), simplify);
            if (simplify) {
                // Compared by identity with the shared constants: a true disjunct makes the whole
                // formula true at once and skips the rest.
                if (conjunct == NdConstantLogical.trueValue) {
                    return conjunct;
                }
                // contains uses equals, so a disjunct equal to an earlier one is dropped; without
                // simplify, repeats stay.
                if (conjunct == NdConstantLogical.falseValue || formulas.contains(conjunct)) {
                    continue;
                }
            }
            formulas.add(conjunct);
        }
        if (formulas.isEmpty()) {
            // No disjuncts left means false, for example after an empty input list or only false
            // disjuncts.
            return NdConstantLogical.falseValue;
        }
        if (sortLogicTerms) {
            // Sorting by text gives the same shape to equal formulas that were built in different
            // orders.
            Collections.sort(formulas, TEXT_ORDER);
        }
        // Folds from the right: [p, q, r] becomes p or (q or r), and a single formula is returned
        // as is.
        int i = formulas.size() - 1;
        NdFormula result = (NdFormula) formulas.get(i);
        while (--i >= 0) {
            result = new NdLogicalOrFormula(verificationContext, (NdFormula) formulas.get(i), result);
        }
        return result;
    }

    /**
     * Builds the right-nested conjunction of the literals of the list.
     */
    private NdFormula buildConjunct(List literals, boolean simplify) {
        List formulas = new ArrayList();
        for (int i = 0; i < literals.size(); i++) {
            NdFormula literal = (NdFormula) literals.get(i);
            if (simplify) {
                // A false literal makes the whole conjunct false, and build then drops it as a
                // disjunct.
                if (literal == NdConstantLogical.falseValue) {
                    return literal;
                }
                if (literal == NdConstantLogical.trueValue || formulas.contains(literal)) {
                    continue;
                }
            }
            formulas.add(literal);
        }
        if (formulas.isEmpty()) {
            // An empty list means every literal was true or none was given, and the empty
            // conjunction is true. Example: [a, true, a] keeps only a.
            return NdConstantLogical.trueValue;
        }
        if (sortLogicTerms) {
            Collections.sort(formulas, TEXT_ORDER);
        }
        int i = formulas.size() - 1;
        NdFormula result = (NdFormula) formulas.get(i);
        while (--i >= 0) {
            result = new NdLogicalAndFormula(verificationContext, (NdFormula) formulas.get(i), result);
        }
        return result;
    }

    /**
     * A rebuilt formula keeps the source position of the formula it replaces.
     */
    private static NdFormula keepNode(NdFormula original, NdFormula rebuilt) {
        // A source position that the rebuilt formula already has is kept; copying happens only for
        // a new object without one.
        if (rebuilt != original && rebuilt.getExternalAstNode() == null) {
            rebuilt.setExternalAstNode(original.getExternalAstNode());
        }
        return rebuilt;
    }
}
