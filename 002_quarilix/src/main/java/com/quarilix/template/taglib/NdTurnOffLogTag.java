package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/**
 * Turns off the log.
 */
public class NdTurnOffLogTag extends NdBaseTag
{
  /**
   * Sets the "silent" property of the log to turn off its visibility.
   * @return EVAL_PAGE so the page is still processed.
   */
  public int doEndTag() throws JspException
  {
    super.doEndTag();
    // With no log available the tag does nothing, rather than failing.
    if (getLog() != null)
      getLog().setSilent(true);
    return EVAL_PAGE;
  }
}
