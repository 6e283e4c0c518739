/*
 * Holds the int codes for item types, sub-types, content types and targets that
 * NdRomSchemaAttributeValueConverter maps to and from names and that NdRomSchemaElementInfo
 * reports. The codes fall into numeric blocks, and each of the four groups is looked up in its own
 * table, so the same number can appear in more than one group without a clash.
 */
package com.quarilix.template.repository;

public interface NdRomSchemaConstants {

	/**
	 * TYPE_NONE is what the converter's getType returns for an unregistered name. It is kept apart
	 * from TYPE_UNKNOWN so that "no mapping" and "mapped to unknown" do not collide.
	 */
	int TYPE_NONE						= -1;

	int TYPE_UNKNOWN					= 0;
	/**
	 * Types are numbered in blocks of ten, 11-19, 21-26, 31-35 and so on, and the gaps leave room
	 * within each block.
	 */
	int TYPE_SRL_EVENT_RULE				= 11;
	int TYPE_SRL_FUNCTION				= 12;
	int TYPE_SRL_NAMED_OBJECT	 		= 13;
	int TYPE_SRL_PATTERN				= 14;
	int TYPE_SRL_RULE					= 15;
	int TYPE_SRL_RULESET				= 16;
	int TYPE_SRL_VARIABLE				= 17;
	int TYPE_SRL_CLASS					= 18;
	int TYPE_SRL_ENUMERATION			= 19;

	int TYPE_SRL_CODE					= 21;
	int TYPE_SRL_ENUMERATION_ITEMS		= 22;
	int TYPE_SRL_NAME					= 23;
	int TYPE_GROUP						= 24;
	int TYPE_SRL_PROPERTIES				= 25;
	int TYPE_SRL_RULESET_ITEMS			= 26;

	int TYPE_BUSINESS_OBJECT_MODEL		= 31;
	int TYPE_RULEFLOW					= 32;
	int TYPE_QUESTION_SET				= 33;
	int TYPE_REASON_CODE_LIST			= 34;
	int TYPE_SRL_RULEFLOW_FUNCTIONAL	= 35;

	int TYPE_RULEFLOW_TASK				= 41;
	int TYPE_RULEFLOW_LOOP				= 42;
	int TYPE_RULEFLOW_DECISION			= 43;
	int TYPE_RULEFLOW_SUBPROCESS		= 44;
	int TYPE_RULEFLOW_EVENTSET			= 45;
	int TYPE_RULEFLOW_DECISION_BRANCH	= 46;
	int TYPE_RULEFLOW_VARIABLE			= 47;
	int TYPE_RULEFLOW_ASSIGNMENT		= 48;
	int TYPE_RULEFLOW_EVENT				= 49;
	
	int TYPE_PROJECT					= 51;
	int TYPE_INFORMATION				= 52;
	int TYPE_MANAGEMENT_PROPERTIES_DEFINITION = 53;
	int TYPE_QUERY						= 54;
	int TYPE_XML						= 55;
	int TYPE_FILTER						= 56;

	int TYPE_CATEGORY_TEMPLATE			= 61;
	int TYPE_CATEGORY_INSTANCE			= 62;
	int TYPE_CATEGORY_PROVIDER			= 63;

	// Value Types
	int TYPE_BOOLEAN					= 101;
	/**
	 * The value types run from 101 to 112 without gaps, and the blocks after them continue from
	 * 121 upward.
	 */
	int TYPE_DATE						= 102;
	int TYPE_DURATION					= 103;
	int TYPE_INTEGER					= 104;
	int TYPE_LOCALIZED_TIME				= 105;
	int TYPE_LOCALIZED_TIMESTAMP		= 106;
	int TYPE_MONEY						= 107;
	int TYPE_REAL						= 108;
	int TYPE_STRING						= 109;
	int TYPE_TIME						= 110;
	int TYPE_TIMESTAMP					= 111;
	int TYPE_LOCALIZED_STRING			= 112;

	int TYPE_AND_OR						= 121;
	int TYPE_CLASS						= 122;
	int TYPE_CLASS_PROPERTY				= 123;
	int TYPE_ENUMERATION				= 124;
	int TYPE_ENUMERATION_ITEM			= 125;
	int TYPE_PROPERTY_TYPE				= 126;
	int TYPE_SRL_ENTITY					= 127;
	int TYPE_SRL_ENTITY_TYPE			= 128;
	int TYPE_SRL_NAMED_OBJECT_PROPERTY	= 129;
	int TYPE_TYPE_OPERATOR				= 130;
	int TYPE_TYPE_VALUE					= 131;
    int TYPE_FUNCTIONAL                 = 132;
	int TYPE_INSTANCE_LIST				= 133;
	int TYPE_QUERY_INSTANCE_LIST		= 134;
    int TYPE_SRL_EXPRESSION             = 135;

	int TYPE_ASSOCIATION				= 141;
	int TYPE_DATABASE					= 142;
	int TYPE_FILE						= 143;
	int TYPE_GENERIC					= 144;
	int TYPE_INTERSECTION				= 145;
	int TYPE_TEMPLATE_LIST				= 146;
	int TYPE_VALUE_LIST					= 147;

    // Management Properties
    int TYPE_MANAGEMENT_PROPERTY_NAME   = 148;
    int TYPE_MANAGEMENT_PROPERTY_TYPE   = 149;
    int TYPE_MANAGEMENT_PROPERTY_VALUE  = 150;
    int TYPE_ENTRY_INFORMATION_VALUE    = 151;

    int TYPE_TEMPLATE_REFERENCE         = 152;
    int TYPE_PROVIDER_REFERENCE         = 153;
    
    int TYPE_SYSTEM_PROPERTY            = 154;
    int TYPE_DUAL_LIST                  = 155;
    int TYPE_ALPHANUMERIC               = 156;
    int TYPE_DECISION_TABLE_CELL_VALUE  = 157;

    /**
     * These types take a separate block starting at 301.
     */
    int TYPE_SF_FORM        = 301;
    int TYPE_SF_PAGE        = 302;
    int TYPE_SF_RULE        = 303;
    int TYPE_SF_EVENT_RULE  = 304;
    int TYPE_SF_RULESET     = 305;
    int TYPE_SF_FORM2       = 306;


	/**
	 * At 201, this sits outside the blocks around it, so a new type near 200 must avoid this
	 * value.
	 */
	int TYPE_SRL_PROPERTY						= 201;


	// Sub Types
	int SUB_TYPE_NONE							= 0;
	/**
	 * Sub-type codes reuse numbers that are also type codes, for example 11 here and
	 * TYPE_SRL_EVENT_RULE, which is safe only because sub-types are looked up in their own tables.
	 */
	int SUB_TYPE_DECISION_TABLE					= 11;
	int SUB_TYPE_DECISION_TREE					= 12;
	int SUB_TYPE_SCORE_MODEL					= 13;
	int SUB_TYPE_DECISION_GRAPH                 = 14;
	
	int SUB_TYPE_PROJECT_BOM					= 19;
	int SUB_TYPE_SRL_BOM						= 20;
	int SUB_TYPE_JAVA_BOM						= 21;
	int SUB_TYPE_JDBC_BOM						= 22;
	int SUB_TYPE_COM_BOM						= 23;
	int SUB_TYPE_XML_BOM						= 24;
	int SUB_TYPE_COBOL_BOM						= 25;
	int SUB_TYPE_CPC_BOM						= 26;
    int SUB_TYPE_DOTNET_BOM					    = 27;

    int SUB_TYPE_MANAGEMENT_PROPERTY            = 31;
    int SUB_TYPE_MANAGEMENT_PROPERTY_CATEGORY   = 32;
    
    int SUB_TYPE_VERIFICATION                   = 41;
	int SUB_TYPE_COMPARISON_QUERY               = 42;
	int SUB_TYPE_RULE_SERVICE_DEFINITION        = 43;
	int SUB_TYPE_DEPLOYMENT_DEFINITION	        = 44;
	int SUB_TYPE_SYSTEM_DEFINITION              = 45;
	int SUB_TYPE_INVOCATION_TARGET_DEFINITION   = 46;
	int SUB_TYPE_LOGIC_QUERY                    = 47;
	int SUB_TYPE_RMA_DEFINITION                 = 48;
	int SUB_TYPE_DSA_DEFINITION                 = 49;
	
	int SUB_TYPE_SUBFLOW                        = 51;
	int SUB_TYPE_RULE_SERVICE_REPORT_DEFINITION = 52;


	// Content Types
	int CONTENT_TYPE_OTHER						= 0;
	/**
	 * The content-type "other" value is 0, while the converter's getContentType returns -1 for an
	 * unknown name.
	 */
	int CONTENT_TYPE_FIXED						= 1;
	int CONTENT_TYPE_TEMPLATE					= 2;
	int CONTENT_TYPE_INSTANCE					= 3;
	int CONTENT_TYPE_PARAMETERIZED				= 4;
    int CONTENT_TYPE_PROVIDER					= 5;


	// Targets
	int TARGET_OTHER							= 0;
	/**
	 * Targets use 0 for other, just as content types do. The converter's getTarget returns -1 for
	 * an unregistered name.
	 */
	int TARGET_SRL								= 1;
	int TARGET_REPOSITORY						= 2;
}
