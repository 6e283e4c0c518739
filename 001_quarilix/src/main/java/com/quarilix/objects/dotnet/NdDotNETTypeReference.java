/*
 * Splits a type reference at its first comma into a trimmed type name and a trimmed assembly text.
 * Stripping gives a new reference with the same name and no assembly. getResourcePropertyValue
 * always throws NdDotNETSupportException.
 */
package com.quarilix.objects.dotnet;

/**
 * A type reference: a type name, optionally followed by a comma and the assembly it is in.
 * With .NET support off no assembly is kept once stripped.
 */
public class NdDotNETTypeReference
{
    public final String typeName;
    public final String assemblyInfo;
    public final String[] dependentAssemblyInfos;

    private NdDotNETTypeReference(String typeName, String assemblyInfo)
    {
        this.typeName = typeName;
        this.assemblyInfo = assemblyInfo;
        this.dependentAssemblyInfos = null;
    }

    public static NdDotNETTypeReference parse(String reference)
    {
        // Only the first comma splits: "A.B, Lib, Version=x" gives type "A.B" and assembly "Lib,
        // Version=x". A null reference throws NullPointerException.
        int comma = reference.indexOf(',');
        if (comma < 0) {
            return new NdDotNETTypeReference(reference.trim(), null);
        }
        String assembly = reference.substring(comma + 1).trim();
        // An empty or blank assembly after the comma gives null, the same as having no comma.
        return new NdDotNETTypeReference(reference.substring(0, comma).trim(), assembly.length() == 0 ? null : assembly);
    }

    /**
     * Which assemblies are part of the runtime is known only with .NET support; with it off, the
     * reference keeps its type name alone.
     */
    public NdDotNETTypeReference stripAdvisorCORLIBAndGACDependentAssemblies()
    {
        return new NdDotNETTypeReference(typeName, null);
    }

    public static String getResourcePropertyValue(String className, NdAssemblyInfo assemblyInfo)
    {
        // Throws whatever the arguments are.
        throw new NdDotNETSupportException("assembly-qualified type names");
    }
}
