/*
 * Combines a type and optional read and write methods with constraints and flags; a null read or
 * write method shows which direction is unavailable. isObjectAssignmentByValue takes the value as
 * an argument, so the answer can differ from value to value.
 */
package com.quarilix.objects.base;

/**
 * A property of an external class: a typed value read (and maybe written) through its read and
 * write methods.
 */
public interface NdExternalProperty extends NdExternalMember
{
    NdExternalTypeDescriptor getPropertyType();

    /**
     * Null when the property cannot be read through a method.
     */
    NdExternalMethod getReadMethod();

    /**
     * Null when the property cannot be written.
     */
    NdExternalMethod getWriteMethod();

    NdExternalPropertyConstraint[] getPropertyConstraints();

    boolean isBound();

    boolean isFinal();

    boolean isCacheable();

    boolean isSetOperationProperty();

    /**
     * Whether assigning the given object to this property copies its value rather than its
     * reference.
     */
    boolean isObjectAssignmentByValue(Object value);
}
