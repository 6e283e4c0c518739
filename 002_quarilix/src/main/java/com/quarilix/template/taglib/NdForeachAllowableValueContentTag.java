/*
 * Base for tags that must be nested inside a foreach-allowable-value tag: it finds the nearest
 * such ancestor and throws a JspException when there is none.
 */
package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class NdForeachAllowableValueContentTag 
										extends NdBaseTag {

	protected NdForeachAllowableValueContentTag() {
	}

	protected NdForeachAllowableValueTag getForeachAllowableValueTag() throws JspException {
		NdForeachAllowableValueTag result = (NdForeachAllowableValueTag)TagSupport.findAncestorWithClass(this, NdForeachAllowableValueTag.class);
		if (result == null) {
			throw new JspException(NdStrings.getString("NoAllowableParent"));
		}
		return result;
	}
}
