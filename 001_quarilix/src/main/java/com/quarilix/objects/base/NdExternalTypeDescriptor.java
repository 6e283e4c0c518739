package com.quarilix.objects.base;

/**
 * Describes the type that implements an external class, a property or a parameter at run time:
 * a Java class, a primitive type, a collection type or a type internal to the rule engine.
 * Descriptors of one type are equal.
 */
public interface NdExternalTypeDescriptor
{
    /**
     * The name of the type in its own type system, for example the Java class name.
     */
    String getTypeName();
}
