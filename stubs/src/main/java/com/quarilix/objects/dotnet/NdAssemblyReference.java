// Stand-in for the .NET interop layer's NdAssemblyReference: keeps the text of an assembly reference; reading the
// assemblies it names needs .NET support, which is off.
package com.quarilix.objects.dotnet;

public class NdAssemblyReference
{
    private String value;

    public NdAssemblyReference(String value)
    {
        this.value = value;
    }

    public NdAssemblyReference(NdAssemblyReference assembly, NdAssemblyInfo[] binaryPaths)
    {
        throw new NdDotNETSupportException("assembly binary paths");
    }

    public NdAssemblyInfo[] getDependentAssemblyInfos()
    {
        throw new NdDotNETSupportException("dependent assemblies");
    }

    public String getResourcePropertyValue()
    {
        return value;
    }

    public String toString()
    {
        return value;
    }
}
