/*
 * Gives the Java class that implements a described external type.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

/**
 * Describes a type implemented by a Java class.
 */
public interface NdExternalJavaType extends NdExternalTypeDescriptor
{
    Class getJavaClass();
}
