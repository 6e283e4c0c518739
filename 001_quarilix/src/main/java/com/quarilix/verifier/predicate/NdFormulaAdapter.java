/*
 * Base visitor whose every visit overload returns the incoming data unchanged and does not descend
 * into children, so a subclass overrides only the formula kinds it handles and passes the rest
 * through. Each formula's accept calls visitor.visit(this, data), and Java picks the overload from
 * the static type of this at that call, so the method reached is the one matching the class that
 * declares accept. A subclass wanting a full traversal must call getChildren and accept itself,
 * checking hasChildren first because constant terms throw from getChildren.
 */
package com.quarilix.verifier.predicate;

/**
 * Visitor that returns the given data unchanged for every formula.
 */
public class NdFormulaAdapter implements NdFormulaVisitor {

    /**
     * Returning data unchanged lets one value be threaded through many accept calls; an override
     * that returns a new object replaces that value for the caller.
     */
    public Object visit(NdConstantNull ndConstantNull, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantSpecial constantSpecial, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdArithmeticalAddFormula ndArithmeticalAddFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdArithmeticalDivFormula ndArithmeticalDivFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdArithmeticalDivIntFormula ndArithmeticalDivIntFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdArithmeticalMinusFormula ndArithmeticalMinusFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdArithmeticalModFormula ndArithmeticalModFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdArithmeticalMulFormula ndArithmeticalMulFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdArithmeticalSubFormula ndArithmeticalSubFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantLogical ndConstantLogical, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantDate ndConstantDate, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantMoney ndConstantMoney, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantReal ndConstantReal, Object data) throws NdFormulaException {
        return data;
    }

    /**
     * Reached from NdConstantTime.accept, whose static type of this selects this overload.
     */
    public Object visit(NdConstantTime ndConstantTime, Object data) throws NdFormulaException {
        return data;
    }

    /**
     * Reached by duration constants; the parameter name plays no part in overload choice, only the
     * declared type does.
     */
    public Object visit(NdConstantDuration ndConstantTime, Object data) throws NdFormulaException {
        return data;
    }

    /**
     * Reached from NdConstantTimeStamp.accept despite the parameter name ndConstantTime, because
     * the declared type NdConstantTimeStamp is what selects it.
     */
    public Object visit(NdConstantTimeStamp ndConstantTime, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantInteger ndConstantInteger, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantString ndConstantString, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantEnumeratedItem ndConstantEnumeratedItem, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdFunctionFormula ndFunctionFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdIndexedFormula ndIndexedFormula, Object data) throws NdFormulaException {
        return data;
    }

    /**
     * Called only where an accept passes a value whose static type is CompositeFormula; overload
     * choice happens at compile time, not by the runtime class.
     */
    public Object visit(CompositeFormula ndArithmeticFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdLogicalAndFormula ndLogicalAndFormula, Object data) throws NdFormulaException {
        return data;
    }

    /**
     * Conjunctive and disjunctive n-ary nodes have separate overloads, so a visitor handling both
     * must override both methods.
     */
    public Object visit(NdConjunctiveNaryFormula conjunctiveNaryFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdIntersectionNaryFormula form, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdLogicalNotFormula ndLogicalNotFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdLogicalOrFormula ndLogicalOrFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdQuantifiedFormula ndQuantifiedFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdRelationalPredicate ndRelationalPredicate, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdTopLevelPredicate ndTopLevelPredicate, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdNamedTerm ndNamedTerm, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdRelationalUnion ndRelationalUnion, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdRelationalIntersection ndRelationalIntersection, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdRelationalSelectEvery ndRelationalSelectEvery, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantReasonCode ndConstantReasonCode, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdTimeConstraintTernaryFormula ndTimeConstraintTernaryFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdPredicateFormula ndPredicateFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdStructPatternNaryFormula ndStructPatternNaryFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConsequentFormula ndConsequentFormula, Object data) throws NdFormulaException {
        return data;
    }

    /**
     * Exists, forall and the general quantified formula each have their own overload; overriding
     * one leaves the others as pass-through.
     */
    public Object visit(NdLogicalExistsFormula form, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdLogicalForallFormula form, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdRuleFormula ndRuleFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdQueryFormula ndQueryFormula, Object data) throws NdFormulaException {
        return data;
    }

    public Object visit(NdConstantRangeFormula ndRangeFormula, Object data) throws NdFormulaException {
        return data;
    }
    
    /**
     * Reached from NdDisjunctiveNaryFormula.accept; without an override, OR nodes pass data
     * through and their children are never visited.
     */
    public Object visit(NdDisjunctiveNaryFormula disjunctiveNaryFormula, Object data) throws NdFormulaException {
        return data;
    }

}
