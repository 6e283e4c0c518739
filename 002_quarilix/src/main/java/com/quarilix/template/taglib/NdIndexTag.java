package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/*******************************************************************************
 * The <b>nd/index</b> tag simply prints the value of the index attribute of
 * the closest parent NdIndexedContainer: either <i>foreachAllowableValue</i>
 * or <i>foreachList</i> or <i>foreachSelection</i>.
 ******************************************************************************/
public class NdIndexTag extends NdIndexedContainerContentTag {

  /***************************************************************************
   * The end tag event handler. Prints the current index of the closest
   * NdIndexedContainerTag ancestor.
   * @return EVAL_PAGE
   * @throws JspException if no indexed container ancestor exists
   ***************************************************************************/
  public int doEndTag() throws JspException {
    // Finds the nearest indexed container at any depth. With none, it fails rather than printing
    // nothing.
    NdIndexedContainerTag container =
      (NdIndexedContainerTag)TagSupport.findAncestorWithClass(
            this, NdIndexedContainerTag.class);
    if (container == null) {
      throw new JspException(NdStrings.formatTwo(
        "ExpectParent","index","foreachAllowableValue, foreachList, foreachSelection"));
    }
    // Zero-based: the third iteration prints "2".
    outputString(String.valueOf(container.getIndex()));
    super.doEndTag();
    return EVAL_PAGE;
  }
}
