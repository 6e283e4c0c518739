/*
 * Holds a text constant and converts between it and a list of character codes. toCharList builds
 * the list from the text, and listToString reads such a list back into a String.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.query.interpreter.QueryContext;

public class StringTerm extends ConstantTermClause {
    public StringTerm(final String text) {
        super(new NdConstantString(text));
    }

    public StringTerm(final NdConstantString term) {
        super(term);
    }

    public String getText() {
        return ((NdConstantString) getTerm()).getStringValue();
    }

    /**
     * Works from the last character backwards so that each new ListTerm can take the list built so
     * far as its tail. Example: "ab" gives ListTerm(98, Nil) and then ListTerm(97, that), that is
     * [97, 98]. Empty text gives Nil.NIL.
     */
    private AtomicTerm buildCharList(String text) {
        Atom t;
        if (text.length() == 0) {
            t = Nil.NIL;
        } else {
            int index = text.length() - 1;
            IntegerTerm c = new IntegerTerm(text.charAt(index--));
            Nil nil = Nil.NIL;
            t = new ListTerm(c, nil);
            while (index >= 0) {
                c = new IntegerTerm(text.charAt(index--));
                t = new ListTerm(c, t);
            }
        }

        return t;
    }

    /**
     * The query context is not used; the list depends only on the text.
     */
    public AtomicTerm toCharList(final QueryContext queryContext) {
        return buildCharList(getText());
    }

    public static String listToString(final AtomicTerm l) {
        AtomicTerm list = l;
        StringBuffer text = new StringBuffer();
        // Returns null when the chain ends in something other than Nil, or when any element is not
        // an IntegerTerm. Each code is narrowed to char, so values above 65535 keep only their low
        // 16 bits.
        while (!(list instanceof Nil)) {
            if (!(list instanceof ListTerm)) {
                return null;
            } else {
                AtomicTerm c = (AtomicTerm) ((ListTerm) list).getArg(0);
                if (!(c instanceof IntegerTerm)) {
                    return null;
                } else {
                    text.append((char) ((IntegerTerm) c).longValue());
                }
            }

            list = (AtomicTerm) ((ListTerm) list).getArg(1);
        }

        return text.toString();
    }
}
