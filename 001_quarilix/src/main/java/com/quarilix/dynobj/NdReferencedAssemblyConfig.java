/*
 * A plain serializable bean with one read-write property, assemblyInfo. Its no-argument
 * constructor lets a loader create it before setting that property.
 */
package com.quarilix.dynobj;

import java.io.Serializable;

/**
 * Names a .NET assembly that the assembly of an NdAssemblyConfig references.
 */
public class NdReferencedAssemblyConfig implements Serializable {
    private String assemblyInfo;

    public NdReferencedAssemblyConfig() {
    }

    public NdReferencedAssemblyConfig(String assemblyInfo) {
        this.assemblyInfo = assemblyInfo;
    }

    public String getAssemblyInfo() {
        return assemblyInfo;
    }

    public void setAssemblyInfo(String assemblyInfo) {
        this.assemblyInfo = assemblyInfo;
    }
}
