package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.engine.NdDecTreeConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.NdMetaphorModelException;

/**
 * A link in a decision tree, leading from a parent group to a child group.
 * Its condition cells hold the bindings tested on the way to the child group.
 */
public class TreeNode extends BindingTemplateNode {
  public TreeNode(MetaphorElementHelper helper) {
    super(helper);
  }

  public Object clone() {
    // The copy shares the helper store and gets a deep copy of the child group, which is pointed
    // back at the copy. parentGroup is not copied, so the copy starts detached. A link with no
    // child group cannot be cloned.
    TreeNode copy = new TreeNode(this.getStore());
    copy.childGroup = (DecisionTreeNode) this.childGroup.clone();
    copy.childGroup.setParentLink(copy);
    return copy;
  }

  /**
   * Return a node's parent.
   */
  public DecisionTreeNode getParentGroup() {
    return this.parentGroup;
  }

  void setParentGroup(DecisionTreeNode group) {
    this.parentGroup = group;
  }

  /**
   * Return the position of this link among its parent's links, or -1.
   */
  public int getIndexInParent() {
    // Matching is by identity, so an equal but distinct link is not found. The result is -1 with
    // no parent or when the link is not listed.
    DecisionTreeNode parent = this.getParentGroup();
    int index;
    if (parent != null) {
      TreeNode[] links = parent.getChildLinks();

      for (index = 0; index < links.length; ++index) {
        if (links[index] == this) {
          return index;
        }
      }
    }

    index = -1;
    return index;
  }

  /**
   * Return the other links of the parent group.
   */
  public TreeNode[] getSiblings() {
    DecisionTreeNode parent = this.getParentGroup();
    if (parent == null) {
      return new TreeNode[0];
    } else {
      TreeNode[] links = parent.getChildLinks();
      int count = links.length;
      // A parent with no links gives an empty array.
      if (count == 0) {
        return new TreeNode[0];
      } else {
        // Exactly one entry, this link itself, is left out. The others keep the parent's order.
        TreeNode[] siblings = new TreeNode[count - 1];
        int next = 0;

        for (int i = 0; i < count; ++i) {
          if (links[i] != this) {
            siblings[next] = links[i];
            ++next;
          }
        }

        return siblings;
      }
    }
  }

  /**
   * Return a node's child.
   */
  public DecisionTreeNode getChildGroup() {
    return this.childGroup;
  }

  /**
   * The child is pointed back at this link so both directions agree. A null group clears only this
   * side.
   */
  void setChildGroup(DecisionTreeNode group) {
    this.childGroup = group;
    if (group != null) {
      group.setParentLink(this);
    }

  }

  /**
   * Return the element of the child group; reports an invalid node if it has none.
   */
  public NdInstantiationElement getElement() {
    // A child group without an element is reported as an invalid node, with the group's name in
    // the message.
    NdInstantiationElement element = this.childGroup.getElement();
    if (element == null) {
      this.reportInvalidNode(this.childGroup);
    }

    return element;
  }

  /**
   * Return name of the binding group related to condition cells.
   */
  String getConditionCells() throws NdMetaphorModelException {
    // Every condition accessor uses the literal group key "condition cells". refreshBinding tests
    // the same string to tell condition cells from action cells.
    return this.getCellGroupNameOf("condition cells");
  }

  /**
   * Specify name of the binding group related to condition cells.
   */
  void setConditionCells(String name) throws NdMetaphorModelException {
    this.setCellGroupName("condition cells", name);
  }

  /**
   * Return the other binding display names of the condition cells.
   */
  public String[] getConditionCellValues() throws NdMetaphorModelException {
    return this.getOtherBindingDisplayNames("condition cells");
  }

  /**
   * Return text of the first binding related to condition cells.
   */
  public String getConditionCellText() throws NdMetaphorModelException {
    return this.getFirstBindingDisplayName("condition cells");
  }

  /**
   * Specify displayed text of the binding related to condition cells.
   */
  void setConditionCellText(String text) throws NdMetaphorModelException {
    this.setBinding("condition cells", text);
  }

  /**
   * Return number of cells in the binding group related to condition cells.
   */
  public int getConditionCellCount() throws NdMetaphorModelException {
    return this.countValues("condition cells");
  }

  protected NdInstantiationElement[] getConditionCellElements() throws NdMetaphorModelException {
    return this.getValueElements("condition cells");
  }

  /**
   * Return allowed values of the specified condition cell.
   */
  public String[] getConditionCellRow(int index) throws NdMetaphorModelException {
    return this.getAllowedValues("condition cells", index);
  }

  /**
   * Get logical text of the specified cell in the binding group related
   * to condition cells.
   */
  public String getConditionCellAt(int index) throws NdMetaphorModelException {
    return this.getDisplayValue("condition cells", index);
  }

  /**
   * Specify logical text of the specified cell in the binding group related to
   * condition cells. This will set the first binding of this cell.
   */
  void setConditionCellAt(int index, String text) throws NdMetaphorModelException {
    this.setFirstValue("condition cells", index, text);
  }

  /**
   * get logical text for cell group display values
   */
  public String[] getConditionCellNames() throws NdMetaphorModelException {
    return this.getDisplayValues("condition cells");
  }

  NdInstantiationInstance getConditionCellInstance() throws NdMetaphorModelException {
    return this.getFirstBinding("condition cells");
  }

  public boolean isOtherwise() {
    // This compares display text. fromStoredBinding maps the stored
    // "__ND_OtherwiseBindingTemplate" to this display name.
    return this.getConditionCellText().equals(NdDecTreeConstants.DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME) ? true : false;
  }

  public boolean isEmptyBinding() {
    NdInstantiationInstance instance = this.getConditionCellInstance();
    NdTemplateElement referencedElement = instance.getReferencedElement();
    String ideName = referencedElement != null ? referencedElement.getIdeName() : null;
    // Only the referenced template's IDE name counts, so a binding with no referenced element is
    // not treated as empty.
    return ideName != null && ideName.equals("__ND_EmptyBindingTemplate");
  }

  protected NdInstantiationElement resolveElement() {
    return this.childGroup.getElement().getParent().getParent();
  }

  private void reportInvalidNode(DecisionTreeNode group) throws NdMetaphorModelException {
    this.throwModelError(NdStrings.formatWithOne("InvalidNode", group.getName()));
  }

  /**
   * Return string representation of node.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // A missing parent or child prints as "null", for example "null-->child".
    buffer.append(this.parentGroup).append("-->").append(this.childGroup);
    return buffer.toString();
  }

  private DecisionTreeNode parentGroup;
  private DecisionTreeNode childGroup;
}
