// Stand-in for Tomcat 3's org.apache.tomcat.core.Handler, the host's holder of a request handler
// and its init parameters. No Tomcat 3 host is part of this build.
package org.apache.tomcat.core;

/**
 * A request handler and its init parameters.
 */
public class Handler
{
    /**
     * Takes an init parameter for the handler; with no host here to start the handler, nothing
     * reads it.
     */
    public void addInitParam(String name, String value)
    {
    }
}
