// Stand-in for Tomcat 3's org.apache.tomcat.core.Context, a web application as the Tomcat 3 host
// hands it to its interceptors. No Tomcat 3 host is part of this build.
package org.apache.tomcat.core;

/**
 * A web application: its servlets by name.
 */
public class Context
{
    /**
     * Returns the servlet of the given name, or null. Servlets are added by the host when it reads
     * the deployment descriptor; with no host in this build, there are none.
     */
    public ServletWrapper getServletByName(String name)
    {
        return null;
    }
}
