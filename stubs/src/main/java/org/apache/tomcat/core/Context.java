// Stand-in for Tomcat 3's org.apache.tomcat.core.Context, a web application as the Tomcat 3 host
// hands it to its interceptors. No Tomcat 3 host is part of this build.
package org.apache.tomcat.core;

import java.util.Hashtable;

/**
 * A web application: its servlets by name.
 */
public class Context
{
    private Hashtable servlets = new Hashtable();

    /**
     * Adds a servlet to the application, as the host does when it reads the deployment
     * descriptor.
     */
    public void addServlet(ServletWrapper servlet)
    {
        servlets.put(servlet.getName(), servlet);
    }

    /**
     * Returns the servlet of the given name, or null.
     */
    public ServletWrapper getServletByName(String name)
    {
        return (ServletWrapper) servlets.get(name);
    }
}
