/*
 * Records a difference in one named attribute of a compared element, keeping the attribute name
 * together with its old and new values as strings. The constructor forwards the two elements, the
 * element name and the element type to NdPromAbstractDiffQueryDifference along with the fixed
 * value 3. It then stores the three attribute fields, which have getters but no setters. The
 * public constants are attribute names; each one's string is its own name in mixed case, so
 * PRIORITY_LEVEL holds PriorityLevel. NdPromDiffQueryXmlNodeValueChanged builds on this class by
 * passing the literal Value, the same text as VALUE.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryValuedDifference
                               extends NdPromAbstractDiffQueryDifference {

    public static final String CLASS_NAME = "ClassName";
    public static final String COLLECTION = "Collection";
    public static final String COMMENT = "Comment";
    public static final String CONSTRAINT = "Constraint";
    public static final String DEFAULT_VALUE = "DefaultValue";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String ENUMERATION_ITEM_NAME = 			
    									"EnumerationItemName";
    public static final String EVENT_TYPE = "EventType";
    public static final String EVERYDAY = "Everyday";
    public static final String FAMILY = "Family";
    public static final String FUNCTIONAL_EXECUTION_MODE = 
    								"FunctionalExecutionMode";
    public static final String IDE_NAME = "IdeName";
    public static final String INITIAL_VALUE = "InitialValue";
    public static final String MAXIMUM = "Maximum";
    public static final String MINIMUM = "Minimum";
    public static final String PARAMETER_TYPE = "ParameterType";
    public static final String PRIORITY_TYPE = "PriorityType";
	public static final String PRIORITY_LEVEL = "PriorityLevel";
    public static final String PROPERTY_NAME = "PropertyName";
    public static final String PROPERTY_TYPE = "PropertyType";
    public static final String PROVIDER = "Provider";
    public static final String QUESTION_PROMPT = "QuestionPrompt";
    public static final String QUESTION_CLASS_NAME = "QuestionClassName";
    public static final String QUESTION_PROPERTY_NAME = 
                                            "QuestionPropertyName";
    public static final String REPEATABLE = "Repeatable";

    public static final String REASON_CODE_MESSAGE = "ReasonCodeMessage";
    public static final String REASON_CODE_RANK = "ReasonCodeRank";
    public static final String REASON_CODE_NAME = "ReasonCodeName";
    public static final String REASON_CODE_CODE = "ReasonCodeCode";
    public static final String SELECTION = "Selection";
    public static final String SOURCE_NAME = "SourceName";
    public static final String TEMPLATE_REFERENCE = "TemplateReference";
    public static final String TEMPORAL_FROM_CONSTRAINT = 
    								 "TemporalFromConstraint";
    public static final String TEMPORAL_TO_CONSTRAINT = 
    								"TemporalToConstraint";
    public static final String TYPE = "Type";
    public static final String UNLIMITED_MAXIMUM = "UnlimitedMaximum";
    public static final String VALUE = "Value";
    public static final String METHOD_NAME = "MethodName";
    public static final String RETURN_TYPE = "ReturnType";

    /**
     * Attribute names for flow objects. The attributeName parameter is plain text, so a string not
     * listed among these constants is stored just the same.
     */
    public static final String FLOW_ABORT = "FlowAbort";
    public static final String FLOW_TYPE = "FlowType";
    public static final String FLOW_VALUE  = "FlowValue";
    public static final String FLOW_CONDITION = "FlowCondition";
    public static final String AUTO_START = "AutoStart";
    public static final String BATCH = "Batch";
    public static final String POSTER = "Poster";
    public static final String ASSIGNEE = "Assignee";
    public static final String FLOW_ASSIGNMENT_BODY = 
                            "FlowAssignmentBody";
    public static final String FLOW_TEST = 
                            "FlowTest";
    public static final String FLOW_INPUT = "FlowInput";
    public static final String FLOW_RETURN_TYPE = 
                            "FlowReturnType";
    public static final String FLOW_IMPLEMENTATION = 
                            "FlowImplementation";
    public static final String RULEFLOW_NAME = "RuleflowName";
    public static final String BODY = "Body";
    public static final String OUTPUT_VARIABLE = 
                                            "OutputVariable";
    public static final String FLOW_PARAMETER = 
                            "FlowParameter";
    public static final String EXPRESSION = "Expression";

    public static final String FILTER_LOCATION = "FilterLocation";
    
    /**
     * Assigned once in the constructor. The old and new values are kept exactly as given,
     * including null.
     */
    private String attributeName;
    private String oldAttributeValue;
    private String newAttributeValue;

    public NdPromDiffQueryValuedDifference(Object oldElement,
                           Object newElement,
                           String elementName,
                           int elementType,
                           String attributeName,
                           String oldAttributeValue,
                           String newAttributeValue) {
        // Every valued difference passes the same fixed value 3 as the superclass's last argument,
        // whatever attribute it records.
        super(oldElement, newElement, elementName, elementType,
                        3);

        this.attributeName = attributeName;
        this.oldAttributeValue = oldAttributeValue;
        this.newAttributeValue = newAttributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getOldAttributeValue() {
         return oldAttributeValue;
    }

    public String getNewAttributeValue() {
        return newAttributeValue;
    }

}
