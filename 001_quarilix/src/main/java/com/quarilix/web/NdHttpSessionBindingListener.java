/*
 * Implemented by session values that need notice; the session wrapper wraps such values so that
 * the container's bind and unbind events reach these two methods.
 */
package com.quarilix.web;

/**
 * A session attribute value that is told when it is put into a session and taken out of it
 * (when removed or replaced, or when the session ends).
 */
public interface NdHttpSessionBindingListener
{
    void valueBound(NdHttpSessionBindingEvent event);

    void valueUnbound(NdHttpSessionBindingEvent event);
}
