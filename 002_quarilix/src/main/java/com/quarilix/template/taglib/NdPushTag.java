package com.quarilix.template.taglib;

import java.util.Stack;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

//////////////////////////////////////////////////////////
// A tag implementation for pushing a new scope onto the path stack
public class NdPushTag extends NdAddressableTag {

	public int doEndTag() throws JspException {
		String currentPath = getPath();
		// push the current path and leave
		if(currentPath != null)
			pushPathElement(currentPath, ".");
		// pass thru to base class
		super.doEndTag();
		// Force removal of current tag from stack
		return Tag.EVAL_PAGE;
	}
	
	// private methods
	private void pushPathElement(String stringPathElement, String separator) {
		Stack ps = getPathStack();
		// Only a non-first element not starting with "[" gets the separator. Pushing "a", "b",
		// "[2]" stores "a", ".b", "[2]".
		if(ps.size() > 0 && !stringPathElement.startsWith("["))
			ps.push(((separator != null) ? separator : "") + stringPathElement);
		else
			ps.push(stringPathElement);
		logMessage(NdStrings.formatTwo("PushingPath", stringPathElement, String.valueOf(ps.size())));
	}

}
