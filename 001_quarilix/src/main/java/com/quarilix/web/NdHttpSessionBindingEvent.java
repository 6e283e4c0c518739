/*
 * Carries the wrapped session and the attribute name to a binding listener. It can only be built
 * within the package, as the session wrapper's adapter does, and is read through its two getters.
 */
package com.quarilix.web;

/**
 * Tells an {@link NdHttpSessionBindingListener} under which name, in which session, it was
 * bound or unbound.
 */
public class NdHttpSessionBindingEvent
{
    private final NdHttpSession session;
    private final String name;

    NdHttpSessionBindingEvent(NdHttpSession session, String name)
    {
        this.session = session;
        this.name = name;
    }

    public NdHttpSession getSession()
    {
        return session;
    }

    public String getName()
    {
        return name;
    }
}
