/*
 * Shared base for string-valued lists and selections. It wraps an instantiation list and returns
 * each element as an NdStringValueNode. A position in the node's view is turned into a position in
 * the underlying list through getView().getListIndex before the element is read. Subclasses check
 * their own TYPE and then call this class's delegate check, so a delegate passes both checks.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/** 
 * Base class for lists of string-typed <code>value</code> nodes.
 * <p>
 * This node is compatible with the types <code>com.quarilix.template.deploy.NdObjectValueListNode</code> and
 * <code>com.quarilix.template.deploy.NdObjectModifiableListNode</code>.</p>
 */
public abstract class NdStringValueListNodeBase extends NdValueListNodeBase {

    protected NdStringValueListNodeBase(NdInstantiationList instantiationList) {
        super(instantiationList);
    }

    protected NdStringValueListNodeBase(NdInstanceNode instanceNode) {
        super(instanceNode);
    }


    protected NdStringValueListNodeBase() {
    }


    /** 
     * Sets the delegate node for the instance node.
     * @param instanceNode instance node to attach to the instance node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode instanceNode) {

        // The delegate must pass the BASE_TYPE check before the parent class attaches it.
        NdInstanceNode.checkType(BASE_TYPE, instanceNode.toInstantiationElement(), true);
        super.setBLAZE_DelegateNode(instanceNode);

    }

    
    public String[] getAllowedDisplayValues() {
	// The cast succeeds only if the list really returns a String[] array; any other array type
	// throws ClassCastException.
	return (String[]) ((String[])getInstantiationList().getAllowedDisplayValues());
    }
    
    
    public String[] getAllowedValues() {
	return (String[]) ((String[])getInstantiationList().getAllowedJavaValues());
    }


    NdStringValueNode wrapValue(NdValuedInstance element) {
        // Passing false means no type check runs on each element that is wrapped.
        return new NdStringValueNode(element, false);
    }


    public NdStringValueNode getItem(int index) {
        // The index is a position in the view, and getListIndex converts it to the underlying list
        // position before the lookup.
        return wrapValue((NdValuedInstance)(getInstantiationList().getElement(getView().getListIndex(index))));
    }


    public void remove(NdStringValueNode element) {
        super.removeItem(element);

    }


    static final NdInstanceNodeType BASE_TYPE = 
        new NdInstanceNodeType("com.quarilix.template.deploy.NdStringValueListNodeBase", new String[] {
            "com.quarilix.template.deploy.NdObjectValueListNode",
            "com.quarilix.template.deploy.NdObjectModifiableListNode", }, NdStringValueNode.TYPE, false);

}
