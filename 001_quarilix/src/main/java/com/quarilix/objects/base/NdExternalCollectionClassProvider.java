/*
 * Collection classes are found from a collection type descriptor, with a mapper supplied to
 * resolve types, and can all be discarded at once; import failures surface as
 * NdClassImportException.
 */
package com.quarilix.objects.base;

/**
 * A class provider that makes the collection classes of its classes when they are first asked
 * for.
 */
public interface NdExternalCollectionClassProvider extends NdExternalClassProvider
{
    NdExternalClass findExternalCollectionClass(NdExternalClassImplementationMapper mapper, NdExternalCollectionTypeDescriptor collectionType)
        throws NdClassImportException;

    /**
     * Forgets the collection classes made so far.
     */
    void removeAllExternalCollectionClasses();
}
