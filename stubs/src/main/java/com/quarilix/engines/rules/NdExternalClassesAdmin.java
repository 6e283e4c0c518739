// Stand-in for the rule engine's NdExternalClassesAdmin: the admin of the classes a class provider resource imports.
// The stand-in has no admin for any kind of resource, so callers report the kind as not supported.
package com.quarilix.engines.rules;

public abstract class NdExternalClassesAdmin
{
    public abstract NdClassMappingInfo getClassesMappingInfo(NdClassProviderResource resource)
        throws NdResourceException;

    public abstract void addImportedClasses(NdClassProviderResource resource, NdClassMappingInfo info)
        throws NdResourceException;

    public abstract void removeImportedClasses(NdClassProviderResource resource, NdClassMappingInfo info)
        throws NdResourceException;

    public abstract void customizeImportedClasses(NdClassProviderResource resource, NdClassMappingInfo info)
        throws NdResourceException;
}
