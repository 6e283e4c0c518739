package com.quarilix.objects.java;

import com.quarilix.objects.base.NdDesignExternalClassProvider;

/**
 * The tag of the class providers of Java class provider sections ("jcp"): the providers of the
 * classes imported from Java classes are instances of it.
 */
public interface NdExternalJavaClassProvider extends NdDesignExternalClassProvider
{
}
