// Stand-in for the rule engine's NdAdvisorInternalTypeDescriptor: describes a class or enumeration the rules declare,
// with its kind ("a class", "an enumeration") and the external type it extends; two descriptors of one name and kind
// are equal.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInternalTypeDescriptor;

public class NdAdvisorInternalTypeDescriptor implements NdInternalTypeDescriptor
{
    public static final NdAdvisorInternalTypeDescriptor DESC_LITTLE_OBJECT =
        createInstance(RuleTypeConstants.RESERVED_TYPE_NAME, "a class", null);

    private String typeName;
    private String kind;
    private NdExternalTypeDescriptor externalType;

    private NdAdvisorInternalTypeDescriptor(String typeName, String kind, NdExternalTypeDescriptor externalType)
    {
        this.typeName = typeName;
        this.kind = kind;
        this.externalType = externalType;
    }

    public static NdAdvisorInternalTypeDescriptor createInstance(String typeName, String kind,
                                                                 NdExternalTypeDescriptor externalType)
    {
        return new NdAdvisorInternalTypeDescriptor(typeName, kind, externalType);
    }

    public String getTypeName()
    {
        return typeName;
    }

    public NdExternalTypeDescriptor getExternalType()
    {
        return externalType;
    }

    public boolean equals(Object other)
    {
        return other instanceof NdAdvisorInternalTypeDescriptor
            && ((NdAdvisorInternalTypeDescriptor) other).typeName.equals(typeName)
            && ((NdAdvisorInternalTypeDescriptor) other).kind.equals(kind);
    }

    public int hashCode()
    {
        return typeName.hashCode();
    }

    public String toString()
    {
        return typeName;
    }
}
