// Stand-in for the rule engine's NdAdvisorExternalClassProviderFactory: makes the class provider of the resource
// class named in its specs, loaded from the spec lines; that provider imports no class.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.java.NdDefJavaSystemClassProviderResource;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProviderException;

import java.util.Vector;

public class NdAdvisorExternalClassProviderFactory implements com.quarilix.objects.base.NdExternalClassProviderFactory
{
    private Object[] specs;

    public NdAdvisorExternalClassProviderFactory()
    {
    }

    /**
     * The specs are the type context, the resource class name, then pairs of spec lines and
     * their description.
     */
    public void setSpecs(Object[] specs)
    {
        this.specs = specs;
    }

    public NdExternalClassProvider newExternalClassProvider() throws NdExternalClassProviderException
    {
        Vector sources = new Vector();
        for (int i = 2; i + 1 < specs.length; i += 2) {
            sources.addElement(new NdResourceSource((String[]) specs[i], (String) specs[i + 1]));
        }
        NdResourceSource[] array = new NdResourceSource[sources.size()];
        sources.copyInto(array);
        try {
            return NdDefClassProviderResource.createLoadedClassProviderResource(null, (String) specs[1], array)
                .getClassProvider();
        }
        catch (NdResourceException e) {
            throw new NdExternalClassProviderException(e.getMessage());
        }
    }

    public NdExternalClassProvider newExternalSystemProvider() throws NdExternalClassProviderException
    {
        return new NdDefJavaSystemClassProviderResource(null).getClassProvider();
    }
}
