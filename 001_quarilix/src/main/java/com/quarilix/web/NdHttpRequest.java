/*
 * Wraps an HttpServletRequest and forwards each call unchanged, so parameters, headers, attributes
 * and paths come straight from the servlet request.
 */
package com.quarilix.web;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * A request to the web pages (a servlet request).
 */
public class NdHttpRequest
{
    private final HttpServletRequest request;

    public NdHttpRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    public String getParameter(String name)
    {
        // Per the servlet API, a parameter with several values yields only its first here;
        // getParameterValues returns them all, and both return null when the parameter is absent.
        return request.getParameter(name);
    }

    public String[] getParameterValues(String name)
    {
        return request.getParameterValues(name);
    }

    public Enumeration getParameterNames()
    {
        return request.getParameterNames();
    }

    public String getHeader(String name)
    {
        return request.getHeader(name);
    }

    public Object getAttribute(String name)
    {
        return request.getAttribute(name);
    }

    public void setAttribute(String name, Object value)
    {
        request.setAttribute(name, value);
    }

    public String getContextPath()
    {
        return request.getContextPath();
    }

    public String getRequestURI()
    {
        return request.getRequestURI();
    }

    public String getQueryString()
    {
        // Null when the URL has no query string, as the servlet API defines.
        return request.getQueryString();
    }
}
