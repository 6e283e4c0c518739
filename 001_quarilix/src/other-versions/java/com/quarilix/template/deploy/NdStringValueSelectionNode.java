package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/** 
 * A selection of string values.
 * 
 * <p>
 * Items can be selected by value (<code>getItemByValue</code>) or
 * by display value (<code>getItemByDisplayValue</code>).
 * </p>
 *
 * <p>
 * This node is compatible with the types <code>com.quarilix.template.deploy.NdObjectValueSelectionNode</code> and
 * <code>com.quarilix.template.deploy.NdObjectSelectionNode</code>.</p>
 */
public class NdStringValueSelectionNode extends NdStringValueListNodeBase {

    /** 
     * Constructor - creates a string selection node from an instantiation list.
     * @param instantiationList a string selection instantiation.
	 * @param checkType to determine whether a type-check must be performed between this class and the instantiation supplied, set this to <code>true</code>.
     * (Internal).
     */
    public NdStringValueSelectionNode(NdInstantiationList instantiationList, boolean checkType) {
	super((NdInstantiationList)NdInstanceNode.checkType(TYPE, instantiationList, checkType));
    }
    
    /** 
     * Constructor - creates a string selection node from an instantiation list.
     * @param instantiationList a string selection instantiation.
     */
    public NdStringValueSelectionNode(NdInstantiationList instantiationList) {
	this(instantiationList, true);
    }


    /** 
     * Constructor - creates a string selection node from an instance node. (Internal).
     * @param instanceNode instance node.
     */
    public NdStringValueSelectionNode(NdInstanceNode instanceNode) {
	super(instanceNode);
    }


    /**
     * Constructor - for a delegate node. (Internal).
     */
    public NdStringValueSelectionNode() {
    }


    /** 
     * Sets the delegate node for the instance node.
     * @param instanceNode instance node to attach to the instance node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode instanceNode) {

	// Checks this class's TYPE; the superclass then checks BASE_TYPE before attaching.
	NdInstanceNode.checkType(TYPE, instanceNode.toInstantiationElement(), true);

        super.setBLAZE_DelegateNode(instanceNode);

    }

    public NdInstanceNodeType getBLAZE_NodeType() {
	return TYPE;
    }


    /** 
     * Retrieves the first allowed value that meets the given criterion 
     * or <code>null</code> if the specified element is not an allowed choice. 
     * @param value string value to seek.
     * @return element with the specified value (otherwise <code>null</code>). 
     */
    public NdStringValueNode tryGetItemByValue(String value) {
        // Returns null when no allowed value matches, instead of calling wrapValue with null.
        NdValuedInstance element = tryFindByValue(value);
        NdStringValueNode result = null;
        if (element != null)
            result = wrapValue(element);

        return result;
    }

    
    /**
     * Retrieves the first allowed value that meets the given criterion. 
     * @param value string value to seek.
     * @return element with the specified value. 
     */
    public NdStringValueNode getItemByValue(String value) {
        // What happens when no value matches is decided by findByValue; use tryGetItemByValue to
        // get null instead.
        return wrapValue((NdValuedInstance)findByValue(value));
    }


    /**
     * Retrieves the first allowed value with the given display value. 
     * The display value is a human readable form of the value.
     * @param displayValue display value.
     * @return value with a display value that matches the given value.
     */
    public NdStringValueNode getItemByDisplayValue(String displayValue) {
        return wrapValue((NdValuedInstance)findByDisplayValue(displayValue));
    }
    

    /**
     * Retrieves the first allowed value with display matching the input if one exists or <code>null</code> if not. 
     * The display value is a human readable form of the value.
     * @param displayValue display value.
     * @return value with a display value that matches the given value.
     */
    public NdStringValueNode tryGetItemByDisplayValue(String displayValue) {
        NdValuedInstance element = tryFindByDisplayValue(displayValue);
        NdStringValueNode result = null;
        if (element != null)
            result = wrapValue(element);

        return result;
    }


    /**
     * Adds a new element with the given value at the end of the list. 
     * @param value string value that represents the element to be added to the sequence.
     * @return <code>value</code> node representing the added element.
     */
    public NdStringValueNode addValue(String value) {
        NdInstantiationList list = getInstantiationList();

        // The element is added to the list before its value is set. If setFromJavaObject throws,
        // the element stays in the list.
        NdValuedInstance newElement = (NdValuedInstance)NdListNode.createListElement(list);
        list.addElement(newElement);

        newElement.setFromJavaObject(value);

        return wrapValue(newElement);
    }


    /**
     * Adds a new element with the given value at the given index.
     * @param value string value that represents the element to be added to the sequence.
     * @param index index of the element before which to place the new element. 
     * @return <code>value</code> node representing added element.
     */
    public NdStringValueNode addValueAt(String value, int index) {
        NdInstantiationList list = getInstantiationList();

        NdValuedInstance newElement = (NdValuedInstance)NdListNode.createListElement(list);
        // index is a view position and is converted to a list position before the insert. A new
        // element also stays in the list if setting its value fails.
        list.insertElementAt(newElement, getView().getListIndex(index));

        newElement.setFromJavaObject(value);

        return wrapValue(newElement);
    }
    

    /**
     * Adds a new element with the given display value at the end of the list. 
     * @param displayValue display value of the new element to be added to the sequence.
     * @return <code>value</code> node representing added element.
	 */
	public NdStringValueNode addDisplayValue(String displayValue) {
        NdInstantiationList list = getInstantiationList();

        NdValuedInstance newElement = (NdValuedInstance)NdListNode.createListElement(list);
        list.addElement(newElement);

        // The display value is converted by the element itself. A failed conversion leaves the
        // element already added to the list.
        newElement.setFromDisplayValue(displayValue);

        return wrapValue(newElement);
    }


    /**
     * Adds a new element with the given display value at the given index.
     * @param displayValue display value of the new element to be added to the sequence.
     * @param index index of the element before which to place the new element. 
     * @return <code>value</code> node representing the added element.
    */	
	public NdStringValueNode addDisplayValueAt(String displayValue, int index) {
        NdInstantiationList list = getInstantiationList();

        NdValuedInstance newElement = (NdValuedInstance)NdListNode.createListElement(list);
        list.insertElementAt(newElement, getView().getListIndex(index));

        newElement.setFromDisplayValue(displayValue);

        return wrapValue(newElement);
    }

	/**
	 * This method and the three below return exactly what the superclass returns.
	 */
	public String getPARAM_RemoveDisplayValue() {
		return super.getPARAM_RemoveDisplayValue();
	}

	public String getPARAM_RemoveValue() {
		return super.getPARAM_RemoveValue();
	}

	public String getACTION_RemoveValue(String value) {
		return super.getACTION_RemoveValue(value);
	}

	public String getACTION_RemoveDisplayValue(String displayValue) {
		return super.getACTION_RemoveDisplayValue(displayValue);
	}

    /**
     * The last argument is true here and false for NdStringValueListNode; both use
     * NdStringValueNode.TYPE as the element type.
     */
    static final NdInstanceNodeType TYPE = 
        new NdInstanceNodeType("com.quarilix.template.deploy.NdStringValueSelectionNode", new String[] {
            "com.quarilix.template.deploy.NdObjectValueSelectionNode",
            "com.quarilix.template.deploy.NdObjectSelectionNode", }, NdStringValueNode.TYPE, true);

}
