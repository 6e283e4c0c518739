/*
 * Defines string constants that label kinds of template definition items: value providers first,
 * then template types grouped by area, then a few entity types. The interface declares no methods,
 * and its fields are implicitly public, static and final. Each value is a compile-time constant
 * that the compiler copies into every class that uses it, so changing a value means recompiling
 * those classes. Values are display-style text with mixed case and spacing, so any String.equals
 * comparison, switch or map key must match them exactly. Nothing here checks that the values are
 * distinct.
 */
package com.quarilix.template.engine;

/**
 * Holds only constants, so a class that implements it can use the names unqualified, while other
 * code reads them as NdTemplateDefItemTypes.NAME.
 */
public interface NdTemplateDefItemTypes
{
  /**
   * Provider labels run from here to TYPE_ITEM_PICKER_PROVIDER. Up to
   * TYPE_QUERY_INSTANTIATION_LIST_PROVIDER they end in lower-case provider, so a case-sensitive
   * lookup for Boolean Provider would not find this one.
   */
  String TYPE_BOOLEAN_PROVIDER = "Boolean provider";
  String TYPE_AND_OR_PROVIDER = "And-Or provider";
  /**
   * Its value equals that of TYPE_CLASSES_PROVIDER, so String.equals, a switch on the string or a
   * map keyed by it cannot tell the two constants apart.
   */
  String TYPE_CLASS_PROVIDER = "Classes provider";
  String TYPE_CUSTOM_PROVIDER = "Custom provider";
  String TYPE_DATABASE_PROVIDER = "Database provider";
  String TYPE_DATE_PROVIDER = "Date provider";
  String TYPE_INTEGER_PROVIDER = "Integer provider";
  String TYPE_INSTANTIATION_PROVIDER = "Instantiation provider";
  String TYPE_MONEY_PROVIDER = "Money provider";
  String TYPE_REAL_PROVIDER = "Real provider";
  String TYPE_STRING_PROVIDER = "String provider";
  String TYPE_NATIVE_TYPE_NAME_PROVIDER = "Native type name provider";
  String TYPE_TEMPLATE_PROVIDER = "Template provider";
  String TYPE_TEMPLATELIST_PROVIDER = "Template list provider";
  /**
   * Location is capitalised here and in the next value, unlike most words in the provider labels,
   * so matching must copy the exact case.
   */
  String TYPE_TEMPLATELOCATION_PROVIDER = "Template Location provider";
  String TYPE_INSTANCELOCATION_PROVIDER = "Instance Location provider";
  String TYPE_TIME_PROVIDER = "Time provider";
  /**
   * Localized labels put Localized in front and lower-case the next word: for example, Time
   * provider becomes Localized time provider, so the two remain distinct strings.
   */
  String TYPE_LOCALIZEDBOOLEAN_PROVIDER = "Localized boolean provider";
  String TYPE_LOCALIZEDSTRING_PROVIDER = "Localized string provider";
  String TYPE_LOCALIZEDSTRINGLIST_PROVIDER = "Localized string list provider";
  String TYPE_LOCALIZEDTEMPLATELIST_PROVIDER = "Localized template list provider";
  String TYPE_LOCALIZEDTIME_PROVIDER = "Localized time provider";
  String TYPE_TIMESTAMP_PROVIDER = "Timestamp provider";
  String TYPE_LOCALIZEDTIMESTAMP_PROVIDER = "Localized timestamp provider";
  String TYPE_DURATION_PROVIDER = "Duration provider";
  String TYPE_VALUELIST_PROVIDER = "Value list provider";
  String TYPE_INTERSECTIONLIST_PROVIDER = "Intersection list provider";
  String TYPE_ASSOCIATION_PROVIDER = "Association provider";
  String TYPE_ASSOCIATED_VALUE_PROVIDER = "Associated value provider";
  /**
   * Shares its value with TYPE_CLASS_PROVIDER, so a caller gets the same string whichever of the
   * two names it uses.
   */
  String TYPE_CLASSES_PROVIDER = "Classes provider";
  String TYPE_CLASSPROPERTIES_PROVIDER = "Class properties provider";
  String TYPE_NAMEDOBJECTPROPERTIES_PROVIDER = "Named Object properties provider";
  String TYPE_NAMEDOBJECTPROPERTIESVALUE_PROVIDER = "Named Object properties value provider";
  String TYPE_CLASSPROPERTYTYPE_PROVIDER = "Class property type provider" ;
  String TYPE_ENUMERATIONS_PROVIDER = "Enumerations provider";
  String TYPE_INTERNAL_ENUMITEMS_PROVIDER = "Internal enumeration items provider";
  String TYPE_RULESETS_PROVIDER = "Rulesets provider";
  String TYPE_FUNCTIONS_PROVIDER = "Functions provider";
  String TYPE_RULEFLOW_FUNCTIONALS_PROVIDER = "Ruleflow Functionals provider" ;
  String TYPE_RULEFLOWS_PROVIDER = "Ruleflows provider";
  String TYPE_FUNCTIONALS_PROVIDER = "Functionals provider";
  String TYPE_NAMED_OBJECTS_PROVIDER = "Named objects provider";
  String TYPE_VARIABLES_PROVIDER = "Variables provider";
  String TYPE_PATTERNS_PROVIDER = "Patterns provider";
  String TYPE_TYPEOPERATORS_PROVIDER = "Type operators provider";
  String TYPE_TYPEVALUES_PROVIDER = "Type values provider";
  String TYPE_NAMEDOBJECTTYPE_PROVIDER = "Named object type provider";
  String TYPE_VARIABLETYPE_PROVIDER = "Variable type provider";
  String TYPE_PATTERNTYPE_PROVIDER = "Pattern type provider";
  String TYPE_SRLENTITIES_PROVIDER = "SRL entities provider";
  String TYPE_SRLENTITYTYPE_PROVIDER = "SRL entity type provider";
  String TYPE_OBJECTS_LIST_PROVIDER = "Objects list provider";
  String TYPE_FILE_PROVIDER = "File provider";
  String TYPE_PROJECTS_PROVIDER = "Projects provider";
  String TYPE_MANAGEMENT_PROPERTY_NAME_PROVIDER = "Management property name provider";
  String TYPE_MANAGEMENT_PROPERTY_TYPE_PROVIDER = "Management property type provider";
  String TYPE_MANAGEMENT_PROPERTY_VALUE_PROVIDER = "Management property value provider";
  String TYPE_ENTRY_INFORMATION_VALUE_PROVIDER = "Entry information value provider";
  String TYPE_TEMPLATE_REFERENCE_PROVIDER = "Template reference provider";
  String TYPE_PROVIDER_REFERENCE_PROVIDER = "Provider reference provider";
  String TYPE_SYSTEM_PROPERTIES_PROVIDER = "System properties provider";
  String TYPE_ENTITY_TYPES_PROVIDER = "Entity Types provider";
  String TYPE_SRL_CODE_PROVIDER = "SRL Code provider";
  String TYPE_REPOSITORY_CONNECTION_INSTANCE_PROVIDER = "Repository connection instance provider";
  String TYPE_REPOSITORY_CONNECTION_PROPERTY_PROVIDER = "Repository connection property provider";
  String TYPE_ENTRY_VERSIONS_LIST_PROVIDER = "Entry versions list provider";
  String TYPE_ENTRY_STORAGE_PATH_PROVIDER = "Entry storage path provider";
  String TYPE_CONCATENATED_LISTVALUES_PROVIDER = "Concatenated list values provider";
  
  String TYPE_FILTER_CRITERIA_SUMMARY_PROVIDER = "Filter Criteria Summary provider";
  String TYPE_TEMPLATE_CONTENT_SECTION_PROVIDER = "Template Content Section provider";
  String TYPE_STRING_CONVERSION_PROVIDER = "String Conversion provider";

  String TYPE_OTHER_PROVIDER = "Other provider";
  
  String TYPE_TYPED_INSTANTIATION_LIST_PROVIDER = "Typed Instantiation List provider";
  
  /**
   * The value says Queried while the name says QUERY, so text lookups must use the value as
   * written.
   */
  String TYPE_QUERY_INSTANTIATION_LIST_PROVIDER = "Queried Instantiation List provider";
  /**
   * From here to TYPE_ITEM_PICKER_PROVIDER, each value ends in capitalised Provider. Code that
   * compares labels case-sensitively must allow for both forms within the provider group.
   */
  String TYPE_DUAL_LIST_PROVIDER = "Dual List Provider";
  String TYPE_MAPPED_VALUES_LIST_PROVIDER = "Mapped Values List Provider";
  String TYPE_DECISION_TABLE_CELL_VALUE_PROVIDER = "Decision Table Cell Value Provider";
  /**
   * The value has two spaces before Provider, so text with a single space would not equal it.
   */
  String TYPE_ALPHANUMERIC_PROVIDER = "Alphanumeric  Provider";
  String TYPE_SRL_NAME_PROVIDER = "SRL Name Provider";
  String TYPE_UNIQUE_VALUE_PROVIDER = "Unique Value Provider";
  
  String TYPE_SRL_EXPRESSION_TYPE_PROVIDER = "SRL Expression Type Provider";
  
  String TYPE_ITEM_PICKER_PROVIDER = "Item Picker Provider";
  
  /*
   * Template types
   */
  
  String TYPE_CODE_TEMPLATE = "Code Template";
  
  /** Information template type */
  String TYPE_INFORMATION_TEMPLATE = "Information template";
  
  /**
   * Template labels from here on end in capitalised Template, whereas TYPE_INFORMATION_TEMPLATE
   * ends in lower-case template.
   */
  String TYPE_MANAGEMENT_PROPERTY_TEMPLATE = "Management Property Template";
  
  String TYPE_MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE = "Management Property Category Template";
  
  String TYPE_ENUMERATION_ITEMS_TEMPLATE = "Enumeration Items Template";
  
  String TYPE_NAME_TEMPLATE = "Name Template";
  
  String TYPE_PROPERTIES_TEMPLATE = "Properties Template";
  
  String TYPE_PROJECT_ITEMS_TEMPLATE = "Project Items Template";
  
  String TYPE_RULESET_ITEMS_TEMPLATE = "Ruleset Items Template";
  
  String TYPE_DECISION_TABLE_TEMPLATE = "Decision Table Template";
  
  String TYPE_DECISION_TREE_TEMPLATE = "Decision Tree Template";
  
  String TYPE_DECISION_GRAPH_TEMPLATE = "Decision Graph Template";
  
  String TYPE_SCORE_MODEL_TEMPLATE = "Score Model Template";
  
  /*
   * BOM Templates
   */
  String TYPE_JAVA_BOM_TEMPLATE = "Java BOM Template";
  /**
   * The BOM labels share the suffix BOM Template and differ only in their first word, which here
   * begins with a dot.
   */
  String TYPE_DOTNET_BOM_TEMPLATE = ".NET BOM Template";
  String TYPE_JDBC_BOM_TEMPLATE = "JDBC BOM Template";
  String TYPE_COM_BOM_TEMPLATE = "COM BOM Template";
  String TYPE_XML_BOM_TEMPLATE = "XML BOM Template";
  String TYPE_COBOL_BOM_TEMPLATE = "COBOL BOM Template";
  String TYPE_CPC_BOM_TEMPLATE = "CPC BOM Template";
  String TYPE_SRL_BOM_TEMPLATE = "SRL BOM Template";
  
  /*
   * SRL Templates
   */
  String TYPE_SRL_CLASS_TEMPLATE = "Class Template";
  /**
   * Like TYPE_SRL_CLASS_TEMPLATE above, whose value is plain Class Template, this value has no SRL
   * prefix. It differs from TYPE_ENUMERATION_ITEMS_TEMPLATE only by the word Items.
   */
  String TYPE_SRL_ENUMERATION_TEMPLATE = "Enumeration Template";
  String TYPE_EVENT_RULE_TEMPLATE = "Event Rule Template";
  String TYPE_FUNCTION_TEMPLATE = "Function Template";
  String TYPE_NAMED_OBJECT_TEMPLATE = "Named Object Template";
  String TYPE_PATTERN_TEMPLATE = "Pattern Template";
  /**
   * Differs from TYPE_SF_RULE_TEMPLATE only by that constant's SmartForms prefix, and the ruleset
   * and event rule labels pair up the same way.
   */
  String TYPE_RULE_TEMPLATE = "Rule Template";
  String TYPE_RULESET_TEMPLATE = "Ruleset Template";
  String TYPE_VARIABLE_TEMPLATE = "Variable Template";
  String TYPE_BUSINESS_OBJECT_MODEL_TEMPLATE = "Business Object Model Template";
  
  /*
   * Ruleflow Templates
   */
  String TYPE_RULEFLOW_TEMPLATE = "Ruleflow Template"; 
  /**
   * Each ruleflow value begins with Ruleflow, which keeps Ruleflow Variable Template distinct from
   * the Variable Template value of TYPE_VARIABLE_TEMPLATE.
   */
  String TYPE_RULEFLOW_TASK_TEMPLATE = "Ruleflow Task Template";
  String TYPE_RULEFLOW_SUBFLOW_TEMPLATE = "Ruleflow Subflow Template";
  String TYPE_RULEFLOW_LOOP_TEMPLATE = "Ruleflow Loop Template";
  String TYPE_RULEFLOW_DECISION_TEMPLATE = "Ruleflow Decision Template";
  String TYPE_RULEFLOW_SUBPROCESS_TEMPLATE = "Ruleflow Subprocess Template";
  String TYPE_RULEFLOW_EVENTSET_TEMPLATE = "Ruleflow Eventset Template";
  String TYPE_RULEFLOW_DECISION_BRANCH_TEMPLATE = "Ruleflow Decision Branch Template";
  String TYPE_RULEFLOW_VARIABLE_TEMPLATE = "Ruleflow Variable Template";
  String TYPE_RULEFLOW_ASSIGNMENT_TEMPLATE = "Ruleflow Assignment Template";
  String TYPE_RULEFLOW_EVENT_TEMPLATE = "Ruleflow Event Template";
  
  /*
   * InterAction Templates
   */
  String TYPE_QUESTION_SET_TEMPLATE = "Question Set Template";
  String TYPE_QUERY_TEMPLATE = "Query Template";
  String TYPE_VERIFICATION_TEMPLATE = "Verification Template"; 
  String TYPE_COMPARISON_TEMPLATE = "Comparison Template";
  
  /**
   * Differs from TYPE_XML_BOM_TEMPLATE only by lacking the word BOM.
   */
  String TYPE_XML_TEMPLATE = "XML Template";
  
  /*
   * Filter Template
   */
  String TYPE_FILTER_TEMPLATE = "Filter Template";
  
  /*
   * Rule Service Definition Template
   */
  String TYPE_RULE_SERVICE_DEFINITION_TEMPLATE = "Rule Service Definition Template";
  /** Template type for definition of a report */
  String TYPE_RULE_SERVICE_REPORT_DEFINITION_TEMPLATE = "Rule Service Report Definition Template";
  /** Template type for definition of a deployment */
  String TYPE_DEPLOYMENT_DEFINITION_TEMPLATE = "Deployment Definition Template";
  /** Template type for definition of a system */
  String TYPE_SYSTEM_DEFINITION_TEMPLATE = "System Definition Template";
  /** Template type for definition of a target */
  String TYPE_INOVATION_TARGET_DEFINITION_TEMPLATE = "Invocation Target Definition Template";
  
  String TYPE_REASON_CODE_LIST_TEMPLATE = "Reason Code List Template";
  
  /** Project Templates */
  String TYPE_PROJECT_TEMPLATE = "Project Template";
  
  /** 
   * SmartForms
   */
  String TYPE_SF_FORM_TEMPLATE = "SmartForms Form Template";
  /**
   * The SmartForms labels begin with SmartForms, and Form and Form2 differ only by the digit.
   */
  String TYPE_SF_FORM2_TEMPLATE = "SmartForms Form2 Template";
  String TYPE_SF_PAGE_TEMPLATE = "SmartForms Page Template";
  String TYPE_SF_RULESET_TEMPLATE = "SmartForms Ruleset Template";
  String TYPE_SF_RULE_TEMPLATE = "SmartForms Rule Template";
  String TYPE_SF_EVENT_RULE_TEMPLATE = "SmartForms Event Rule Template";

  /**
   * Innovator entity types
   */
  String TYPE_INNOVATOR_PROJECT = "Innovator project";
  /**
   * These entity-type values end in neither provider nor Template; each starts with Innovator
   * followed by lower-case words.
   */
  String TYPE_INNOVATOR_DEFAULT_INSTANCE = "Innovator default instance";
  String TYPE_INNOVATOR_INSTANCE = "Innovator instance";
  String TYPE_INNOVATOR_DEPLOYMENT = "Innovator deployment";

}
