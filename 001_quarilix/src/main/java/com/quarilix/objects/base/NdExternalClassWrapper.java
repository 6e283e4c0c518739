/*
 * A single accessor that returns the class this wrapper answers for.
 */
package com.quarilix.objects.base;

/**
 * An external class that wraps another one and answers for it.
 */
public interface NdExternalClassWrapper
{
    NdExternalClass getWrappedClass();
}
