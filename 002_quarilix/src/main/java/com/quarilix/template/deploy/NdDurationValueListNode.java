/*
 * Adds append and insert operations to the duration list base. Each creates a new element in the
 * backing instantiation list through NdObjectModifiableListNode and returns it wrapped as an
 * NdDurationValueNode. Construction and setBLAZE_DelegateNode check the list or delegate against
 * this class's nodeType.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdDurationValueListNode extends NdDurationValueListNodeBase
{
   public NdDurationValueListNode(
      NdInstantiationList instantiationList, boolean checkNodeTypeIsNotNull)
   {
      super(
         (NdInstantiationList) checkType(nodeType, instantiationList, checkNodeTypeIsNotNull));
   }

   public NdDurationValueListNode(NdInstantiationList instantiationList)
   {
      // Delegates with the flag set to true, so the one-argument form always runs the type check.
      this(instantiationList, true);
   }

   public NdDurationValueListNode(NdInstanceNode delegateNode)
   {
      super(delegateNode);
   }

   public NdDurationValueListNode()
   {
   }

   public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
   {
      checkType(nodeType, delegateNode.toInstantiationElement(), true);
      super.setBLAZE_DelegateNode(delegateNode);
   }

   public NdDurationValueNode add()
   {
      return wrapInstance((NdValuedInstance)
         NdObjectModifiableListNode.appendNewElement(getInstantiationList()));
   }

   public NdDurationValueNode addAt(int pos)
   {
      // pos is a view index, and getView() turns it into a list index before insertion; under
      // NdDefaultListNodeView, pos 0 becomes list index 0.
      return wrapInstance((NdValuedInstance)
         NdObjectModifiableListNode.insertNewElementAt(getInstantiationList(),
            getView().getListIndex(pos)));
   }

   public NdInstanceNodeType getBLAZE_NodeType()
   {
      return nodeType;
   }

   public String getPARAM_Add()
   {
      return "blaze_op_add";
   }

   public String getPARAM_AddAt()
   {
      return "blaze_op_addAt";
   }

   static final NdInstanceNodeType nodeType =
      new NdInstanceNodeType(
         "com.quarilix.template.deploy.NdDurationValueListNode",
         new String[] {
            "com.quarilix.template.deploy.NdObjectValueListNode",
            "com.quarilix.template.deploy.NdObjectModifiableListNode"},
         NdDurationValueNode.nodeType,
         false);
}
