/*
 * Integer codes and their text names for the four schema dimensions (type, sub type, content type,
 * target), the element codes given to element factories, and the four attribute names a lookup
 * reads. The default manager maps each name to its code and then compares only codes, so two names
 * given the same code would select the same entries. Types that extend this interface use the
 * constants unqualified.
 */
package com.quarilix.template.repository.schema;

public interface NdTemplateRepositorySchemaConstants {

	static final int ELEMENT_DIRECTORY = 1;
	static final int ELEMENT_ROOT = 2;

	/**
	 * Codes 10 to 23 are each passed once, as the last constructor argument, by the default
	 * manager's table entries to build their element factories.
	 */
	static final int ELEMENT_SRL_CLASS = 10;
	static final int ELEMENT_SRL_NAMED_OBJECT = 11;
	static final int ELEMENT_SRL_ENUMERATION = 12;
	static final int ELEMENT_SRL_VARIABLE = 13;
	static final int ELEMENT_SRL_PATTERN = 14;
	static final int ELEMENT_SRL_RULESET = 15;
	static final int ELEMENT_SRL_FUNCTION = 16;
	static final int ELEMENT_SRL_RULE = 17;
	static final int ELEMENT_SRL_OBJECT_EVENT_RULE = 18;
	static final int ELEMENT_SRL_PROPERTY_EVENT_RULE = 19;
	static final int ELEMENT_TEMPLATE = 20;
	static final int ELEMENT_REGION = 21;
	static final int ELEMENT_RULEFLOW = 22;
	static final int ELEMENT_QUESTION_SET = 23;

	/**
	 * Type codes come in groups with gaps: 0 to 7, 11 to 13, 21 to 27, 31 to 41, and 50. A new
	 * code needs a matching name string and a put into typesByName before lookups can reach it.
	 */
	static final int TYPE_OTHER = 0;
	static final int TYPE_CODE = 1;
	static final int TYPE_ENUMERATION_ITEMS = 2;
	static final int TYPE_INFORMATION = 3;
	static final int TYPE_NAME = 4;
	static final int TYPE_PROJECT_ITEMS = 5;
	static final int TYPE_PROPERTIES = 6;
	static final int TYPE_RULESET_ITEMS = 7;

	static final int TYPE_CLASS = 11;
	static final int TYPE_CLASS_PROVIDER = 12;
	static final int TYPE_ENUMERATION = 13;
	static final int TYPE_NAMED_OBJECT = 21;
	static final int TYPE_VARIABLE = 22;
	static final int TYPE_PATTERN = 23;
	static final int TYPE_RULESET = 24;
	static final int TYPE_FUNCTION = 25;
	static final int TYPE_EVENT_RULE = 26;
	static final int TYPE_RULE = 27;

	static final int TYPE_RULEFLOW = 31;
	static final int TYPE_QUERY = 32;
	static final int TYPE_SERVICE = 33;
	static final int TYPE_ACTION = 34;
	static final int TYPE_TRACE = 35;
	static final int TYPE_INSTANCE = 36;
	static final int TYPE_DEPLOYMENT = 37;

	static final int TYPE_QUESTION_SET = 38;
	static final int TYPE_REGION = 39;
	static final int TYPE_VALUE_PROVIDER = 40;
	static final int TYPE_BUSINESS_TERM = 41;
	static final int TYPE_MANAGEMENT_PROPERTY_TYPE = 50;

	/**
	 * Sub type 0 is used by every table entry except the two event-rule entries, which use 2 and 3
	 * to tell them apart.
	 */
	static final int SUB_TYPE_NONE = 0;

	static final int SUB_TYPE_DECISION_TABLE = 1;

	static final int SUB_TYPE_OBJECT = 2;
	static final int SUB_TYPE_PROPERTY = 3;

	/**
	 * Table entries use 3 for all but two entries: the template entry uses 1 and the region entry
	 * uses 2.
	 */
	static final int CONTENT_TYPE_OTHER = 0;
	static final int CONTENT_TYPE_TEMPLATE = 1;
	static final int CONTENT_TYPE_INSTANCE = 2;
	static final int CONTENT_TYPE_STATIC = 3;
	static final int CONTENT_TYPE_EXECUTABLE = 4;

	/**
	 * Table entries use 1 except the template and region entries, which use 2.
	 */
	static final int TARGET_OTHER = 0;
	static final int TARGET_SRL = 1;
	static final int TARGET_REPOSITORY = 2;

	/**
	 * Attribute names the manager reads from an element; they are compared with equals, so they
	 * are case-sensitive, and "subType" and "contentType" keep their capitals.
	 */
	static final String TYPE = "type";
	static final String SUB_TYPE = "subType";

	static final String CONTENT_TYPE = "contentType";
	static final String TARGET = "target";

	/**
	 * Names are matched exactly, spaces included, so "enumeration items" with one space is the
	 * only accepted form. "other" is reused below as a content type name and a target name, and
	 * each dimension has its own table.
	 */
	static final String TYPE_OTHER_STRING = "other";
	static final String TYPE_CODE_STRING = "code";
	static final String TYPE_ENUMERATION_ITEMS_STRING = "enumeration items";
	static final String TYPE_INFORMATION_STRING = "information";
	static final String TYPE_NAME_STRING = "name";
	static final String TYPE_PROJECT_ITEMS_STRING = "project items";
	static final String TYPE_PROPERTIES_STRING = "properties";
	static final String TYPE_RULESET_ITEMS_STRING = "ruleset items";

	/**
	 * Every name from here to "srl rule" starts with "srl " except "class provider".
	 */
	static final String TYPE_CLASS_STRING = "srl class";
	static final String TYPE_CLASS_PROVIDER_STRING = "class provider";
	static final String TYPE_ENUMERATION_STRING = "srl enumeration";
	static final String TYPE_NAMED_OBJECT_STRING = "srl named object";
	static final String TYPE_VARIABLE_STRING = "srl variable";
	static final String TYPE_PATTERN_STRING = "srl pattern";
	static final String TYPE_RULESET_STRING = "srl ruleset";
	static final String TYPE_FUNCTION_STRING = "srl function";
	static final String TYPE_EVENT_RULE_STRING = "srl event rule";
	static final String TYPE_RULE_STRING = "srl rule";

	static final String TYPE_RULEFLOW_STRING = "ruleflow";
	static final String TYPE_QUERY_STRING = "query";
	static final String TYPE_SERVICE_STRING = "service";
	static final String TYPE_ACTION_STRING = "action";
	static final String TYPE_TRACE_STRING = "trace";
	static final String TYPE_INSTANCE_STRING = "instance";
	static final String TYPE_DEPLOYMENT_STRING = "deployment";
	static final String TYPE_QUESTION_SET_STRING = "question set";
	static final String TYPE_REGION_STRING = "region";
	static final String TYPE_VALUE_PROVIDER_STRING = "value provider";
	static final String TYPE_BUSINESS_TERM_STRING = "business term";
	static final String TYPE_MANAGEMENT_PROPERTY_TYPE_STRING =
			"management property type";

	/**
	 * Sub type names, matched exactly like the type names.
	 */
	static final String SUB_TYPE_NONE_STRING = "none";
	static final String SUB_TYPE_DECISION_TABLE_STRING = "decision table";
	static final String SUB_TYPE_OBJECT_STRING = "object";
	static final String SUB_TYPE_PROPERTY_STRING = "property";

	static final String CONTENT_TYPE_OTHER_STRING = "other";
	static final String CONTENT_TYPE_TEMPLATE_STRING = "template";
	static final String CONTENT_TYPE_INSTANCE_STRING = "instance";
	static final String CONTENT_TYPE_STATIC_STRING = "static";
	static final String CONTENT_TYPE_EXECUTABLE_STRING = "executable";

	static final String TARGET_OTHER_STRING = "other";
	static final String TARGET_SRL_STRING = "srl";
	static final String TARGET_REPOSITORY_STRING = "repository";

}
