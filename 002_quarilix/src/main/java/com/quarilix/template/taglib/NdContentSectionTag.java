/*
 * Finds an instantiation element by the tag's full path from the session root, then prints the
 * named section it generates, which is "display" by default.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;

import javax.servlet.jsp.JspException;

public class NdContentSectionTag extends NdAddressableTag {
	
	private String section;
	
	public void setSection(String s) {
		section = s;
	}
	
	public void release() {
		section = null;
		super.release();
	}

	public int doEndTag() throws JspException {
		NdInstantiationElement element;
	
		// No full path means the root element itself.
		if (getFullPath() == null) {
			element = getRootElement();
		}
		else {
			element = lookupElementFromRoot(getFullPath());
		}
		
		if (element != null) {
			// The default is written to the field and kept until release resets it.
			if (section == null) {
				section = "display";
			}
			
			String contents = null;
			try {
				contents = element.generateSection(section);
			}
			catch (NdTemplateResolveException e) {
				// A resolve failure carries several causes; their messages are joined with no
				// separator, logged and rethrown as one JspException.
				Exception[] exceptions = e.getExceptions();
				StringBuffer message = new StringBuffer();
				for(int i = 0; i < exceptions.length; i++) {
					message.append(exceptions[i].getMessage());
				}
				logMessage(message.toString());
				throw new JspException(message.toString());
			}
			catch (NdTemplateException e) {
				logMessage(e.getMessage());
				throw new JspException(e.getMessage());
			}

			if (contents != null) {
				outputString(contents);
			}
		}

		super.doEndTag();
		return EVAL_PAGE;
	}
}
