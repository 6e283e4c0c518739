// Stand-in for the rule engine's NdStringJavaClassProviderResource: a Java class provider resource held in memory;
// what it saves is kept by its writer. Its assembly manager needs .NET support, which is off.
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.ClassNameWriter;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.objects.dotnet.NdAssemblySupport;
import com.quarilix.objects.dotnet.NdDotNETLib;

public class NdStringJavaClassProviderResource extends NdDefJavaClassProviderResource
{
    private boolean reduced;

    public NdStringJavaClassProviderResource() throws NdResourceException
    {
        setWriter(new ClassNameWriter());
    }

    /**
     * Whether the resource holds only what .NET assemblies add.
     */
    public void setReduced(boolean reduced)
    {
        this.reduced = reduced;
    }

    public NdAssemblySupport getAssemblyManager()
    {
        return NdDotNETLib.getAssemblySupport();
    }

    public String[] getWrittenLines()
    {
        return ((ClassNameWriter) getWriter()).getWrittenLines();
    }
}
