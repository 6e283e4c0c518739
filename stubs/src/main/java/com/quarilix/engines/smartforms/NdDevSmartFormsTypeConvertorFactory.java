// Stand-in for the rule engine's NdDevSmartFormsTypeConvertorFactory: the stand-in has one convertor, for Java types.
package com.quarilix.engines.smartforms;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

public final class NdDevSmartFormsTypeConvertorFactory
{
    private static final NdDevSmartFormsJavaTypeConvertorImpl JAVA_CONVERTOR = new NdDevSmartFormsJavaTypeConvertorImpl();

    private NdDevSmartFormsTypeConvertorFactory()
    {
    }

    public static NdDevSmartFormsJavaTypeConvertorImpl getJavaTypeConvertorImplementation()
    {
        return JAVA_CONVERTOR;
    }

    public static NdDevSmartFormsJavaTypeConvertorImpl getTypeConvertorForTypeDescriptor(NdExternalTypeDescriptor type)
    {
        return JAVA_CONVERTOR;
    }
}
