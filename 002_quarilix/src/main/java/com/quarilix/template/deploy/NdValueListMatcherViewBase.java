/*
 * Chooses what each list element is matched on in a filtering view. Two flags decide it.
 * templateValue is taken from the input list's component type when the input list is set, and
 * applyMatcherToValue is set by the caller. getConvertValueToString, supplied by subclasses, adds
 * a third choice. setInputValueListNode has to run before matching so that templateValue describes
 * the current list.
 */
package com.quarilix.template.deploy;

/**
 * Abstract list view implementation for pattern/matcher filtering.
 *
 **/
public abstract class NdValueListMatcherViewBase extends NdListMatcherViewBase
{
  /**
   * Set the input list node, noting whether its components are
   * template values.
   **/
  protected void setInputValueListNode(NdValueListNode listNode) {
    NdInstanceNodeType listType = listNode.getBLAZE_NodeType();
    // The component type is the node type of the list's elements, and it decides how
    // getValueForMatch reads them.
    NdInstanceNodeType templateType = listType.getComponentType();

    if (templateType.isTemplateValue()) {
      this.templateValue = true;
    } else {
      this.templateValue = false;
    }
    super.setInputListNode(listNode);
  }

  public void setApplyMatcherToValue(boolean state) {
    // Only a real change triggers update, so setting the same state again does not refilter.
    if (this.applyMatcherToValue != state) {
      this.applyMatcherToValue = state;
      update();
    }
  }

  public boolean getApplyMatcherToValue() {
    return this.applyMatcherToValue;
  }

  /**
   * String conversion flag: whether values are converted to strings
   * before matching.
   **/
  protected abstract boolean getConvertValueToString();

  protected Object getValueForMatch(NdInstanceNode node) {
    Object result;

    // Plain value elements are read through a generic NdObjectValueNode wrapper, giving either the
    // value or the display value.
    if (this.templateValue == false) {
      NdObjectValueNode wrapper = new NdObjectValueNode(node);
      if (this.applyMatcherToValue) {
        if (this.getConvertValueToString()) {
          result = wrapper.convertValueToString(wrapper.getValue());
        } else {
          result = wrapper.getValue();
        }
      } else {
        if (this.getConvertValueToString()) {
          result =
            wrapper.convertDisplayValueToString(wrapper.getDisplayValue());
        } else {
          result = wrapper.getDisplayValue();
        }
      }
    } else {
      // For template-valued elements, string matching uses the template name or template display
      // name of the node's type; otherwise the node itself is matched.
      if (this.getConvertValueToString()) {
        if (this.applyMatcherToValue) {
          result = node.getBLAZE_NodeType().getTemplateName();
        } else {
          result = node.getBLAZE_NodeType().getTemplateDisplayName();
        }
      } else {
        result = node;
      }
    }
    return result;
  }

  private boolean templateValue;
  private boolean applyMatcherToValue;
}
