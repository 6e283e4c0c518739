/*
 * Estimates how many clauses a formula would produce in conjunctive normal form, by walking the
 * formula children first. countConjuncts calls countFormula, which recurses into each child and
 * pushes its count onto an instance-wide stack, then dispatches the parent to its visit method.
 * Each visit method pops its children's counts and combines them: conjunctions and most other
 * operators add them, disjunctions multiply them, leaves and constants count as 1, and
 * single-child wrappers pass the count through unchanged. Because the stack belongs to the
 * instance, two counts running at once on one counter would interleave their entries.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdBinaryFormula;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantReasonCode;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdDisjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNaryFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

import java.util.Stack;

/**
 Conjunct counting algorithm.  Uses a stack to sequence through operands of
 an expression, collecting the number of conjuncts that may be
 generated when converting the expression to CNF.
 <p>
 Operand counts are pushed onto the stack while the children of a formula are
 visited and popped again by the visit method of the parent formula.
 */

public class NdCnfConjunctCounter implements NdFormulaVisitor {

    /**
     * Shared boxed 1 returned for every leaf; counts are never modified in place, so handing out
     * one instance repeatedly is fine.
     */
    private static final Long        ONE_COUNT = new Long(1);
    /**
     * Raw Stack of Long counts; while a parent's children are being counted, the top entries are
     * their counts, with the last child on top.
     */
    private Stack                    operandStack;

    public NdCnfConjunctCounter() {
        operandStack = new Stack();
    }

    /**
       Method for recursive invocation over operands of this expression.
    */
    private Long countFormula(final NdFormula arg) throws NdFormulaException {
        // Children must be counted before the parent is visited because the parent's visit method
        // reads their counts off the stack; otherwise it would pop entries belonging to an
        // enclosing formula.
        if (arg.hasChildren()) {
            NdFormula[] children = arg.getChildren();
            for (int i = 0; i < children.length; i++) {
                operandStack.push(countFormula(children[i]));
            }
        }
        // accept dispatches to the matching visit overload with a null argument; the returned Long
        // is either pushed by the caller as an operand or, for the root, unwrapped in
        // countConjuncts.
        Long r = (Long) arg.accept(this, null);
        return r;
    }

    /**
     * Used for OR and multiplication. For an OR the counts always multiply, as distributing an OR
     * over two conjunctions does. Otherwise, when neither count is 1 they multiply, else they add.
     * Example: 2 and 3 give 6, while 1 and 3 give 3 for an OR and 4 otherwise.
     */
    private Long combineOperands(boolean disjunction) {
        // r1 is the most recently pushed count, that of the later child; the order does not matter
        // because both sum and product are symmetric.
        Long r1 = (Long) operandStack.pop(),
            r2 = (Long) operandStack.pop();
        // Plain long arithmetic is used, so very large products wrap around instead of raising an
        // error.
        long result = (disjunction || r1.longValue() != 1L &&
                       r2.longValue() != 1L)
                                ? (r1.longValue() * r2.longValue())
                                : (r1.longValue() + r2.longValue());
        return new Long(result);
    }

    /**
     * Pops exactly two counts and adds them; the formula is unused, so this relies on the node
     * having two children. Example: for (a OR b) AND (c OR d), each OR gives 1*1 = 1 and the AND
     * gives 1 + 1 = 2 clauses.
     */
    private Long sumBinary(NdBinaryFormula arg) throws NdFormulaException {
        Long r1 = (Long) operandStack.pop(),
            r2 = (Long) operandStack.pop();
        return new Long(r1.longValue() + r2.longValue());
    }

    /**
     * Pops one count per child and sums them; an n-ary formula with no children pops nothing and
     * yields 0.
     */
    private Long sumNary(NdNaryFormula arg) throws NdFormulaException {
        long result = 0;
        for (int i = 0, len = arg.getChildren().length; i < len; i++) {
            result += ((Long) operandStack.pop()).longValue();
        }
        return new Long(result);
    }

    /**
     * Ignores its argument and always returns the shared ONE_COUNT.
     */
    private Long unitCount(NdFormula arg) {
        return ONE_COUNT;
    }

    /**
     * Returns the root's count once every child entry pushed for it has been consumed by the visit
     * methods.
     */
    public long countConjuncts(final NdFormula arg) throws NdFormulaException {
        return countFormula(arg).longValue();
    }

    public Object visit(NdArithmeticalAddFormula binaryFormula, Object arg) throws NdFormulaException {
        return sumBinary(binaryFormula);
    }

    /**
     * Example: for (a AND b) OR (c AND d), each AND gives 2 and the OR gives 2*2 = 4, the four
     * clauses produced by distributing OR over the two conjunctions.
     */
    public Object visit(NdLogicalOrFormula binaryFormula, Object arg) {
        return combineOperands(true);
    }

    /**
     * Multiplication takes the non-disjunctive branch of combineOperands, so a count of 1 on
     * either side is added rather than multiplied.
     */
    public Object visit(NdArithmeticalMulFormula binaryFormula, Object arg) {
        return combineOperands(false);
    }

    public Object visit(NdLogicalAndFormula binaryFormula, Object arg) throws NdFormulaException {
        return sumBinary(binaryFormula);
    }

    public Object visit(NdConjunctiveNaryFormula naryFormula, Object arg) throws NdFormulaException {
        return sumNary(naryFormula);
    }

    public Object visit(NdIntersectionNaryFormula arg0, Object arg1) throws NdFormulaException {
        return sumNary(arg0);
    }

    public Object visit(NdArithmeticalDivFormula arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    public Object visit(NdArithmeticalDivIntFormula arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    /**
     * Unary minus has a single child, so that child's count is returned unchanged.
     */
    public Object visit(NdArithmeticalMinusFormula arg0, Object arg1) {
        return operandStack.pop();
    }

    public Object visit(NdArithmeticalModFormula arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    /**
     * Subtraction is given no count; NdAssert.fail is called and null is returned.
     */
    public Object visit(NdArithmeticalSubFormula arg0, Object arg1) {
        NdAssert.fail();
        return null;
    }

    public Object visit(NdConstantLogical arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantDate arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantDuration arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantMoney arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantReal arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantString arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantNull arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantSpecial arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantTime arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantTimeStamp arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdConstantEnumeratedItem arg0, Object arg1) throws NdFormulaException {
        return unitCount(arg0);
    }

    public Object visit(NdConstantInteger arg0, Object arg1) {
        return unitCount(arg0);
    }

    /**
     * Pops one count per entry in arguments, which relies on the function's children being exactly
     * its arguments, since countFormula pushed one count per child.
     */
    public Object visit(NdFunctionFormula arg0, Object arg1) throws NdFormulaException {
        long result = 0;
        for (int i = 0; i < arg0.arguments.length; i++) {
            result += ((Long) operandStack.pop()).longValue();
        }
        return new Long(result);
    }

    public Object visit(NdIndexedFormula arg0, Object arg1) {
        // we have to pop as we pushed
        for (int i = 0; i < arg0.indices.length; i++) {
            operandStack.pop();
        }
        // The index counts are discarded and the indexed access counts as one term; the
        // NdNamedTerm built here only feeds unitCount, which ignores it.
        return unitCount(new NdNamedTerm(arg0.getType(), arg0.toString()));
    }

    /**
     * Negation, like the quantifier, top-level, exists and forall cases, has one child whose count
     * is returned as is.
     */
    public Object visit(NdLogicalNotFormula arg0, Object arg1) {
        return operandStack.pop();
    }

    public Object visit(NdQuantifiedFormula arg0, Object arg1) throws NdFormulaException {
        return operandStack.pop();
    }

    public Object visit(NdRelationalPredicate arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    public Object visit(NdTopLevelPredicate arg0, Object arg1) throws NdFormulaException {
        return operandStack.pop();
    }

    public Object visit(NdNamedTerm arg0, Object arg1) {
        return unitCount(arg0);
    }

    public Object visit(NdRelationalIntersection arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    public Object visit(NdRelationalUnion arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    /**
     * Returns 1 without popping, leaving the stack untouched.
     */
    public Object visit(NdRelationalSelectEvery arg0, Object arg1) throws NdFormulaException {
        return ONE_COUNT;
    }

    public Object visit(NdConstantReasonCode arg0, Object arg1) throws NdFormulaException {
        return unitCount(arg0);
    }

    /**
     * Ternary time constraints are given no count; NdAssert.fail is called and null is returned.
     */
    public Object visit(NdTimeConstraintTernaryFormula arg0, Object arg1) throws NdFormulaException {
        NdAssert.fail();
        return null;
    }

    /**
     * Sums every child's count, in the same way as sumNary.
     */
    public Object visit(NdPredicateFormula arg0, Object arg1) throws NdFormulaException {
        long result = 0;
        for (int i = 0, len = arg0.getChildren().length; i < len; i++) {
            result += ((Long) operandStack.pop()).longValue();
        }
        return new Long(result);
    }

    public Object visit(NdStructPatternNaryFormula arg0, Object arg1) throws NdFormulaException {
        return sumNary(arg0);
    }

    public Object visit(CompositeFormula arg0, Object arg1) throws NdFormulaException {
        long result = 0;
        for (int i = 0, len = arg0.getChildren().length; i < len; i++) {
            result += ((Long) operandStack.pop()).longValue();
        }
        return new Long(result);
    }

    /**
     * Counts as 1 without popping anything.
     */
    public Object visit(NdConsequentFormula arg0, Object arg1) throws NdFormulaException {
        return unitCount(arg0);
    }

    /**
     * Adds the popped counts of the range's two bounds.
     */
    public Object visit(NdConstantRangeFormula arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    /**
     * Folds the children pairwise with the OR rule, where each of len-1 rounds pops two counts and
     * pushes their product. Example: counts 2, 3 and 1 are pushed in that order; 1*3 = 3 is pushed
     * back, then 3*2 = 6 is pushed and popped as the result. With one child the loop is skipped
     * and that child's count is returned.
     */
    public Object visit(NdDisjunctiveNaryFormula arg0, Object arg1) throws NdFormulaException {
        int len = arg0.getChildren().length;
        // With no children nothing was pushed, so sumNary pops nothing and returns 0.
        if (len == 0) {
            return sumNary(arg0);
        }
        for (int i = 1; i < len; i++) {
            operandStack.push(combineOperands(true));
        }
        return operandStack.pop();
    }

    public Object visit(NdLogicalExistsFormula arg0, Object arg1) throws NdFormulaException {
        return operandStack.pop();
    }

    public Object visit(NdLogicalForallFormula arg0, Object arg1) throws NdFormulaException {
        return operandStack.pop();
    }

    /**
     * Adds the counts of the rule's two children.
     */
    public Object visit(NdRuleFormula arg0, Object arg1) throws NdFormulaException {
        return sumBinary(arg0);
    }

    /**
     * Sums one popped count per child of the query.
     */
    public Object visit(NdQueryFormula arg0, Object arg1) throws NdFormulaException {
        return sumNary(arg0);
    }
}
