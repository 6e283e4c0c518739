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
public class NdDateValueListNode
    extends NdDateValueListNodeBase {

    /**
     * Default constructor. A node must be initialized before it can be used,
     * e.g. through {@link #setBLAZE_DelegateNode}.
     */
    public NdDateValueListNode() {
    }

    /**
     * Constructor which initializes the node with an instantiation list
     * element, checking its type.<P>
     *
     * @param instListArg  instantiation list element to be attached to the node.
     */
    public NdDateValueListNode(NdInstantiationList instListArg) {
        // This form always type-checks the list.
        this(instListArg, true);
    }

    /**
     * Constructor which initializes the node with an instantiation list
     * element.<P>
     *
     * @param instListArg  instantiation list element to be attached to the node.
     * @param typeCheck If true, performs a type-safety check on the list,
     *      If false, no check is made.
     */
    public NdDateValueListNode(NdInstantiationList instListArg, boolean typeCheck) {
        // The check sits in the super argument because it must run before the super constructor.
        super(
            (NdInstantiationList) checkType(NODE_TYPE, instListArg, typeCheck));
    }

    /**
     * Constructor which initializes the node from another node.<P>
     *
     * @param nodeArg  instantiation list node to be attached to the node.
     */
    public NdDateValueListNode(NdInstanceNode nodeArg) {
        super(nodeArg);
    }

    /**
     * Set the node that this node is "synonymous" with, after checking the
     * type of its instantiation.
     *
     * @param node  template node to be "attached" to this one.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode node) {
        // The instantiation is checked before the superclass attaches the node.
        checkType(NODE_TYPE, node.toInstantiationElement(), true);
        super.setBLAZE_DelegateNode(node);
    }

    /**
     * Add a new element.
     *
     * @return the new item node
     */
    public NdDateValueNode add() {
        return newItemNode(
            (NdValuedInstance)
                NdObjectModifiableListNode.createElement(getInstantiationList()));
    }


    /**
     * Add a new element at a specific view index.
     *
     * @return the new item
     */
    public NdDateValueNode addAt(int index_) {
        // The caller's index is a view index. getListIndex turns it into the stored list position
        // before the element is created there.
        return newItemNode(
            (NdValuedInstance)
                NdObjectModifiableListNode.createElementAt(
                    getInstantiationList(),
                    getView().getListIndex(index_)
                )
        );
    }


    /**
     * Get the NodeType for the indicated node class.
     */
    public NdInstanceNodeType getBLAZE_NodeType() {
        return NODE_TYPE;
    }


    /**
     * Obtain the parameter name for the add() method.
     */
    public String getPARAM_Add() {
        // The boolean list node returns this same parameter name.
        return "blaze_op_add";
    }


    /**
     * Obtain the parameter name for the addAt() method.
     */
    public String getPARAM_AddAt() {
        return "blaze_op_addAt";
    }



    /**
     * This hides NdDateValueListNodeBase.NODE_TYPE inside this class. It names this class, the
     * compatible list types and the date item type, with false as the last argument.
     */
    static final NdInstanceNodeType NODE_TYPE = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdDateValueListNode",
        new String[]{"com.quarilix.template.deploy.NdObjectValueListNode",
            "com.quarilix.template.deploy.NdObjectModifiableListNode"},
        NdDateValueNode.NODE_TYPE,
        false
    );

}
