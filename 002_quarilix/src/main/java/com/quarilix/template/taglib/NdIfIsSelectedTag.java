package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/*******************************************************************************
 * The <b>nd/ifIsSelected</b> tag is used to evaluate the body if and only the 
 * current allowable value of the closest <i>ndForeachAllowableValue</i> 
 * parent is one of the selected values of the <i>ndForeachSelection</i> 
 * container tag. If an <i>nd/ifIsSelected</i> tag is evaluated, then its 
 * sibling <i>nd/else</i> tag will not be evaluated.
 ******************************************************************************/
public class NdIfIsSelectedTag extends NdForeachAllowableValueContentTag {

  /***************************************************************************
   * The start tag event handler. If the display value of the current 
   * allowable choice is found in the selection list, then the tag will
   * return the EVAL_BODY_AGAIN status.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    // Requires an enclosing foreachAllowableValue tag, since the result is used without a null
    // check.
    NdForeachAllowableValueTag valueTag = getForeachAllowableValueTag();
    // Selection is decided by display value at the container's current index, not by any
    // underlying value.
    String currentValue = valueTag.allowedDisplayValueAt(valueTag.getIndex());
    boolean isSelected = valueTag.isSelectedDisplayValue(currentValue);
    // Set on both outcomes, so a following nd/else sees this tag's result rather than one left by
    // an earlier conditional.
    setPageAttribute("com.quarilix.page.else", new Boolean(!isSelected));
    if (isSelected) {
      return EVAL_BODY_AGAIN;
    } else {
      return SKIP_BODY;
    }
  }

  /***************************************************************************
   * The end tag event handler. This calls outputContent which prints all
   * generated content of the body if the start tag returned EVAL_BODY_AGAIN.
   ***************************************************************************/
  public int doEndTag() throws JspException {
    outputContent();
    super.doEndTag();
    //None of the other tag specific stuff since it will be done by doStartTag()
    return EVAL_PAGE;
  }
}
