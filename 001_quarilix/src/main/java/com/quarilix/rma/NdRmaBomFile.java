/*
 * Marks editable RMA files that hold BOM content, adding no members.
 */
package com.quarilix.rma;

public interface NdRmaBomFile
    extends NdRmaEditableFile
{
}
