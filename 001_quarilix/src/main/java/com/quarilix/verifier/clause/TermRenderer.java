/*
 * Renders terms as text bottom-up: render follows deref, renders every argument first, then passes
 * the array of argument strings to the term's visitor method, which assembles the result. Lists
 * are flattened first so their visitor gets one string per element. Variables are named V_0, V_1
 * and so on in order of first appearance; the numbering lives in the renderer, so one instance
 * keeps names consistent across renderTerm calls while a new instance starts again at V_0.
 */
package com.quarilix.verifier.clause;

import java.util.HashMap;
import java.util.Map;

public class TermRenderer implements TermVisitor {
    /**
     * Shared empty array, so terms that are not compound reach their visitor with no argument
     * strings.
     */
    private static final Term[] NO_TERMS = new Term[0];

    private int varCounter = 0;
    /**
     * Maps each variable's formatId to its assigned name; it and varCounter persist across calls.
     */
    private Map varNames = new HashMap();

    private String render(Term clause) {
        String ret;
        // Recurses until deref returns the term itself, so a chain is followed to its end before
        // rendering.
        if (clause.deref() != clause) {
            ret = render(clause.deref());
        }
        else {
            Term[] args;
            if (clause.isCompound()) {
                // Lists are flattened, so visitCons gets one string per collected element instead
                // of head and tail; an improper tail therefore prints as a last item, e.g. [a|b]
                // renders as [a,b].
                if (clause instanceof ListTerm) {
                    TermList clist = ((ListTerm)clause).flatten();
                    args = clist.toArray();
                } else {
                    args = new Term[clause.arity()];
                    for (int idx = 0; idx < args.length; idx++) {
                        args[idx] = clause.getArg(idx);
                    }
                }
            } else {
                args = NO_TERMS;
            }

            String[] argString = new String[args.length];

            for (int idx = 0; idx < args.length; idx++) {
                argString[idx] = render(args[idx]);
            }

            ret = (String) clause.applyVisitor(this, argString);
        }

        return ret;
    }

    public String renderTerm(Term term) {
        return render(term);
    }

    /**
     * Joins the two rendered sides with the functor, e.g. a and b give a,b; no parentheses are
     * added, so nested conjunctions print flat.
     */
    public Object visitPair(Conjunction clause, Object argument) {
        String[] string = (String[])argument;
        return string[0] + clause.getFunctorName() + string[1];
    }

    /**
     * Same joining for rules, giving head:-body with no spacing.
     */
    public Object visitTagged(Rule clause, Object argument) {
        String[] string = (String[])argument;
        return string[0] + clause.getFunctorName() + string[1];
    }

    /**
     * Prints name(arg1,...,argN) with arity as the count, so a zero-arity structure gives name().
     */
    public Object visitStructure(Structure clause, Object argument) {
        String[] string = (String[])argument;
        StringBuffer buff = new StringBuffer();
        buff.append(clause.getName()).append('(');

        int count = clause.arity();
        for (int idx = 0; idx < count; idx++) {
            buff.append(string[idx]);
            if (idx < count - 1) {
                buff.append(',');
            }
        }

        buff.append(')');

        return buff.toString();
    }

    public Object visitLogicalConstant(LogicalConstant clause, Object argument) {
        return clause.toString();
    }

    public Object visitTerm(Atom clause, Object argument) {
        return clause.getName();
    }

    public Object visitConstant(ConstantTermClause clause, Object argument) {
        return clause.getTerm().toString();
    }

    public Object visitObjectValue(AtomicValue clause, Object argument) {
        return clause.getName();
    }

    public Object visitLiteral(FactTerm clause, Object argument) {
        return clause.getName();
    }

    public Object visitWrapper(PropertyTerm clause, Object argument) {
        return clause.getName();
    }

    public Object visitNil(Nil clause, Object argument) {
        return clause.getName();
    }

    public Object visitCons(ListTerm clause, Object argument) {
        String[] items = (String[])argument;
        StringBuffer buff = new StringBuffer();
        buff.append('[');
        for (int idx = 0; idx < items.length; idx++) {
            buff.append(items[idx]);
            if (idx < items.length - 1) {
                buff.append(',');
            }
        }
        buff.append(']');

        return buff.toString();
    }

    /**
     * Joins the rendered items with ; inside braces, in argument order.
     */
    public Object visitDisjunction(Disjunction clause, Object argument) {
        String[] items = (String[])argument;
        StringBuffer buff = new StringBuffer();
        buff.append('{');
        for (int idx = 0; idx < items.length; idx++) {
            buff.append(items[idx]);
            if (idx < items.length - 1) {
                buff.append(';');
            }
        }
        buff.append('}');

        return buff.toString();
    }

    /**
     * A name is assigned on the first sight of a formatId and reused after, e.g. X,Y,X renders as
     * V_0,V_1,V_0.
     */
    public Object visitVariable(Variable clause, Object argument) {
        String varName = (String) varNames.get(clause.formatId());
        if (varName == null) {
            varName = "V_" + varCounter++;
            varNames.put(clause.formatId(), varName);
        }
        return varName;
    }


}
