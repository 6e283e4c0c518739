package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/**
 * Build a name, suitable for use as the name="" value in a *multi element
 * HTML tag.
 */
public class NdMultiNameTag extends NdFormElementContentTag {
    public NdMultiNameTag() {
    }

    /**
     * Unlike NdNameTag, no instance lookup is done; the name is always list-prefixed. An enclosing
     * form element tag is required.
     */
    public int doEndTag() throws JspException {
	NdFormElementTag fetag = getFormElementTag();
	String name = "_Nl_" + fetag.getInitialFullPath();
	outputString(name);
	super.doEndTag();
	return EVAL_PAGE;
    }
}
