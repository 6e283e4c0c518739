/*
 * Wraps a servlet session together with the request that reached it. A value that implements the
 * program's binding listener interface is stored inside a private adapter, which the container
 * sees as its own binding listener. getAttribute unwraps the adapter again, so callers only get
 * back the object they stored. The adapter turns container events into program events, and the
 * session wrapper it builds for them has no request.
 */
package com.quarilix.web;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The session of a user of the web pages (a servlet session). A value that is an
 * {@link NdHttpSessionBindingListener} is told when the container binds and unbinds it.
 */
public class NdHttpSession
{
    private final HttpSession session;
    /**
     * May be null, as for the sessions built for binding events; such a session always reports
     * itself as not cookieless.
     */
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
        Object value = session.getAttribute(name);
        // Unwraps what setAttribute stored, so a listener comes back as the same object that was
        // put in.
        return value instanceof BindingAdapter ? ((BindingAdapter) value).listener : value;
    }

    public void setAttribute(String name, Object value)
    {
        // Each call wraps a listener in a new adapter, so the container sees a new object every
        // time, even for the same listener.
        session.setAttribute(name, value instanceof NdHttpSessionBindingListener
            ? new BindingAdapter((NdHttpSessionBindingListener) value) : value);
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
        // True only with a request at hand whose requested session identifier came from the URL; a
        // session reached by cookie, or built without a request, gives false.
        return request != null && request.isRequestedSessionIdFromURL();
    }

    /**
     * Hands the container's binding events on to a binding listener of this program.
     */
    private static final class BindingAdapter implements HttpSessionBindingListener, Serializable
    {
        /**
         * Serializable with a fixed version so the container can persist or move the session with
         * the adapter in it; for that to succeed, the listener it holds must be serializable as
         * well.
         */
        private static final long serialVersionUID = 1L;

        final NdHttpSessionBindingListener listener;

        BindingAdapter(NdHttpSessionBindingListener listener)
        {
            this.listener = listener;
        }

        public void valueBound(HttpSessionBindingEvent event)
        {
            // The event's session is wrapped without a request, so calling isCookieless on it
            // always returns false.
            listener.valueBound(new NdHttpSessionBindingEvent(new NdHttpSession(event.getSession(), null), event.getName()));
        }

        public void valueUnbound(HttpSessionBindingEvent event)
        {
            listener.valueUnbound(new NdHttpSessionBindingEvent(new NdHttpSession(event.getSession(), null), event.getName()));
        }
    }
}
