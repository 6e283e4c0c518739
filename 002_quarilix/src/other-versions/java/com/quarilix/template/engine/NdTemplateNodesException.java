package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Exceptions used to report a list of template nodes that have problems.
 * There is a corresponding list of the problem found for each problem node.
 */
public abstract class NdTemplateNodesException extends Exception {

    /**
     * This class extends Exception, not NdTemplateException, so it needs its own catch.
     */
    private NdTemplate template;
    /**
     * Index i of problemNodeList pairs with index i of exceptionList, so the two lists must stay
     * the same length.
     */
    private Vector problemNodeList;
    private Vector exceptionList;

    /**
     * Construct a template nodes exception.
     * This is used by subclasses (in the engine package).
     *
     * @param template       the main template being worked on.
     * @param problemNodes   a list of <code>NdTemplateElement</code>
     *                       for the nodes that have problems.
     * @param exceptions     a list of exceptions (one for each node
     *                       with a problem) that describes the problem
     *                       that was encountered.
     */
    NdTemplateNodesException(NdTemplate template,Vector problemNodes,Vector exceptions) {
        this.template = template;
        // The caller's vectors are kept by reference, unlike the setters, which copy.
        problemNodeList = problemNodes;
        exceptionList = exceptions;
    }

    /**
     * Construct a template nodes exception with only the template.
     * This is used by subclasses (in the engine package).
     *
     * @param template the main template being worked on.
     */
    NdTemplateNodesException(NdTemplate template) {
        // Both lists stay null here until they are set, and the list-reading methods need them set
        // first.
        this.template = template;
    }

    /**
     * @return the main template being worked on.
     */
    public NdTemplate getTemplate() {
        return(template);
    }

    /**
     * @return an array where each element is a template element that
     *         has an associated exception.  The corresponding exception to
     *         each element (at the same index) is given by getExceptions.
     */
    public NdTemplateElement[] getProblemNodes() {
        NdTemplateElement[] nodes = new NdTemplateElement[problemNodeList.size()];
        problemNodeList.copyInto(nodes);
        return(nodes);
    }

    /**
     * For subclasses.
     */
    Vector getProblemNodeList() {
        return(problemNodeList);
    }

    /**
     * For subclasses.
     *
     * @param newList the new problem nodes list.
     */
    void setProblemNodeList(Vector newList) {
        // Shallow copy: later changes to newList do not affect this list, but the elements are
        // shared.
        problemNodeList = (Vector)newList.clone();
    }

    /**
     * @return an array where each element is an exception that
     *         describes the problem that was encountered at the
     *         element at the same index in the list returned from
     *         <code>getProblemNodes()</code>.
     */
    public Exception[] getExceptions() {
        Exception[] exceptions = new Exception[exceptionList.size()];
        exceptionList.copyInto(exceptions);
        return(exceptions);
    }

    /**
     * For subclasses.
     */
    Vector getExceptionList() {
        return(exceptionList);
    }

    /**
     * For subclasses.
     *
     * @param newList the new exception list.
     */
    void setExceptionList(Vector newList) {
        exceptionList = (Vector)newList.clone();
    }

    /**
     * @return the number of problems summarized by this exception.
     *
     * This is equivalent to calling <code>getProblemNodes().length</code>
     * or <code>getExceptions().length</code> but does not clone the
     * underlying storage.
     */
    public int getProblemCount() {
        // Counts exceptions only. This equals the node count as long as the lists stay parallel.
        return(exceptionList.size());
    }

    /**
     * @return the message for the problem with the given
     *         problem index.
     */
    public String getProblemMessage(int index) {
        // index must be below getProblemCount. The elements must be NdTemplateElement and
        // Exception, or the casts fail.
        NdTemplateElement node = (NdTemplateElement)problemNodeList.elementAt(index);
        Exception exp = (Exception)exceptionList.elementAt(index);

	return NdStrings.formatTwo("InvalidTemplateProblemMsg",exp.getMessage(),
                                                            node.getDescription());
    }

    /**
     * @return a message summary about the problems represented by the
     *         receiver.
     */
    public abstract String getSummaryMessage();
}
