/*
 * Wraps an instantiation element as a smart-forms condition that holds a list of expressions and a
 * default flag stored as text. Expressions live in the list under ExpressionArrayVH, and
 * getExpressions builds fresh wrappers for its elements on every call. addExpression casts its
 * argument to SmartFormsExpression to reach the element. The flag is written as the string form of
 * a boolean and read back with Boolean.valueOf.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

import java.util.ArrayList;
import java.util.List;

public class SmartFormsConditionImpl
    implements NdPromSmartFormsCondition {
  private NdInstantiationElement element = null;

  public static final String expressionArrayKey = "ExpressionArrayVH";
  public static final String isDefaultKey = "IsDefaultVH";

  public NdInstantiationElement getInstance() {
    return element;
  }

  public SmartFormsConditionImpl(NdInstantiationElement instElement) {
    element = instElement;
  }

  /**
   * Unlike addExpression, this both creates the list item and appends it, so the returned
   * expression is already part of the condition.
   */
  public NdPromSmartFormsExpression createExpression() {
    NdInstantiationList expressionList = (NdInstantiationList) element.create(
        expressionArrayKey);
    NdInstantiationElement expressionElement = expressionList.
        createItemOrSelectionForList();
    expressionList.addElement(expressionElement);
    return new SmartFormsExpression(expressionElement);
  }

  public void addExpression(NdPromSmartFormsExpression expression) {
    NdInstantiationList list = (NdInstantiationList) element.lookup(
        expressionArrayKey);
    if (list == null)
      list = (NdInstantiationList) element.create(expressionArrayKey);
    // The cast means any other implementation of the expression interface fails here with
    // ClassCastException.
    list.addElement( ( (SmartFormsExpression) expression).getInstance());
  }

  public List getExpressions() {
    Object sfExpressionImpl = null;
    List exps = new ArrayList();
    SmartFormsExpression expression = null;
    NdInstantiationList expressionList = (NdInstantiationList) element.lookup(
        expressionArrayKey);
    // Callers must handle null, which means no list exists, as well as an empty list.
    if (expressionList == null)
      return null;
    for (int i = 0; i < expressionList.getElementCount(); i++) {
      NdInstantiationElement expressElement =
          expressionList.getElement(i);
      expression = new SmartFormsExpression(expressElement);
      exps.add(expression);
    }
    return exps;

  }


/**
 * Builds a text dump: the whole expression list through its own toString, then each entry with its
 * index. getExpressions is called again for every entry, so new wrappers are made each time; with
 * no list, "null" is printed and the loop is skipped.
 */
public String toString()
{
    StringBuffer retStr = new StringBuffer();
    retStr.append(" " + "\n" + " EXPRESSION: :");
    retStr.append(" " + "\n" + "  operator:" + getExpressions());
    List exps = getExpressions();
for ( int j = 0; exps != null && j < exps.size(); j++)
    {
	retStr.append("The exp [" + j + "] is" + (SmartFormsExpression)getExpressions().get(j));
    }
    return retStr.toString();
}

  public boolean isDefault() {
    NdValuedInstance instance = (NdValuedInstance) element.lookup(isDefaultKey);
    // A missing slot or empty text counts as false; otherwise only case-insensitive "true" gives
    // true, so "TRUE" reads as true and "yes" reads as false.
    if (instance == null || "".equals(instance.getValue())) {
      return false;
    }
    else {
      Boolean temp = Boolean.valueOf( (instance.getValue()));
      return temp.booleanValue();
    }
  }

  public void setDefault(boolean bVal) {
    NdValuedInstance instance = (NdValuedInstance) element.create(isDefaultKey);
    // If create yields no instance, the method returns without changing anything and without
    // telling the caller.
    if (instance == null) return;
    instance.setValue(new Boolean(bVal).toString());
  }

  public Object clone() {
    return new SmartFormsConditionImpl( (NdInstantiationElement)
                                       getInstance().clone());
  }
}
