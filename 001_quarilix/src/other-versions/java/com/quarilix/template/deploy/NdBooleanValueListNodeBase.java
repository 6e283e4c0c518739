package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Node extension for attaching boolean data nodes to template lists.
 * <p/>
 * <DL>
 * <DT><B>Role:</B></DT>
 * <DD>
 * Node extension class for BOOLEAN_VALUE_LIST items.
 * </DD>
 * </DL>
 */
public abstract class NdBooleanValueListNodeBase
    extends NdValueListNodeBase {


    /**
     * Constructor which initializes the node with an instantiation list
     * element.<P>
     *
     * @param instListArg  instantiation list element to be attached to the node.
     */
    protected NdBooleanValueListNodeBase(NdInstantiationList instListArg) {
        super(instListArg);
    }

    /**
     * Constructor which initializes the node from another node.<P>
     *
     * @param node instantiation list node to be attached to the node.
     */
    protected NdBooleanValueListNodeBase(NdInstanceNode node) {
        super(node);
    }

    /**
     * Default constructor. A node must be initialized before it can be used,
     * e.g. through {@link #setBLAZE_DelegateNode}.
     */
    protected NdBooleanValueListNodeBase() {
    }

    /**
     * Get the allowed display values for the list.
     */
    public String[] getAllowedDisplayValues() {
        // The cast needs the list to return an actual String[].
        return (String[]) getInstantiationList().getAllowedDisplayValues();
	}

    /**
     * Get the allowed object values for the list.
     */
    public boolean[] getAllowedValues() {
        // Each allowed value goes through toBooleanValue, so null or any value not equal to
        // Boolean.TRUE becomes false.
        Object[] objectValues = getInstantiationList().getAllowedJavaValues();
        int length = objectValues.length;
        boolean[] values = new boolean[length];

        for (int index = 0; index < length; index++) {
            values[index] = NdBooleanValueNode.toBooleanValue(objectValues[index]);
        }
        return values;
	}

    /**
     * Convert a value to its string form using the list's conversion.
     */
    public String convertValueToString(
        boolean value) {
        // The primitive is boxed to the shared Boolean constant before the list converts it.
        return
            getInstantiationList().convertJavaObjectToString(NdBooleanValueNode.toBooleanObject(value));
    }


    /**
     * Convert a string to a value using the list's conversion.
     */
    public boolean convertStringToValue(String value) {
        // A null or non-Boolean result from the conversion reads as false.
        return NdBooleanValueNode.toBooleanValue(getInstantiationList().convertStringToJavaObject(value));
	}



    /**
     * Create an item node for an instance.
     */
    NdBooleanValueNode newItemNode(NdValuedInstance instance) {
        // This skips the type check, because the instance comes from this node's own list.
        return new NdBooleanValueNode(instance, false);
    }

    /**
     * subscript operator
     */
    public NdBooleanValueNode getItem(int index) {
        // translate the request index into possibly stored index value
        int listIndex = getView().getListIndex(index);
        return
            newItemNode(
                (NdValuedInstance)
                    getInstantiationList().getElement(listIndex));
    }


    /**
     * Remove an element from the list.
     */
    public void remove(
        NdBooleanValueNode item) {
        // The item is removed through the generic node removal of the superclass.
        super.removeNode(item);
    }

}
