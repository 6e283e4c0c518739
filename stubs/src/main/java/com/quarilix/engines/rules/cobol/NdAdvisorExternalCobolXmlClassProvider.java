// Stand-in for the rule engine's NdAdvisorExternalCobolXmlClassProvider: the class provider of COBOL definitions; it
// imports no class.
package com.quarilix.engines.rules.cobol;

import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClassProvider;
import com.quarilix.objects.cobol.NdExternalCobolXmlClassProvider;

public class NdAdvisorExternalCobolXmlClassProvider extends NdAdvisorExternalXmlClassProvider
    implements NdExternalCobolXmlClassProvider
{
    public NdAdvisorExternalCobolXmlClassProvider()
    {
    }
}
