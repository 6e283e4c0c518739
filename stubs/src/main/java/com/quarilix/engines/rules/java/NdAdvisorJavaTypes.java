// Stand-in for the rule engine's NdAdvisorJavaTypes: converts Java values to rule values; the stand-in's rules take
// Java values as they are.
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;

public final class NdAdvisorJavaTypes
{
    private NdAdvisorJavaTypes()
    {
    }

    public static Object javaValueToAdvisorValue(NdRulesScriptExecutionContext context, Object value,
                                                 NdExternalTypeDescriptor type)
        throws NdIllegalReturnValueException
    {
        return value;
    }
}
