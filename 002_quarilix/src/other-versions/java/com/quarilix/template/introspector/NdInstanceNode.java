/*
 * Presents one instantiation element as a display node with a string value, the string options it
 * may take, and SRL entity details. The constructor does all the work once: it reads the value,
 * computes the options and looks up display info. The getters return only those stored results.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationNodeDisplaySupport;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;

public class NdInstanceNode extends NdAbstractInstanceNode {
  private String value;
  private String[] valueOptions;
  private NdInstantiationNodeDisplaySupport.NdInstantiationNodeDisplayInfo displayInfo;

  NdInstanceNode(NdInstantiationElement element) throws NdTemplateException
  {
    // A standalone node with no list parent, so its options are computed from the element itself.
    this(element,null);
  }

  /*package*/ NdInstanceNode(NdInstantiationElement element, NdAbstractInstanceListNode parent) throws NdTemplateException
  {
    super(element,parent);

    // Valued elements show their own converted display value; other elements show their template's
    // display value.
    if (isValued()) {
      NdValuedInstance instance = (NdValuedInstance)element;
      value = instance.convertDisplayValueToString(instance.getDisplayValue());
    }
    else
      value = element.getTemplate().getDisplayValue();
    // List items reuse the parent list's options instead of computing them per item.
    if (parent != null)
      valueOptions = parent.getValueOptions();
    else {
      // An element that references a template takes its allowed values from its parent element,
      // which is also used to convert each option to a string.
      NdInstantiationElement optionsElement = element.referencesTemplate() ? element.getParent() : element;
      Object[] options = optionsElement.getAllowedDisplayValues();
      valueOptions = new String[options.length];
      for (int i = 0; i < options.length; i++)
        valueOptions[i] = optionsElement.convertDisplayValueToString(options[i]);
    }
    // Looked up once here; both SRL getters read this object.
    displayInfo = NdInstantiationNodeDisplaySupport.getDisplayInfo(element);
  }

  public boolean isList()
  {
    return false;
  }

  public String[] getValueOptions()
  {
    return valueOptions;
  }

  public String getValue()
  {
    return value;
  }

  public boolean isSRLEntityNode()
  {
    return displayInfo.isSRLEntityNode();
  }

  public String getSRLEntityName()
  {
    return displayInfo.getSRLEntityName();
  }
}
