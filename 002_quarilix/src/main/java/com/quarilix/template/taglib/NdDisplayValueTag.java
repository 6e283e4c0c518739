/*
 * Prints the entry at the enclosing foreach tag's current index, either its display form or, with
 * useTemplateName, its template value, HTML-encoded when htmlEncode is set.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.taglib.util.NdHtmlEncoder;

import javax.servlet.jsp.JspException;

public class NdDisplayValueTag 
		extends NdForeachAllowableValueContentTag {

	boolean htmlEncode = false;
	boolean useTemplateName = false;

	/**
	 * Any string other than "true" in any case, null included, gives false.
	 */
	public void setHtmlEncode(String h) {
		htmlEncode = ("true".equalsIgnoreCase(h));
	}

	public void setUseTemplateName(String t) {
		useTemplateName = ("true".equalsIgnoreCase(t));
	}

	public int doEndTag() throws JspException {
		NdForeachAllowableValueTag forEach = getForeachAllowableValueTag();		
		int index = forEach.getIndex();
		String value = useTemplateName ? forEach.allowedValueAt(index)
									 : forEach.allowedDisplayValueAt(index);
		outputString(htmlEncode ? NdHtmlEncoder.encode(value) : value);
		super.doEndTag();
		return EVAL_PAGE;
	}
}
