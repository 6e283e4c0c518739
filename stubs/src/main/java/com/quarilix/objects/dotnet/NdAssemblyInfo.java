// Stand-in for the .NET interop layer's NdAssemblyInfo: a shape of a loaded assembly's description; with .NET support
// off none is made.
package com.quarilix.objects.dotnet;

public abstract class NdAssemblyInfo
{
    public abstract boolean isInGAC();

    public abstract String getHintPath();
}
