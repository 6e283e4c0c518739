package com.quarilix.template.taglib;

/*******************************************************************************
 * The <b>NdIndexedContainerContentTag</b> class is a base class that provides
 * some utility functionality for tags that are embedded within an indexed
 * container tag.
 ******************************************************************************/
public abstract class NdIndexedContainerContentTag extends NdBaseTag {

  /***************************************************************************
   * Default CTOR only.
   ***************************************************************************/
  protected NdIndexedContainerContentTag () {}

  /***************************************************************************
   * A convenience method for returning the NdIndexedContainerTag from the
   * tag hierarchy. If the closest parent of this tag that is an instance
   * of NdIndexedContainerTag exists, then it is returned. If none exists,
   * null is returned and an error message is logged.
   ***************************************************************************/
  protected NdIndexedContainerTag getIndexedContainerTag () {
    // Every ancestor up to the indexed container must be an NdContainerTag. Any other tag type in
    // between fails the cast rather than being stepped over.
    NdContainerTag parent = (NdContainerTag)getParent ();
    while (parent != null) {
      if (parent instanceof NdIndexedContainerTag) break;
      parent = (NdContainerTag)parent.getParent ();
    }
    if (parent == null)
      logMessage (NdStrings.getString ("NoIndexedParent"));
    // Null when there is no indexed ancestor, so callers must check.
    return (NdIndexedContainerTag) parent;
  }

}
