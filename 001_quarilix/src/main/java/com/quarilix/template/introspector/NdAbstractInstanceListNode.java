/*
 * Contract for an introspector node that wraps a list: it reports the item count, the add, delete
 * and duplicate rules, and indexed access to item nodes, and it serves as its own clipboard and
 * paste container.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaClipboardObjectContainer;
import com.quarilix.rma.NdRmaPasteTargetContainer;

public interface NdAbstractInstanceListNode 
   extends NdAbstractInstanceNode, NdRmaClipboardObjectContainer, NdRmaPasteTargetContainer  {

   // Data Methods
   public int getCount();
   public boolean allowsDuplicates();
   public boolean canAdd();
   public boolean canAddCount(int count);
   public boolean canDelete();

   // Accessors
   public NdInstanceNode getListItemNode(int index);

}
