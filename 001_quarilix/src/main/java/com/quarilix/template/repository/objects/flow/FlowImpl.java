/*
 * Models a flow as an ordered list of flow items (tasks, subprocesses, decisions, loops, event
 * sets) read from a "flow" node. FlowUtils.collectFlowItems builds the item list on first use, and
 * the list is then cached in flowItems. Inserts and removals update both the underlying node and
 * this cache, then fire change events. The flow also acts as the indexer its items use to compute
 * their full names, numbering only entries that are flow elements.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.objects.flow.NdFlowElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

class FlowImpl extends AbstractPromContentNode
    implements NdPromFlowFlowContent, NdPromFlowFlow {
  /**
   * Passed to FlowUtils.insertContent together with index 0 when new items are placed into the
   * node.
   */
  private static final String[][] childNames = new String[][]{
    {"task", "subprocess", "boolean-decision", "loop", "eventset"}
  };

  /**
   * Cache of wrapped items. It is null until first loaded, and the insert and remove methods then
   * keep it in step with the node.
   */
  private Vector flowItems = null;

  FlowImpl(NdNamedContent node, FlowElementIndexer parent) {
    super(node, parent);
  }

  FlowImpl() {
    this(createFlowContent(), null);
  }

  private static NdNamedContent createFlowContent() {
    NdNamedContent processContent = new NdNamedContent(
        "flow");
    return processContent;
  }

  /**
   * Entries whose item is not an NdPromFlowFlowItemContent stay null, so the result keeps the same
   * length and positions as the generic list.
   */
  public NdPromFlowFlowItemContent[] getFlowFlowItemContents() {
    NdPromFlowGenericFlowItemContent[] flowItemContents = getFlowGenericFlowItemContents();
    NdPromFlowFlowItemContent[] newFlowItemContents = new NdPromFlowFlowItemContent[flowItemContents.
        length];
    for (int i = 0; i < flowItemContents.length; i++) {
      if (flowItemContents[i] instanceof NdPromFlowFlowItemContent) {
        newFlowItemContents[i] = ( (NdPromFlowFlowItemContent) flowItemContents[i]);
      }
    }
    return newFlowItemContents;
  }

  public void insertFlowFlowItemContentAt(NdPromFlowFlowItemContent flowItem,
                                          int index) {
    insertFlowGenericFlowItemContentAt(flowItem, index);
  }

  public void removeFlowFlowItemContent(NdPromFlowFlowItemContent flowItem) {
    removeFlowGenericFlowItemContent(flowItem);
  }

  private Vector loadFlowItems() {
    if (flowItems == null) {
      flowItems = FlowUtils.collectFlowItems(node(), this);
    }
    return flowItems;
  }

  public NdPromFlowGenericFlowItemContent[] getFlowGenericFlowItemContents() {
    Vector flowItems = loadFlowItems();
    NdPromFlowGenericFlowItemContent[] itemsArray = new NdPromFlowGenericFlowItemContent[
        flowItems.size()];
    flowItems.copyInto(itemsArray);
    return itemsArray;
  }

  public void insertFlowGenericFlowItemContentAt(NdPromFlowGenericFlowItemContent
      flowItem, int index) {
    // The cache must be filled before the node changes. Loading it afterwards would already wrap
    // the new element, and the insertElementAt below would then list it twice.
    if (flowItems == null) {
      flowItems = FlowUtils.collectFlowItems(node(), this);
    }
    FlowUtils.insertContent(node(), flowItem, childNames, 0, index);
    flowItems.insertElementAt(flowItem, index);
    adoptChild(flowItem);
    fireObjectAdded(this, this, getParent(), "ruleflow", index);
  }

  public void removeFlowGenericFlowItemContent(NdPromFlowGenericFlowItemContent
                                               flowItemContent) {
    // Loading before the node change keeps the item in the cache, so indexOf can find it. Loading
    // afterwards would yield -1, and no removal event would fire.
    if (flowItems == null) {
      flowItems = FlowUtils.collectFlowItems(node(), this);
    }
    FlowUtils.removeContent(node(), flowItemContent);
    int flowItemIndex = flowItems.indexOf(flowItemContent);
    if (flowItemIndex > -1) {
      flowItems.removeElementAt(flowItemIndex);
      releaseChild(flowItemContent);
      fireObjectRemoved(this, this, getParent(), "ruleflow", flowItemIndex);
    }
  }

  public NdPromFlowFlowItem[] getFlowFlowItems() {
    return FlowUtils.toFlowItemArray(getFlowGenericFlowItemContents());
  }

  public NdPromEntityNode[] getChildren() {
    return getFlowFlowItems();
  }

	public StringBuffer getFullName() {
		FlowElementIndexer parent = (FlowElementIndexer) getParent();
		StringBuffer parentFullName = null;
		if (parent != null) {
			parentFullName = parent.getFullName();
		}
		return NdFlowElement.buildFullName(parentFullName, null, 
			parent != null ? parent.getFlowElementIndex(this) : 0);
	}


	/**
	 * Counts only NdPromFlowElement entries before the target: for items [A, x, B], where x is not
	 * a flow element, B gets 1. Comparison is by identity, and the result is -1 when the element
	 * is not in the list.
	 */
	public int getFlowElementIndex(NdPromFlowElement flowElement) {
		Vector items = loadFlowItems();
		int counter = 0;
		int out = -1;
		for (int i=0; i<items.size(); i++) {
			Object item = items.elementAt(i);
			if (items.elementAt(i) == flowElement) {
				out = counter;
				break;
			} else if (item instanceof NdPromFlowElement) {
				counter++;
			}
		}
		return out;
	}

}
