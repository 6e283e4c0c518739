package com.quarilix.objects.xml;

import com.quarilix.objects.base.NdDesignExternalClassProvider;

/**
 * The tag of the class providers of XML class provider sections ("xcp"): the providers of the
 * classes imported from XML schemas are instances of it.
 */
public interface NdExternalXmlClassProvider extends NdDesignExternalClassProvider
{
}
