/*
 * Selection node over a list of NdDuration values. It offers lookup by value or display string and
 * insertion of either, and each found or added element is handed back as a fresh
 * NdDurationValueNode from the base's wrapInstance. Insertions work on the instantiation list
 * itself: a new element is created for the list and put at the end or at a view position
 * translated by getView(). Only then is it given its value. Type checks against nodeType guard
 * construction and delegate replacement.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDuration;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdDurationValueSelectionNode extends NdDurationValueListNodeBase
{
   public NdDurationValueSelectionNode(
      NdInstantiationList instantiationList, boolean checkNodeTypeIsNotNull)
   {
      super(
         (NdInstantiationList) checkType(nodeType, instantiationList, checkNodeTypeIsNotNull));
   }

   public NdDurationValueSelectionNode(NdInstantiationList instantiationList)
   {
      // Passes true, so the one-argument constructor always applies the type check.
      this(instantiationList, true);
   }

   public NdDurationValueSelectionNode(NdInstanceNode delegateNode)
   {
      super(delegateNode);
   }

   public NdDurationValueSelectionNode()
   {
   }

   public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
   {
      // This checks against the selection node's own nodeType. The superclass call then checks
      // against the base's nodeType, so the delegate must pass both.
      checkType(nodeType, delegateNode.toInstantiationElement(), true);
      super.setBLAZE_DelegateNode(delegateNode);
   }

   public NdInstanceNodeType getBLAZE_NodeType()
   {
      return nodeType;
   }

   public NdDurationValueNode tryGetItemByValue(NdDuration value)
   {
      NdDurationValueNode item = null;
      // Returns null when findByValueInView yields nothing; otherwise a new wrapper is built.
      NdValuedInstance instance = findByValueInView(value);
      if (instance != null)
         item = wrapInstance(instance);
      return item;
   }

   public NdDurationValueNode tryGetItemByDisplayValue(String displayValue)
   {
      NdDurationValueNode item = null;
      NdValuedInstance instance = findByDisplayValueInView(displayValue);
      if (instance != null)
         item = wrapInstance(instance);
      return item;
   }

   public NdDurationValueNode getItemByValue(NdDuration value)
   {
      // The instance from getByValue is wrapped with no null check, unlike the try variant above.
      return wrapInstance(getByValue(value));
   }

   public NdDurationValueNode getItemByDisplayValue(String displayValue)
   {
      return wrapInstance(getByDisplayValue(displayValue));
   }

   public NdDurationValueNode addValue(NdDuration value)
   {
      NdInstantiationList list = getInstantiationList();
      NdValuedInstance element = (NdValuedInstance) NdListNode.createListElement(list);
      list.addElement(element);

      element.setFromJavaObject(value);

      return wrapInstance(element);
   }

   public NdDurationValueNode addValueAt(NdDuration value, int position)
   {
      NdInstantiationList list = getInstantiationList();
      NdValuedInstance element = (NdValuedInstance) NdListNode.createListElement(list);
      // The view position is converted first; under NdDefaultListNodeView, position 0 stays list
      // index 0.
      list.insertElementAt(element, getView().getListIndex(position));

      element.setFromJavaObject(value);

      return wrapInstance(element);
   }

   public NdDurationValueNode addDisplayValue(String value)
   {
      NdInstantiationList list = getInstantiationList();
      NdValuedInstance element = (NdValuedInstance) NdListNode.createListElement(list);
      list.addElement(element);

      // setFromDisplayValue parses the string only after the element is inserted, so a failure
      // there leaves the inserted element in the list.
      element.setFromDisplayValue(value);

      return wrapInstance(element);
   }

   public NdDurationValueNode addDisplayValueAt(String value, int position)
   {
      NdInstantiationList list = getInstantiationList();
      NdValuedInstance element = (NdValuedInstance) NdListNode.createListElement(list);
      list.insertElementAt(element, getView().getListIndex(position));

      element.setFromDisplayValue(value);

      return wrapInstance(element);
   }

   public String getPARAM_RemoveDisplayValue()
   {
      return super.getPARAM_RemoveDisplayValue();
   }

   public String getPARAM_RemoveValue()
   {
      return super.getPARAM_RemoveValue();
   }

   public String getACTION_RemoveValue(String path)
   {
      return super.getACTION_RemoveValue(path);
   }

   public String getACTION_RemoveDisplayValue(String path)
   {
      return super.getACTION_RemoveDisplayValue(path);
   }

   static final NdInstanceNodeType nodeType =
      new NdInstanceNodeType(
         "com.quarilix.template.deploy.NdDurationValueSelectionNode",
         new String[] {
            "com.quarilix.template.deploy.NdObjectValueSelectionNode",
            "com.quarilix.template.deploy.NdObjectSelectionNode"},
         NdDurationValueNode.nodeType,
         true);
}
