/*
 * Declares one callback per term kind, each taking and returning an untyped argument. A term's
 * applyVisitor calls the callback for its own kind, so an implementation can carry context in
 * through arg and build a result on the way out.
 */
package com.quarilix.verifier.clause;

public interface TermVisitor {
    public Object visitStructure(final Structure term, final Object arg);
    public Object visitVariable(Variable term, Object arg);
    public Object visitTerm(final Atom term, final Object arg);
    public Object visitObjectValue(AtomicValue atomicValue, Object arg);
    public Object visitPair(final Conjunction term, final Object arg);
    public Object visitLiteral(FactTerm atomicLiteral, Object arg);
    public Object visitConstant(final ConstantTermClause term, final Object arg);
    public Object visitTagged(final Rule term, final Object arg);
    public Object visitNil(final Nil nil, final Object arg);
    public Object visitCons(final ListTerm cons, final Object arg);
    public Object visitDisjunction(Disjunction disjunction, Object arg);
    public Object visitWrapper(final PropertyTerm w, final Object arg);
}
