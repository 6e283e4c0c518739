// Stand-in for the rule engine's class providers: a provider that imports no external class, so it finds none. It
// keeps the class provider provider it is given.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProviderConsumer;
import com.quarilix.objects.base.NdExternalClassProviderProvider;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Enumeration;
import java.util.Vector;

public class NdAdvisorExternalClassProvider implements NdDesignExternalClassProvider, NdExternalClassProviderConsumer
{
    private static final NdExternalClass[] NO_CLASSES = new NdExternalClass[0];

    private NdExternalClassProviderProvider classProviderProvider;

    public NdAdvisorExternalClassProvider()
    {
    }

    public void setClassProviderProvider(NdExternalClassProviderProvider classProviderProvider)
    {
        this.classProviderProvider = classProviderProvider;
    }

    public NdExternalClass findExternalClass(String name)
    {
        return null;
    }

    public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor implementation)
    {
        return null;
    }

    public boolean isExplicit(NdExternalClass cls)
    {
        return false;
    }

    public Enumeration getExternalClasses()
    {
        return new Vector().elements();
    }

    public int getNumExternalClasses()
    {
        return 0;
    }

    public NdExternalClass[] getSubclasses(NdExternalClass cls)
    {
        return NO_CLASSES;
    }

    public NdExternalClass[] getImplementingClasses(NdExternalClass cls)
    {
        return NO_CLASSES;
    }

    public boolean isSupportClass(NdExternalClass cls)
    {
        return false;
    }

    public boolean isSystemClass(NdExternalClass cls)
    {
        return false;
    }

    public boolean isBuiltinClass(NdExternalClass cls)
    {
        return false;
    }

    public boolean isHiddenClass(NdExternalClass cls)
    {
        return false;
    }

    public boolean isExpertClass(NdExternalClass cls)
    {
        return false;
    }
}
