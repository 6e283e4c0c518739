/*
 * Presents the exceptions behind a JSP error page one at a time. The request's jspException,
 * unpacked when it is an NdMultipleException, is exposed as the page attribute theException, along
 * with flags that tell the body how to present it. Instantiation errors are collected by node
 * path; at end tag they are stored in the session and the request is forwarded back to the page
 * that failed. Otherwise the root instantiation named in the session is reloaded and the source
 * page is published as sourcePage. The container calls doStartTag, then doInitBody for the first
 * exception, doAfterBody for each next one, and finally doEndTag.
 */
package com.quarilix.template.taglib;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdMissingValueException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateNotFoundException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTemplateRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

public class NdForeachExceptionTag extends NdBaseTag {

	private String errorSourcePage;

	/**
	 * Walks the exception list and is shared between doInitBody and doAfterBody.
	 */
	private Enumeration exceptionEnumeration;
	
	/**
	 * Set by showNextException when the current exception should end the loop.
	 */
	private boolean skipException;

	/**
	 * Set once any instantiation error has been seen; it decides whether doEndTag forwards.
	 */
	private boolean forwardRequired;

	// Error messages collected per element path.
	private Hashtable errorsByPath;

	public int doStartTag() throws JspException {
		super.doStartTag();
		errorSourcePage = (String) getRequestAttribute("com.quarilix.request.errorSourcePage");
		// Read once and then removed from the request.
		removeRequestAttribute("com.quarilix.request.errorSourcePage");
		Throwable exception = (Throwable)getRequestAttribute("javax.servlet.jsp.jspException");
		Vector exceptionList = null;
		if (exception instanceof NdMultipleException) {
			exceptionList = ((NdMultipleException)exception).getExceptions();
		}
		// A plain exception, or a multiple exception returning null, becomes a one-element list;
		// only an empty list from a multiple exception leads to SKIP_BODY.
		if (exceptionList == null) {
			exceptionList = new Vector();
			exceptionList.addElement(exception);
		}
		exceptionEnumeration = exceptionList.elements();
		// Reset on every start because the container may reuse the tag instance.
		errorsByPath = new Hashtable(5);
		forwardRequired = false;
		if (exceptionEnumeration.hasMoreElements()) {
			return EVAL_BODY_BUFFERED;
		}
		else {
			return SKIP_BODY;
		}
	}

	public void doInitBody() throws JspException {
		super.doInitBody();
		showNextException();
	}

	public int doAfterBody() throws JspException {
		super.doAfterBody();
		// Stops after a template, repository or unrecognized exception even if more remain: for
		// the list [instantiation, template, instantiation] the body runs twice.
		if (exceptionEnumeration.hasMoreElements() && !skipException) {
			showNextException();
			return EVAL_BODY_BUFFERED;
		}
		else {
			return SKIP_BODY;
		}
	}

	public int doEndTag() throws JspException {
		super.doEndTag();

		// SKIP_PAGE here stops the rest of the error page from being evaluated.
		if (errorSourcePage == null) {
			return SKIP_PAGE;
		}
		else if (forwardRequired) {
			// The errors are stored in the session before the forward so the source page can read
			// them; any failure while forwarding becomes a JspException naming that page.
			setSessionAttribute("com.quarilix.session.errors", errorsByPath);
			try {
				RequestDispatcher dispatcher = ((ServletRequest)getRequest())
									.getRequestDispatcher(errorSourcePage);
				dispatcher.forward(getRequest(), getResponse());
				return SKIP_PAGE;
			}
			catch(Exception e) {
				throw new JspException(NdStrings.formatOne("CannotForward",
											errorSourcePage));
			}
		}

		NdTemplateManager templateManager = getTemplateManager();
		if (templateManager == null) {
			throw new JspException(NdStrings.getString("NoTemplateManagerError"));
		}

		String rootInstanceName = (String)getSessionAttribute("com.quarilix.session.rootInstanceName");
		String exceptionMessage = null;
		// Each failure kind maps to its own message key, and the catches are tried from top to
		// bottom.
		try {
			templateManager.loadInstantiation(rootInstanceName);
		}
		catch (NdInvalidInstantiationException e) {
			throw new JspException(NdStrings.formatTwo("ErrorWhileLoadingInstantiationFile",
					rootInstanceName, e.toString()));
		}
		catch (NdTemplateException e) {
			throw new JspException(NdStrings.formatTwo("ErrorWhileCompilingTemplateFile",
					rootInstanceName, e.toString()));
		}
		catch (Exception e) {
			throw new JspException(NdStrings.formatTwo("ErrorWhileLoadingInstantiationFile",
					rootInstanceName, e.toString()));
		}

		pageContext.setAttribute("sourcePage", errorSourcePage);

		return EVAL_PAGE;	
	}

	private void showNextException() {
		Throwable theException = (Throwable)exceptionEnumeration.nextElement();
		// The skip flag and both page flags are reset for each exception so none carries over.
		skipException = false;
		setPageAttribute("theException", theException);
		setPageAttribute("errorInLoadingPage", Boolean.valueOf(false));
		setPageAttribute("errorInValues", Boolean.valueOf(false));

		// A loading-page marker takes precedence over the exception type. It is removed at the
		// end, so later exceptions are not flagged this way unless it is set again.
		if (getRequestAttribute("com.quarilix.request.loadingPage") != null) {
			setPageAttribute("errorInLoadingPage", Boolean.valueOf(true));
		}
		else if (theException instanceof NdInstantiationRuntimeException) {
			NdInstantiationRuntimeException e = (NdInstantiationRuntimeException)theException;
			// Missing-value errors record no message but still force the forward.
			if (!isMissingValueError(e)) {
				addError(e.getNode().getPath(), e.getMessage());
			}
			forwardRequired = true;
		}
		else if (theException instanceof NdInstantiationException) {
			NdInstantiationException e = (NdInstantiationException)theException;
			// Missing-value errors show the NoValue text instead of the exception message.
			String displayMessage = isMissingValueError(e)
					? NdStrings.getString("NoValue")
					: e.getMessage();
			addError(e.getNode().getPath(),
							 displayMessage);
			forwardRequired = true;
		}
		else if (theException instanceof NdTemplateException
			|| theException instanceof NdTemplateInvalidPathException
			|| theException instanceof NdTemplateNotFoundException
			|| theException instanceof NdTemplateRuntimeException
			|| theException instanceof NdTemplateResolveException
			|| theException instanceof NdRepositoryException) {
			setPageAttribute("errorInValues", Boolean.valueOf(true));
			skipException = true;
		}
		else {
			// Must be an unrecognized error
			skipException = true;
		}

		removeRequestAttribute("com.quarilix.request.loadingPage");
	}

	private String normalizePath(String path) {
		String normalizedPath = path;
		int startIndex = 0;
		int index = -1;
		while ((index = normalizedPath.indexOf(':', startIndex)) >= 0) {
			String fromBracket = normalizedPath.substring(0, index);
			int bracketIndex = fromBracket.lastIndexOf('[');
			String prefix = fromBracket.substring(0, bracketIndex + 1);
			String suffix = normalizedPath.substring(index + 1, normalizedPath.length());
			normalizedPath = prefix + suffix;
			startIndex = index;
		}
		return normalizedPath;
	}

	private String removeColonQualifiers(String path) {
		int index = -1;
		String normalizedPath = path;
		while ((index = normalizedPath.indexOf(':')) != -1) {
			int rightIndex = normalizedPath.indexOf(']', index);
			normalizedPath = normalizedPath.substring(0, index)
							+ normalizedPath.substring(rightIndex);
		}
		return normalizedPath;
	}

	/**
	 * A runtime exception wrapping a default-value exception whose causes are [missing argument,
	 * missing value] gives true; causes of [missing argument, anything else], or no causes at all,
	 * give false. An instantiation exception gives true only when it wraps a runtime exception
	 * that directly wraps a missing argument or missing value.
	 */
	private boolean isMissingValueError(Exception exception) {
		if (exception instanceof NdInstantiationRuntimeException) {
			NdInstantiationRuntimeException e = (NdInstantiationRuntimeException)exception;
			Throwable nestedException = e.getException();
			if (nestedException instanceof NdDefaultValueException) {
				Exception[] nestedExceptions = ((NdDefaultValueException)nestedException).getExceptions();
				if (nestedExceptions == null || nestedExceptions.length == 0) {
					return false;
				}
				for(int i = 0; i < nestedExceptions.length; i++) {
					if (!(nestedExceptions[i] instanceof NdMissingArgumentException)
						&& !(nestedExceptions[i] instanceof NdMissingValueException)) {
						return false;
					}
				}
				return true;
			}
		}
		else if (exception instanceof NdInstantiationException) {
			Throwable nestedException = ((NdInstantiationException)exception)
						.getException();
			if (nestedException instanceof NdInstantiationRuntimeException) {
				nestedException = ((NdInstantiationRuntimeException)nestedException)
						.getException();
				if (nestedException instanceof NdMissingArgumentException
					|| nestedException instanceof NdMissingValueException) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Messages for the same path are joined by a newline, so adding "a" then "b" stores "a\nb".
	 */
	private void addError(String path, String error) {
		String existingError = (String)errorsByPath.get(path);
		String newError = (existingError == null ? "" : (existingError + "\n")) + error;
		errorsByPath.put(path, newError);
	}

}
