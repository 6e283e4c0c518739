/*
 * Represents the "initialize" block of a flow. All of its assignment handling comes from
 * FlowAssignmentsBase. The no-argument constructor builds an empty, detached "initialize" node.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class FlowInitializeImpl extends FlowAssignmentsBase
                            implements NdPromFlowInitializeContent, NdPromFlowInitialize {

    /**
     * Placeholder with no assignments: getFlowAssignmentContents returns null rather than an empty
     * array, and insert and remove do nothing, so callers must check for null.
     */
    static final NdPromFlowInitializeContent emptyInitializeContent = new NdPromFlowInitializeContent() {

        public NdPromFlowAssignmentContent[] getFlowAssignmentContents() { return null; }

        public void insertFlowAssignmentContentAt(final NdPromFlowAssignmentContent child,
                                                  final int index) { }

        public void removeFlowAssignmentContent(final NdPromFlowAssignmentContent child) { }
    };

    protected FlowInitializeImpl(final NdNamedContent content, final NdPromEntityNode parent) {
        super(content, parent);
    }

    FlowInitializeImpl() { this(createContent(), null); }

    private static NdNamedContent createContent() { return new NdNamedContent("initialize"); }

    /**
     * The children are the typed assignments, derived from the lazily read assignment contents.
     */
    public NdPromEntityNode[] getChildren() { return getChildNodes(); }
}
