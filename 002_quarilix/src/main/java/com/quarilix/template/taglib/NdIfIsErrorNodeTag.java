package com.quarilix.template.taglib;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;

/*******************************************************************************
 * The <b>nd/ifIsErrorNode</b> tag is used to evaluate the body if and only if 
 * the instantiation node addressed by the tag's containers is the same as one
 * found in the validation errors page attribute. 
 ******************************************************************************/
public class NdIfIsErrorNodeTag extends NdAddressableTag {

  /***************************************************************************
   * The start tag event handler. Composes the address of this tag and compares
   * it with the list of addresses in the validation errors table found as the
   * page attribute <i>com.quarilix.page.errors</i>. On a match the error
   * message is exposed as the <i>errorMessage</i> page attribute.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    super.doStartTag();
    Hashtable errorTable = (Hashtable)getPageAttribute("com.quarilix.page.errors");
    String myPath = getFullPath();
    // With no errors table for this page, the body is always skipped. Keys are compared exactly
    // against the full path of this tag.
    if (errorTable != null && errorTable.containsKey(myPath)) {
      // Stored at page scope under the name the TEI declares, so the body can read it as
      // errorMessage. The TEI types it as java.lang.String, so table values must be strings.
      pageContext.setAttribute(
        NdIfIsErrorNodeTagTEI.VAR_ERROR_MESSAGE, errorTable.get(myPath));
      return EVAL_BODY_AGAIN;
    } else {
      return SKIP_BODY;
    }
  }
}
