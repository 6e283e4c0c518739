/*
 * Presents a list of date values as a selection node. Items are found by NdDate value or by
 * display string, can be added either way, and each comes back as an NdDateValueNode from
 * wrapInstance. Adding works on the backing instantiation list directly: an element is created for
 * the list, placed in it, and then given its value. Positions given by callers are mapped from
 * view positions to list indexes by getView(). The static nodeType is what the checking
 * constructor and setBLAZE_DelegateNode validate against.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDate;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdDateValueSelectionNode extends NdDateValueListNodeBase
{
   public NdDateValueSelectionNode(NdInstantiationList instantiationList, boolean checkNodeTypeIsNotNull)
   {
      // checkType runs with the caller's flag before the superclass receives the list, and its
      // result is cast back to NdInstantiationList.
      super(
         (NdInstantiationList) checkType(nodeType, instantiationList, checkNodeTypeIsNotNull));
   }

   public NdDateValueSelectionNode(NdInstantiationList instantiationList)
   {
      super(instantiationList);
   }

   public NdDateValueSelectionNode(NdInstanceNode delegateNode)
   {
      super(delegateNode);
   }

   public NdDateValueSelectionNode()
   {
   }

   public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
   {
      checkType(nodeType, delegateNode.toInstantiationElement(), true);
      super.setBLAZE_DelegateNode(delegateNode);
   }

   public NdInstanceNodeType getBLAZE_NodeType()
   {
      return nodeType;
   }

   public NdDateValueNode tryGetItemByValue(NdDate value)
   {
      NdDateValueNode item = null;
      // Null comes back when findByValueInView finds no match; a match is wrapped in a new node on
      // every call.
      NdValuedInstance instance = findByValueInView(value);
      if (instance != null)
         item = wrapInstance(instance);
      return item;
   }

   public NdDateValueNode tryGetItemByDisplayValue(String displayValue)
   {
      NdDateValueNode item = null;
      NdValuedInstance instance = findByDisplayValueInView(displayValue);
      if (instance != null)
         item = wrapInstance(instance);
      return item;
   }

   public NdDateValueNode getItemByValue(NdDate value)
   {
      // Unlike tryGetItemByValue there is no null check here; the instance from getByValue is
      // wrapped as returned.
      return wrapInstance(getByValue(value));
   }

   public NdDateValueNode getItemByDisplayValue(String displayValue)
   {
      return wrapInstance(getByDisplayValue(displayValue));
   }

   public NdDateValueNode addValue(NdDate value)
   {
      NdInstantiationList list = getInstantiationList();
      NdValuedInstance element = (NdValuedInstance) NdListNode.createListElement(list);
      // The element joins the list before its value is set, so if setFromJavaObject throws, the
      // new element remains in the list.
      list.addElement(element);

      element.setFromJavaObject(value);

      return wrapInstance(element);
   }

   public NdDateValueNode addValueAt(NdDate value, int position)
   {
      NdInstantiationList list = getInstantiationList();
      NdValuedInstance element = (NdValuedInstance) NdListNode.createListElement(list);
      // position counts within the view; NdDefaultListNodeView maps each index to itself, so under
      // that view position 2 inserts at list index 2.
      list.insertElementAt(element, getView().getListIndex(position));

      element.setFromJavaObject(value);

      return wrapInstance(element);
   }

   public NdDateValueNode addDisplayValue(String value)
   {
      NdInstantiationList list = getInstantiationList();
      NdValuedInstance element = (NdValuedInstance) NdListNode.createListElement(list);
      list.addElement(element);

      element.setFromDisplayValue(value);

      return wrapInstance(element);
   }

   public NdDateValueNode addDisplayValueAt(String value, int position)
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
         "com.quarilix.template.deploy.NdDateValueSelectionNode",
         new String[] {
            "com.quarilix.template.deploy.NdObjectValueSelectionNode",
            "com.quarilix.template.deploy.NdObjectSelectionNode"},
         NdDateValueNode.nodeType,
         true);
}
