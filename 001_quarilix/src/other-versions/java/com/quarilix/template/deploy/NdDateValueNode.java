package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Node extension for date scalar data.
 * <p/>
 * <DL>
 * <DT><B>Role:</B></DT>
 * <DD>
 * Node extension class for DATE_VALUE items.
 * </DD>
 * </DL>
 */
public class NdDateValueNode
    extends NdValueNode {

    /**
     * Constructor which initializes the node with an instantiation object.<P>
     *
     * @param instance instantiation object to be attached to the node.
     * @param typeCheck If true, performs a type-safety check on the instance.
     */
    public NdDateValueNode(NdValuedInstance instance, boolean typeCheck) {
        // The type check, when asked for, happens here. The wrapped node is built with false so
        // the check is not repeated.
        checkType(NODE_TYPE, instance, typeCheck);
        valueNode = new NdObjectValueNode(instance, false);
    }

    /**
     * Constructor which initializes the node with an instantiation object,
     * checking its type.<P>
     *
     * @param instance instantiation object to be attached to the node.
     */
    public NdDateValueNode(NdValuedInstance instance) {
        this(instance, true);
    }

    /**
     * Constructor which initializes the node with an instance object
     * extracted from the template.<P>
     *
     * @param nodeArg object which is to be synonymous with the constructed
     *          node.
     */
    public NdDateValueNode(NdInstanceNode nodeArg) {
        // This goes through setBLAZE_DelegateNode, so this path is always type-checked.
        setBLAZE_DelegateNode(nodeArg);
    }

    /**
     * Default constructor.  A node must be initialized before it can be used,
     * e.g. through {@link #setBLAZE_DelegateNode}.
     */
    public NdDateValueNode() {
    }

    /**
     * Set the node that this node is "synonymous" with, after checking the
     * type of its instantiation.
     *
     * @param node template node to be "attached" to this one.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode node) {
        // This always type-checks, then replaces any earlier wrapped node.
        valueNode = new NdObjectValueNode(
            (NdValuedInstance) checkType(
                NODE_TYPE, node.toInstantiationElement(), true),
            false
        );
    }

    /**
     * Get the identity of the node, or null for an unbound node.
     */
    public String getBLAZE_NodeName() {
        // This stays null-safe so that an unbound node answers null.
        String result = null;
        if (valueNode != null) {
            result = valueNode.getBLAZE_NodeName();
        }
        return result;
    }

    /**
     * Get the Java value of the instance.
     */
    public com.quarilix.objects.java.NdDate getValue() {
        // An unbound node throws NullPointerException here. A null stored value is returned as
        // null, unlike the boolean node, which maps it to false.
        return (com.quarilix.objects.java.NdDate) valueNode.getValue();
    }

    /**
     * Set the Java value of the node.
     */
    public void setValue(com.quarilix.objects.java.NdDate newValue) {
        valueNode.setValue(newValue);
    }

    /**
     * Obtain the user-readable display value of the instance.
     */
    public String getDisplayValue() {
        return (String)valueNode.getDisplayValue();
    }

    /**
     * Set the user-readable display value of the instance.
     */
    public void setDisplayValue(String newValue) {
        valueNode.setDisplayValue(newValue);
    }

    /**
     * Get the default Java value (defined by the template) for the node.
     */
    public com.quarilix.objects.java.NdDate getDefaultValue() {
        return (com.quarilix.objects.java.NdDate) valueNode.getDefaultValue();
    }

    /**
     * Get the default display value (defined by the template) for the node.
     */
    public String getDefaultDisplayValue() {
        return (String) valueNode.getDefaultDisplayValue();
    }

    /**
     * Get the allowed display values for the node.
     */
    public String[] getAllowedDisplayValues() {
        return (String[]) valueNode.getAllowedDisplayValues();
    }

    /**
     * Get the allowed object values for the node.
     */
    public com.quarilix.objects.java.NdDate[] getAllowedValues() {
        // The cast needs the wrapped node to return an actual NdDate[].
        return (com.quarilix.objects.java.NdDate[]) valueNode.getAllowedValues();
	}

    /**
     * Convert a value to its string form using the node's conversion.
     */
    public String convertValueToString(
        com.quarilix.objects.java.NdDate value) {
        return
            valueNode.convertValueToString(value);
    }


    /**
     * Convert a string to a value using the node's conversion.
     */
    public com.quarilix.objects.java.NdDate convertStringToValue(String value) {
        // The cast fails unless the conversion returns null or an NdDate.
        return
            (com.quarilix.objects.java.NdDate)valueNode.convertStringToValue(value);
	}

    /**
     * Get the user-readable display value of the instance.
     */
    public String toString() {
        // This returns null for an unbound node instead of throwing.
        String result = null;
        if (valueNode != null) {
            result = getDisplayValue();
        }
        return result;
    }

    /**
     * Accessor method to access the node type.
     */
    public NdInstanceNodeType getBLAZE_NodeType() {
        return NODE_TYPE;
    }


    protected NdInstantiationElement toInstantiationElement() {
        return valueNode.toInstantiationElement();
    }

    ////////////// Fields of NdDateValueNode ////////////////////////////////


    private NdObjectValueNode valueNode;

    /**
     * Scalar node types use the two-argument form, with no item type and no flag.
     */
    static final NdInstanceNodeType NODE_TYPE = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdDateValueNode",
        new String[]{"com.quarilix.template.deploy.NdObjectValueNode"});

}
