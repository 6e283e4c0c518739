/*
 * Wraps a loop element of a flow document, held as an NdNamedContent node, and exposes its
 * variable, initialize, test, modify and flow children both as editable content objects and as
 * entity-node views. Each child wrapper is built from the node on the first get and then cached in
 * a field. Setters and the variable insert and remove methods first change the node through
 * FlowUtils, then update the cache, adopt or release the child, and fire a change event. The
 * childNames table is the shared key that FlowUtils uses to locate each kind of child.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

public class NdPromFlowLoopContentImpl extends NamedFlowItem
    implements NdPromFlowLoopContent, NdPromFlowLoop {

  /**
   * Child element names, one per row. The setters and insertFlowVariableContentAt pass FlowUtils a
   * row number into this table: 2 for variable, 3 for initialize, 4 for test, 5 for modify and 6
   * for flow. Reordering the rows would change which name each of those numbers selects.
   */
  private static final String childNames[][] = 
  {
    { "comment" },
    { "name" },
    { "variable" },
    { "initialize" },
    { "test" },
    { "modify" },
    { "flow" },
  };

  /**
   * Variable contents in node order. It stays null until collectVariables first fills it, and
   * after that the insert and remove methods keep it in step with the node.
   */
  private Vector flowVariables;
  private NdPromFlowInitializeContent flowInitializeContent;
  private NdPromFlowModifyContent flowModifyContent;
  /**
   * Null means not yet built. The getter always creates a wrapper from whatever getChildByName
   * returns, so here null never stands for a missing child.
   */
  private NdPromFlowTestTextContent flowTestContent;
  private NdPromFlowFlowContent flowFlowContent;
    
  public NdPromFlowLoopContentImpl(NdNamedContent theNode,
                                   FlowElementIndexer theParent) {
    super(theNode, theParent);
    initializeFields();
  }
    
  /**
   * Starts from a loop node that holds empty test and flow children, and has no parent indexer.
   */
  public NdPromFlowLoopContentImpl(NdPromProject theProject) {
    this(createDefaultContent(), null);
  }

  private static NdNamedContent createDefaultContent() {
    NdNamedContent loopNode = new NdNamedContent("loop");
    loopNode.addElement(new NdNamedContent("test"));
    loopNode.addElement(new NdNamedContent("flow"));
    return loopNode;
  }

  private void initializeFields() {
    flowVariables = null;
    // the empty contents mark the optional children as not yet loaded
    flowInitializeContent = FlowInitializeImpl.emptyInitializeContent;
    flowModifyContent = ModifyImpl.emptyModifyContent;
    flowTestContent = null;
    flowFlowContent = null;
  }

  public int getFlowElementIndex(NdPromFlowElement element) {
    // we don't maintain indices
    return 0;
  }

  /**
   * Loads the cache on the first call, then copies its references into a fresh array, so writing
   * into the returned array leaves the cache unchanged. A loop with no variables gives a
   * zero-length array.
   */
  public NdPromFlowVariableContent[] getFlowVariableContents() {
    if (flowVariables == null) {
      flowVariables = FlowUtils.collectVariables(node(), this);
    }
    NdPromFlowVariableContent retValue[] =
      new NdPromFlowVariableContent[flowVariables.size()];
    flowVariables.copyInto(retValue);
    return retValue;
  }

  public NdPromFlowInitializeContent getFlowInitializeContent() {
    // The placeholder check separates a first call from a child already known to be missing. If
    // there is no initialize element the field becomes null, and later calls return that null
    // without searching again.
    if (flowInitializeContent == FlowInitializeImpl.emptyInitializeContent) {
      NdNamedContent child =
                             node().getChildByName("initialize");
      flowInitializeContent = (child != null) ?
                              new FlowInitializeImpl(child, this) : null;
    }
    return flowInitializeContent;
  }

  public NdPromFlowModifyContent getFlowModifyContent() {
    // Uses the same placeholder scheme as getFlowInitializeContent, but looks up the modify
    // element.
    if (flowModifyContent == ModifyImpl.emptyModifyContent) {
      NdNamedContent child =
                             node().getChildByName("modify");
      flowModifyContent = (child != null) ?
                          new ModifyImpl(child, this) : null;
    }
    return flowModifyContent;
  }

  public NdPromFlowTestTextContent getFlowTestContent() {
    if (flowTestContent == null) {
      flowTestContent = new TestImpl(
                                     node().getChildByName("test"),
                                     this);
    }
    return flowTestContent;
  }

  public NdPromFlowFlowContent getFlowFlowContent() {
    if (flowFlowContent == null) {
      flowFlowContent = new FlowImpl(
                                     node().getChildByName("flow"),
                                     this);
    }
    return flowFlowContent;
  }
    
  public void insertFlowVariableContentAt(NdPromFlowVariableContent varContent,
                                          int index) {
    // The cache must exist before insertElementAt below, which cannot run on a null vector.
    if (flowVariables == null) {
      flowVariables = FlowUtils.collectVariables(node(), this);
    }
    FlowUtils.insertContent(node(), varContent, childNames,
                            2, index);
    // Vector.insertElementAt throws ArrayIndexOutOfBoundsException for a negative index or one
    // above the current size. Valid positions therefore run from 0 to size inclusive; inserting at
    // 0 into a list of two gives a list of three with the new variable first.
    flowVariables.insertElementAt(varContent, index);
    adoptChild(varContent);
    fireObjectAdded(this, this, null, "variable", index);
  }
    
  public void removeFlowVariableContent(NdPromFlowVariableContent varContent) {
    if (flowVariables == null) {
      flowVariables = FlowUtils.collectVariables(node(), this);
    }
    FlowUtils.removeContent(node(), varContent);
    // removeElement drops only the first equal entry and does nothing if the content is absent.
    // The event that follows carries no name and the index -1 rather than the old position.
    flowVariables.removeElement(varContent);
    releaseChild(varContent);
    fireObjectRemoved(this, this, null, null, -1);
  }

  public void setFlowInitializeContent(NdPromFlowInitializeContent
                                       initializeContent) {
    // The node is changed first, then the old child is released, its value kept for the event, and
    // the new child adopted. Listeners are therefore notified only after the node already holds
    // the new content.
    FlowUtils.updateNamedContent(node(), initializeContent, childNames,
                                 3);
    releaseChild(flowInitializeContent);
    NdPromFlowInitializeContent oldContent = flowInitializeContent;
    flowInitializeContent = initializeContent;
    adoptChild(flowInitializeContent);
    firePropertyModified(this, this, null, "initialize",
                         oldContent, initializeContent);
  }

  public void setFlowModifyContent(NdPromFlowModifyContent modifyContent) {
    FlowUtils.updateNamedContent(node(), modifyContent, childNames,
                                 5);
    releaseChild(flowModifyContent);
    NdPromFlowModifyContent oldContent = flowModifyContent;
    flowModifyContent = modifyContent;
    adoptChild(flowModifyContent);
    firePropertyModified(this, this, null, "modify",
                         oldContent, modifyContent);
  }

  public void setFlowTestContent(NdPromFlowTestTextContent testContent) {
    FlowUtils.updateNamedContent(node(), testContent, childNames,
                                 4);
    releaseChild(flowTestContent);
    NdPromFlowTestTextContent oldContent = flowTestContent;
    flowTestContent = testContent;
    adoptChild(flowTestContent);
    firePropertyModified(this, this, null, "test",
                         oldContent, testContent);
  }

  public void setFlowFlowContent(NdPromFlowFlowContent flowContent) {
    FlowUtils.updateNamedContent(node(), flowContent, childNames,
                                 6);
    releaseChild(flowFlowContent);
    NdPromFlowFlowContent oldContent = flowFlowContent;
    flowFlowContent = flowContent;
    adoptChild(flowFlowContent);
    // The event names this property ruleflow, which matches FIELD_FLOW in
    // NdPromFlowRuleflowContent rather than the flow element name used in childNames.
    firePropertyModified(this, this, null,
                         "ruleflow", oldContent, flowContent);
  }

  public NdPromFlowVariable[] getFlowVariables() {
    return FlowUtils.toVariableArray(getFlowVariableContents());
  }

  /**
   * Each view getter casts its content wrapper to the entity-node interface. A content object that
   * does not also implement that interface raises ClassCastException, while a null content passes
   * through as null.
   */
  public NdPromFlowTest getFlowTest() {
    return (NdPromFlowTest) getFlowTestContent();
  }

  public NdPromFlowFlow getFlowFlow() {
    return (NdPromFlowFlow) getFlowFlowContent();
  }

  public NdPromFlowInitialize getFlowInitialize() {
    return (NdPromFlowInitialize) getFlowInitializeContent();
  }

  public NdPromFlowModify getFlowModify() {
    return (NdPromFlowModify) getFlowModifyContent();
  }

  public NdPromEntityNode[] getChildren() {
    // This call loads every lazy child, and initialize or modify may be null when absent. Children
    // are passed in the order variables, test, flow, initialize, modify, which is not the
    // childNames order.
    return FlowUtils.collectEntityNodes(new Object[] { getFlowVariables(),
                                                       getFlowTest(),
                                                       getFlowFlow(),
                                                       getFlowInitialize(),
                                                       getFlowModify()
                                                     });
  }

  protected String[][] allNames() {
    return childNames;
  }

  public int getType() {
    return 42;
  }

  public int getSubType() {
    return 0;
  }

  public Object clone() {
    NdPromFlowLoopContentImpl theClone =
      (NdPromFlowLoopContentImpl) super.clone();
    // Resets the fields copied by super.clone, so the clone shares neither the original's variable
    // vector nor its child wrappers. The clone rebuilds them from node() when they are first
    // requested.
    theClone.initializeFields();
    return theClone;
  }

  public void accept(NdPromEntityContentVisitor v) throws NdRomException {
    // Hands this loop to the visitor, whose visit overload is chosen from this class's type.
    v.visit(this);
  }
}
