// Stand-in for the rule engine's NdAdvisorPrimitiveJavaTypeDescriptor: one descriptor for each built-in value type of
// the rule language, for "void" and for a missing value.
package com.quarilix.engines.rules;

import java.util.Hashtable;

public class NdAdvisorPrimitiveJavaTypeDescriptor extends NdAdvisorExternalPrimitiveType
{
    private static final Hashtable BY_NAME = new Hashtable();

    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_VOID = create(RuleTypeConstants.NO_TYPE);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_MISSING_VALUE = new NdAdvisorPrimitiveJavaTypeDescriptor("missing value");

    static {
        for (int i = 0; i < RuleTypeNames.KNOWN_TYPES.length; i++) {
            create(RuleTypeNames.KNOWN_TYPES[i]);
        }
    }

    private NdAdvisorPrimitiveJavaTypeDescriptor(String typeName)
    {
        super(typeName);
    }

    private static NdAdvisorPrimitiveJavaTypeDescriptor create(String typeName)
    {
        NdAdvisorPrimitiveJavaTypeDescriptor descriptor = new NdAdvisorPrimitiveJavaTypeDescriptor(typeName);
        BY_NAME.put(typeName, descriptor);
        return descriptor;
    }

    /**
     * Returns the descriptor of the built-in type or "void", or null for any other name.
     */
    public static NdAdvisorPrimitiveJavaTypeDescriptor getAdvisorPrimitiveTypeDescriptor(String typeName)
    {
        return typeName == null ? null : (NdAdvisorPrimitiveJavaTypeDescriptor) BY_NAME.get(typeName);
    }
}
