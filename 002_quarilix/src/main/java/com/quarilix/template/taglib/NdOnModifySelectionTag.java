package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;

/**
  * Tag class for processing modify selection events.
  */
public class NdOnModifySelectionTag extends NdActionHandlerTag {

  private String newPath;

  public void setNewPath(String path) {
    this.newPath = path;
  }

  /**
   * The element at getPath() is removed before newPath is created, so both paths may name the same
   * node.
   */
  protected void processEvent() {
    // remove the old instance
    NdInstantiationElement rootElement = getRootElement();
    rootElement.removeElement(getPath());

    // create new instance
    rootElement.create(newPath);
  }

}
