package com.quarilix.smartforms;

import org.w3c.dom.Element;

/**
 * Read-only view of one element in a component model document, exposing its schema constraints and
 * XForms properties. The value -2147483648 documented for unrestricted lengths equals the
 * UNDEFINED constant below, so compare against that constant rather than the literal.
 */
public interface NdSmartFormsComponentModelNode {


    /**
     * Constants for different data type definitions in the schema, default values, and other constraints
     */

    static final String XSD_MIN_VALUE = "xsd:minValue";
    static final String XSD_MAX_VALUE = "xsd:maxValue";
    static final String XSD_LENGTH = "xsd:length";
    static final String XSD_MAX_LENGTH = "xsd:maxLength";
    static final String XSD_MIN_LENGTH = "xsd:minLength";
    static final String XSD_TOTAL_DIGITS = "xsd:totalDigits";
    static final String XSD_FRACTION_DIGITS = "xsd:fractionDigits";
    static final String XSD_DEFAULT = "xsd:default";
    static final String XSD_ENUMERATION = "xsd:enumeration";
    static final String XSD_PATTERN = "xsd:pattern";
    static final String XSD_MIN_OCCURS = "xsd:minOccurs";
    static final String XSD_MAX_OCCURS = "xsd:maxOccurs";
    /**
     * Holds a type name, unlike the constraint names around it.
     */
    static final String XSD_DEFAULT_TYPE = "xsd:string";
    static final String XSD_FIXED = "xsd:fixed";


    /**
     * Constants for required, readonly, and relevance
     * constraints as well as element dimensions
     */

    static final String XFORM_REQUIRED = "xforms:required";
    /**
     * The xforms: names cover the XForms side, while the xsd: names above cover the XML Schema
     * side.
     */
    static final String XFORM_READONLY = "xforms:readonly";
    static final String XFORM_RELEVANT = "xforms:relevant";
    static final String XFORM_CONSTRAINT = "xforms:constraint";
    /**
     * XForms occurrence bounds, kept apart from XSD_MIN_OCCURS and XSD_MAX_OCCURS.
     */
    static final String XFORM_MAX_OCCURS = "xforms:maxOccurs";
    static final String XFORM_MIN_OCCURS = "xforms:minOccurs";
    /**
     * The string "undefined", which is distinct from the int UNDEFINED used for unrestricted
     * lengths.
     */
    static final String UNSPECIFIED = "undefined";

    /**
     * Both defaults are 1, matching the XML Schema defaults for minOccurs and maxOccurs.
     */
    static final int XSD_DEFAULT_MIN_OCCURS = 1;
    static final int XSD_DEFAULT_MAX_OCCURS = 1;
    /**
     * Plain "type" with no prefix, unlike the XSD_ names above.
     */
    static final String XSD_TYPE = "type";
    /**
     * The XForms bind attribute that holds a node's XPath.
     */
    static final String XPATH = "xforms:nodeset";

    /**
     * This constant is a separator used to separate allowed values
     * specified in an enumeration.
     */
    static final String SEP = "#SF_ENUM_SEP#";

    /**
     * Representation of a java integer in the maxLength, minLength, and "length" cases.
     * if this is represented by the integer, there is no restriction to the length
     */
    static final int UNDEFINED = Integer.MIN_VALUE;


    Element getNode();

    /**
     * This method returns the NdSmartFormsComponentModel that is
     * the owner of this node.
     *
     * @return the owner component model of this node
     */

    NdSmartFormsComponentModel getOwnerComponentModel();

    /**
     * This method returns the fully qualified xpath reference with respect
     * to the current root.
     *
     * @return the xpath reference of this node
     */

    String getXPath();

    /**
     * This method returns the minimum occurrence of this node.
     *
     * @return the minimum number of occurences of this node
     */

    int getMinOccurs();

    /**
     * This method returns the maximum occurencence of this node.
     *
     * @return the maximum occurencence of this node
     */

    int getMaxOccurs();

    /**
     * This method returns the field type
     * category of this node
     *
     * @return the field type category
     */
    String getFieldType();

    /**
     * This method returns the total digits for a numeric type field
     *
     * @return the number of total digits
     */
    int getTotalDigits();

    /**
     * This method returns the fraction digits for a numeric type field
     *
     * @return the number of fraction digits
     */
    int getFractionDigits();

    /**
     * This method returns the default value for this node
     *
     * @return the default value
     */

    Object getDefaultValue();

    /**
     * This method returns the minimum value for this node
     *
     * @return the minimum value
     */

    String getMinValue();

    /**
     * This method returns the maximum value for this node
     *
     * @return the maximum value
     */

    String getMaxValue();

    /**
     * This method returns the minimum length for this node. If this returns -2147483648, there is
     * no minimum length restriction
     *
     * @return the minimum length
     */

    int getMinLength();

    /**
     * This method returns the maximum length for this node. If this returns -2147483648, there is
     * no maximum length restriction.
     *
     * @return the maximum length
     */

    int getMaxLength();

    /**
     * This method returns the length of a particular object.
     * If this returns -2147483648, there is no length restriction
     *
     * @return the length
     */

    int getLength();

    /**
     * This method returns the pattern string that applies to this field
     *
     * @return the pattern string
     */

    String getPattern();

    /**
     * Indicates whether this node is required at runtime
     *
     * @return whether this node is required
     */

    boolean getRequired();

    /**
     * Indicates whether this node is read only
     *
     * @return whether this node is read only
     */

    boolean getReadOnly();

    /**
     * Returns the data type of this node
     *
     * @return the data type of this node
     */
    String getDataType();

    /**
     * Returns the advisor type of this node
     *
     * @return the advisor type
     */

    String getAdvisorType();

    /**
     * Returns the allowed values for this component
     *
     * @return an array of allowed values for this component
     */
    String[] getAllowedValues();

    /**
     * Returns the position code that can be used to plug this
     * object into an alternate node site and search for the node.
     *
     * @return the position code that can be used to plug this object into an alternate node site
     */
    String getPositionCode();

    /**
     * @return the boolean indicating if this node is a leaf node (i.e., no children)
     */
    boolean isLeaf();

    /**
     * @return the relative name of this node (based on the full namespace)
     */
    public String getName();

    /**
     * @return the QName for this node
     */
    public String getQName();

    /**
     * @return the parent of this node or null if none
     */
    public NdSmartFormsComponentModelNode getParent();

    /**
     * @return all nodes that are direct children of this one,
     *         or null if none are present.
     */
    NdSmartFormsComponentModelNode[] getChildren();
}
