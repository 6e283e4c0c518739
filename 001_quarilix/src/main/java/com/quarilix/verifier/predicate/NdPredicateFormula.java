package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * A named predicate whose term 0 is the principal and whose later terms are its arguments. Its
 * type is taken from the principal.
 */
public class NdPredicateFormula extends NdAbstractFormula {

    /**
     * Visitor that rebinds scoped terms for one variable name. A null result means the term is
     * left as is.
     */
    class NdVariableBinder extends NdFormulaAdapter {
        String variableName;
        NdScopedTerm binding;

        public NdVariableBinder(NdScopedTerm key, String variableName) {
            this.variableName = variableName;
            this.binding = key;
        }

        public Object visit(NdNamedTerm t, Object argument) {
            NdNamedTerm ret = null;
            // Named terms that are not scoped return null and are never rebound.
            if (t instanceof NdScopedTerm) {
                if (!((NdScopedTerm)t).getQualifiedName().equals(variableName)) {
                    NdScopedTerm parent = ((NdScopedTerm)t).getParent();
                    while (parent != null) {
                        // When an ancestor carries the variable name, a copy of the term is put
                        // under a copy of its parent bound the same way, up to the binding; the
                        // shared terms stay as they are. Example: with variable "a", the term
                        // "a.b.c" becomes the binding's name followed by ".b.c".
                        if (parent.getQualifiedName().equals(variableName)) {
                            NdScopedTerm scoped = (NdScopedTerm)t;
                            NdScopedTerm bound = scoped.getParent() == parent ? binding
                                : (NdScopedTerm)visit(scoped.getParent(), argument);
                            return new NdScopedTerm(bound, scoped.getName(), scoped.getPositions(), scoped.getDeclaredType());
                        }
                        parent = parent.getParent();
                    }
                    return ret;
                }
                // An exact match is replaced by the binding term itself.
                ret = binding;
            }
            return ret;
        }
    }

    private final NdFormula[] formulas;

    private final String predicateName;

    /**
     * Closed predicates are left as is when a variable is substituted.
     */
    private final boolean closed;

    private int hash;

    /**
     * Constructs a new predicate with the supplied name and terms.
     *
     * @param vc
     * @param name
     *            the name of the supplied predicate (cannot be null)
     * @param terms
     *            the array terms of this predicate (must contain at least one element)
     * @param close whether this predicate is closed
     */
    public NdPredicateFormula(NdVerificationContext vc, String name, NdFormula[] terms, boolean close) {
        // Terms must hold at least one element, since terms[0] is read before anything else.
        super(vc, terms[0].getType());
        predicateName = name;
        // The array is kept, not copied, so the in-place substitution in substituteVariable is
        // seen by whoever supplied it.
        formulas = terms;
        closed = close;
        // The hash is computed from the name and the terms, and again after a substitution. XOR makes it independent of term
        // order, e.g. (a, b) and (b, a) hash the same while equals compares positions.
        hash = predicateName.hashCode();
        for (int i = 0; i < terms.length; i++) {
            hash ^= terms[i].hashCode();
        }
    }

    public NdPredicateFormula(NdVerificationContext vc, String name, NdNamedTerm principal, NdFormula cargo,
            boolean close) {
        this(vc, name, new NdFormula[] { principal, cargo }, close);
    }

    private static NdFormula[] prepend(NdFormula principal, NdFormula[] cargo) {
        // Example: principal p and cargo [x, y] give [p, x, y].
        NdFormula[] terms = new NdFormula[cargo.length + 1];
        terms[0] = principal;
        System.arraycopy(cargo, 0, terms, 1, cargo.length);
        return terms;
    }

    public NdPredicateFormula(NdVerificationContext vc, String name, NdNamedTerm principal, NdFormula[] cargo,
            boolean close) {
        this(vc, name, prepend(principal, cargo), close);
    }

    public String getPredicateName() {
        return predicateName;
    }

    /**
     * A closed predicate, such as the type binder of a pattern, stays outside a negated pattern.
     */
    public boolean isPositive() {
        return closed;
    }

    public NdNamedTerm getFirstTerm() {
        // The constructor taking an array does not enforce it, but this cast requires term 0 to be
        // a named term.
        return (NdNamedTerm)formulas[0];
    }

    /**
     * Returns null when nothing in the subtree changed, so callers keep the original. A compound
     * node is rebuilt through withChildren only if at least one child was replaced, and leaves are
     * handed to the visitor with a null argument.
     */
    private NdFormula substituteIn(NdFormulaVisitor visitor, NdFormula in) throws NdFormulaException {
        NdFormula subformula = null;

        if (in.hasChildren()) {
            NdFormula[] ops = in.getChildren();
            NdFormula[] result = new NdFormula[ops.length];
            boolean wasSubst = false;

            for (int i = 0; i < ops.length; i++) {
                NdFormula replacement = substituteIn(visitor, ops[i]);

                if (replacement != null) {
                    result[i] = replacement;
                    wasSubst = true;
                } else {
                    result[i] = ops[i];
                }
            }
            if (wasSubst) {
                subformula = in.withChildren(result);
            }
        } else {
            subformula = (NdFormula)in.accept(visitor, null);
        }
        return subformula;
    }

    public void substituteVariable(NdScopedTerm key, String variableName) {
        // Term 0 must be a named term, or this cast fails.
        NdNamedTerm placeholder = (NdNamedTerm)formulas[0];

        if (placeholder.getQualifiedName().equals(variableName)) {
            // The principal is replaced whether or not the predicate is closed.
            formulas[0] = key;
        }
        // For closed predicates only the principal is substituted.
        if (!closed) {
            try {

                // Cannot use iterator here, need to modify 'in-place'
                for (int i = 1; i < formulas.length; i++) {
                    NdFormula substituted = substituteIn(new NdVariableBinder(key, variableName), formulas[i]);

                    if (substituted != null) {
                        formulas[i] = substituted;
                    }
                }
            } catch (NdFormulaException e) {
                // An exception ends the loop, leaving earlier terms substituted and later ones
                // untouched.
                NdAssert.fail();
            }
        }
        hash = predicateName.hashCode();
        for (int i = 0; i < formulas.length; i++) {
            hash ^= formulas[i].hashCode();
        }
    }

    public boolean hasChildren() {
        return true;
    }

    public NdFormula[] getChildren() {
        return formulas;
    }

    public boolean isAtomic() {
        return false;
    }

    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else {
            if (o instanceof NdPredicateFormula) {
                NdPredicateFormula otherPredicate = (NdPredicateFormula)o;

                // Note that there is no support for type here
                if (otherPredicate.predicateName.equals(predicateName)) {
                    if (otherPredicate.formulas.length == formulas.length) {
                        equals = true;

                        // Terms are compared by position, and the name must match as well.
                        for (int i = 0; equals && i < formulas.length; i++) {
                            equals = formulas[i].equals(otherPredicate.formulas[i]);
                        }
                    }
                }
            }
        }
        return equals;
    }

    public int compareTo(Object o) {
        int result;

        if (o instanceof NdPredicateFormula) {
            NdPredicateFormula otherPredicate = (NdPredicateFormula)o;

            if (predicateName.compareTo(otherPredicate.predicateName) == 0) {
                // With the same name, predicates with more terms sort first. Equal lengths are
                // compared term by term with the arguments reversed.
                if (otherPredicate.formulas.length > formulas.length) {
                    result = 1;
                } else if (otherPredicate.formulas.length < formulas.length) {
                    result = -1;
                } else {
                    result = 0;
                }
                for (int i = 0; result == 0 && i < formulas.length; i++) {
                    result = otherPredicate.formulas[i].compareTo(formulas[i]);
                }
            } else {
                result = predicateName.compareTo(otherPredicate.predicateName);
            }
        } else if (o instanceof NdConstantTerm) {
            // Predicates sort before constants and after all other formulas.
            result = -1;
        } else {
            result = 1;
        }
        return result;
    }

    public boolean isNegated() {
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    public String toString() {
        StringBuffer strbuf = new StringBuffer();
        // Printed as principal->name(args). Example: principal x, name p and terms a, b print
        // "x->p(a,b)".
        strbuf.append(formulas[0]).append("->");
        strbuf.append(predicateName);
        strbuf.append('(');
        for (int i = 1; i < formulas.length; i++) {
            strbuf.append(formulas[i]);
            if (i < formulas.length - 1) {
                strbuf.append(',');
            }
        }
        strbuf.append(')');
        return strbuf.toString();
    }

    public int hashCode() {
        return hash;
    }

    public NdFormula withChildren(NdFormula[] suppliedOperads) {
        NdBaseObject.advAssert(suppliedOperads != null);
        // Name and closed flag are kept, and the external AST node is copied to the new predicate.
        NdPredicateFormula newPredicate = new NdPredicateFormula(super.context, predicateName, suppliedOperads, closed);

        newPredicate.setExternalAstNode(getExternalAstNode());
        return newPredicate;
    }

    public NdFormula withChildrenChecked(NdFormula[] suppliedOperads) throws NdFormulaException {

        // Throws NdFormulaException as expected
        return withChildren(suppliedOperads);
    }

    public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {
        return visitor.visit(this, argument);
    }
}
