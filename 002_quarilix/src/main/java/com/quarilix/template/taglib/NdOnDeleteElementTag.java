/*
 * Deletes an instantiation element as an action handler: processEvent picks a base element and
 * removes the tag's path beneath it.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

/** This class implements the logic of Delete action.
  *
  */
public class NdOnDeleteElementTag extends NdActionHandlerTag {

  private String fromCurrent;

  public void release() {
    fromCurrent = null;
    super.release();
  }

  public void setFromCurrent(String fromCurrent) {
    this.fromCurrent = fromCurrent;
  }

  public String getFromCurrent() {
    return fromCurrent;
  }

  protected void processEvent() {
    boolean isFromCurrent = false;
    if (fromCurrent != null) {
      // Only the text "true", in any case, turns on relative removal; any other value, or none,
      // uses the root element.
      isFromCurrent = fromCurrent.equalsIgnoreCase("true");
    }
    NdInstantiationElement rootElement;
    if (isFromCurrent) {
      String pagePath = getFullPath();
      if (pagePath != null && pagePath.length() != 0) {
        rootElement = lookupElementFromRoot(pagePath);
        // An unresolved current path is logged and the event ends without removing anything.
        if (rootElement == null) {
          logMessage(NdStrings.formatOne("ElementNotExist", pagePath));
          return;
        }
      } else {
        rootElement = getRootElement();
      }
    } else {
      rootElement = getRootElement();
    }
    rootElement.removeElement(getPath());
  }

}
