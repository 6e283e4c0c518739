package com.quarilix.objects.cobol;

import com.quarilix.objects.xml.NdExternalXmlClassProvider;

/**
 * The tag of the class providers of COBOL class provider sections ("bcp"): the providers of the
 * classes imported from COBOL copybooks, described in XML, are instances of it.
 */
public interface NdExternalCobolXmlClassProvider extends NdExternalXmlClassProvider
{
}
