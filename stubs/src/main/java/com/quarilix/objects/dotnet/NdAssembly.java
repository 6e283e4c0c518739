// Stand-in for the .NET interop layer's NdAssembly: a shape of a loaded assembly; with .NET support off none is made.
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdClassLoadingContext;

public abstract class NdAssembly
{
    public abstract NdAssemblyInfo getAssemblyInfo();

    public abstract Class loadClass(String typeName, NdClassLoadingContext classLoadingContext)
        throws ClassNotFoundException;
}
