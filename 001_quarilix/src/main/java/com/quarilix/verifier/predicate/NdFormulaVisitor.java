/*
 * Declares the double-dispatch visitor over the formula tree, with one visit overload for each
 * concrete formula class. Each formula's accept method calls visitor.visit(this, data), and Java
 * picks the overload at compile time from the static type of this. The Object argument carries
 * caller state down through a traversal, and the Object result carries each node's answer back up.
 * Any visit may throw NdFormulaException, which passes out through accept to the caller. Adding a
 * formula class needs a new overload here and an implementation in every visitor.
 */
package com.quarilix.verifier.predicate;

public interface NdFormulaVisitor {
    /**
     * Arithmetic nodes each have their own overload, so a visitor can tell add, sub, mul, div,
     * integer division, mod and minus apart without instanceof checks.
     */
    public Object visit(NdArithmeticalAddFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdArithmeticalDivFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdArithmeticalDivIntFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdArithmeticalMinusFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdArithmeticalModFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdArithmeticalMulFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdArithmeticalSubFormula formula, Object arg) throws NdFormulaException;

    /**
     * Each constant kind has its own overload, from logical to reason codes, so a visitor can read
     * the typed value directly.
     */
    public Object visit(NdConstantLogical formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantDuration formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantDate formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantMoney formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantReal formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantTime formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantTimeStamp formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantInteger formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantString formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantNull formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantSpecial formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantEnumeratedItem formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantReasonCode formula, Object arg) throws NdFormulaException;

    public Object visit(NdConstantRangeFormula formula, Object arg) throws NdFormulaException;

    /**
     * NdFunctionFormula extends NdNamedTerm, and both have overloads here. Its accept binds to
     * this more specific one. If this overload were removed, its accept would still compile but
     * would reach visit(NdNamedTerm) instead.
     */
    public Object visit(NdFunctionFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdIndexedFormula formula, Object arg) throws NdFormulaException;

    /**
     * CompositeFormula is the only overload whose type lacks the Nd prefix; it is dispatched like
     * the rest.
     */
    public Object visit(CompositeFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdLogicalAndFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdConjunctiveNaryFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdDisjunctiveNaryFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdLogicalNotFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdLogicalOrFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdLogicalExistsFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdLogicalForallFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdQuantifiedFormula formula, Object arg) throws NdFormulaException;

    public Object visit(NdRelationalPredicate formula, Object arg) throws NdFormulaException;

    public Object visit(NdTopLevelPredicate formula, Object arg) throws NdFormulaException;

    public Object visit(NdNamedTerm formula, Object arg) throws NdFormulaException;

	public Object visit(NdRelationalUnion formula, Object arg) throws NdFormulaException;
	public Object visit(NdRelationalIntersection formula, Object arg) throws NdFormulaException;
	public Object visit(NdIntersectionNaryFormula formula, Object arg) throws NdFormulaException;
	public Object visit(NdRelationalSelectEvery formula, Object arg) throws NdFormulaException;

	/**
	 * These declarations omit the public modifier, but interface methods are implicitly public, so
	 * implementors must still declare them public.
	 */
	Object visit(NdTimeConstraintTernaryFormula formula, Object arg) throws NdFormulaException;

	Object visit(NdStructPatternNaryFormula formula, Object arg) throws NdFormulaException;

	Object visit(NdPredicateFormula formula, Object arg) throws NdFormulaException;

	Object visit(NdQueryFormula formula, Object arg) throws NdFormulaException;
	
	Object visit(NdRuleFormula formula, Object arg) throws NdFormulaException;
	
	Object visit(NdConsequentFormula formula, Object arg) throws NdFormulaException;
}
