package com.quarilix.objects.java;

/**
 * Describes a primitive type of the rule language implemented by a Java type: a Java primitive,
 * a wrapper or one of the language's value types (date, time, money amount, ...).
 */
public interface NdPrimitiveJavaTypeDescriptor extends NdExternalJavaType
{
}
