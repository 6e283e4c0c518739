package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Exceptions used to report problems fully resolving a content section.
 */
public class NdTemplateResolveException extends Exception {

    /**
     * Construct a template resolve exception with the given details.
     */
    NdTemplateResolveException(NdTemplate template,NdInstantiationElement instance,
                        NdContentSection section,Vector problemNodes,Vector exceptions) {

        // This class extends Exception rather than NdTemplateException, so template exception
        // handlers do not catch it.
        this.template = template;
        this.instantiationElement = instance;
        contentSection = section;

        // The vectors are copied into arrays at construction. Index i of problemNodes pairs with
        // index i of exceptions, and a wrong element type makes copyInto throw
        // ArrayStoreException.
        this.problemNodes = new NdContentElement[problemNodes.size()];
        problemNodes.copyInto(this.problemNodes);

        this.exceptions = new Exception[exceptions.size()];
        exceptions.copyInto(this.exceptions);
    }


    /**
     * @return the main template being worked on.
     */
    public NdTemplate getTemplate() {
        return(template);
    }

    /**
     * @return the top-level instantiation element that was being resolved.
     */
    public NdInstantiationElement getInstantiationElement() {
        return(instantiationElement);
    }

    /**
     * @return the top-level instantiation that was being resolved.
     */
    public NdInstantiation getInstantiation() {
        // Only valid when the element given to the constructor was an NdInstantiation; otherwise
        // the cast throws ClassCastException.
        return((NdInstantiation)instantiationElement);
    }

    /**
     * @return the content section being resolved.
     */
    public NdContentSection getContentSection() {
        return(contentSection);
    }

    /**
     * @return an array where each element is a content element that
     *         has an associated exception.  The corresponding exception to
     *         each element (at the same index) is given by getExceptions.
     */
    public NdContentElement[] getProblemNodes() {
        // Returns a fresh array on each call; the elements are shared.
        NdContentElement[] nodes = new NdContentElement[problemNodes.length];
        System.arraycopy(problemNodes,0,nodes,0,nodes.length);
        return(nodes);
    }

    /**
     * @return an array where each element is an exception that
     *         describes the problem that was encountered at the
     *         element at the same index in the list returned from
     *         <code>getProblemNodes()</code>.
     */
    public Exception[] getExceptions() {
        Exception[] exceptions = new Exception[this.exceptions.length];
        System.arraycopy(this.exceptions,0,exceptions,0,exceptions.length);
        return(exceptions);
    }

    /**
     * @return a message summary about the problems represented by the
     *         receiver.
     */
    public String getMessage() {
        // Fixed text. The specifics are in the problem nodes and exceptions.
        return(NdStrings.getString("UnableToFullyResolveContentSection"));
    }

    private NdTemplate template;
    private NdInstantiationElement instantiationElement;
    private NdContentSection contentSection;

    private NdContentElement[] problemNodes;
    private Exception[] exceptions;
}
