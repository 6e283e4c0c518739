/*
 * Converts decision tree binding template names between the reserved keys kept in storage and
 * their display names, and refreshes one cell's binding when dynamic metaphors are enabled. Names
 * other than the null-action and otherwise templates use the inherited mapping.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.engine.NdDecTreeConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.MetaphorBindingAccessor;
import com.quarilix.template.metaphor.MetaphorElementHelper;

public abstract class BindingTemplateNode extends MetaphorBindingAccessor {
  public BindingTemplateNode(MetaphorElementHelper helper) {
    super(helper);
  }

  protected String getEmptyBindingName() {
    return NdDecTreeConstants.DECTREE_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME;
  }

  protected String fromStoredBinding(String name) {
    if (name.equals("__ND_NullActionBindingTemplate")) {
      return NdDecTreeConstants.DECTREE_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME;
    } else {
      return name.equals("__ND_OtherwiseBindingTemplate") ? NdDecTreeConstants.DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME : super.fromStoredBinding(name);
    }
  }

  public void refreshBinding(String cellGroup, int index) {
    // Without dynamic metaphors this does nothing; otherwise the element at the index is
    // initialized before its group name and binding are checked.
    if (this.getStore().isDynamicMetaphorEnabled()) {
      boolean isCondition = cellGroup.equals("condition cells");
      NdInstantiationElement element = this.findElementAt(cellGroup, index);
      this.initializeValues(element);
      if (!isCondition) {
        String groupName = this.getCellGroupNameAt(cellGroup, index);
        // A group other than condition cells that holds the empty group key gets the action group
        // name, which is written to the action cells group.
        if ("__ND_EmptyGroupKey".equals(groupName)) {
          this.setCellGroupNameAt("action cells", index, "__ND_ActionGroupName");
        }
      }

      NdInstantiationElement binding = this.getStore().getOrCreateElement(element, "binding");
      // The binding is applied only when the binding child is missing or empty, so an existing
      // binding is kept.
      if (binding == null || binding.getElementCount() == 0) {
        this.applyBinding(cellGroup, index);
      }
    }
  }

  protected String toStoredBinding(String name) {
    if (name.equals(NdDecTreeConstants.DECTREE_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME)) {
      return "__ND_NullActionBindingTemplate";
    } else if (name.equals(NdDecTreeConstants.DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME)) {
      return "__ND_OtherwiseBindingTemplate";
    } else {
      return super.toStoredBinding(name);
    }
  }
}
