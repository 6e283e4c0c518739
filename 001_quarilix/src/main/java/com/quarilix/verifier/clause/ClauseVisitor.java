/*
 * Double-dispatch callbacks over the term kinds: each term's applyTransformer calls the method for
 * its own type, passes the caller's argument through unchanged and returns whatever the visitor
 * returns.
 */
package com.quarilix.verifier.clause;

public interface ClauseVisitor {
    public Object visitPair(Conjunction clause, Object argument);
    public Object visitTagged(Rule clause, Object argument);
    public Object visitStructure(Structure clause, Object argument);
    public Object visitConstant(ConstantTermClause clause, Object argument);
    /**
     * Called for plain atoms; FormulaAtom dispatches here too.
     */
    public Object visitTerm(Atom clause, Object argument);
    public Object visitObjectValue(AtomicValue clause, Object argument);
    public Object visitLiteral(FactTerm clause, Object argument);
    public Object visitWrapper(PropertyTerm clause, Object argument);
    public Object visitNil(Nil clause, Object argument);
    public Object visitCons(ListTerm clause, Object argument);
    public Object visitDisjunction(Disjunction clause, Object argument);
    public Object visitVariable(Variable clause, Object argument);
}
