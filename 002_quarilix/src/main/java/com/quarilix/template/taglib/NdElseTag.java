/*
 * Runs its body only when the page flag com.quarilix.page.else is true, and removes that flag so
 * it serves a single else tag.
 */
package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

public class NdElseTag extends NdBaseTag {

	public int doStartTag() throws JspException {
		super.doStartTag();
		boolean flagValue = ((Boolean)getPageAttribute("com.quarilix.page.else")).booleanValue();
		removePageAttribute("com.quarilix.page.else");
		if (flagValue) {
			return EVAL_BODY_BUFFERED;
		}
		else {
			return SKIP_BODY;	
		}
	}

}
