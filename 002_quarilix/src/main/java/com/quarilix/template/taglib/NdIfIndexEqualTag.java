package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/*******************************************************************************
 * The <b>nd/ifIndexEqual</b> tag evaluates the body only if the current 
 * index of the closest <i>indexedContainer</i> [<i>foreachAllowableValue, 
 * foreachList, foreachSelection</i>] tag equals <i>value</i> attribute.
 * @attr value
 * @see NdIndexedContainerTag  Nd:foreachList
 * @see NdIndexedContainerTag  Nd:foreachAllowableValue
 * @see NdIndexedContainerTag  Nd:foreachSelection
 ******************************************************************************/
public class NdIfIndexEqualTag extends NdBaseTag {
  private String value;

  /***************************************************************************
   * The start tag event handler. If the closest <i>ndIndexedContainer</i>
   * parent tag's current index equals the tag's <i>value</i> attribute,
   * then it will return the EVAL_BODY_AGAIN status.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    //Look for indexed container parent tag
    super.doStartTag();
    Tag parent = getParent();
    // Walks up through any tags between this one and the container, so the container need not be
    // the direct parent.
    while (parent != null && !(parent instanceof NdIndexedContainerTag)) {
      parent = parent.getParent();
    }
    if (parent != null && parent instanceof NdIndexedContainerTag) {
      NdIndexedContainerTag container = (NdIndexedContainerTag)parent;
      int index = container.getIndex();
      try {
        // An unset value reaches Integer.parseInt as null, which also throws
        // NumberFormatException, so it is logged and skipped like a malformed number.
        if (index == Integer.parseInt(getValue())) {
          return EVAL_BODY_AGAIN;
        }
      } catch ( NumberFormatException e ) {
        logMessage(NdStrings.formatTwo(
          "InvalidFormatInteger","value",getValue()));
      }
    } else {
      logMessage(NdStrings.getString("NoIndexedParent"));
    }
    // Reached only when the body is skipped.
    super.doEndTag();
    return SKIP_BODY;
  }

  /***************************************************************************
   * The end tag event handler. This calls outputContent which prints all
   * generated content of the body if the start tag returned EVAL_BODY_AGAIN.
   ***************************************************************************/
  public int doEndTag() throws JspException {
    outputContent();
    //None of the other tag specific stuff since it will be done by doStartTag()
    super.doEndTag();
    return EVAL_PAGE;
  }

  /***************************************************************************
   * Clears the value and calls the parent's release method.
   ***************************************************************************/
  public void release() {
    // Cleared so a reused tag instance does not carry this value into its next use on a page.
    value = null;
    super.release();
  }

  /***************************************************************************
   * Sets the value used in comparison
   * @param value the index value to compare to
   ***************************************************************************/
  public void setValue(String value) {
    this.value = value;
  }

  /***************************************************************************
   * Gets the value used in comparison
   ***************************************************************************/
  public String getValue() {
    return value;
  }
}
