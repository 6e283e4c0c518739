package com.quarilix.template.taglib;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/////////////////////////////////////////////////////////////////////
// the RESET tag is used by clients to remove existing path state from the system
public class NdResetTag extends NdBaseTag {

	public int doEndTag() throws JspException {
		resetPathStack();
		super.doEndTag();
		return Tag.EVAL_PAGE;
	}
	
	// protected methods
	protected void resetPathStack() {
		Vector ps = getPathStack();
		// Clears the stack in place, so every holder of the same stack sees it empty. A null stack
		// is left alone.
		if(ps != null && ps.size() > 0) {
			ps.removeAllElements();
		}
	}

}
