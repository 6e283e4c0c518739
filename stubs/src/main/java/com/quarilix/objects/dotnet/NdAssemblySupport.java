// Stand-in for the .NET interop layer's NdAssemblySupport: a shape of the assembly loader; with .NET support off
// NdDotNETLib.getAssemblySupport throws instead of making one.
package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.NdSetOperationEngineInfo;

public abstract class NdAssemblySupport
{
    public abstract NdAssembly Load(String assemblyInfo, NdSetOperationEngineInfo engineInfo)
        throws NdAssemblyLoadException;

    public abstract NdAssembly getAssembly(Class cls);

    public abstract boolean isMSCORLIB(NdAssemblyInfo assemblyInfo);

    public abstract void setImportedAssemblies(NdAssemblyReference[] assemblies);
}
