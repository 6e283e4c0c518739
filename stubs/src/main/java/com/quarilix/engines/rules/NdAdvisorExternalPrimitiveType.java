// Stand-in for the rule engine's NdAdvisorExternalPrimitiveType: a built-in value type of the rule language, known by
// its name.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

public class NdAdvisorExternalPrimitiveType implements NdExternalTypeDescriptor
{
    private String typeName;

    protected NdAdvisorExternalPrimitiveType(String typeName)
    {
        this.typeName = typeName;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public String toString()
    {
        return typeName;
    }
}
