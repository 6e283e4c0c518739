package com.quarilix.objects.java;

import com.quarilix.objects.base.NdBoundExternalClass;

/**
 * The run-time binding of an external class implemented by a Java class.
 */
public interface NdExternalJavaClass extends NdBoundExternalClass
{
}
