/*
 * Wraps one instantiation element as a smart-forms action, reading and writing its name and
 * argument list through child slots found by key. Getters use lookup and return null when a slot
 * is absent, while the add and set methods create the slot first if it is missing. getTargets
 * builds on getArguments: it keeps only arguments whose value is a value group and collects each
 * group's name. Argument wrappers are built anew around the list elements on every call.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

import java.util.ArrayList;
import java.util.List;

public class SmartFormsActionImpl
    implements NdPromSmartFormsAction {

  /**
   * Keys of the child slots inside the wrapped element: one holds the action's name, the other its
   * list of arguments.
   */
  public static final String nameKey = "NameVH";
  public static final String argumentsArrayKey = "ArgumentsArrayVH";

  private NdInstantiationElement element = null;

  public NdInstantiationElement getInstance() {
    return element;
  }

  public SmartFormsActionImpl(NdInstantiationElement instElement) {
    element = instElement;
  }

  /**
   * Returns null, not an empty list, when no argument slot exists; otherwise returns a new list
   * with one wrapper per element, in list order.
   */
  public List getArguments() {
    NdInstantiationList argList = (NdInstantiationList) element.lookup(
        argumentsArrayKey);
    if (argList == null)
      return null;
    List args = new ArrayList();
    for (int i = 0; i < argList.getElementCount(); i++) {
      NdInstantiationElement argElement = argList.
          getElement(i);
      NdPromSmartFormsArgument arg = new NdPromSmartFormsArgument(argElement);
      args.add(arg);
    }
    return args;
  }

  public String getName() {
    NdValuedInstance nameVal = (NdValuedInstance) element.lookup(nameKey);
    if (nameVal == null)
      return null;
    return nameVal.getValue();
  }

  public void addArgument(NdPromSmartFormsArgument arg) {
    NdInstantiationList argList = (NdInstantiationList) element.lookup(
        argumentsArrayKey);
    if (argList == null)
      argList = (NdInstantiationList) element.create(argumentsArrayKey);
    argList.addElement(arg.getInstance());
  }

  public void setArguments(NdPromSmartFormsArgument[] argArray) {
    NdInstantiationList argList = (NdInstantiationList) element.lookup(
        argumentsArrayKey);
    if (argList == null)
      argList = (NdInstantiationList) element.create(argumentsArrayKey);
    // Clearing first makes the list hold exactly the given arguments, in array order; an empty
    // array leaves the list empty.
    argList.removeAll();

    for (int i = 0; i < argArray.length; i++) {
      argList.addElement(argArray[i].getInstance());
    }
  }

  public void setName(String name) {
    NdValuedInstance nameVal = (NdValuedInstance) element.create(nameKey);
    nameVal.setValue(name);
  }

  public NdPromSmartFormsArgument createArgument() {
    NdInstantiationList argList = (NdInstantiationList) element.create(
        argumentsArrayKey);
    // Unlike addArgument, this does not append the new item to the list; it only wraps and returns
    // it.
    NdInstantiationElement argument = argList.createItemOrSelectionForList();
    return new NdPromSmartFormsArgument(argument);
  }

  /**
   * Never returns null: with no argument slot the result is an empty list. Example: argument
   * values [value group X, plain value, value group Y] give [X, Y].
   */
  public List getTargets() {
    List args = getArguments();
    List targets = new ArrayList();
    if (args != null) {
      for (int i = 0; i < args.size(); i++) {
        NdPromSmartFormsArgument arg = (NdPromSmartFormsArgument) args.get(i);
        NdPromSmartFormsOperandValue val = arg.getValue();
        if (val instanceof NdPromSmartFormsValueGroup) {
          NdPromSmartFormsValueGroup vg = (NdPromSmartFormsValueGroup) val;
          targets.add(vg.getName());
        }
      }
    }
    return targets;
  }

  /**
   * Wraps the result of cloning the element, so the new action is backed by that clone and not by
   * this action's element.
   */
  public Object clone() {
    return new SmartFormsActionImpl( (NdInstantiationElement)
                                    getInstance().clone());
  }
}
