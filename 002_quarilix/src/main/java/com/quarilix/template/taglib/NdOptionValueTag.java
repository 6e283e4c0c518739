package com.quarilix.template.taglib;

import com.quarilix.template.taglib.util.NdHtmlEncoder;

import javax.servlet.jsp.JspException;

public class NdOptionValueTag extends NdForeachAllowableValueContentTag {

  private static final String SELECTED_ATTRIBUTE = " SELECTED";

  public int doEndTag() throws JspException {
    NdForeachAllowableValueTag parent = getForeachAllowableValueTag();

    int index = parent.getIndex();
    String value = parent.allowedValueAt(index);
    String displayValue = parent.allowedDisplayValueAt(index);

    //HTML outputs OPTION value without double quotes and with them...
    outputString("\"" + NdHtmlEncoder.encode(value) + "\"");

    boolean selected;
    // When nothing is checked the first option is marked selected. Otherwise selection follows a
    // match on the display value.
    if (parent.isNoneChecked() && index == 0){
      selected = true;
    } else {
      selected = parent.isSelectedDisplayValue(displayValue);
    }
    if (selected) {
      outputString(SELECTED_ATTRIBUTE);
    }
    //  end of foreach content
    super.doEndTag();

    return EVAL_PAGE;
  }

}
