// Stand-in for Tomcat 3's org.apache.tomcat.core.Handler, the host's holder of a request handler
// and its init parameters. No Tomcat 3 host is part of this build.
package org.apache.tomcat.core;

import java.util.Hashtable;

/**
 * A request handler and its init parameters.
 */
public class Handler
{
    private Hashtable initParams = new Hashtable();

    /**
     * Sets an init parameter handed to the handler when it starts.
     */
    public void addInitParam(String name, String value)
    {
        initParams.put(name, value);
    }
}
