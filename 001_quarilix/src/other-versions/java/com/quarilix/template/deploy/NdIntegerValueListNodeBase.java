/*
 * Supplies the long-typed reads and conversions shared by integer value list nodes, on top of the
 * instantiation list held by NdValueListNodeBase. Values move between long and the list's Java
 * objects through NdIntegerValueNode.toObject and toLong, and caller positions are view indexes
 * mapped by getView().getListIndex before they reach the list.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public abstract class NdIntegerValueListNodeBase extends NdValueListNodeBase
{

  protected NdIntegerValueListNodeBase(NdInstantiationList ListObject) {
    super(ListObject);
  }

  protected NdIntegerValueListNodeBase(NdInstanceNode objectName) {
    super(objectName);
  }

  protected NdIntegerValueListNodeBase() {
    super();
  }

  /**
  *   Get the set of allowed display values.
  *
  */
  public String[] getAllowedDisplayValues() {
    return (String[])(String[])getInstantiationList().getAllowedDisplayValues()    ;
    }


  /**
  *   Get the set of allowed values.
  *
  */
  public long[] getAllowedValues() {

    Object[] objectvals=
     getInstantiationList().getAllowedJavaValues();
    int n=objectvals.length;
    long[] res=new long[n];
    for(int i=0;i<n;++i)
    {
      // toLong casts to Long, so every allowed value must be a Long or this throws
      // ClassCastException.
      res[i]= NdIntegerValueNode.toLong(objectvals[i]);
    }
    return res;
    }

  /**
  *   Convert a given long value to a display value.
  *
  */
  public String convertValueToString(long objectName) {
    // The long is boxed into a Long so the list can format it like any stored value.
    return getInstantiationList().convertJavaObjectToString((NdIntegerValueNode.toObject(objectName)
)
      );
    }

  /**
  *   Convert a given display value to a long value.
  *
  */
  public long convertStringToValue(String objectName)
  {
    return (NdIntegerValueNode.toLong((getInstantiationList().convertStringToJavaObject(objectName)
))
      );
    }

  /* Implementation support */

  NdIntegerValueNode wrapItem(NdValuedInstance entity) {
    // Type checking is off because items come from a list already typed for integer values.
    return new NdIntegerValueNode(entity,false);
    }

  public NdIntegerValueNode getItem(int index) {
    // Maps the view position to the list index, then wraps that element.
    return wrapItem((NdValuedInstance)getInstantiationList().getElement(getView().getListIndex(index)));
    }

  public void remove(NdIntegerValueNode node) {
    super.removeItem(node);
  }

   /* Type definition */


  final static NdInstanceNodeType nodeType = new NdInstanceNodeType("com.quarilix.template.deploy.NdIntegerValueListNodeBase"
, new String[]{"com.quarilix.template.deploy.NdObjectValueListNode","com.quarilix.template.deploy.NdObjectModifiableListNode",    },
    NdIntegerValueNode.nodeType,false);
}
