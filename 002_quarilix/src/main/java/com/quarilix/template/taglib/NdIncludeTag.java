package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>NdIncludeTag</code> is a custom tag that allows to include dynamic
 * resources, such as JSP's, inside a page.
 *
 */
public class NdIncludeTag extends TagSupport implements NdTagConstants {

	public void setPage (String page) {

		this.page = page;

	}

	int poppedBodies = 0;
	String page;
	public int doStartTag () throws JspException {
		super.doStartTag ();

		try {

		try {

		// We are in some BodyContent scope, pop out of it until we get to the
		// topWriter, which is non body type.
		JspWriter out = super.pageContext.getOut ();

		// Each buffered body is written to its enclosing writer before popping. This way text
		// produced so far by enclosing tags appears ahead of the included resource, in order.
		while (out instanceof BodyContent) {

			BodyContent bodyContent = (BodyContent) out;
			bodyContent.writeOut (bodyContent.getEnclosingWriter ());
			bodyContent.clear ();
			out = super.pageContext.popBody ();
			// Counted so the finally block pushes back exactly as many bodies as were popped.
			poppedBodies++;

		}

		// Tell the web-container to include the resource.
		super.pageContext.include (page);

		} catch (Exception e) {

		e.printStackTrace ();
		throw new JspException (e.getMessage ());

		}

		} finally {

		// We will be pushing the popped bodies to the page context in an attempt
		// at returning to where we were before.
		while (poppedBodies > 0) {
			// Each push creates a new, empty BodyContent. Its earlier text was already flushed
			// outward above, so none is lost.
			super.pageContext.pushBody ();
			poppedBodies--;
		}

		}

		return SKIP_BODY;
	}

}
