// Stand-in for Tomcat 3's org.apache.tomcat.core.BaseInterceptor, which the Tomcat 3 host calls
// while it sets up a web application. No Tomcat 3 host is part of this build; an interceptor
// written for it can still be called the way the host calls it.
package org.apache.tomcat.core;

/**
 * Base of the context interceptors; every hook does nothing unless overridden.
 */
public class BaseInterceptor
{
    /**
     * Called by the host when a context is initialized.
     */
    public void contextInit(Context context)
    {
    }
}
