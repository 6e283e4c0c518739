/*
 * Pushes its path onto the shared page path stack, with a dot separator, while its buffered body
 * runs, and pops it at end tag, so nested tags see it only inside.
 */
package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

public abstract class NdContainerTag extends NdAddressableTag {
	
	protected NdContainerTag() {

	}

	public int doStartTag() throws JspException {
		super.doStartTag();
		String path = getPath();
		if (path != null) {
			pushPath(path, ".");
		}
		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException {
		if (getPath() != null) {
			popPath();
		}
		outputContent();
		super.doEndTag();
		return EVAL_PAGE;
	}
}
