// Stand-in for the rule engine's NdAdvisorExternalXmlClassProvider: the class provider of XML schemas; it imports no
// class.
package com.quarilix.engines.rules.xml;

import com.quarilix.engines.rules.NdAdvisorExternalClassProvider;
import com.quarilix.objects.xml.NdExternalXmlClassProvider;

public class NdAdvisorExternalXmlClassProvider extends NdAdvisorExternalClassProvider implements NdExternalXmlClassProvider
{
    public NdAdvisorExternalXmlClassProvider()
    {
    }
}
