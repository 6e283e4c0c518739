/*
 * Wraps a ServletContext for pages, forwarding init parameters, attributes and real paths to it.
 * It holds one NdHttpServerUtility per application object.
 */
package com.quarilix.web;

import javax.servlet.ServletContext;

/**
 * The web application the pages belong to (a servlet context).
 */
public class NdHttpApplication
{
    private final ServletContext context;
    /**
     * Created once with the application and returned by every getServerUtility call.
     */
    private final NdHttpServerUtility serverUtility = new NdHttpServerUtility();

    public NdHttpApplication(ServletContext context)
    {
        this.context = context;
    }

    public String getInitParameter(String name)
    {
        return context.getInitParameter(name);
    }

    public Object getAttribute(String name)
    {
        return context.getAttribute(name);
    }

    /**
     * Returns the file path of a path of the application, or null if it is not in a folder.
     */
    public String getRealPath(String path)
    {
        return context.getRealPath(path);
    }

    public NdHttpServerUtility getServerUtility()
    {
        return serverUtility;
    }
}
