/*
 * Shared base for duration list nodes. It asks the backing instantiation list to convert between
 * NdDuration and strings and to list the allowed values. It hands out list positions as
 * NdDurationValueNode wrappers through getItem and wrapInstance.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDuration;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public abstract class NdDurationValueListNodeBase extends NdValueListNodeBase
{
   protected NdDurationValueListNodeBase(NdInstantiationList instantiationList)
   {
      super(instantiationList);
   }

   protected NdDurationValueListNodeBase(NdInstanceNode delegateNode)
   {
      super(delegateNode);
   }

   protected NdDurationValueListNodeBase()
   {
   }

   public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
   {
      // Here nodeType is this class's static field, not a subclass's, because static fields are
      // not overridden. A subclass that checks its own type and then calls this method therefore
      // subjects the delegate to both checks.
      checkType(nodeType, delegateNode.toInstantiationElement(), true);
      super.setBLAZE_DelegateNode(delegateNode);
   }

   public String [] getAllowedDisplayValues()
   {
      // The list's result is cast to String[]; any other array type raises ClassCastException
      // here.
      return (String [])
         getInstantiationList().getAllowedDisplayValues();
   }

   public NdDuration [] getAllowedValues()
   {
      return (NdDuration [])
         getInstantiationList().getAllowedJavaValues();
   }

   public String convertValueToString(NdDuration value)
   {
      return
         getInstantiationList().convertJavaObjectToString(
            value);
   }

   public NdDuration convertStringToValue(String value)
   {
      return
         (NdDuration)
            getInstantiationList().convertStringToJavaObject(
               value);
   }

   NdDurationValueNode wrapInstance(NdValuedInstance instance)
   {
      // A new wrapper is built on every call, so two lookups of the same element give distinct
      // objects that are not == to each other.
      return new NdDurationValueNode(instance, false);
   }

   public NdDurationValueNode getItem(int pos)
   {
      return wrapInstance((NdValuedInstance)
         getInstantiationList().getElement(getView().getListIndex(pos)));
   }

   public void remove(NdDurationValueNode item)
   {
      super.removeNode(item);
   }

   static final NdInstanceNodeType nodeType =
      new NdInstanceNodeType(
         "com.quarilix.template.deploy.NdDurationValueListNodeBase",
         new String[] {
            "com.quarilix.template.deploy.NdObjectValueListNode",
            "com.quarilix.template.deploy.NdObjectModifiableListNode"},
         NdDurationValueNode.nodeType,
         false);
}
