package com.quarilix.objects.base;

/**
 * The run-time side of an external method.
 */
public interface NdBoundExternalMethod
{
    /**
     * The signature of the method in its native type system, for example a
     * <code>java.lang.reflect.Method</code>.
     */
    Object getNativeSignatureDescriptor();
}
