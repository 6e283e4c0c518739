package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

import javax.servlet.jsp.JspException;

/*******************************************************************************
 * The <b>nd/ifValueEqual</b> tag is used to evaluate its body if and only if
 * the attribute <i>value</i> equals the Display Value held by the addressed 
 * value node. If the <i>path</i> attribute does not address a value node, 
 * the tag conditional will return false. 
 * @attr path value node path
 * @attr value the reference display value to compare to
 ******************************************************************************/
public class NdIfValueEqualTag extends NdAddressableTag {
  private String value;

  /***************************************************************************
   * The start tag event handler. The value node addressed by the full path
   * of this tag is determined, and its display value is compared to the
   * <i>value</i> attribute of the tag. If they are the same, the tag returns 
   * EVAL_BODY_AGAIN; otherwise, it returns SKIP_BODY.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    super.doStartTag();
    String path = getFullPath();
    NdInstantiationElement element = lookupElementFromRoot(path);
    // A missing node (null) or a node with no value is not an error; the body is simply skipped.
    if ( element instanceof NdValuedInstance ) {
      try {
        // A display value that is not a String raises ClassCastException. It is reported as a
        // JspException naming the path, so a wrong type fails the page while a missing node does
        // not.
        String displayValue = (String)((NdValuedInstance)element).getDisplayValue();
        // A null display value never matches, even when the value attribute is also null. The
        // comparison is exact and case-sensitive.
        if ( displayValue != null && displayValue.equals(getValue()) ) {
          return EVAL_BODY_AGAIN;
        } else {
          return SKIP_BODY;
        }
      } catch ( ClassCastException e ) {
        throw new JspException(
          NdStrings.formatOne("NoStringsFromPath",path));
      }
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

  /***************************************************************************
   * Clears the value and calls the parent's release method.
   ***************************************************************************/
  public void release() {
    // Cleared so a reused tag instance does not carry this value into its next use on a page.
    value = null;
    super.release();
  }

  /***************************************************************************
   * Sets the reference value
   * @param value the value to compare to
   ***************************************************************************/
  public void setValue(String value) {
    this.value = value;
  }

  /***************************************************************************
   * Gets the reference value
   * @return value the reference value
   ***************************************************************************/
  public String getValue() {
    return value;
  }
}
