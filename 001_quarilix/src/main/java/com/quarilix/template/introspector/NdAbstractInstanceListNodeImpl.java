/*
 * Base node for a wrapped NdInstantiationList. The constructor snapshots the element count,
 * whether items can be added or deleted, and the option strings; later calls read these snapshots
 * rather than the live list. Subclasses supply getListItemNode, which setAttributes uses to pass
 * attributes down to each item. Table nodes are the exception and keep attributes to themselves.
 * The node returns itself as both its clipboard and its paste container.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaClipboardObjectContainer;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaPasteTargetContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProject;

import java.util.Hashtable;

public abstract class NdAbstractInstanceListNodeImpl extends NdAbstractInstanceNodeImpl implements NdAbstractInstanceListNode {

   private int elementCount;
   private boolean duplicatesAllowed;
   private boolean addable = false;
   private boolean deletable = false;
   private String[] valueOptions;
   private String[] cachedAllowedValues;
   
   /**
    * Deletable only while the count exceeds the minimum (minimum 1, count 2 gives true). Addable
    * when the maximum is unlimited or the count is below it. Duplicates are allowed only for
    * non-selection lists.
    */
   NdAbstractInstanceListNodeImpl(NdInstantiationList nestedList, NdRmaInstance introspectedRmaInstance) throws NdTemplateException {
      super(nestedList, introspectedRmaInstance);
      elementCount = nestedList.getElementCount();
      if (elementCount > nestedList.getMinimum()) {
         deletable = true;
      }
      if (nestedList.hasUnlimitedMaximum() || (elementCount < nestedList.getMaximum())) {
         addable = true;
      }
      NdInstantiationList nestedListAsList = nestedList;
      duplicatesAllowed = !nestedList.isSelection();
      
      // Selection lists offer only their unselected values, so an already chosen value is not
      // offered again.
      Object[] displayValues = nestedList.isSelection() ? nestedListAsList.getUnselectedDisplayValues() : nestedListAsList.getAllowedDisplayValues();
      valueOptions = new String[displayValues.length];
      NdPromProject project = nestedList.getInstantiation().getManager().getProject();
      // The lock covers every display-to-string conversion and is released in finally, even if a
      // conversion throws.
      project.acquireLock();
      try {
         for (int i = 0; i < displayValues.length; i++) {
            valueOptions[i] = nestedList.convertDisplayValueToString(displayValues[i]);
         }
      } finally {
         project.releaseLock();
      }
   }
   
   // Data Methods
   public int getCount() { return elementCount; }
   public boolean isList() { return true; }
   public boolean allowsDuplicates() { return duplicatesAllowed; }

   public boolean canAdd() { return addable; }
   /**
    * Combines the snapshot count with the live maximum. With a maximum of 5 and a count of 3,
    * adding 2 gives 5 <= 5, which is true; adding 3 gives false.
    */
   public boolean canAddCount(int count) {
      if (!canAdd()) return false;
      NdInstantiationList instantiationList = (NdInstantiationList) getInstantantiationElement();
      return instantiationList.hasUnlimitedMaximum() ||
         (getCount() + count) <= instantiationList.getMaximum();
   }
   public boolean canDelete() { return deletable; }
   public String[] getValueOptions() { return valueOptions; }
   /**
    * For lists of selection values, return unselected values
    * otherwise allowed values
    */
   protected String[] getAllowedInstantiationValues() {
     // Filled lazily on the first call under the project lock. Nothing here clears it afterwards,
     // so later list changes are not reflected.
     if (cachedAllowedValues == null) {
        NdInstantiationList instance = (NdInstantiationList) getInstantantiationElement();
        NdPromProject project = instance.getInstantiation().getManager().getProject();
        project.acquireLock();
        try {
           cachedAllowedValues = instance.isSelection() ? 
              instance.getUnselectedInstantiationValues() :
                 instance.getAllowedInstantiationValues();
        } finally {
           project.releaseLock();
        }
     }
     return cachedAllowedValues;
   }
     
   // Accessors
   public abstract NdInstanceNode getListItemNode(int index);
   
   void setAttributes(Hashtable attributeCache) {
      super.setAttributes(attributeCache);
      
      /* 
       * Pass the attribute cache on to all list items, except for table nodes.
       */
      if (this instanceof NdTableNode) return;
      int count = getCount();
      for (int i = 0; i < count; i++) {
         NdAbstractInstanceNodeImpl listItemNode = (NdAbstractInstanceNodeImpl) getListItemNode(i);
         listItemNode.setAttributes(attributeCache);
      }         
   }
   
   // Clipboard Methods
   public NdRmaClipboardObjectContainer getClipboardObjectContainer() {
      return this;  
   }
   public NdRmaPasteTargetContainer getPasteTargetContainer() {
      return this;  
   }
   
   // Accessors (Implementation)
   
   /**
    * Determines if the argument and this node define the contents of the same list.
    */
   public boolean isContentEqual(Object target) {
      // A target that is not an instance node never matches.
      if (!(target instanceof NdAbstractInstanceNode)) return false;
      NdInstantiationElement element = (NdInstantiationElement) ((NdAbstractInstanceNode) target).getInstantantiationElement();
      // for defined lists, get the instantiation template.
      NdInstantiationElement targetParent = element.referencesTemplate() ? element.getParent() : element;
      NdInstantiationElement parent = (NdInstantiationElement) getInstantantiationElement();
      NdInstantiationElement myParent = parent.referencesTemplate() ? parent.getParent() : parent;
      return (myParent == targetParent);
   }

   /**
    * The arrays are cloned so the copy's cache and options are not the same array objects as the
    * original's.
    */
   public Object clone() {
      NdAbstractInstanceListNodeImpl copy = (NdAbstractInstanceListNodeImpl) super.clone();
      copy.cachedAllowedValues = cachedAllowedValues != null ? cachedAllowedValues.clone() : cachedAllowedValues;
      copy.valueOptions = valueOptions != null ? valueOptions.clone() : valueOptions;
      return copy;
   }
   

}
