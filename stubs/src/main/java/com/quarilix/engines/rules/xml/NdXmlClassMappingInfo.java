// Stand-in for the rule engine's NdXmlClassMappingInfo: how classes are imported from an XML schema; it keeps what it
// is given.
package com.quarilix.engines.rules.xml;

import com.quarilix.engines.rules.NdClassMappingInfo;

public class NdXmlClassMappingInfo extends NdClassMappingInfo
{
    private String xmlSchema;

    public NdXmlClassMappingInfo()
    {
    }

    public String getXmlSchema()
    {
        return xmlSchema;
    }

    public void setXmlSchema(String xmlSchema)
    {
        this.xmlSchema = xmlSchema;
    }

    public void setAllowUnusedValues(boolean allowUnusedValues)
    {
        super.setAllowUnusedValues(allowUnusedValues);
    }

    public void setBaseFilePath(String baseFilePath)
    {
        super.setBaseFilePath(baseFilePath);
    }
}
