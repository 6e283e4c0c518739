/*
 * Mutable holder of editability, patchability and any patch restriction, starting as false, false
 * and null.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.query.java.diff.patch.NdPromPatchRestriction;

public class NdRmaPatchInfo
{
   public boolean isEditable = false;
   public boolean isPatchable = false;
   public NdPromPatchRestriction restriction = null;
}
