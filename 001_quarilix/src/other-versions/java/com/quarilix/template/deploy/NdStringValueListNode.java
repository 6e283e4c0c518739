package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/** 
 * A modifiable list of string-typed <code>value</code> nodes.
 * <p>
 * This node is compatible with the types <code>com.quarilix.template.deploy.NdObjectValueListNode</code> and
 * <code>com.quarilix.template.deploy.NdObjectModifiableListNode</code>.</p>
 */
public class NdStringValueListNode extends NdStringValueListNodeBase {


    /** 
     * Constructor - creates a string value list node from an instantiation list.
     * @param instantiationList a string value list instantiation.
     * @param checkType to determine whether a type-check must be performed between this class and the instantiationList supplied, set this to <code>true</code>.
     * (Internal).
     */
    public NdStringValueListNode(NdInstantiationList instantiationList, boolean checkType) {
	// The type check is done inside the super call because Java requires super(...) to be the
	// first statement. When checkType is false, no check is made.
	super((NdInstantiationList)NdInstanceNode.checkType(TYPE, instantiationList, checkType));
    }
    
    /** 
     * Constructor - creates a string value list node from an instantiation list.
     * @param instantiationList a string value list instantiation.
     */
    public NdStringValueListNode(NdInstantiationList instantiationList) {
	this(instantiationList, true);
    }


    /** 
     * Constructor - creates a string list node from an instance node. (Internal).
     * @param instanceNode instance node.
     */
    public NdStringValueListNode(NdInstanceNode instanceNode) {
	super(instanceNode);
    }


    /**
     * Constructor - for a delegate node. (Internal).
     */
    public NdStringValueListNode() {
    }


    /** 
     * Sets the delegate node for the instance node.
     * @param instanceNode Instance node to attach to the instance node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode instanceNode) {

        // Checks against this class's TYPE before the superclass attaches the delegate. The
        // superclass then also checks BASE_TYPE.
        NdInstanceNode.checkType(TYPE, instanceNode.toInstantiationElement(), true);

        super.setBLAZE_DelegateNode(instanceNode);

    }


    /**
     * Adds a value at the end of the existing values of the attribute. 
     * @return a <code>value</code> node representing the newly added value. 
     */
    public NdStringValueNode add() {
        // The new element is appended and wrapped without a second type check.
        return wrapValue((NdValuedInstance)NdObjectModifiableListNode.createElement(getInstantiationList()));
    }

    /**
     * Adds a value before the value represented by the given index.
     * @param index index of the value before which the new value is to be positioned.
     * @return a <code>value</code> node representing the newly added value.
     */
    public NdStringValueNode addAt(int index) {
        // index counts positions in the view; getListIndex converts it to a position in the
        // underlying list.
        return wrapValue((NdValuedInstance)NdObjectModifiableListNode.createElementAt(getInstantiationList(), getView().getListIndex(index)));
    }

    public NdInstanceNodeType getBLAZE_NodeType() {
	return TYPE;
    }


    /**
     * Fixed parameter names for the add operations.
     */
    public String getPARAM_Add() {
	return "blaze_op_add";
    }

    public String getPARAM_AddAt() {
	return "blaze_op_addAt";
    }


    /**
     * Lists both compatible types and uses NdStringValueNode.TYPE as the element type;
     * NdStringValueSelectionNode passes true for the last argument.
     */
    static final NdInstanceNodeType TYPE = 
	new NdInstanceNodeType("com.quarilix.template.deploy.NdStringValueListNode", new String[] {
	    "com.quarilix.template.deploy.NdObjectValueListNode",
	    "com.quarilix.template.deploy.NdObjectModifiableListNode", }, NdStringValueNode.TYPE, false);

}
