/*
 * Editable-file wrapper for a BOM repository item. It never returns an instance and never reports
 * being stored separately.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromItem;

public class NdRmaBomFileImpl
    extends RmaEditableFileBase
    implements NdRmaBomFile
{
    public NdRmaBomFileImpl(
        NdPromItem itemIn,
        NdRmaProject projectIn,
        NdRmaDirectory parentIn)
    {
        super(itemIn, projectIn, parentIn);
    }

    public NdRmaInstance getInstance()
    {
        return null;
    }

    public boolean isStoredSeparately()
    {
        return false;
    }
}
