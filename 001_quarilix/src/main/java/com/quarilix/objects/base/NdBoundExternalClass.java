/*
 * Read-only accessors for a bound class's name, its implementation type and its expert and hidden
 * flags.
 */
package com.quarilix.objects.base;

/**
 * The run-time side of an external class: the class the engine creates and maps instances of.
 */
public interface NdBoundExternalClass
{
    String getName();

    NdExternalTypeDescriptor getImplementationClass();

    boolean isExpert();

    boolean isHidden();
}
