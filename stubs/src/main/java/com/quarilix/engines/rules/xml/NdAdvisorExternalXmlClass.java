// Stand-in for the rule engine's NdAdvisorExternalXmlClass: a class imported from an XML schema; the stand-in
// imports none.
package com.quarilix.engines.rules.xml;

import com.quarilix.objects.base.NdExternalClass;

public abstract class NdAdvisorExternalXmlClass implements NdExternalClass
{
    public abstract String getNativeClassName();

    public abstract boolean isDocumentClass();
}
