package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class NdIntegerValueNode extends NdValueNode
{
  /* Conversion routines */

  static Object toObject(long SourceVal) {
    // Boxes to Long, the Java value type exchanged with the delegate.
    return new Long(SourceVal);
    }

  /**
   * sourceVal must be a non-null Long. Null throws NullPointerException and any other type throws
   * ClassCastException, including an unset value in getValue or getDefaultValue.
   */
  static long toLong(Object sourceVal){return ((Long)sourceVal).longValue();}
   /* special constructor */
  public NdIntegerValueNode(NdValuedInstance ObjectValue, boolean TypeChecking) {

  // The check, when enabled, runs before the delegate is built. The inner object node skips its
  // own check, so the check is done at most once.
  NdInstanceNode.checkType(NdIntegerValueNode.nodeType,ObjectValue,TypeChecking);
  delegate = new NdObjectValueNode(ObjectValue, false);


    }

  public NdIntegerValueNode(NdValuedInstance ObjectValue) {
    this(ObjectValue,true);
    }

  /**
   * Unlike the two-argument constructor, this path always type-checks, through
   * setBLAZE_DelegateNode.
   */
  public NdIntegerValueNode(NdInstanceNode newDelegate) {
    this.setBLAZE_DelegateNode(newDelegate);
  }



  /**
   * Leaves delegate null. Until a delegate is set, getBLAZE_NodeName and toString return null and
   * the value accessors throw NullPointerException.
   */
  public NdIntegerValueNode() {
    super();
  }

  /* Delegation support */

  public void setBLAZE_DelegateNode(NdInstanceNode objectName) {
    // The element is checked against this class's node type, then wrapped in a new object node.
    // objectName itself is not kept.
    NdValuedInstance castElt=(NdValuedInstance) NdInstanceNode.checkType(nodeType, objectName.toInstantiationElement(), true);
    this.delegate = new NdObjectValueNode(castElt, false);
  }

  public String getBLAZE_NodeName()
  {
    String nodeName=null;

    if(this.delegate !=null)
    {
      nodeName = this.delegate.getBLAZE_NodeName();
    }
    return nodeName;

  }

  /* State operations */

  public long getValue() {
   return toLong(delegate.getValue());
  }

  public void setValue(long newVal) {
    delegate.setValue(toObject(newVal));
  }

  public String getDisplayValue() {
    return (String)delegate.getDisplayValue();
  }

  public void setDisplayValue(String newVal) {
    delegate.setDisplayValue(newVal);
  }

  public long getDefaultValue() {
    return toLong(delegate.getDefaultValue());
  }

  public String getDefaultDisplayValue() {
    return (String)delegate.getDefaultDisplayValue();
  }

  public String[] getAllowedDisplayValues() {
    return (String[])(String[])delegate.getAllowedDisplayValues();
  }


   /**
      Get the set of allowed values.

      @return The set of permissible values for this item.
  */ 
  public long[] getAllowedValues() {
    Object[] objectvals=
      delegate.getAllowedValues();
    int n=objectvals.length;
    long[] res=new long[n];
    for(int i=0;i<n;++i)
    {
      res[i]= toLong(objectvals[i]);
    }
    return res;
  }

   /**
      Convert a given long value to a display value.

    @return The display value corresponding to given value.
  */
  public String convertValueToString(long objectName) {
    return delegate.convertValueToString(toObject(objectName)
    );
  }
  /**
    Convert a given display value to a long value.

    @return The value corresponding to given display value.
  */
  public long convertStringToValue(String objectName) {
    return toLong(delegate.convertStringToValue(
    objectName
    ));
  }

  public String toString() {
    String res=null;
    // Returns null rather than throwing when no delegate has been set.
    if(delegate!=null)res=getDisplayValue();
    return res;
  }

  // Get the type of object
  public NdInstanceNodeType getBLAZE_NodeType()
  {
    return nodeType;
  }

  /* Implementation support */

  protected NdInstantiationElement toInstantiationElement() {
    // The element comes from the wrapped object node, so the delegate must be set.
    return delegate.toInstantiationElement();
  }

  private NdObjectValueNode delegate;
  /* Type definition */


  final static NdInstanceNodeType nodeType = new NdInstanceNodeType("com.quarilix.template.deploy.NdIntegerValueNode"
    , new String[]{"com.quarilix.template.deploy.NdObjectValueNode",    }
);
}
