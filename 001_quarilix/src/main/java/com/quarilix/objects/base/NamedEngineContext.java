/*
 * Wraps a requester name as both an engine context and operation engine info; the name is fixed
 * when the object is built and toString returns it.
 */
package com.quarilix.objects.base;

/**
 * An engine context known by the name of the tool that requests it, for example
 * <code>nd.advisor.devutil</code> for the command line tools.
 */
public class NamedEngineContext implements EngineContext, OperationEngineInfo
{
    private final String name;

    public NamedEngineContext(String name)
    {
        this.name = name;
    }

    /**
     * The requester's name.
     */
    public String toString()
    {
        return name;
    }
}
