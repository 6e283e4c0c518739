/*
 * Checked template exception saying an instantiation element failed validation. It holds the
 * element plus arrays of problem nodes and exceptions copied from the caller's vectors. The
 * constructor is package-private, so only this package creates it. Getters return fresh copies of
 * the arrays. The full message numbers each problem, while getShortMessage gives only the first
 * line.
 */
package com.quarilix.template.engine;

import java.util.Vector;

public class NdInvalidInstantiationException extends NdTemplateException {

    private NdInstantiationElement element;
    private NdInstantiationElement[] problemNodes;
    private Exception[] exceptions;

    NdInvalidInstantiationException(NdInstantiationElement element,
        Vector problemNodes, Vector exceptions)
    {
        this.element = element;

        // Sizing each array from size() meets copyInto's length need; an element of the wrong type
        // throws ArrayStoreException.
        this.problemNodes = new NdInstantiationElement[problemNodes.size()];
        problemNodes.copyInto(this.problemNodes);
        this.exceptions = new Exception[exceptions.size()];
        exceptions.copyInto(this.exceptions);
    }

    public NdInstantiationElement getElement() {
        return element;
    }

    /**
     * A copy is returned so callers cannot replace entries in the stored array; the nodes
     * themselves are shared.
     */
    public NdInstantiationElement[] getProblemNodes() {
        NdInstantiationElement[] pns =
            new NdInstantiationElement[problemNodes.length];
        System.arraycopy(problemNodes, 0, pns, 0, problemNodes.length);
        return pns;
    }

    public Exception[] getExceptions() {
        Exception[] exs = new Exception[exceptions.length];
        System.arraycopy(exceptions, 0, exs, 0, exceptions.length);
        return exs;
    }

    public String getMessage() {
        StringBuffer msg = new StringBuffer(NdStrings
            .formatOne("InstantiationElementNotValid", element.getPath()));
        // Only the exception count drives the text; problemNodes is not read, so its length has no
        // effect on the message.
        int length = exceptions.length;
        if (length > 0) {
            msg.append("\n");
            msg.append(NdStrings.formatOne("ThereAreNProblemNodes", Integer
                .toString(length)));

            for (int i = 0; i < length; ++i) {
                String exMsg = exceptions[i].getMessage();
                msg.append("\n\n");
                // Problems are numbered from zero, so two exceptions give entries labelled 0 and
                // 1, each followed by that exception's message.
                msg.append(NdStrings
                    .formatOne("ProblemNode", Integer.toString(i)));
                msg.append(" ");
                msg.append(exMsg);
            }
        }
        return msg.toString();
    }

    /**
     * Same first line as getMessage, without the per-problem details.
     */
    public String getShortMessage() {
        return NdStrings.formatOne("InstantiationElementNotValid", element
            .getPath());
    }
}
