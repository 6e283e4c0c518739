package com.quarilix.objects.base;

/**
 * Describes a collection type: a container of values of one type, indexed or keyed by values of
 * another.
 */
public interface NdExternalCollectionTypeDescriptor extends NdExternalTypeDescriptor
{
    /**
     * The type of the values the collection holds.
     */
    NdExternalTypeDescriptor getContainedTypeDescriptor();

    /**
     * The type of the keys, or null for a collection indexed by position.
     */
    NdExternalTypeDescriptor getKeyTypeDescriptor();

    /**
     * The native type of the container itself; a <code>java.lang.Class</code> for a Java
     * collection.
     */
    Object getContainerNativeTypeDescriptor();
}
