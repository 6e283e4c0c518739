/*
 * Shared accessors for properties and methods: name, declaring class, description, warning, and
 * the expert, hidden and static flags.
 */
package com.quarilix.objects.base;

/**
 * A member (property or method) of an external class.
 */
public interface NdExternalMember
{
    String getName();

    NdExternalClass getDeclaringClass();

    String getShortDescription();

    String getWarningMessage();

    boolean isExpert();

    boolean isHidden();

    boolean isStatic();
}
