/*
 * Decides whether a condition formula, given as the third argument, occurs inside the antecedent
 * of a rule model reached from the first argument. getCost takes the fact from a fact or annotated
 * term, and for a state vertex it follows the vertex's TEST_CONDITION_TRUE_MODEL slot to the rule
 * model. The condition is unwrapped from a one-child intersection and passed through
 * VariableCanonicalizer, which swaps each named term for a FormulaVariable keyed by qualified
 * name. ContainmentChecker then visits the antecedent tree node before children, comparing nodes
 * against that condition. A hit gives MATCHED, and every other path gives FAILED.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.clause.FormulaAtom;
import com.quarilix.verifier.clause.FactTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.AnnotatedTerm;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaAdapter;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

import java.util.HashMap;
import java.util.Map;

public class HasConditionPredicate extends BuiltinClause implements BuiltinAware
{
    private static final String HAS_CONDITION_NAME = "hasCondition";

    /**
     * Placeholder named term produced by VariableCanonicalizer.
     */
    static class FormulaVariable extends NdNamedTerm
    {

        /**
         * @param name the name part of the variable
         */
        FormulaVariable(final String name)
        {
            super(name);
        }

        /**
         * Two variables are the same if they have the same qualified name.
         *
         * @param obj
         *            A possible NdNamedTerm.
         * @return True if obj is an NdNamedTerm with the same qualified name.
         */
        public boolean equals(final Object obj)
        {
            boolean result = false;

            if (obj instanceof NdNamedTerm)
            {
                final NdNamedTerm tc = (NdNamedTerm) obj;

                result = getQualifiedName().equals(tc.getQualifiedName());
            }

            return result;
        }
    }

    /**
     * Formula visitor that replaces the named terms of a formula tree with
     * canonical variables in order to compare formulas more reliably.
     */
    static class VariableCanonicalizer extends NdFormulaAdapter
    {
        /**
         * Maps each qualified name to its FormulaVariable, so repeated occurrences of one name
         * within a formula share a single variable. getFormula builds a fresh canonicalizer on
         * each call, so names are not shared between goals evaluated there.
         */
        private Map variables = new HashMap();

        /**
         * Constructor.
         */
        public VariableCanonicalizer()
        {
            super();
        }

        /**
         * Visits a named term.
         *
         * @param term
         *            a named term
         * @param visitorData
         *            optional trailing data
         * @return the canonical variable for the term
         */
        public Object visit(final NdNamedTerm term, final Object visitorData)
            throws NdFormulaException
        {
            final FormulaVariable result;

            // The term is cast to NdScopedTerm to get its qualified name, so every named term in
            // the formula must be a scoped term.
            if (variables.containsKey(((NdScopedTerm) term).getQualifiedName()))
            {
                result = (FormulaVariable) variables.get(((NdScopedTerm) term).getQualifiedName());
            }
            else
            {
                result = new FormulaVariable(((NdScopedTerm) term).getQualifiedName());
                variables.put(((NdScopedTerm) term).getQualifiedName(), result);
            }

            return result;
        }

        private NdFormula canonicalizeRecursive(final NdFormula formula)
        {
            NdFormula result;

            try
            {
                // The formula is passed both as the visited node and as visitor data; a visit that
                // throws trips an assertion, and the node is treated as not canonicalizable.
                result = (NdFormula) formula.accept(this, formula);
            }
            catch (NdFormulaException e)
            {
                NdAssert.fail("Unexpected exception");
                result = null;
            }

            // A null from the visit propagates straight up and makes the whole canonicalization
            // null.
            if (result == null)
            {
                return null;
            }
            else if (!result.hasChildren())
            {
                return result;
            }
            else if (result.hasChildren())
            {
                final NdFormula[] children = result.getChildren();
                final NdFormula[] newChildren = new NdFormula[children.length];
                boolean unchanged = true;
                boolean complete = true;

                for (int i = 0; i < children.length; i++)
                {
                    // Children are canonicalized depth-first, and the first null child stops the
                    // loop.
                    newChildren[i] = canonicalizeRecursive(children[i]);

                    if (newChildren[i] == null)
                    {
                        // Resetting unchanged here means that, when the node itself was not
                        // replaced, a missing child yields null for this node rather than a
                        // partial rebuild.
                        complete = false;
                        unchanged = true;
                        break;
                    }

                    if (newChildren[i] != children[i])
                    {
                        unchanged = false;
                    }
                }

                // When neither the node nor any child changed, the original object is returned as
                // is; otherwise a copy carrying the new children is built.
                if (unchanged && result == formula)
                {
                    return complete ? result : null;
                }
                else
                {
                    return result.withChildren(newChildren);
                }
            }
            else
            {
                return result;
            }
        }

        /**
         * Canonicalizes a given formula.
         *
         * @param formula
         *            A formula.
         * @return The formula with its named terms replaced by canonical
         *         variables, or <code>null</code> if it could not be
         *         canonicalized.
         */
        public NdFormula canonicalize(final NdFormula formula)
        {
            return canonicalizeRecursive(formula);
        }
    }

    static class ContainmentChecker extends NdFormulaAdapter
    {
        private final NdVerificationContext context;

        /**
         * Constructor.
         *
         * @param context
         *            Verification context.
         */
        public ContainmentChecker(final NdVerificationContext context)
        {
            this.context = context;
        }

        /**
         * {@inheritDoc}
         */
        public Object visit(final NdRelationalPredicate node, final Object visitorData)
            throws NdFormulaException
        {
            final NdConstantLogical result;

            // When the target is a struct pattern, the relational node is recast in that shape so
            // the two can be compared with equals. A node X op Y becomes a pattern on X holding
            // one predicate formula with operator op and right side Y.
            if (visitorData instanceof NdStructPatternNaryFormula)
            {
                final NdStructPatternNaryFormula spnf =
                    (NdStructPatternNaryFormula) visitorData;

                if (node.getLeft() instanceof NdNamedTerm)
                {
                    final NdNamedTerm variable = (NdNamedTerm) node.getLeft();
                    final NdPredicateFormula p = new NdPredicateFormula(context,
                        node.getOperator().toString(), variable, node.getRight(), false);
                    final NdStructPatternNaryFormula f = new NdStructPatternNaryFormula(context,
                        variable, null, new NdFormula[]{p}, true);

                    result = spnf.equals(f) ? NdConstantLogical.trueValue
                        : NdConstantLogical.falseValue;
                }
                else
                {
                    // Only a named term on the left can be recast; any other left side never
                    // matches a struct pattern.
                    result = NdConstantLogical.falseValue;
                }
            }
            else if (visitorData instanceof NdRelationalPredicate)
            {
                // Two relational predicates are compared directly.
                result = node.equals(visitorData) ? NdConstantLogical.trueValue
                    : NdConstantLogical.falseValue;
            }
            else
            {
                result = NdConstantLogical.falseValue;
            }

            return result;
        }

        /**
         * Returns trueValue if this node or any descendant matches, visiting the node before its
         * children; otherwise it returns the last visit result.
         */
        private NdFormula containsMatch(final NdFormula child, final NdFormula formula)
            throws NdFormulaException
        {
            // The target formula travels as visitor data, which is what visit inspects.
            NdFormula result = (NdFormula) child.accept(this, formula);
            boolean contains = result == NdConstantLogical.trueValue;

            if (!contains && child.hasChildren())
            {
                final NdFormula[] children = child.getChildren();

                for (int i = 0; i < children.length; i++)
                {
                    result = containsMatch(children[i], formula);

                    if (result == NdConstantLogical.trueValue)
                    {
                        contains = true;
                        break;
                    }
                }
            }

            return result;
        }

        public boolean contains(final NdFormula mirror, final NdFormula sub)
        {
            boolean result;

            try
            {
                // trueValue is compared by identity, so only that shared constant counts as a hit;
                // a formula exception counts as not contained.
                result = containsMatch(mirror, sub) == NdConstantLogical.trueValue;
            }
            catch (NdFormulaException e)
            {
                result = false;
            }

            return result;
        }
    }

    /**
     * Constructor for hasCondition/3 prototype.
     */
    public HasConditionPredicate()
    {
        super(HAS_CONDITION_NAME, 3);
    }

    /**
     * Constructor for hasCondition/3.
     *
     * @param args
     *            An array of three terms (arguments).
     */
    HasConditionPredicate(final Term[] args)
    {
        super(HAS_CONDITION_NAME, args);
        NdAssert.assertEquals(args.length, 3);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Structure withArgs(final Term[] args)
    {
        return new HasConditionPredicate(args);
    }

    /**
     * Only fact and annotated terms carry a fact; any other first argument gives null, which later
     * yields FAILED.
     */
    private NdFact getFact()
    {
        final Term expr = getArg(0);
        final NdFact result;

        if (expr instanceof FactTerm)
        {
            result = ((FactTerm) expr).getFact();
        }
        else if (expr instanceof AnnotatedTerm)
        {
            result = ((AnnotatedTerm) expr).getAnnotation();
        }
        else
        {
            result = null;
        }

        return result;
    }

    private NdFormula getFormula(final NdVerificationContext context)
    {
        // Argument 2 must be a formula atom; the cast fails otherwise.
        final FormulaAtom f = (FormulaAtom) getArg(2);
        final NdFormula formula;
        final NdFormula body = f.getFormula();

        // An intersection with a single child is reduced to that child, so a lone condition is
        // compared as itself rather than as a one-element conjunction.
        if (body instanceof NdIntersectionNaryFormula && body.getChildren().length == 1)
        {
            formula = body.getChildren()[0];
        }
        else
        {
            formula = body;
        }

        final VariableCanonicalizer v = new VariableCanonicalizer();

        return v.canonicalize(formula);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MatchResult getCost(final InferenceContext db)
    {
        // FAILED is the default: an unsupported formula kind, a null canonical formula, a missing
        // rule model or no containment all leave it unchanged.
        MatchResult result = MatchResult.FAILED;
        final NdVerificationContext context = db.getInterpreter().getVerificationContext();
        final NdFormula formula = getFormula(context);
        final NdFact annotation = getFact();

        if (formula instanceof NdStructPatternNaryFormula ||
            formula instanceof NdIntersectionNaryFormula ||
            formula instanceof NdRelationalPredicate)
        {
            final NdRuleModel ruleModel;

            // A state vertex does not hold the rule model itself; the model is read from the
            // vertex's TEST_CONDITION_TRUE_MODEL slot, which may be absent.
            if (annotation instanceof NdStateVertex)
            {
                final NdStateVertex v = (NdStateVertex) annotation;
                final Object m = v.getSlot("TEST_CONDITION_TRUE_MODEL");

                ruleModel = (NdRuleModel) m;
            }
            else
            {
                // Any other fact is cast straight to a rule model; a null fact passes through as
                // null and ends in FAILED.
                ruleModel = (NdRuleModel) annotation;
            }

            if (ruleModel != null)
            {
                final NdFormula antecedent = ruleModel.getAntecedent();
                final ContainmentChecker checker = new ContainmentChecker(
                    db.getInterpreter().getVerificationContext());
                final boolean has = checker.contains(antecedent, formula);

                if (has)
                {
                    result = MatchResult.MATCHED;
                }
            }
        }

        return result;
    }

    public boolean isOpaque()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @return True
     */
    public boolean isBuiltinOpaque()
    {
        return true;
    }
}
