/*
 * Sets one element's value for a SetValue action: processEvent resolves the element at the full
 * path, then assigns the tag's value, or the VALUE parameter when unset, at the relative path.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

/** This class implements the logic of SetValue action.
  *
  */
public class NdOnSetElementValueTag extends NdActionHandlerTag {

  private String value;

  public void release() {
    value = null;
    super.release();
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    String value = this.value;
    if(value == null){
      value = getParameterValue("VALUE");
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
    String path = getPath();
    // A null path targets the resolved element itself through the empty relative path.
    if(path == null){
      rootElement.setValue("", getValue());
      return;
    }
    rootElement.setValue(path, getValue());
  }

}
