package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/*******************************************************************************
 * The <b>nd/ifTemplateIs</b> tag is used to evaluate its body if and only if
 * the internal name of the template used to render the closest 
 * <i>ndForeachInstance</i> parent tag object matches the value of the 
 * <i>template</i> attribute.
 * @attr template the template name
 ******************************************************************************/
public class NdIfTemplateIsTag extends NdBaseTag {
  private String template;

  /***************************************************************************
   * Sets the template name.
   * @param template the name of the template
   ***************************************************************************/
  public void setTemplate(String template) {
    this.template = template;
  }

  /***************************************************************************
   * The start tag event handler. Evaluates to EVAL_BODY_AGAIN if the template
   * name of the closest parent ndForeachInstance tag equals the tag's
   * <i>template</i> attribute value.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    super.doStartTag();
    // Requires an enclosing foreachInstance tag and a set template attribute. Both are
    // dereferenced without null checks.
    NdForeachInstanceTag foreachInstance =
      (NdForeachInstanceTag)TagSupport.findAncestorWithClass(
            this, NdForeachInstanceTag.class);
    // A null template name from the container gives false, and the body is skipped.
    if ( template.equals(foreachInstance.getTemplateName()) ) {
      return EVAL_BODY_AGAIN;
    } else {
      return SKIP_BODY;
    }
  }
}
