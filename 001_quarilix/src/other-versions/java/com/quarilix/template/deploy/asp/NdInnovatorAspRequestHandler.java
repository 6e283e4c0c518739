package com.quarilix.template.deploy.asp;

import com.quarilix.template.deploy.NdInnovatorRequestHandler;
import com.quarilix.util.NdSystemProperties;
import com.ms.asp.IRequest;
import com.ms.asp.IRequestDictionary;
import com.ms.asp.IStringList;
import com.ms.com.Variant;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class used as the request handler for an Active Server Pages (ASP) 
 * environment.
 *
 */
public class NdInnovatorAspRequestHandler extends NdInnovatorRequestHandler {
    /**
     * parameterNames and parameterValues are lazy caches built from the current request; null
     * means "not built yet". setRequest clears both so they are rebuilt for each new request.
     */
    private IRequest request;
    private String method;
    private Hashtable parameterNames;
    private Hashtable parameterValues;

    /**
     * Sets the handler's request from the ASP request object. Calling this 
     * method erases all of the request information stored from any request 
     * that may have been set before. If the handler's ouput is initialized, 
     * attempts to process the request as well.
     * @param request the request from which information is obtained and 
     *        is the form <code>com.ms.asp.IRequest</code>
     * @throws IllegalArgumentException if the request is <code>null</code>
     */
    public void setRequest(IRequest request) {
        if (request == null) {
            throw new IllegalArgumentException(NdStrings.getString("RequestIsNull"));
        }
        // Clear the caches before switching requests, or lookups would keep returning names and
        // values read from the previous request.
        parameterNames = null;
        parameterValues = null;
        this.request = request;
        // The method is read once here. getRequestDictionary depends on it, so every parameter
        // lookup is valid only after setRequest has run.
        method = this.request.getServerVariables().getItem(requestMethodName).toString();
        // Mark the new request as unprocessed before the attempt below, so tryProcessRequest
        // handles it even if an earlier request was processed.
        setRequestProcessed(false);
        if (NdSystemProperties.isDebugModeEnabled()) {
            System.err.println("Received request: " + getRequestString());
            System.err.println("Method = " + method);
        }
        tryProcessRequest();
    }

    /**
     * Gets the value of a request parameter. This method is 
     * called internally by the request handler's abstract implementation to 
     * get values from the underlying ASP request object.
     * @param parameterName the name of the request parameter
     * @return value of the parameter as a string, or <code>null</code> if a 
     *         value is not available for the parameter
     * @throws IllegalStateException if the request has not been initialized
     */
    protected String getRequestParameter(String parameterName) {
        if (request == null) {
            throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
        }
        if (parameterValues == null) {
            // Called only to fill the parameterValues cache; the returned array is not needed
            // here.
            getRequestParameterValues();
        }
        String parameterValue = null;
        String[] values = (String[]) parameterValues.get(parameterName);
        if (values != null) {
            // Only the first value is returned. For POST, form values are stored before query
            // string values, so a form value wins over a query string value with the same name.
            parameterValue = values[0];
        }
        return parameterValue;
    }

    /**
     * POST requests read form fields and every other method reads the query string. The method
     * name is compared without regard to case.
     */
    private IRequestDictionary getRequestDictionary() {
        IRequestDictionary dictionary;
        if (method.equalsIgnoreCase("POST")) {
            dictionary = request.getForm();
        }
        else {
            dictionary = request.getQueryString();
        }
        return dictionary;
    }

    /**
     * Gets the names of the request parameters. This method is called internally
     * by the request handler's abstract implementation to get the parameter names
     * from the underlying ASP request object.
     * @return names of the request parameters as an array of strings
     * @throws IllegalStateException if the request has not been initialized
     */
    protected String[] getRequestParameterNames() {
        if (request == null) {
            throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
        }
        if (parameterNames == null) {
            IRequestDictionary dictionary = getRequestDictionary();
            int parameterCount = dictionary.getCount();
            // Math.max keeps the initial capacity at least 1 when the dictionary is empty.
            parameterNames = new Hashtable(Math.max(1, parameterCount));
            // ASP collections are indexed from 1, hence 1..count inclusive.
            for (int i = 1; i <= parameterCount; i++) {
                String name = dictionary.getKey(new Variant(i)).toString();
                // The Hashtable acts as a set, so a name sent in both the form and the query
                // string is listed once.
                parameterNames.put(name, name);
            }

            // A POST can also carry a query string; its names are merged in too.
            if (method.equalsIgnoreCase("POST")) {
                IRequestDictionary qs = request.getQueryString();
                parameterCount = qs.getCount();
                for (int i = 1; i <= parameterCount; i++) {
                    String name = qs.getKey(new Variant(i)).toString();
                    parameterNames.put(name, name);
                }
            }
        }
        // The order is the Hashtable's enumeration order, not the order in the request.
        String[] parameterNameValues = new String[parameterNames.size()];
        int i = 0;
        Enumeration en = parameterNames.keys();
        while (en.hasMoreElements()) {
            parameterNameValues[i] = (String) en.nextElement();
            i++;
        }
        return parameterNameValues;
    }

    /**
     * Gets the values of the request parameters. This method is called internally
     * by the request handler's abstract implementation to get the parameter values
     * from the underlying ASP request object.
     * @return values of the request parameters
     * @throws IllegalStateException if the request has not been initialized
     */
    protected String[][] getRequestParameterValues() {
        if (request == null) {
            throw new IllegalStateException(NdStrings.getString("RequestIsNull"));
        }

        if (parameterValues == null) {
            IRequestDictionary dictionary = getRequestDictionary();
            int parameterCount = dictionary.getCount();
            parameterValues = new Hashtable(Math.max(1, parameterCount));
            for (int i = 1; i <= parameterCount; i++) {
                Variant parameterKey = dictionary.getKey(new Variant(i));
                // Each item is a string list with every value sent under that key, also indexed
                // from 1.
                IStringList parameters = 
                    (IStringList) dictionary.getItem(parameterKey).toObject();
                int count = parameters.getCount();
                String[] values = new String[count];
                for (int j = 1; j <= count; j++) {
                    values[j - 1] = parameters.getItem(new Variant(j)).toString();
                }
                parameterValues.put(parameterKey.toString(), values);
            }

            if (method.equalsIgnoreCase("POST")) {
                IRequestDictionary qs = request.getQueryString();
                parameterCount = qs.getCount();
                for (int i = 1; i <= parameterCount; i++) {
                    Variant parameterKey = qs.getKey(new Variant(i));
                    IStringList parameters = 
                        (IStringList) qs.getItem(parameterKey).toObject();
                    int count = parameters.getCount();
                    String[] values = new String[count];
                    for (int j = 1; j <= count; j++) {
                        values[j - 1] = parameters.getItem(new Variant(j)).toString();
                    }
                    // Query string values go after any form values for the same key. For example,
                    // form a=1 and query a=2&a=3 give {"1","2","3"}.
                    String[] existingValues = (String[]) parameterValues.get(parameterKey.toString());
                    if (existingValues == null) {
                        parameterValues.put(parameterKey.toString(), values);
                    }
                    else {
                        String[] newValues = new String[existingValues.length + values.length];
                        System.arraycopy(existingValues, 0, newValues, 0, existingValues.length);
                        System.arraycopy(values, 0, newValues, existingValues.length, values.length);
                        parameterValues.put(parameterKey.toString(), newValues);
                    }
                }
            }
        }
        // The array is rebuilt on every call from the cache. Rows follow the Hashtable's
        // enumeration order.
        String[][] parameterValuesStringArray = new String[parameterValues.size()][];
        int i = 0;
        Enumeration en = parameterValues.keys();
        while (en.hasMoreElements()) {
            parameterValuesStringArray[i] = (String[]) parameterValues.get(en.nextElement());
            i++;
        }
        return parameterValuesStringArray;
    }

    /**
     * Gets the request string corresponding to the ASP request object.
     * @return the request string; returns <code>null</code> if the ASP request 
     *         has not been initialized
     */
    protected String getRequestString() {
        String string = null;
        if (request != null) {
            // The result is the URL plus "?" and the query string, added only when the query
            // string is not empty. For example, "/app/page.asp" and "x=1" give
            // "/app/page.asp?x=1".
            StringBuffer buf = new StringBuffer(request.getServerVariables().getItem(new Variant("URL")).toString());
            String qs = request.getServerVariables().getItem(new Variant("QUERY_STRING")).toString();
            if (qs.length() > 0) {
                buf.append("?");
                buf.append(qs);
            }
            string = buf.toString();
        }
        return string;
    }

    /**
     * Gets whether the ASP request object is <code>null</code>.
     * @return <code>true</code> if the ASP object is <code>null</code>; 
     *         otherwise <code>false</code>
     */
    protected boolean isRequestNull() {
        boolean isNull = true;
        if (request != null) {
            isNull = false;
        }
        return isNull;
    }

    /**
     * A shared key for looking up the request method among the server variables.
     */
    private static final Variant requestMethodName = new Variant("REQUEST_METHOD");
}
