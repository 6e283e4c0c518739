package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/**
 * Turns on the log.
 */
public class NdTurnOnLogTag extends NdBaseTag
{
  /**
   * Clears the "silent" property of the log to turn on its visibility.
   * @return EVAL_PAGE so the page is still processed.
   */
  public int doEndTag() throws JspException
  {
    super.doEndTag();
    // With no log available the tag does nothing, rather than failing.
    if (getLog() != null)
      getLog().setSilent(false);
    return EVAL_PAGE;
  }
}
