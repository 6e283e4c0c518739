/*
 * Represents a "modify" element whose assignment handling comes from FlowAssignmentsBase. A new
 * instance starts as an empty, parentless "modify" node.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ModifyImpl extends FlowAssignmentsBase
    implements NdPromFlowModifyContent, NdPromFlowModify {

	static final NdPromFlowModifyContent emptyModifyContent = new NdPromFlowModifyContent() {

		public NdPromFlowAssignmentContent[] getFlowAssignmentContents() {
			return null;
		}

		public void insertFlowAssignmentContentAt(NdPromFlowAssignmentContent flowAssignmentContent, int index) {
		}

		public void removeFlowAssignmentContent(NdPromFlowAssignmentContent flowAssignmentContent) {
		}
	};

  ModifyImpl(NdNamedContent node,
      NdPromEntityNode parent) {
    super(node, parent);
  }

  ModifyImpl() {
    this(createModifyContent(), null);
  }

  private static NdNamedContent createModifyContent() {
    return new NdNamedContent("modify");
  }

  /**
   * Exposes the child nodes collected by the base class as this entity's children.
   */
  public NdPromEntityNode[] getChildren() {
    return getChildNodes();
  }


}
