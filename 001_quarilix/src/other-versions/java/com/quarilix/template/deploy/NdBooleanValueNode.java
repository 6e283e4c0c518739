package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Node extension for boolean scalar data.
 * <p/>
 * <DL>
 * <DT><B>Role:</B></DT>
 * <DD>
 * Node extension class for BOOLEAN_VALUE items.
 * </DD>
 * </DL>
 */

public class NdBooleanValueNode
    extends NdValueNode {


    /**
     * This always returns one of the two shared Boolean constants, never a new instance.
     */
    static Object toBooleanObject(boolean value) {
        if (value) {
            return Boolean.TRUE;
        }
        else {
            return Boolean.FALSE;
        }
    }

    /**
     * Only a value equal to Boolean.TRUE gives true. Null, Boolean.FALSE and any other type, such
     * as the string "true", give false.
     */
    static boolean toBooleanValue(Object value) {
        if (Boolean.TRUE.equals(value)) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Constructor which initializes the node with an instantiation object.<P>
     *
     * @param instArg instantiation object to be attached to the node.
     * @param typeCheck If true, performs a type-safety check on the instance.
     */
	public NdBooleanValueNode(NdValuedInstance instArg, boolean typeCheck) {
        // The type check, when asked for, happens here. The wrapped NdObjectValueNode is built
        // with false so the check is not repeated.
        checkType(NODE_TYPE, instArg, typeCheck);
        valueNode = new NdObjectValueNode( instArg, false);
	}

    /**
     * Constructor which initializes the node with an instantiation object,
     * checking its type.<P>
     *
     * @param instArg instantiation object to be attached to the node.
     */
    public NdBooleanValueNode(NdValuedInstance instArg) {
        this(instArg, true);
    }

    /**
     * Constructor which initializes the node with an instance object
     * extracted from the template.<P>
     *
     * @param nodeArg object which is to be synonymous with the constructed
     *          node.
     */
    public NdBooleanValueNode(NdInstanceNode nodeArg) {
        // This goes through setBLAZE_DelegateNode, so this path is always type-checked.
        setBLAZE_DelegateNode(nodeArg);
    }

    /**
     * Default constructor.  A node must be initialized before it can be used,
     * e.g. through {@link #setBLAZE_DelegateNode}.
     */
    public NdBooleanValueNode() {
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
        // This stays null-safe so that an unbound node answers null instead of throwing.
        String result = null;
        if (valueNode != null) {
            result = valueNode.getBLAZE_NodeName();
        }
        return result;
    }

    /**
     * Get the Java value of the instance. 
     */
    public boolean getValue() {
        // An unbound node throws NullPointerException here. A null stored value reads as false.
        return toBooleanValue(valueNode.getValue());
    }

    /**
     * Set the Java value of the node.
     */
    public void setValue(boolean newValue) {
        valueNode.setValue(toBooleanObject(newValue));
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
    public boolean getDefaultValue() {
        return toBooleanValue(valueNode.getDefaultValue());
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
    public boolean[] getAllowedValues() {
        // A null entry or a non-Boolean entry becomes false in the result.
        Object[] objectValues = valueNode.getAllowedValues();
        int length = objectValues.length;
        boolean[] values = new boolean[length];

        for (int index = 0; index < length; index++) {
            values[index] = toBooleanValue(objectValues[index]);
        }
        return values;
	}

    /**
     * Convert a value to its string form using the node's conversion.
     */
    public String convertValueToString(boolean value) {
        return valueNode.convertValueToString(toBooleanObject(value));
    }


    /**
     * Convert a string to a value using the node's conversion.
     */
    public boolean convertStringToValue(String value) {
        return toBooleanValue(valueNode.convertStringToValue(value));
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

    ////////////// Fields of NdBooleanValueNode ////////////////////////////////


    private NdObjectValueNode valueNode;

    /**
     * Scalar node types use the two-argument form, with no item type and no flag.
     */
    static final NdInstanceNodeType NODE_TYPE = new NdInstanceNodeType(
        "com.quarilix.template.deploy.NdBooleanValueNode",
        new String[]{"com.quarilix.template.deploy.NdObjectValueNode"}
    );

}
