package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Node extension for a set of enumeration values.
 * <p/>
 * <DL>
 * <DT><B>Role:</B></DT>
 * <DD>
 * Node extension classes for boolean items.
 * </DD>
 * </DL>
 */
public class NdBooleanValueSelectionNode
    extends NdBooleanValueListNodeBase {


    /**
     * Constructor which initializes the node with an instantiation list,
     * checking its type.<P>
     *
     * @param instListArg  instantiation list to be attached to the node.
     */
    public NdBooleanValueSelectionNode(NdInstantiationList instListArg) {
        // This form always type-checks the list.
        this(instListArg, true);
    }

    /**
     * Constructor which initializes the node with an instantiation list.<P>
     *
     * @param instListArg  instantiation list to be attached to the node.
     * @param typeCheck If true, performs a type-safety check on the list,
     *      If false, no check is made.
     */
    public NdBooleanValueSelectionNode(NdInstantiationList instListArg, boolean typeCheck) {
        // The check sits in the super argument because it must run before the super constructor.
        super((NdInstantiationList)checkType(NODE_TYPE, instListArg, typeCheck));
    }


    /**
     * Constructor which initializes the node with a node
     * extracted from the template.<P>
     *
     * @param nodeArg object which is to be synonymous with the constructed
     *          node.
     */
    public NdBooleanValueSelectionNode(NdInstanceNode nodeArg) {
        super(nodeArg);
    }


    /**
     * Default constructor. A node must be initialized before it can be used,
     * e.g. through {@link #setBLAZE_DelegateNode}.
     */
    public NdBooleanValueSelectionNode() {
    }

    /**
     * Set the node that this node is "synonymous" with, after checking the
     * type of its instantiation.
     *
     * @param node  template node to be "attached" to this one.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode node) {
        // The instantiation is checked before the superclass attaches the node.
        checkType(
            NODE_TYPE,
            node.toInstantiationElement(),
            true);
        super.setBLAZE_DelegateNode(node);
    }


    /**
     * Get the NodeType for the indicated node class.
     */
    public NdInstanceNodeType getBLAZE_NodeType() {
        return NODE_TYPE;
    }

    /**
     * Returns the BooleanValue item with a boolean value that
     * matches the provided value. 
     * If not found, returns null.
     */
    public NdBooleanValueNode tryGetItemByValue(boolean value) {
        // This returns null when no instance holds the value. getItemByValue passes its lookup
        // result straight to newItemNode without this test.
        NdBooleanValueNode item = null;
        NdValuedInstance instance = findInstanceByValue(NdBooleanValueNode.toBooleanObject(value));
        if (instance != null) {
            item = newItemNode(instance);
        }
        return item;
    }

    /**
     * Returns the BooleanValue item with a displayValue value that
     * matches the provided displayValue.
     * If not found, returns null.
     */
    public NdBooleanValueNode tryGetItemByDisplayValue(String displayValue) {
        NdBooleanValueNode item = null;
        NdValuedInstance instance = findInstanceByDisplayValue(displayValue);
        if (instance != null) {
            item = newItemNode(instance);
        }
        return item;
    }

    /**
     * subscript operator
     */
    public NdBooleanValueNode getItemByValue(boolean value) {
        // Use tryGetItemByValue when the value may be absent, since the lookup result is not
        // checked for null here.
        return newItemNode(getInstanceByValue(NdBooleanValueNode.toBooleanObject(value)));
    }

    /**
     * subscript operator
     */
    public NdBooleanValueNode getItemByDisplayValue(String displayValue) {
        return newItemNode(getInstanceByDisplayValue(displayValue));
    }


    /**
     * Adds a new value at the end of the list.
     * returns the added item.
     */
    public NdBooleanValueNode addValue(boolean value) {
        NdInstantiationList instList = getInstantiationList();
        NdValuedInstance instance =
            (NdValuedInstance) NdListNode.createInstance(instList);
        // The instance is added to the list before its value is set. The value is stored as a
        // shared Boolean constant.
        instList.addElement(instance);
        instance.setFromJavaObject(NdBooleanValueNode.toBooleanObject(value));
        return newItemNode(instance);
    }

    /**
     * Adds a new value at a specific index.
     * returns the added item.
     */
    public NdBooleanValueNode addValueAt(boolean value, int index) {
        NdInstantiationList instList = getInstantiationList();
        NdValuedInstance instance =
            (NdValuedInstance) NdListNode.createInstance(instList);
        // The index is a view index and is turned into a list position before the insert.
        instList.insertElementAt(
            instance,
            getView().getListIndex(index));
        instance.setFromJavaObject(NdBooleanValueNode.toBooleanObject(value));
        return newItemNode(instance);
    }

    /**
     * Adds a new displayValue at the end of the list.
     * returns the added item.
     */
    public NdBooleanValueNode addDisplayValue(String displayValue) {
        NdInstantiationList instList = getInstantiationList();
        NdValuedInstance instance =
            (NdValuedInstance) NdListNode.createInstance(instList);
        instList.addElement(instance);
        // The display value is parsed by the instance itself after it has joined the list.
        instance.setFromDisplayValue(displayValue);
        return newItemNode(instance);
    }

    /**
     * Adds a new displayValue at a specific index.
     * returns the added item.
     */
    public NdBooleanValueNode addDisplayValueAt(
        String displayValue,
        int index) {
        NdInstantiationList instList = getInstantiationList();
        NdValuedInstance instance =
            (NdValuedInstance) NdListNode.createInstance(instList);
        // The view index is turned into a list position before the insert.
        instList.insertElementAt(
            instance,
            getView().getListIndex(index));
        instance.setFromDisplayValue(displayValue);
        return newItemNode(instance);
    }


    /**
     * Obtain the parameter name for the removeDisplayValue() method.
     */
    public String getPARAM_RemoveDisplayValue() 
	{
		return super.getPARAM_RemoveDisplayValue();
	}


    /**
     * Obtain the parameter name for the removeValue() method.
     */
    public String getPARAM_RemoveValue() 
	{
		return super.getPARAM_RemoveValue();
	}


    /**
     * Obtain the removeValue() action expression for a value.
     */
    public String getACTION_RemoveValue(String value) 
	{
		return super.getACTION_RemoveValue(value);
	}


    /**
     * Obtain the removeDisplayValue() action expression for a display value.
     */
    public String getACTION_RemoveDisplayValue(String displayValue) 
	{
		return super.getACTION_RemoveDisplayValue(displayValue);
	}



    /**
     * The last argument is true here, while the boolean list node passes false. The item type is
     * the boolean value node type.
     */
    static final NdInstanceNodeType NODE_TYPE = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdBooleanValueSelectionNode",
        new String[]{"com.quarilix.template.deploy.NdObjectValueSelectionNode",
            "com.quarilix.template.deploy.NdObjectSelectionNode"},
        NdBooleanValueNode.NODE_TYPE,
        true
    );

}
