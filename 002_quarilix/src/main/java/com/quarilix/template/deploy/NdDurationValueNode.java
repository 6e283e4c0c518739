/*
 * Typed wrapper that gives NdDuration and String signatures over an NdObjectValueNode delegate.
 * The delegate does the reading, writing and conversion of the valued instance, and each getter
 * casts its result. The instance constructors set the delegate, or setBLAZE_DelegateNode does. The
 * no-argument constructor leaves it null until setBLAZE_DelegateNode is called.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdDuration;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class NdDurationValueNode extends NdValueNode
{
   public NdDurationValueNode(NdValuedInstance instance, boolean checkNodeTypeIsNotNull)
   {
      // The type check uses the caller's flag; the inner NdObjectValueNode is then built with
      // false, since the check against nodeType has already run here.
      checkType(nodeType, instance, checkNodeTypeIsNotNull);
      delegate = new NdObjectValueNode(instance, false);
   }

   public NdDurationValueNode(NdValuedInstance instance)
   {
      this(instance, true);
   }

   public NdDurationValueNode(NdInstanceNode delegateNode)
   {
      setBLAZE_DelegateNode(delegateNode);
   }

   public NdDurationValueNode()
   {
   }

   public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
   {
      // Replaces any existing delegate. The element from delegateNode is checked against nodeType
      // with the flag set to true, and the value checkType returns becomes the new inner node's
      // instance.
      delegate =
         new NdObjectValueNode(
            (NdValuedInstance)
            checkType(nodeType, delegateNode.toInstantiationElement(), true),
            false);
   }

   public String getBLAZE_NodeName()
   {
      String result = null;
      // Guards the null delegate left by the no-argument constructor and returns null in that
      // case. Value methods such as getValue have no such guard and throw NullPointerException in
      // that state.
      if (delegate != null)
      {
         result = delegate.getBLAZE_NodeName();
      }
      return result;
   }

   public NdDuration getValue()
   {
      return (NdDuration)
         delegate.getValue();
   }

   public void setValue(NdDuration value)
   {
      delegate.setValue(value);
   }

   public String getDisplayValue()
   {
      return
         (String)
            delegate.getDisplayValue();
   }

   public void setDisplayValue(String value)
   {
      delegate.setDisplayValue(value);
   }

   public NdDuration getDefaultValue()
   {
      return (NdDuration)
         delegate.getDefaultValue();
   }

   public String getDefaultDisplayValue()
   {
      return
         (String)
            delegate.getDefaultDisplayValue();
   }

   public String [] getAllowedDisplayValues()
   {
      return
         (String [])
            delegate.getAllowedDisplayValues();
   }

   public NdDuration [] getAllowedValues()
   {
      return
         (NdDuration [])
            delegate.getAllowedValues();
   }

   public String convertValueToString(NdDuration value)
   {
      return delegate.convertValueToString(value);
   }

   public NdDuration convertStringToValue(String value)
   {
      return
         (NdDuration)
            delegate.convertStringToValue(value);
   }

   public String toString()
   {
      String result = null;
      if (delegate != null)
      {
         result = getDisplayValue();
      }
      return result;
   }

   public NdInstanceNodeType getBLAZE_NodeType()
   {
      return nodeType;
   }

   protected NdInstantiationElement toInstantiationElement()
   {
      return delegate.toInstantiationElement();
   }

   static final NdInstanceNodeType nodeType =
      new NdInstanceNodeType(
         "com.quarilix.template.deploy.NdDurationValueNode",
         new String[] {"com.quarilix.template.deploy.NdObjectValueNode"});

   private NdObjectValueNode delegate;
}
