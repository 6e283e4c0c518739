/*
 * Keeps an ordered list of assignment children for a flow content node, matching the "assignment"
 * elements of its underlying named content. The list is read lazily through
 * FlowUtils.collectAssignments on the first call to any of the three content methods. After that,
 * insert and remove change both the node and the cached list, adopt or release the child, and fire
 * a change event. The typed assignment view and the child-node query are both derived from the
 * content array.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

abstract class FlowAssignmentsBase extends AbstractPromContentNode
                                    implements NdPromFlowAssignmentsContainerContent, NdPromFlowAssignmentsContainer {

    /**
     * Name table passed to FlowUtils.insertContent with group 0, so new children are placed among
     * the "assignment" elements.
     */
    private static final String[][] assignmentNames = new String[][]{{"assignment"}};

    /**
     * Lazily filled cache; null means the node has not been read yet.
     */
    private Vector assignments = null;

    FlowAssignmentsBase(final NdNamedContent node, final NdPromEntityNode parent) {
        super(node, parent);
    }

    public NdPromFlowAssignmentContent[] getFlowAssignmentContents() {
        if (assignments == null) {
            assignments = FlowUtils.collectAssignments(node(), this);
        }

        // A new array is built on each call, so changes a caller makes to the array do not reach
        // the cached Vector.
        final NdPromFlowAssignmentContent[] result = new NdPromFlowAssignmentContent[assignments.size()];

        assignments.copyInto(result);

        return result;
    }

    public void insertFlowAssignmentContentAt(final NdPromFlowAssignmentContent child,
                                                        final int index) {
        if (assignments == null) {
            assignments = FlowUtils.collectAssignments(node(), this);
        }

        // The node is updated before the cache, using the same index for both, so the cached order
        // follows the node's element order.
        FlowUtils.insertContent(node(), child, assignmentNames, 0, index);
        assignments.insertElementAt(child, index);

        adoptChild(child);

        fireObjectAdded(this, this, null, null, index);
    }


    public void removeFlowAssignmentContent(final NdPromFlowAssignmentContent child) {
        if (assignments == null) {
            assignments = FlowUtils.collectAssignments(node(), this);
        }

        FlowUtils.removeContent(node(), child);
        assignments.removeElement(child);

        releaseChild(child);

        // Passes -1 as the index because the removed child's former position is not computed.
        fireObjectRemoved(this, this, null, null, -1);
    }

    public NdPromFlowAssignment[] getFlowAssignments() {
        return FlowUtils.toAssignmentArray(getFlowAssignmentContents());
    }

    protected NdPromEntityNode[] getChildNodes() {
        return getFlowAssignments();
    }
}
