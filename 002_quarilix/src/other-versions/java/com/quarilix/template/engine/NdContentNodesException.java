package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Thrown when errors parsing a content section are encountered
 */
public class NdContentNodesException extends Exception {
    private NdContentSection section;
    private NdContentElement[] problemNodes;
    private Exception[] exceptions;

    /**
     * nodes and errors are parallel: entry i of one belongs with entry i of the other. Both are
     * copied into arrays here, so later changes to the vectors have no effect.
     */
    NdContentNodesException(NdContentSection section, Vector nodes,
            Vector errors) {
        this.section = section;

        problemNodes = new NdContentElement[nodes.size()];
        nodes.copyInto(problemNodes);

        exceptions = new Exception[errors.size()];
        errors.copyInto(exceptions);
    }

    /**
     * Reference to the section that generated this error
     */
    public NdContentSection getContentSection() {
        return section;
    }

    /**
     * Nodes that encountered errors while being parsed (in-synch index to
     * getExceptions())
     */
    public NdContentElement[] getProblemNodes() {
        // Returns a copy so callers cannot alter the stored array.
        NdContentElement [] copy = new NdContentElement[problemNodes.length];
        System.arraycopy(problemNodes, 0, copy, 0, problemNodes.length);
        return copy;
    }

    /**
     * Exceptions from processing content nodes (in-synch index to
     * getProblemNodes())
     */
    public Exception[] getExceptions() {
        Exception [] copy = new Exception[exceptions.length];
        System.arraycopy(exceptions, 0, copy, 0, exceptions.length);
        return copy;
    }

    /**
     * Counts exceptions; this equals the problem node count only when both vectors had the same
     * size.
     */
    public int getProblemCount() {
        return exceptions.length;
    }

    /**
     * Always empty; the details are in getExceptions().
     */
    public String getMessage() {
        return "";
    }
}
