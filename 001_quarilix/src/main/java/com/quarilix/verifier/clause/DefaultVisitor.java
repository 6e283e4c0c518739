/*
 * Implements every TermVisitor callback as an identity on its argument, returning arg unchanged.
 * Subclasses such as TermCopier override only the term kinds they treat specially.
 */
package com.quarilix.verifier.clause;

public class DefaultVisitor implements TermVisitor {
    public Object visitStructure(final Structure term, final Object arg) {
        return arg;
    }

    /**
     * The Atom overload also receives subclasses that dispatch to visitTerm, such as
     * AnnotatedTerm.
     */
    public Object visitTerm(final Atom term, final Object arg) {
        return arg;
    }

    public Object visitObjectValue(AtomicValue atomicValue, Object arg) {
        return arg;
    }

    public Object visitPair(final Conjunction term, final Object arg) {
        return arg;
    }

    public Object visitLiteral(final FactTerm literal, final Object arg) {
        return arg;
    }

    public Object visitConstant(final ConstantTermClause term, final Object arg) {
        return arg;
    }

    public Object visitTagged(final Rule term, final Object arg) {
        return arg;
    }

    public Object visitNil(final Nil nil, final Object arg) {
        return arg;
    }

    public Object visitCons(final ListTerm cons, final Object arg) {
        return arg;
    }

    public Object visitDisjunction(final Disjunction disjunction, final Object arg) {
        return arg;
    }

    /**
     * A subclass that leaves this callback alone gets arg back for a variable, not the variable.
     */
    public Object visitVariable(final Variable term, final Object arg) {
        return arg;
    }

    public Object visitWrapper(final PropertyTerm w, final Object arg) {
        return arg;
    }

}
