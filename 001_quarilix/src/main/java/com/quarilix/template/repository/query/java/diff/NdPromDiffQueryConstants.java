/*
 * Holds the integer and string codes shared by the diff query's results. Difference kinds run from
 * 0 to 4, with -1 for invalid. Element kinds take negative ranges grouped by family: templates and
 * sections from -10, providers from -17, instances from -100, other elements from -200, management
 * properties at -300 and DOM nodes from -400. Separators and target labels complete the set.
 */
package com.quarilix.template.repository.query.java.diff;

/**
 * Constants used for DiffQuery's results.
 */
public interface NdPromDiffQueryConstants
{
    /*
     * Different types of differences
     */
    public static final int DIFFERENCE_ADDED = 0;

    /**
     * Difference codes are consecutive, from 0 for added through 4 for order changed.
     */
    public static final int DIFFERENCE_DELETED = 1;

    public static final int DIFFERENCE_TYPE_CHANGED = 2;

    public static final int DIFFERENCE_MODIFIED = 3;

    public static final int DIFFERENCE_ORDER_CHANGED = 4;

    /**
     * Sits outside 0 to 4 and above -10, so it can never match a real difference code or element
     * code.
     */
    public static final int DIFFERENCE_INVALID = -1;

    /*
     * Different types of elements
     */
    /*
     * NdPromQueryElement types
     */

    /*
     * Structured Template & Sections
     */
    public static final int ELEMENT_STRUCTURED_TEMPLATE = -10;

    /**
     * Element codes are all at or below -10, so they never overlap a difference code, and every
     * value in this interface is distinct.
     */
    public static final int ELEMENT_VALUED_TEMPLATE = -11;

    public static final int ELEMENT_CONTENT_SECTION = -12;

    public static final int ELEMENT_TEMPLATE_PARAMETER = -13;

    public static final int ELEMENT_TEMPLATE_PARAMETER_LIST = -14;
    
    public static final int ELEMENT_STRUCTURED_TEMPLATE_ARGUMENT = -15;

    public static final int ELEMENT_ALLOWED_VALUES_PARAMETER = -16;

    /*
     * Providers
     */
    public static final int ELEMENT_PROVIDER_ARG = -17;

    /**
     * Provider codes continue the template run, so -10 through -21 has no gaps.
     */
    public static final int ELEMENT_PROVIDER_DYNAMIC_ARG = -18;

    public static final int ELEMENT_PROVIDER_MULTI_ARG = -19;

    public static final int ELEMENT_PROVIDER_DYNAMIC_MULTI_ARG = -20;

    public static final int ELEMENT_PROVIDER_DYNAMIC_LIST_ARG = -21;

    /*
     * Instances
     */
    public static final int ELEMENT_INSTANTIATION = -100;

    /**
     * Instance kinds take the block from -100 to -105.
     */
    public static final int ELEMENT_INSTANTIATION_LIST = -101;
    
    public static final int ELEMENT_SELECTABLE_INSTANTIATION_LIST = -102;

    public static final int ELEMENT_STRUCTURED_INSTANCE = -103;

    public static final int ELEMENT_VALUED_INSTANCE = -104;
    
    public static final int ELEMENT_LIST_APPEND_INSTANCE = -105;

    /*
     * Other elements
     */
    public static final int ELEMENT_SRL_BODY = -200;

    /**
     * These elements run consecutively from -200 down to -218.
     */
    public static final int ENUMERATION_ITEM = -201;

    public static final int REASON_CODE = -202;

    public static final int QUESTION = -203;

    public static final int PARAMETER = -204;

    public static final int EXTERNAL_PARAMETER = -205;

    public static final int METHOD = -206;

    public static final int FLOW_ASSIGNMENT = -207;

    public static final int FLOW_ASSIGNMENTS_CONTAINER = -208;

    public static final int FLOW_DECISION = -209;

    public static final int FLOW_DECISION_BRANCH = -210;

    public static final int FLOW_EVENT = -211;

    public static final int FLOW_EVENTSET = -212;

    public static final int FLOW_FLOW = -213;

    public static final int FLOW_LOOP = -214;

    public static final int FLOW_OUTPUT = -215;

    public static final int FLOW_SUBPROCESS = -216;

    public static final int FLOW_TASK = -217;

    public static final int FLOW_VARIABLE = -218;

    /*
     * Properties
     */
    public static final int ELEMENT_MANAGEMENT_PROPERTY = -300;

    /*
     * DOM Node types
     */
    /**
     * The node is an <code>Attr</code>.
     */
    public final static int NODE_ATTR = -400;

    /**
     * The node is a <code>Comment</code>.
     */
    public final static int NODE_COMMENT = -401;

    /**
     * The node is an <code>Element</code>.
     */
    public final static int NODE_ELEMENT = -402;

    /**
     * The node is an <code>Entity</code>.
     */
    public final static int NODE_ENTITY = -403;

    /**
     * The node is an <code>EntityReference</code>.
     */
    public final static int NODE_ENTITY_REFERENCE = -404;

    /**
     * The node is a <code>Notation</code>.
     */
    public final static int NODE_NOTATION = -405;

    /**
     * The node is a <code>ProcessingInstruction</code>.
     */
    public final static int NODE_PROCESSING_INSTRUCTION = -406;

    /**
     * The node is a <code>Text</code> node.
     */
    public final static int NODE_TEXT = -407;

    public static final String LINK_SEPARATOR = ";";

    public static final String ROW_ID_SEPARATOR = "_";

    /**
     * Labels for the first and second compared sides, matching the target1 and target2 of the diff
     * context.
     */
    public static final String TARGET1 = "TARGET1";

    public static final String TARGET2 = "TARGET2";
}
