/*
 * Base for proxy invocation handlers that keeps the wrapped concrete object and the proxy factory
 * passed at construction, so subclasses can forward calls to the object and wrap returned children
 * through the factory.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;

public abstract class NdFilteredProxyHandler
{
    private Object concreteObject;
    private NdFilteredProjectContentProxyFactory filteredProxyFactory;

    public NdFilteredProxyHandler(Object concreteObject, NdFilteredProjectContentProxyFactory filteredProxyFactory) {
        this.concreteObject = concreteObject;
        this.filteredProxyFactory = filteredProxyFactory;
    }

    protected Object getConcreteObject() {
        return concreteObject;
    }

    protected NdFilteredProjectContentProxyFactory getFilteredProxyFactory() {
        return filteredProxyFactory;
    }
}
