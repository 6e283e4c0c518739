// Stand-in for the .NET interop layer's DotNetClassLoadingContext: a class loading context that loads assemblies;
// with .NET support off there is none.
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdClassLoadingContext;

public interface DotNetClassLoadingContext extends NdClassLoadingContext
{
    void loadAssemblies(NdAssemblyReference assembly, NdAssemblyInfo[] dependentAssemblies) throws NdAssemblyLoadException;
}
