package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Exception class used to report problems linking a instantiation to
 * a template.
 */
public class NdTemplateLinkException extends Exception {

    /**
     * This class extends Exception directly, so handlers for NdTemplateException do not catch it.
     */
    private NdInstantiation instantiation;
    private NdTemplate template;

    /**
     * Parallel arrays: problemNodes[i] failed with exceptions[i].
     */
    private NdInstantiationElement[] problemNodes;
    private Exception[] exceptions;

    /**
     * Construct a NdTemplateLinkException with the given details.
     */
    NdTemplateLinkException(NdInstantiation instantiation,NdTemplate template,
                     Vector problemNodes,Vector exceptions) {
        this.instantiation = instantiation;
        this.template = template;
        // The vectors are copied at construction, so later changes to the caller's vectors do not
        // show here. An element of the wrong type makes copyInto throw ArrayStoreException.
        this.problemNodes = new NdInstantiationElement[problemNodes.size()];
        problemNodes.copyInto(this.problemNodes);

        this.exceptions = new Exception[exceptions.size()];
        exceptions.copyInto(this.exceptions);
    }

    /**
     * @return the top-level instantiation that was being linked.
     */
    public NdInstantiation getInstantiation() {
        return(instantiation);
    }

    /**
     * @return the top-level template that was being linked to.
     */
    public NdTemplate getTemplate() {
        return(template);
    }

    /**
     * @return an array of all the template instantiations
     *         for which a problem occurred linking these to the
     *         corresponding template.
     */
    public NdInstantiationElement[] getProblemNodes() {
        // Returns a fresh array on each call; the nodes themselves are shared.
        NdInstantiationElement[] nodes = new NdInstantiationElement[problemNodes.length];
        System.arraycopy(problemNodes,0,nodes,0,nodes.length);
        return(nodes);
    }

    /**
     * @return an array of all the exceptions encountered,
     *         one corresponding to each <code>NdInstantiationElement</code>
     *         returned by <code>getProblemNodes</code>.
     */
    public Exception[] getExceptions() {
        Exception[] exceptions = new Exception[this.exceptions.length];
        System.arraycopy(this.exceptions,0,exceptions,0,exceptions.length);
        return(exceptions);
    }

    /**
     * @return a message template of what caused the problem.
     */
    public String getMessage() {
        // Fixed text. The details come from the problem nodes and exceptions.
        return(NdStrings.getString("UnableToLinkProjectValuesToTemplate"));
    }
}
