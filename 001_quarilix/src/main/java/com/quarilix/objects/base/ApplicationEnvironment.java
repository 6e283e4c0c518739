/*
 * Engine context identified by the application name, which is passed unchanged to
 * NamedEngineContext.
 */
package com.quarilix.objects.base;

/**
 * The environment of an application that uses the rule engine, known by the name of the
 * application, for example <code>nd.advisor.ruleagent</code>.
 */
public class ApplicationEnvironment extends NamedEngineContext
{
    public ApplicationEnvironment(String name)
    {
        super(name);
    }
}
