package com.quarilix.objects.base;

/**
 * Supplies the external classes of one external system (Java classes, database tables, XML
 * types, ...), found by name or by their implementation type.
 */
public interface NdExternalClassProvider
{
    /**
     * Null when the provider knows no class of that name.
     */
    NdExternalClass findExternalClass(String name) throws NdClassImportException;

    /**
     * Null when the provider knows no class implemented by that type.
     */
    NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor implementation) throws NdClassImportException;

    /**
     * Whether the class was named in the provider's specification, rather than brought in by
     * another class.
     */
    boolean isExplicit(NdExternalClass cls);
}
