/*
 * Picks one of an element's allowed values by position and writes it into one indexed instance.
 * processEvent resolves the element at the full path and reads INDEX and VALUE from the tag or the
 * request. After range checks it sets path[index] to allowedValues[value]. Any bad input is logged
 * and the event returns without changing anything.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

/**
  * Tag class for processing SetIndexValue events which select the allowed
  * value of an instance at a particular index.
  *
  */
public class NdOnSetIndexElementValueTag extends NdActionHandlerTag {

  private String index;

  private String value;

  public void release() {
    index = null;
    value = null;
    super.release();
  }

  public void setIndex(String index) {
    this.index = index;
  }

  public String getIndex() {
    String index = this.index;
    if (index == null) {
      index = getRequest().getParameter("INDEX");
    }
    return index;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    String value = this.value;
    if (value == null) {
      value = getRequest().getParameter("VALUE");
    }
    return value;
  }

  protected void processEvent() {
    String fullPath = getFullPath();
    NdInstantiationElement rootElement = lookupElementFromRoot(fullPath);
    if (rootElement == null) {
      logMessage(NdStrings.formatOne("ElementNotExist", fullPath));
      return;
    }
    NdInstantiationElement instance = rootElement.lookup(getPath());
    // An absent instance counts as zero elements, so only index 0 passes the range check below.
    int instanceCount = 0;
    if (instance != null){
      instanceCount = instance.getElementCount();
    }
    int index, value;
    try {
      index = Integer.parseInt(getIndex());
    } catch(NumberFormatException e) {
      logMessage(NdStrings.formatTwo("InvalidFormatInteger", "index", getIndex()));
      return;
    }
    try {
      value = Integer.parseInt(getValue());
    } catch(NumberFormatException e) {
      logMessage(NdStrings.formatTwo("InvalidFormatInteger", "value", getValue()));
      return;
    }
    String[] allowedValues = rootElement.tryGetAllowedInstantiationValues(getPath());
    // A null list means the path has no list constraint, so there is nothing to pick by position.
    if (allowedValues == null) {
      // no-constraint case - this is not an error anyway so no logMessage here
      return;
    }

    if (value < 0 || value >= allowedValues.length) {
      logMessage(NdStrings.formatThree("IntegerOutOfRange",
        "value", getValue(), new Integer(allowedValues.length)));
      return;
    }

    // index may equal instanceCount, one past the last instance: with 2 instances, 0, 1 and 2 pass
    // while 3 is logged.
    if (index < 0 || index > instanceCount) {
      logMessage(NdStrings.formatThree("IntegerOutOfRange",
        "index", getIndex(), new Integer(instanceCount)));
      return;
    }

    rootElement.setValue(getPath() + "[" + index + "]", allowedValues[value]);
  }

}
