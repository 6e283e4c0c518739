package com.quarilix.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The session of a user of the web pages (a servlet session).
 */
public class NdHttpSession
{
    private final HttpSession session;
    private final HttpServletRequest request;

    /**
     * @param request the request the session was reached by, or null
     */
    public NdHttpSession(HttpSession session, HttpServletRequest request)
    {
        this.session = session;
        this.request = request;
    }

    public Object getAttribute(String name)
    {
        return session.getAttribute(name);
    }

    public void setAttribute(String name, Object value)
    {
        session.setAttribute(name, value);
    }

    public void removeAttribute(String name)
    {
        session.removeAttribute(name);
    }

    public String getId()
    {
        return session.getId();
    }

    public void invalidate()
    {
        session.invalidate();
    }

    /**
     * Tells whether the session is kept by its identifier in the URLs rather than by a cookie.
     */
    public boolean isCookieless()
    {
        return request != null && request.isRequestedSessionIdFromURL();
    }
}
