package com.quarilix.template.deploy.jsp;

import com.quarilix.template.deploy.NdInnovatorRequestHandler;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletRequest;

/**
 * Class used as the request handler for Java Server Pages (JSPs).
 *
 */
public class NdInnovatorJspRequestHandler extends NdInnovatorRequestHandler {
    /**
     * Nothing is cached. Every lookup reads the servlet request directly, so a new request needs
     * no reset.
     */
    private ServletRequest request;

    /**
     * Sets the handler's request from the JSP request (an object implementing the 
     * <code>javax.servlet.ServletRequest</code> interface). Calling this method 
     * erases all the request information stored from any request that may have been 
     * set before. If the handler's ouput is initialized, attempts to process the 
     * request as well.
     * @param request the request from which information is obtained
     * @throws IllegalArgumentException if the request is <code>null</code>
     */
    public void setRequest(ServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException(NdStrings.getString("RequestIsNull"));
        }

        // Unlike the ASP handler, there are no cached names or values to clear here.
        this.request = request;
        // Mark the request as unprocessed before attempting to process it, so the new request is
        // handled even if a previous one already was.
        setRequestProcessed(false);
        tryProcessRequest();
    }

    /**
     * Gets the value of a request parameter. This method is 
     * called internally by the request handler's abstract implementation to 
     * get values from the request object.
     * @param parameterName the name of the request parameter
     * @return value of the parameter as a string or <code>null</code> if a 
     *         value is not available for the parameter
     * @throws IllegalStateException if the request has not been initialized
     */
    protected String getRequestParameter(String parameterName) {
        if (request == null) {
            throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
        }
        // Delegates to the servlet API, which gives the first value or null if the parameter is
        // absent.
        return request.getParameter(parameterName);
    }

    /**
     * Gets the names of the request parameters. This method is called internally
     * by the request handler's abstract implementation to get the parameter names
     * from the underlying request object.
     * @return names of the request parameters as an array of strings
     * @throws IllegalStateException if the request has not been initialized
     */
    protected String[] getRequestParameterNames() {
        if (request == null) {
            throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
        }
        // Names are listed in the order the container enumerates them.
        Enumeration en = request.getParameterNames();
        Vector parameterNames = new Vector();
        while (en.hasMoreElements()) {
            parameterNames.addElement((String) en.nextElement());
        }
        String[] parameterList = new String[parameterNames.size()];
        parameterNames.copyInto(parameterList);
        return parameterList;
    }

    /**
     * Gets the values of the request parameters. This method is called internally
     * by the request handler's abstract implementation to get the parameter values
     * from the underlying request object.
     * @return values of the request parameters
     * @throws IllegalStateException if the request has not been initialized
     */
    protected String[][] getRequestParameterValues() {
        if (request == null) {
            throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
        }
        // Each row holds every value sent under one name, in the order getParameterNames yields
        // the names.
        Enumeration en = request.getParameterNames();
        Vector parameterValues = new Vector();
        while (en.hasMoreElements()) {
            String parameterName = (String) en.nextElement();
            parameterValues.addElement(request.getParameterValues(parameterName));
        }
        String[][] values = new String[parameterValues.size()][];
        int length = parameterValues.size();
        for (int i=0; i<length; ++i) {
            values[i] = (String[]) parameterValues.elementAt(i);
        }
        return values;
    }

    /**
     * Gets the request string corresponding to the request object.
     * @return the request string; returns <code>null</code> if the request object 
     *         has not been initialized
     */
    protected String getRequestString() {
        String string = null;
        if (request != null) {
            // The request's own toString is used, so the text depends on the container, unlike the
            // URL-based string in the ASP handler.
            string = request.toString();
        }
        return string;
    }

    /**
     * Gets whether the request object is <code>null</code>.
     * @return <code>true</code> if the request object is null; otherwise <code>false</code>
     */
    protected boolean isRequestNull() {
        boolean isNull = true;
        if (request != null) {
            isNull = false;
        }
        return isNull;
    }
}
