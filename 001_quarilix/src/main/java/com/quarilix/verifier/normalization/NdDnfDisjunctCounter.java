/*
 * Estimates how many top-level disjuncts a formula would have in disjunctive normal form, without
 * rewriting it. countNode walks the tree bottom-up. It computes each child's count recursively and
 * pushes it onto the shared pending stack, then dispatches the node to its visit method, which
 * pops that node's child counts and returns the node's own count. Leaves count as one,
 * disjunction-like nodes add child counts, conjunctions multiply them, and single-child wrappers
 * pass the count through. countDisjuncts is the entry point and checks afterwards that the stack
 * is empty.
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
import com.quarilix.verifier.predicate.NdNotSupportedFormulaException;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.CompositeFormula;

import java.util.Stack;

/**
 * This is a visitor for counting disjuncts that occur when a logical formula
 * is expanded in disjunctive normal form.  It computes only the number of top
 * level disjuncts and does not perform the actual translation.
 */
public class NdDnfDisjunctCounter implements NdFormulaVisitor {

  /**
   * Shared count of one, returned for leaves and for nodes that collapse their children into a
   * single term.
   */
  private static final Long ONE = new Long(1);

  /**
   * Holds counts of already visited children, last child on top. A visit method must pop exactly
   * as many entries as countNode pushed for its node, or the surplus leaks into the parent's
   * computation. The stack is instance state, so one counter cannot run two counts at once.
   */
  private Stack /* Long */ pending;

  public NdDnfDisjunctCounter() {
    pending = new Stack();
  }

  /**
   * Post-order step. Each child's count is fully computed before it is pushed, with its own
   * children pushed and popped inside the recursive call. When accept runs, the stack top
   * therefore holds exactly this node's child counts in order, last child topmost.
   */
  private Long countNode(NdFormula formula) throws NdFormulaException {
    if (formula.hasChildren()) {
      NdFormula[] formulas = formula.getChildren();
      for (int i = 0; i < formulas.length; i++) {
        // The recursive call leaves the stack as it found it, so this adds exactly one entry per
        // child.
        pending.push(countNode(formulas[i]));
      }
    }
    // For a node without children nothing was pushed, so its visit method must pop nothing; the
    // returned Long becomes this node's count.
    return (Long) formula.accept(this, null);
  }

  /**
   * Pops exactly two counts, the right operand first because it was pushed last. For a conjunction
   * they are always multiplied. Otherwise, when either count is 1 they are added, else multiplied:
   * 1 and 3 give 4, 2 and 3 give 6. This is plain long
   * arithmetic, so an extreme product wraps without error.
   */
  private Long combineOperands(boolean conjunction) throws NdFormulaException {
    long ret, op2 = (Long) pending.pop(), op1 = (Long) pending.pop();
    if (!conjunction && (op2==1 || op1 == 1)) ret = op2 + op1;
    else ret = op2 * op1;
    return new Long(ret);
  }

  /**
   * Adds one popped count per child: children counting 1, 2 and 3 give 6, and no children give 0.
   */
  private Long sumNary(NdNaryFormula formula) throws NdFormulaException {
    long ret = 0;
    int cnt = formula.getChildren().length;
    for (int nx = 0; nx < cnt; nx++) ret += ((Long) pending.pop()).longValue();
    return new Long(ret);
  }

  /**
   * Adds the two topmost counts, for nodes with exactly two children: a or b over two leaves gives
   * 1 + 1 = 2.
   */
  private Long sumBinary(NdBinaryFormula formula) throws NdFormulaException {
    return new Long(((Long)pending.pop()).longValue() + ((Long)pending.pop()).longValue());
  }

  /**
   * Ignores the formula and returns the shared one; callers with children pop their counts first.
   */
  private Long leafCount(NdFormula formula) {
    return ONE;
  }

  /**
   * Returns the count for the whole tree: with (a or b) and (c or d), each or gives 2 and the and
   * gives 2 * 2 = 4.
   */
  public long countDisjuncts(NdFormula formula) throws NdFormulaException {
    long ret = countNode(formula);
    // A leftover entry means some visit method popped fewer counts than its node had children. If
    // a visit throws, the entries pushed before it stay on the stack.
    NdAssert.assertTrue(pending.isEmpty());
    return ret;
  }

  public Object visit(NdArithmeticalAddFormula arithmeticalAddFormula, Object o) throws NdFormulaException {
    return sumBinary(arithmeticalAddFormula);
  }

  /**
   * Disjunction concatenates its operands' disjunct lists, so the counts add.
   */
  public Object visit(NdLogicalOrFormula logicalOrFormula, Object o) throws NdFormulaException {
    return sumBinary(logicalOrFormula);
  }

  public Object visit(NdArithmeticalMulFormula arithmeticalMulFormula, Object o) throws NdFormulaException {
    return combineOperands(false);
  }

  /**
   * Conjunction pairs every disjunct of one operand with every disjunct of the other, so the
   * counts multiply.
   */
  public Object visit(NdLogicalAndFormula logicalAndFormula, Object o) throws NdFormulaException {
    return combineOperands(true);
  }

  /**
   * Multiplies all child counts: 2, 3 and 1 give 6, and with no children the product stays 1. Long
   * multiplication wraps without error on overflow.
   */
  public Object visit(NdConjunctiveNaryFormula conjunctiveNaryFormula, Object o) throws NdFormulaException {
    long ret = 1;
    int cnt = conjunctiveNaryFormula.getChildren().length;
    for (int nx = 0; nx < cnt; nx++) ret *= ((Long) pending.pop()).longValue();
    return new Long(ret);
  }

  public Object visit(NdIntersectionNaryFormula intersectionNaryFormula, Object o) throws NdFormulaException {
    return sumNary(intersectionNaryFormula);
  }

  public Object visit(NdArithmeticalDivFormula arithmeticalDivFormula, Object o) throws NdFormulaException {
    return sumBinary(arithmeticalDivFormula);
  }

  public Object visit(NdArithmeticalDivIntFormula arithmeticalDivIntFormula, Object o) throws NdFormulaException {
    return sumBinary(arithmeticalDivIntFormula);
  }

  /**
   * Returns the single operand's popped entry unchanged as this node's count.
   */
  public Object visit(NdArithmeticalMinusFormula arithmeticalMinusFormula, Object o) {
    return pending.pop();
  }

  public Object visit(NdArithmeticalModFormula arithmeticalModFormula, Object o) throws NdFormulaException {
    return sumBinary(arithmeticalModFormula);
  }

  public Object visit(NdArithmeticalSubFormula arithmeticalSubFormula, Object o) throws NdFormulaException {
    return sumBinary(arithmeticalSubFormula);
  }

  public Object visit(NdConstantLogical constantLogical, Object o) {
    return leafCount(constantLogical);
  }

  public Object visit(NdConstantDate constantDate, Object o) {
    return leafCount(constantDate);
  }

  public Object visit(NdConstantDuration constantDuration, Object o) {
    return leafCount(constantDuration);
  }

  public Object visit(NdConstantMoney constantMoney, Object o) {
    return leafCount(constantMoney);
  }

  public Object visit(NdConstantReal constantReal, Object o) {
    return leafCount(constantReal);
  }

  public Object visit(NdConstantString constantString, Object o) {
    return leafCount(constantString);
  }

  public Object visit(NdConstantNull constantNull, Object o) {
    return leafCount(constantNull);
  }

  public Object visit(NdConstantSpecial constantSpecial, Object o) {
    return leafCount(constantSpecial);
  }

  public Object visit(NdConstantTime constantTime, Object o) {
    return leafCount(constantTime);
  }

  public Object visit(NdConstantTimeStamp constantTimeStamp, Object o) {
    return leafCount(constantTimeStamp);
  }

  public Object visit(NdConstantEnumeratedItem constantEnumeratedItem, Object o) throws NdFormulaException {
    return leafCount(constantEnumeratedItem);
  }

  public Object visit(NdConstantInteger constantInteger, Object o) {
    return leafCount(constantInteger);
  }

  /**
   * Pops one entry per argument and counts the call as one term. The stack stays balanced only
   * when arguments.length equals the number of children countNode pushed.
   */
  public Object visit(NdFunctionFormula functionFormula, Object o) throws NdFormulaException {
    int cnt = functionFormula.arguments.length;
    for (int ix = 0; ix < cnt; ix++) pending.pop();
    return leafCount(functionFormula);
  }

  /**
   * As for functions, but pops one entry per index, relying on indices.length matching the pushed
   * children.
   */
  public Object visit(NdIndexedFormula indexedFormula, Object o) {
    int cnt = indexedFormula.indices.length;
    for (int ix = 0; ix < cnt; ix++) pending.pop();
    return leafCount(indexedFormula);
  }

  /**
   * Adds all child counts, the same computation as sumNary.
   */
  public Object visit(CompositeFormula compositeFormula, Object o) throws NdFormulaException {
    long ret = 0;
    int cnt = compositeFormula.getChildren().length;
    for (int nx = 0; nx < cnt; nx++) ret += ((Long) pending.pop()).longValue();
    return new Long(ret);
  }

  /**
   * Returns the operand's count unchanged. NdFormulaNormalizerImpl runs the negation distributor
   * before counting.
   */
  public Object visit(NdLogicalNotFormula logicalNotFormula, Object o) {
    return pending.pop();
  }

  /**
   * Quantifiers, like the top-level predicate and the exists and forall forms below, pass their
   * single child's count through.
   */
  public Object visit(NdQuantifiedFormula quantifiedFormula, Object o) throws NdFormulaException {
    return pending.pop();
  }

  public Object visit(NdRelationalPredicate relationalPredicate, Object o) throws NdFormulaException {
    return sumBinary(relationalPredicate);
  }

  public Object visit(NdTopLevelPredicate topLevelPredicate, Object o) throws NdFormulaException {
    return pending.pop();
  }

  public Object visit(NdNamedTerm namedTerm, Object o) {
    return leafCount(namedTerm);
  }

  public Object visit(NdRelationalIntersection relationalIntersection, Object o) throws NdFormulaException {
    return sumBinary(relationalIntersection);
  }

  public Object visit(NdRelationalUnion relationalUnion, Object o) throws NdFormulaException {
    return sumBinary(relationalUnion);
  }

  /**
   * Throws NdNotSupportedFormulaException, so countDisjuncts fails for any tree containing this
   * node; child counts already pushed remain on the stack.
   */
  public Object visit(NdRelationalSelectEvery relationalSelectEvery, Object o) throws NdFormulaException {
    throw new NdNotSupportedFormulaException(relationalSelectEvery);
  }

  public Object visit(NdConstantReasonCode constantReasonCode, Object o) throws NdFormulaException {
    return ONE;
  }

  public Object visit(NdTimeConstraintTernaryFormula timeConstraintTernaryFormula, Object o) throws NdFormulaException {
    NdAssert.fail(); return null;
  }

  /**
   * A predicate application counts as one term; its children's counts are popped and discarded.
   */
  public Object visit(NdPredicateFormula predicateFormula, Object o) throws NdFormulaException {
    int cnt = predicateFormula.getChildren().length;
    for (int ix = 0; ix < cnt; ix++) pending.pop();
    return leafCount(predicateFormula);
  }

  public Object visit(NdStructPatternNaryFormula structPatternNaryFormula, Object o) throws NdFormulaException {
    return sumNary(structPatternNaryFormula);
  }

  public Object visit(NdConsequentFormula consequentFormula, Object o) throws NdFormulaException {
    int cnt = consequentFormula.getChildren().length;
    for (int ix = 0; ix < cnt; ix++) pending.pop();
    return leafCount(consequentFormula);
  }

  /**
   * Adds the counts of the range's two bounds, so a range between two constants counts 2.
   */
  public Object visit(NdConstantRangeFormula constantRangeFormula, Object o) throws NdFormulaException {
    return sumBinary(constantRangeFormula);
  }

  public Object visit(NdDisjunctiveNaryFormula disjunctiveNaryFormula, Object o) throws NdFormulaException {
    int cnt = disjunctiveNaryFormula.getChildren().length;
    for (int ix = 0; ix < cnt; ix++) pending.pop();
    return leafCount(disjunctiveNaryFormula);
  }

  public Object visit(NdLogicalExistsFormula logicalExistsFormula, Object o) throws NdFormulaException {
    return pending.pop();
  }

  public Object visit(NdLogicalForallFormula logicalForallFormula, Object o) throws NdFormulaException {
    return pending.pop();
  }

  /**
   * Adds the counts of the rule's two children.
   */
  public Object visit(NdRuleFormula ruleFormula, Object o) throws NdFormulaException {
    return sumBinary(ruleFormula);
  }

  public Object visit(NdQueryFormula queryFormula, Object o) throws NdFormulaException {
    return sumNary(queryFormula);
  }
}
