/*
 * Supplies the base request handler with parameters read from a servlet request given by a JSP
 * page. setRequest stores the request and starts processing at once. Until then the field is null:
 * each parameter getter throws IllegalStateException with the localized RequestIsNull message,
 * while getRequestString and isRequestNull report the absence instead.
 */
package com.quarilix.template.deploy.jsp;

import com.quarilix.template.deploy.NdInnovatorRequestHandler;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletRequest;

/**
 * Handles requests from within a Java Server Page context.
 */
public class NdInnovatorJspRequestHandler extends NdInnovatorRequestHandler {

	/**
	 * Returns the value of the specified request parameter.
	 */
	protected String getRequestParameter(String key) {

		if (request == null) {
			throw (new IllegalStateException(NdStrings.getString("RequestIsNull")));
		}

		return request.getParameter(key);
	}

	/**
	 * Overrides the method in the superclass.
	 *
	 */
	protected String[] getRequestParameterNames() {

		if (request == null) {
			throw (new IllegalStateException(NdStrings.getString("RequestIsNull")));
		}

		// The names go into a Vector first because the enumeration's length is not known in
		// advance.
		Enumeration requestParameters = request.getParameterNames();
		Vector parameterNames = new Vector();

		while (requestParameters.hasMoreElements()) {
			parameterNames.addElement((String)requestParameters.nextElement());
		}
	
		String[] parameterArray = new String[parameterNames.size()];
		parameterNames.copyInto(parameterArray);

		return parameterArray;
	}

	/**
	 * Overrides the method in the superclass.
	 *
	 */
	protected String[][] getRequestParameterValues() {

		if (request == null) {
			throw (new IllegalStateException(NdStrings.getString("RequestIsNull")));
		}

		Enumeration requestParameters = request.getParameterNames();
		Vector parameterVals = new Vector();

		while (requestParameters.hasMoreElements()) {
			String parameterName = (String)requestParameters.nextElement();
			// Each row is the full value array of one name, so a repeated parameter keeps all its
			// values together.
			parameterVals.addElement(request.getParameterValues(parameterName));
		}

		String[][] valuesTable = new String[parameterVals.size()][];
		int numParams = parameterVals.size();

		for (int i=0; i<numParams; i++) {
			valuesTable[i] = (String[])parameterVals.elementAt(i);
		}

		return valuesTable;
	}

	/**
	 * Sets the current servlet request and tries to process it.
	 */
	public void setRequest(ServletRequest value) {
		if (value == null) {
			throw (new IllegalArgumentException(NdStrings.getString("RequestIsNull")));
		}
		request = value;
		// The processed flag is cleared before tryProcessRequest runs, so it reflects the request
		// just stored.
		setRequestProcessed(false);
		tryProcessRequest();

		return;
	}

	protected String getRequestString() {
		String string = null;
		// No request yet gives null rather than an exception.
		if (request != null) {
			string = request.toString();
		}
		return string;
	}

	protected boolean isRequestNull() {
		boolean isNull = true;
	
		if (request != null) {
			isNull = false;
		}

		return isNull;
	}

	private ServletRequest request;
}
