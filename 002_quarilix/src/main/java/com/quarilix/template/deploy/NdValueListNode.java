/*
 * Builds request parameter names and browser script for add and remove operations on a value list.
 * Each parameter name is an operation code, then "$", then the node name, or for the At variants
 * an IndexedPathElement built from the node name and list index. The choice between displayValue
 * and objectDisplayValue codes depends on whether getDisplayValueClass returns String, and
 * subclasses may override it. The action methods produce JavaScript that renames the form's
 * no-action element to an operation parameter and then submits the form.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.IndexedPathElement;

/**
 * Abstract Java wrapper node around an {@link NdInstantiationList
 * NdInstantiationList}. that holds values.
 *
 * 
 **/
public abstract class NdValueListNode extends NdListNode {

  /**
   * Cached lazily: the first method that needs it loads it through classForName.
   */
  static Class stringClass;
  
  protected Class getDisplayValueClass() {
    
    return stringClass != null ? stringClass : (stringClass =
      classForName("java.lang.String"));
  }
  
  public String getPARAM_AddDisplayValue() {
    StringBuffer param = new StringBuffer();
    
    // With the base getDisplayValueClass, which is String, a node named "dates" yields
    // "blaze_op_add_set_displayValue$dates".
    if (getDisplayValueClass().equals(stringClass != null ? stringClass :
      (stringClass = classForName("java.lang.String")))) {
      param.append("blaze_op_add_set_displayValue");
    } else {
      param.append("blaze_op_add_set_objectDisplayValue");
    }
    param.append("$");
    param.append(getBLAZE_NodeName());
    return param.toString();
  }

  public String getPARAM_AddDisplayValueAt(int index) {
    StringBuffer param = new StringBuffer();
    
    if (getDisplayValueClass().equals(stringClass != null ? stringClass :
      (stringClass = classForName("java.lang.String")))) {
      param.append("blaze_op_addAt_set_displayValue");
    } else {
      param.append("blaze_op_addAt_set_objectDisplayValue");
    }
    param.append("$");
    // The view index is translated to a list index first, so the parameter names the element's
    // position in the underlying list rather than in the view.
    param.append(
      new IndexedPathElement(
        getBLAZE_NodeName(),
        getView().getListIndex(index),
        null
      ).toString()
    );
    return param.toString();
  }

  public String getPARAM_AddValue() {
    StringBuffer param = new StringBuffer("blaze_op_add_set_value");

    param.append("$");
    param.append(getBLAZE_NodeName());
    return param.toString();
  }

  public String getPARAM_AddValueAt(int index) {
    StringBuffer param = new StringBuffer("blaze_op_addAt_set_value");

    param.append("$");
    param.append(
      new IndexedPathElement(
        getBLAZE_NodeName(),
        getView().getListIndex(index),
        null
      ).toString()
    );
    return param.toString();
  }

  protected String getPARAM_RemoveDisplayValue() {
    StringBuffer param = new StringBuffer();
    
    if (getDisplayValueClass().equals(stringClass != null ? stringClass :
      (stringClass = classForName("java.lang.String")))) {
      param.append("blaze_op_remove_displayValue");
    } else {
      param.append("blaze_op_remove_objectDisplayValue");
    }
    param.append("$");
    param.append(getBLAZE_NodeName());
    return param.toString();
  }

  protected String getPARAM_RemoveValue() {
    StringBuffer param = new StringBuffer("blaze_op_remove_value");

    param.append("$");
    param.append(getBLAZE_NodeName());
    return param.toString();
  }

  /**
   * Looks up the named element in the named form, renames it or each element in a same-named group
   * to newName, then appends the submit script from RequestApplier.
   */
  String buildRenameScript(String formName, String elementName,
				    String newName) {
    StringBuffer buf = new StringBuffer();

    buf.append("var targetElements = document.forms.");
    buf.append(formName);
    buf.append(".elements[\"");
    buf.append(elementName);
    buf.append("\"]; ");
    // A group of same-named elements has no tagName but has a length, while a single element has a
    // tagName, which separates the two branches.
    buf.append("if (typeof targetElements.tagName == \"undefined\" && targetElements.length != null) {");
    buf.append("for (var i = 0; i < targetElements.length; i++) {");
    buf.append("targetElements[i].name=\"");
    buf.append(newName);
    buf.append("\"; ");
    buf.append("}");
    buf.append("} else {");
    buf.append("targetElements.name=\"");
    buf.append(newName);
    buf.append("\"; ");
    buf.append("} ");
    buf.append(RequestApplier.namedFormSubmitReturnScript(formName));
    return buf.toString();
  }
    
  public String getACTION_AddValue(String formName) {
    // For a node named "dates", the no-action element is renamed to "blaze_op_add_set_value$dates"
    // before the form is submitted.
    return buildRenameScript(formName, getPARAM_NoAction(), getPARAM_AddValue());
  }

  public String getACTION_AddDisplayValue(String formName) {
    return buildRenameScript(formName, getPARAM_NoAction(), getPARAM_AddDisplayValue());
  }

  protected String getACTION_RemoveValue(String formName) {
    return buildRenameScript(formName, getPARAM_NoAction(), getPARAM_RemoveValue());
  }

  protected String getACTION_RemoveDisplayValue(String formName) {
    return buildRenameScript(formName, getPARAM_NoAction(), getPARAM_RemoveDisplayValue());
  }
  
  static Class classForName(String s) {
    try {
      // The checked ClassNotFoundException is rethrown as NoClassDefFoundError, an Error, so
      // callers need no throws clause.
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
