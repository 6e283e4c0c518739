/*
 * Wraps a JSP page context and hands out the program's wrappers for its request, response,
 * session, application and output. Each call builds a fresh wrapper over the object the page
 * context holds, so the wrappers keep no state between calls.
 */
package com.quarilix.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * What a page being made (a JSP page) works with: its request, response, session, application
 * and output.
 */
public class NdPageContext
{
    private final PageContext pageContext;

    public NdPageContext(PageContext pageContext)
    {
        this.pageContext = pageContext;
    }

    public NdHttpSession getSession()
    {
        // The casts need the page to run under HTTP servlets; passing the request lets the session
        // wrapper answer whether it is cookieless.
        return new NdHttpSession(pageContext.getSession(), (HttpServletRequest) pageContext.getRequest());
    }

    public NdHttpRequest getRequest()
    {
        return new NdHttpRequest((HttpServletRequest) pageContext.getRequest());
    }

    public NdHttpResponse getResponse()
    {
        return new NdHttpResponse((HttpServletResponse) pageContext.getResponse());
    }

    public NdHttpApplication getApplication()
    {
        return new NdHttpApplication(pageContext.getServletContext());
    }

    public NdPageContextWriter getContextWriter()
    {
        return new NdPageContextWriter(pageContext.getOut());
    }
}
