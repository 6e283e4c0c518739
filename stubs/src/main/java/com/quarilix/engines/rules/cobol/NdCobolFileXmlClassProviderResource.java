// Stand-in for the rule engine's NdCobolFileXmlClassProviderResource: a COBOL XML class provider resource kept in a
// file; its class provider imports no class.
package com.quarilix.engines.rules.cobol;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClassProvider;
import com.quarilix.engines.rules.xml.NdDefXmlClassProviderResource;

public class NdCobolFileXmlClassProviderResource extends NdDefXmlClassProviderResource
    implements NdCobolXmlClassProviderResource
{
    public NdCobolFileXmlClassProviderResource()
    {
    }

    /**
     * Hides the classes of the COBOL definitions themselves; the stand-in's provider imports no
     * class, so there is none to hide.
     */
    public static void hideCobolDefinitionsClasses(NdAdvisorExternalXmlClassProvider provider)
    {
    }

    /**
     * The class of a COBOL XML class provider resource of the location type: 0 for a file, 2
     * for a string. There is none read from a URL.
     */
    public static String getResourceClass(int locationType) throws NdResourceException
    {
        switch (locationType) {
        case 0:
            return NdCobolFileXmlClassProviderResource.class.getName();
        case 2:
            return NdCobolStringXmlClassProviderResource.class.getName();
        default:
            throw new NdResourceException("There is no COBOL XML class provider resource of location type "
                                          + locationType + ".");
        }
    }

    protected NdAdvisorExternalXmlClassProvider createAdvisorExternalXmlClassProvider()
    {
        return new NdAdvisorExternalCobolXmlClassProvider();
    }

    public Class getClassProviderTag()
    {
        return loadTag("com.quarilix.objects.cobol.NdExternalCobolXmlClassProvider");
    }
}
