/*
 * Base class for the quarilix JSP tags. It logs tag entry and exit to an NdLog kept in the
 * session, and it routes request, session and page attribute changes through helpers that log each
 * change. At end tag it copies any buffered body to the enclosing writer. It also keeps a
 * page-scoped stack of path fragments that nested tags push and pop around their bodies, and it
 * looks up instantiation elements from the root instance stored in the session. Subclasses
 * override doStartTag and doEndTag and call the super versions to keep the logging and output
 * steps.
 */
package com.quarilix.template.taglib;

import com.quarilix.system.NdLog;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateManager;

import java.io.IOException;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class NdBaseTag extends BodyTagSupport
		implements NdTagConstants {

	/**
	 * Cached result of getTagIdentifier, computed on first use.
	 */
	private String tagIdentifier;

	protected NdBaseTag() {
	}

	/**
	 * Strips the package, a leading "Nd" and a trailing "Tag" from the runtime class name, so
	 * NdElseTag yields "Else", while a class without those affixes keeps its simple name.
	 */
	protected String getTagIdentifier() {
		if (tagIdentifier == null) {
			String className = getClass().getName();
			int index = className.lastIndexOf(".");
			if (index != -1) {
				className = className.substring(index + 1);
			}
			if (className.startsWith("Nd")) {
				className = className.substring(2);
			}
			if (className.endsWith("Tag")) {
				className = className.substring(0, className.length() - 3);
			}
			tagIdentifier = className;
		}
		return tagIdentifier;
	}
	
	protected NdLog getLog() {
		return (NdLog) getSessionAttribute("com.quarilix.session.log");
	}

	/**
	 * The old log is read before the new one is stored, and setSessionAttribute logs through
	 * getLog before changing the attribute. So the old log receives the change message and is
	 * closed only afterwards.
	 */
	protected void setLog(NdLog log) {
		NdLog oldLog = getLog();
		setSessionAttribute("com.quarilix.session.log", log);
		if (oldLog != null) {
			oldLog.close();
		}
	}
	
	/**
	 * Does nothing when no log is stored in the session.
	 */
	protected void logMessage(String message) {
		NdLog log = getLog();
		if (log != null) {
			log.writeln(message);
		}
	}
	
	protected void logEnterTag() {
		logMessage(NdStrings.formatOne("EnterTag", getTagIdentifier()));
	}

	protected void logExitTag() {
		logMessage(NdStrings.formatOne("ExitTag", getTagIdentifier()));
	}

	protected HttpServletRequest getRequest() {
		return (HttpServletRequest) pageContext.getRequest();
	}

	protected HttpServletResponse getResponse() {
		return (HttpServletResponse) pageContext.getResponse();
	}

	protected Object getRequestAttribute(String key) {
		return getRequest().getAttribute(key);
	}

	protected void setRequestAttribute(String key, Object value) {
		logMessage(NdStrings.formatTwo("SetRequestAttribute", key, value));
		getRequest().setAttribute(key, value);
	}

	protected void removeRequestAttribute(String key) {
		logMessage(NdStrings.formatOne("RemoveRequestAttribute", key));
		getRequest().removeAttribute(key);
	}

	protected HttpSession getSession() {
		return pageContext.getSession();
	}

	protected Object getSessionAttribute(String key) {
		return getSession().getAttribute(key);
	}
	
	protected void setSessionAttribute(String key, Object value) {
		logMessage(NdStrings.formatTwo("SetSessionAttribute", key, value));
		getSession().setAttribute(key, value);
	}

	protected void removeSessionAttribute(String key) {
		logMessage(NdStrings.formatOne("RemoveSessionAttribute", key));
		getSession().removeAttribute(key);
	}

	protected Object getPageAttribute(String key) {
		return pageContext.getAttribute(key);
	}

	protected void setPageAttribute(String key, Object value) {
		logMessage(NdStrings.formatTwo("SetPageAttribute", key, value));
		pageContext.setAttribute(key, value);
	}

	protected void removePageAttribute(String key) {
		logMessage(NdStrings.formatOne("RemovePageAttribute", key));
		pageContext.removeAttribute(key);
	}

	/**
	 * By default the body is skipped; tags that need it return a body-evaluating code from their
	 * own override.
	 */
	public int doStartTag() throws JspException {
		logEnterTag();
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		logExitTag();
		outputContent();
		return EVAL_PAGE;
	}

	public void release() {
	}

	protected void outputString(String value) throws JspException {
		try {
			pageContext.getOut().print(value);
		}
		catch (IOException e) {
			throw new JspException(NdStrings.formatOne("IOError",
									e.getMessage()));
		}
	}

	protected void outputContent() throws JspException {
		try {
			BodyContent content = getBodyContent();
			// Null when the body was skipped or the tag has none, so there is nothing to copy.
			if (content == null) {
				return;
			}
			
			JspWriter writer = content.getEnclosingWriter();
			content.writeOut(writer);
			// Clearing after the copy means a second call writes nothing, which matters for
			// subclasses that call outputContent themselves before super.doEndTag.
			content.clearBody();
		}
		catch (IOException e) {
			throw new JspException(NdStrings.formatOne("IOError",
									e.getMessage()));
		}
	}

	protected String convertValue(String value) {
		return NdJspSupport.convertValue(pageContext, value);
	}

	protected String getParameterValue(String key) {
		return NdJspSupport.getParameterValue(pageContext, key);
	}

	/**
	 * Created lazily and stored in page scope, so every tag on the same page shares one stack and
	 * the result is never null.
	 */
	protected Stack getPathStack() {
		Stack serializedValue = (Stack)pageContext
				.getAttribute("com.quarilix.page.pathStack");
		if (serializedValue == null) {
			serializedValue = new Stack();
			pageContext.setAttribute("com.quarilix.page.pathStack", serializedValue);
		}
		return serializedValue;
	}
	
	protected NdTemplateManager getTemplateManager() {
		return (NdTemplateManager) getSessionAttribute("com.quarilix.session.templateManager");
	}
	
	protected NdInstantiation getRootElement() {
		return (NdInstantiation) getSessionAttribute("com.quarilix.session.rootInstance");
	}
	
	protected NdInstantiationElement lookupElementFromRoot(String path) {
		logMessage(NdStrings.formatOne("AbsoluteLookup", path));
		NdInstantiationElement result = getRootElement();
		// A null or empty path selects the root instance itself.
		if (path == null || path.length() == 0) {
			return result;
		}
		return result.lookup(path);
	}
	
	protected void pushPath(String nextPath, String separator) {
		Stack stack = getPathStack();
		// On an empty stack, pushPath("order", ".") pushes "order". After that, pushPath("items",
		// ".") pushes ".items", while pushPath("[2]", ".") pushes "[2]" unchanged because bracket
		// segments take no separator. A null separator adds nothing.
		if (stack.size() > 0 && !nextPath.startsWith("[")) {
			String path = separator == null ? "" : separator;
			path += nextPath;
			stack.push(path);
		}
		else {
			stack.push(nextPath);
		}
		logMessage(NdStrings.formatTwo("PushingPath", nextPath,
									String.valueOf(stack.size())));
	}

	protected String popPath() {
		String result = null;
		Stack stack = getPathStack();
		// Returns null without popping when the stack is empty.
		if (stack != null && stack.size() > 0) {
			result = (String) stack.pop();
		}
		logMessage(NdStrings.formatTwo("PoppingPath", result,
									String.valueOf(stack.size())));
		return result;
	}

}
