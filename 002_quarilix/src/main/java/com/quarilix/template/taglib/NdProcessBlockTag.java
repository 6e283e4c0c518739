package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * Container tag whose body runs only when its event matches, with the page path pushed while the
 * body is processed.
 */
public class NdProcessBlockTag extends NdContainerTag {

	public int doStartTag() {
		logEnterTag();
		// check for existence of EVENT message parameter
		// if we're nested in ACTIONSBLOCK, execute only when it contains the EVENT
		Tag parentTag = getParent();
		String eventName = getParameterValue("EVENT");
		if(eventName != null)
			eventName = eventName.trim();
		if(parentTag != null) {
			if (parentTag instanceof NdActionsBlockTag) {
				NdActionsBlockTag actionsBlock = (NdActionsBlockTag)parentTag;
				// Inside an actions block, the body runs only if a trimmed EVENT parameter is
				// present and that block contains it. Outside one, EVENT is ignored.
				if((eventName == null) || !actionsBlock.containsEvent(eventName))
					shouldProcess = false;
			}
		}
		if(shouldProcess) {
			// find the PAGEPATH if any
			Object pagePathObject = null;
	
			// check pageBean for PAGEPATH override
			String pagePath = (String)getPageAttribute(NdSessionConstants.PAGE_PATH);
			// fall back to the PAGEPATH request parameter
			if(pagePath == null) {
				pagePath = getParameterValue("PAGEPATH");
				if((pagePath != null) && (pagePath.length() != 0)) {
					//update bean to reflect path change
					pagePathObject = (Object)pagePath;
					setPageAttribute(NdSessionConstants.PAGE_PATH, pagePathObject);
				}
			}
			// if we have anything to process, push it on the stack
			if((pagePath != null) && (pagePath.length() != 0)) {
				pushPath(pagePath, ".");
			}
			// Force buffered evaluation of body of current tag
			return BodyTag.EVAL_BODY_TAG;
		}
		// Force execution to skip body of current tag
		return Tag.SKIP_BODY;
	}
	
	public int doEndTag() throws JspException {
		if(shouldProcess) {
			// if we have anything to process, output everything we've gathered
			outputContent();
			// if we have anything to process, pop it off the stack
			if((String)getPageAttribute(NdSessionConstants.PAGE_PATH) != null) {
				popPath();
				removePageAttribute(NdSessionConstants.PAGE_PATH);
			}
		}
		logExitTag();
		// reset state so the tag can be reused on the same page
		release();
		// Force removal of current tag from stack to reuse
		return Tag.EVAL_PAGE;
	}

	public void release() {
		shouldProcess = true;
		// pass thru to base class
		super.release();
	}
	
	// private data members
	private boolean shouldProcess = true;
	
}
