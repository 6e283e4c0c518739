package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Node extension for attaching date data nodes to template lists.
 * <p/>
 * <DL>
 * <DT><B>Role:</B></DT>
 * <DD>
 * Node extension class for DATE_VALUE_LIST items.
 * </DD>
 * </DL>
 */
public abstract class NdDateValueListNodeBase
    extends NdValueListNodeBase {


    /**
     * Constructor which initializes the node with an instantiation list
     * element.<P>
     *
     * @param instListArg  instantiation list element to be attached to the node.
     */
    protected NdDateValueListNodeBase(NdInstantiationList instListArg) {
        super(instListArg);
    }

    /**
     * Constructor which initializes the node from another node.<P>
     *
     * @param node instantiation list node to be attached to the node.
     */
    protected NdDateValueListNodeBase(NdInstanceNode node) {
        super(node);
    }

    /**
     * Default constructor. A node must be initialized before it can be used,
     * e.g. through {@link #setBLAZE_DelegateNode}.
     */
    protected NdDateValueListNodeBase() {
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
    public com.quarilix.objects.java.NdDate[] getAllowedValues() {
        // The cast holds only when the list returns an actual NdDate[], not an Object[] holding
        // dates.
        return (com.quarilix.objects.java.NdDate[]) getInstantiationList().getAllowedJavaValues();
	}


    /**
     * Convert a string to a value using the list's conversion.
     */
    public com.quarilix.objects.java.NdDate convertStringToValue(String value) {
        // The cast fails unless the conversion returns null or an NdDate.
        return
            (com.quarilix.objects.java.NdDate)getInstantiationList().convertStringToJavaObject(value);
	}



    /**
     * Convert a value to its string form using the list's conversion.
     */
    public String convertValueToString(
        com.quarilix.objects.java.NdDate value) {
        return
            getInstantiationList().convertJavaObjectToString(value);
    }

	
    /**
     * Create an item node for an instance.
     */
    NdDateValueNode newItemNode(NdValuedInstance instance) {
        // This skips the type check, because the instance comes from this node's own list.
        return new NdDateValueNode(instance, false);
    }

    /**
     * subscript operator
     */
    public NdDateValueNode getItem(int index) {
        // translate the request index into possibly stored index value
        int listIndex = getView().getListIndex(index);
        // The view index is turned into a list position before the element is fetched.
        return
            newItemNode(
                (NdValuedInstance)
                    getInstantiationList().getElement(listIndex));
    }

    /**
     * Remove an element from the list.
     */
    public void remove(
        NdDateValueNode item) {
        super.removeNode(item);
    }


    /**
     * This names the abstract base class. NdDateValueListNode declares its own NODE_TYPE, which
     * hides this field within that class.
     */
    static final NdInstanceNodeType NODE_TYPE = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdDateValueListNodeBase",
        new String[]{"com.quarilix.template.deploy.NdObjectValueListNode",
            "com.quarilix.template.deploy.NdObjectModifiableListNode"},
        NdDateValueNode.NODE_TYPE,
        false
    );

}
