// Stand-in for the rule engine's ProviderClassRegistry: the class providers of a project, in the order they were
// added; it finds classes through them.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProviderProvider;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Vector;

public class ProviderClassRegistry implements NdExternalClassProviderProvider, NdSetOperationEngineInfo
{
    private NdSetOperationEngineInfo engineInfo;
    private NdClassLoadingContext classLoadingContext;
    private NdProjectAttributes projectAttributes;
    private Vector classProviders = new Vector();

    public ProviderClassRegistry(NdSetOperationEngineInfo engineInfo, NdClassLoadingContext classLoadingContext,
                                 NdProjectAttributes projectAttributes)
    {
        this.engineInfo = engineInfo;
        this.classLoadingContext = classLoadingContext;
        this.projectAttributes = projectAttributes;
    }

    public void addClassProvider(NdExternalClassProvider classProvider)
    {
        if (classProvider != null && !classProviders.contains(classProvider)) {
            classProviders.addElement(classProvider);
        }
    }

    public void removeClassProvider(NdExternalClassProvider classProvider)
    {
        classProviders.removeElement(classProvider);
    }

    public NdExternalClassProvider[] getClassProviders()
    {
        NdExternalClassProvider[] array = new NdExternalClassProvider[classProviders.size()];
        classProviders.copyInto(array);
        return array;
    }

    protected Vector getClassProvidersList()
    {
        return classProviders;
    }

    /**
     * Returns the first provider that is an instance of the class, or null.
     */
    public NdExternalClassProvider lookupClassProvider(Class providerClass)
    {
        for (int i = 0; i < classProviders.size(); i++) {
            if (providerClass.isInstance(classProviders.elementAt(i))) {
                return (NdExternalClassProvider) classProviders.elementAt(i);
            }
        }
        return null;
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }

    /**
     * Returns the class of the first provider that knows the implementation, or null.
     */
    public NdExternalClass wrapClass(NdExternalTypeDescriptor implementation) throws NdClassImportException
    {
        for (int i = 0; i < classProviders.size(); i++) {
            NdExternalClass cls = ((NdExternalClassProvider) classProviders.elementAt(i))
                .findExternalClassForImplementation(implementation);
            if (cls != null) {
                return cls;
            }
        }
        return null;
    }
}
