// Stand-in for the rule engine's NdAdvisorExternalJavaCollectionTypeDescriptor: describes a Java collection class with
// the types of its elements and, for an association, of its keys.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Objects;

public class NdAdvisorExternalJavaCollectionTypeDescriptor extends NdAdvisorExternalJavaTypeDescriptor
    implements NdExternalCollectionTypeDescriptor
{
    private NdExternalTypeDescriptor containedType;
    private NdExternalTypeDescriptor keyType;

    private NdAdvisorExternalJavaCollectionTypeDescriptor(Class collectionClass, NdExternalTypeDescriptor containedType,
                                                          NdExternalTypeDescriptor keyType)
    {
        super(collectionClass);
        this.containedType = containedType;
        this.keyType = keyType;
    }

    public static NdAdvisorExternalJavaCollectionTypeDescriptor createInstance(Class collectionClass,
                                                                              NdExternalTypeDescriptor containedType)
    {
        return new NdAdvisorExternalJavaCollectionTypeDescriptor(collectionClass, containedType, null);
    }

    public static NdAdvisorExternalJavaCollectionTypeDescriptor createInstance(Class collectionClass,
                                                                              NdExternalTypeDescriptor containedType,
                                                                              NdExternalTypeDescriptor keyType)
    {
        return new NdAdvisorExternalJavaCollectionTypeDescriptor(collectionClass, containedType, keyType);
    }

    public NdExternalTypeDescriptor getContainedTypeDescriptor()
    {
        return containedType;
    }

    public NdExternalTypeDescriptor getKeyTypeDescriptor()
    {
        return keyType;
    }

    public Object getContainerNativeTypeDescriptor()
    {
        return getJavaClass();
    }

    public boolean equals(Object other)
    {
        return super.equals(other)
            && Objects.equals(containedType, ((NdAdvisorExternalJavaCollectionTypeDescriptor) other).containedType)
            && Objects.equals(keyType, ((NdAdvisorExternalJavaCollectionTypeDescriptor) other).keyType);
    }

    public int hashCode()
    {
        return Objects.hash(getJavaClass(), containedType, keyType);
    }
}
