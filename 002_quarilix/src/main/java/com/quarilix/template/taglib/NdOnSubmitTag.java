/*
 * Runs submit processing at tag start, skips the body, and releases its state when the tag ends.
 */
package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

public class NdOnSubmitTag extends NdActionHandlerTag {

  public int doStartTag() {
    logEnterTag();
    processSubmit();
    return SKIP_BODY;
   }

  public int doEndTag() throws JspException {
    logExitTag();
    release();
    return EVAL_PAGE;
  }

  protected void processEvent() {}

}
