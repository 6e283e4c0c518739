/*
 * Serializable holder for the string that names an assembly and for the configurations of the
 * assemblies it references. Both values are set through the constructor or the setters and are
 * returned exactly as stored, with no checks.
 */
package com.quarilix.dynobj;

import java.io.Serializable;

/**
 * Names the .NET assembly that holds a factory's class, and the assemblies it references.
 */
public class NdAssemblyConfig implements Serializable {
    private String assemblyInfo;
    /**
     * Stored and returned as the same array reference; null until it is set.
     */
    private NdReferencedAssemblyConfig[] referencedAssemblyConfig;

    public NdAssemblyConfig() {
    }

    public NdAssemblyConfig(String assemblyInfo) {
        this.assemblyInfo = assemblyInfo;
    }

    public String getAssemblyInfo() {
        return assemblyInfo;
    }

    public void setAssemblyInfo(String assemblyInfo) {
        this.assemblyInfo = assemblyInfo;
    }

    public NdReferencedAssemblyConfig[] getReferencedAssemblyConfig() {
        return referencedAssemblyConfig;
    }

    public void setReferencedAssemblyConfig(NdReferencedAssemblyConfig[] referencedAssemblyConfig) {
        this.referencedAssemblyConfig = referencedAssemblyConfig;
    }
}
