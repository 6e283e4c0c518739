/*
 * The JSP form of the page context factory: it treats the page object as a JSP page context and
 * wraps it.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdPageContext;
import com.quarilix.web.NdPageContextFactory;

import javax.servlet.jsp.PageContext;

/**
 * Makes page contexts of JSP pages.
 */
public class NdJspPageContextFactory extends NdPageContextFactory
{
    public NdJspPageContextFactory()
    {
    }

    /**
     * @param pageObject the JSP page context
     */
    public NdPageContext getPageContext(Object pageObject)
    {
        // Any other kind of object fails here with a ClassCastException.
        return new NdPageContext((PageContext) pageObject);
    }
}
