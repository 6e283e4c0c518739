package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/*******************************************************************************
 * The <b>nd/ifIsChangedNode</b> tag is used to evaluate its body only if the 
 * path of the tag as determined by its container tags is also reflected in the
 * page attribute <i>com.quarilix.page.changedNode</i>.
 ******************************************************************************/
public class NdIfIsChangedNodeTag extends NdAddressableTag {

  /***************************************************************************
   * The start tag event handler. Composes the address of this tag and compares
   * it with the value of the page attribute <i>com.quarilix.page.changedNode</i>.
   * If it is the same, then the tag will return the EVAL_BODY_AGAIN status.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    super.doStartTag();
    String changedNodePath = (String)pageContext.getAttribute("com.quarilix.page.changedNode");
    String myPath = getFullPath();
    // A null attribute means no changed node was recorded for this page, and the body is skipped.
    // Otherwise the paths must match exactly as strings, index elements such as "[2]" included.
    if (changedNodePath != null && changedNodePath.equals(myPath)) {
      return EVAL_BODY_AGAIN;
    } else {
      return SKIP_BODY;
    }
  }
}
