// Stand-in for the rule engine's NdAdvisorExternalJavaTypeDescriptor: describes a Java class as an external type;
// two descriptors of one class are equal.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.BaseObject;
import com.quarilix.objects.java.NdExternalJavaType;

public class NdAdvisorExternalJavaTypeDescriptor implements NdExternalJavaType
{
    public static final NdAdvisorExternalJavaTypeDescriptor DESC_OBJECT = createInstance(Object.class);
    public static final NdAdvisorExternalJavaTypeDescriptor DESC_NDOBJECT = createInstance(BaseObject.class);

    private Class javaClass;

    protected NdAdvisorExternalJavaTypeDescriptor(Class javaClass)
    {
        this.javaClass = javaClass;
    }

    public static NdAdvisorExternalJavaTypeDescriptor createInstance(Class javaClass)
    {
        return new NdAdvisorExternalJavaTypeDescriptor(javaClass);
    }

    public Class getJavaClass()
    {
        return javaClass;
    }

    public String getTypeName()
    {
        return javaClass.getName();
    }

    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass()
            && ((NdAdvisorExternalJavaTypeDescriptor) other).javaClass == javaClass;
    }

    public int hashCode()
    {
        return javaClass.hashCode();
    }
}
