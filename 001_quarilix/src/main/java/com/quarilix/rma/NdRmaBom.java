/*
 * BOM file content that lists its classes and enumerations.
 */
package com.quarilix.rma;

public interface NdRmaBom
    extends NdRmaFileContent
{
    NdRmaClass[] getClasses()
        throws NdRMAException;

    NdRmaEnumeration[] getEnumerations()
        throws NdRMAException;
}
