// Stand-in for the rule engine's NdDefXmlClassProviderResource: its lines name XML schemas; it keeps them and the
// schema texts it is given, and its class provider imports no class from them.
package com.quarilix.engines.rules.xml;

import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.objects.base.NdExternalClassProvider;

import java.util.Hashtable;

public class NdDefXmlClassProviderResource extends NdDefClassProviderResource implements NdXmlClassProviderResource
{
    private Hashtable schemaContents = new Hashtable();

    public NdDefXmlClassProviderResource()
    {
    }

    public void addXmlSchema(String schemaName) throws NdResourceException
    {
        String[] lines = getLines();
        String[] more = new String[lines.length + 1];
        System.arraycopy(lines, 0, more, 0, lines.length);
        more[lines.length] = schemaName;
        setLines(more);
    }

    public void addXmlSchemaContent(String schemaName, String schema) throws NdResourceException
    {
        schemaContents.put(schemaName, schema);
        addXmlSchema(schemaName);
    }

    protected NdExternalClassProvider createClassProvider()
    {
        return createAdvisorExternalXmlClassProvider();
    }

    protected NdAdvisorExternalXmlClassProvider createAdvisorExternalXmlClassProvider()
    {
        return new NdAdvisorExternalXmlClassProvider();
    }

    public Class getClassProviderTag()
    {
        return loadTag("com.quarilix.objects.xml.NdExternalXmlClassProvider");
    }
}
