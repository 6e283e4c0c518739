package com.quarilix.template.taglib;

import java.util.EmptyStackException;
import java.util.Stack;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

//////////////////////////////////////////////////////////
// A tag implementation for popping a scope off the path stack
// Subclass overrides doEndTag
public class NdPopTag extends NdBaseTag {

	public int doEndTag() throws JspException {
		// pop the path and leave
		popAndLogPath();
		// pass thru to base class
		super.doEndTag();
		// Force removal of current tag from stack
		return Tag.EVAL_PAGE;
	}
	
	// private methods
	private void popAndLogPath() throws JspException {
		String pathFragment;

		Stack ps = getPathStack();
		// With no path stack nothing is popped and no error is raised. Popping an empty stack is
		// reported as a JspException.
		if(ps != null) {
			try {
				pathFragment = (String)ps.pop();
				// log to debug log just in case
				logMessage(NdStrings.formatTwo("PoppingPath", pathFragment, String.valueOf(ps.size())));
			} catch(EmptyStackException e) {
				throw new JspException(NdStrings.getString("CannotPop"));
			}
		}
	}

}
