/*
 * Holds one generated test case: its per-variable elements and the branch condition node it
 * belongs to. NdTestShapeGenerator reads the node and this object's text when it builds a report
 * message.
 */
package com.quarilix.verifier.dfa.testgen;

import com.quarilix.verifier.prom.NdPromAstNode;

class NdTestCase {

    private NdTestCaseElement[] elements;
    private NdPromAstNode branchConditionNode;

    /**
     * The array is kept by reference, not copied, so later changes the caller makes to it show in
     * this case.
     */
    NdTestCase(NdTestCaseElement[] elements) {
        super();
        this.elements = elements;
    }

    NdTestCase(NdTestCaseElement element) {
        super();
        this.elements = new NdTestCaseElement[1];
        this.elements[0] = element;
    }

    public void setBranchConditionNode(NdPromAstNode branchConditionNode) {
        this.branchConditionNode = branchConditionNode;
    }

    public NdPromAstNode getBranchConditionNode() {
        return branchConditionNode;
    }

    public NdTestCaseElement[] getElements() {
        return elements;
    }

    /**
     * Elements are joined by commas with no trailing separator; an empty array gives an empty
     * string.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < elements.length; i++) {
            buffer.append(elements[i]);
            if (i < elements.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

}
