/*
 * Defines a shared vocabulary of string constants that name the kinds of provider and template
 * items. Because they are interface fields, they are implicitly public, static and final, and any
 * class implementing the interface can use them unqualified. The values are compared as plain
 * strings, so their exact spelling and capitalization are what identify a type.
 */
package com.quarilix.template.engine;

/**
 * The types of provider and template items that can be used.
 */
public interface NdTemplateDefItemTypes {
    /**
     * Provider item types; each value ends in the word "provider".
     */
    public static final String TYPE_BOOLEAN_PROVIDER = "Boolean provider";
    public static final String TYPE_AND_OR_PROVIDER = "And-Or provider";
    /**
     * Its value is identical to TYPE_CLASSES_PROVIDER, so a string comparison matches either
     * constant and the two cannot be told apart by value.
     */
    public static final String TYPE_CLASS_PROVIDER = "Classes provider";
    public static final String TYPE_CUSTOM_PROVIDER = "Custom provider";
    public static final String TYPE_DATABASE_PROVIDER = "Database provider";
    public static final String TYPE_DATE_PROVIDER = "Date provider";
    public static final String TYPE_INTEGER_PROVIDER = "Integer provider";
    public static final String TYPE_INSTANTIATION_PROVIDER = "Instantiation provider";
    public static final String TYPE_MONEY_PROVIDER = "Money provider";
    public static final String TYPE_REAL_PROVIDER = "Real provider";
    public static final String TYPE_STRING_PROVIDER = "String provider";
    public static final String TYPE_TEMPLATE_PROVIDER = "Template provider";
    public static final String TYPE_TEMPLATELIST_PROVIDER = "Template list provider";
    public static final String TYPE_TIME_PROVIDER = "Time provider";
    /**
     * The localized variants differ from TYPE_TIME_PROVIDER and TYPE_TIMESTAMP_PROVIDER only by a
     * leading word, so exact-match comparisons keep them distinct.
     */
    public static final String TYPE_LOCALIZEDTIME_PROVIDER = "Localized time provider";
    public static final String TYPE_TIMESTAMP_PROVIDER = "Timestamp provider";
    public static final String TYPE_LOCALIZEDTIMESTAMP_PROVIDER = "Localized timestamp provider";
    public static final String TYPE_DURATION_PROVIDER = "Duration provider";
    public static final String TYPE_VALUELIST_PROVIDER = "Value list provider";
    public static final String TYPE_INTERSECTIONLIST_PROVIDER = "Intersection list provider";
    public static final String TYPE_ASSOCIATION_PROVIDER = "Association provider";
    public static final String TYPE_CLASSES_PROVIDER = "Classes provider";
    public static final String TYPE_CLASSPROPERTIES_PROVIDER = "Class properties provider";
    public static final String TYPE_CLASSPROPERTYTYPE_PROVIDER = "Class property type provider";
    public static final String TYPE_ENUMERATIONS_PROVIDER = "Enumerations provider";
    public static final String TYPE_INTERNAL_ENUMITEMS_PROVIDER = "Internal enumeration items provider";
    public static final String TYPE_RULESETS_PROVIDER = "Rulesets provider";
    public static final String TYPE_FUNCTIONS_PROVIDER = "Functions provider";
    public static final String TYPE_NAMED_OBJECTS_PROVIDER = "Named objects provider";
    public static final String TYPE_VARIABLES_PROVIDER = "Variables provider";
    public static final String TYPE_PATTERNS_PROVIDER = "Patterns provider";
    public static final String TYPE_TYPEOPERATORS_PROVIDER = "Type operators provider";
    public static final String TYPE_TYPEVALUES_PROVIDER = "Type values provider";
    public static final String TYPE_NAMEDOBJECTTYPE_PROVIDER = "Named object type provider";
    public static final String TYPE_VARIABLETYPE_PROVIDER = "Variable type provider";
    public static final String TYPE_PATTERNTYPE_PROVIDER = "Pattern type provider";
    public static final String TYPE_SRLENTITIES_PROVIDER = "SRL entities provider";
    public static final String TYPE_SRLENTITYTYPE_PROVIDER = "SRL entity type provider";
    public static final String TYPE_OTHER_PROVIDER = "Other provider";

    /**
     * Template item types; the capitalization varies (TYPE_INFORMATION_TEMPLATE uses a lower-case
     * "template"), and String.equals is case-sensitive, so a value must be written exactly as
     * declared to match.
     */
    public static final String TYPE_CODE_TEMPLATE = "Code Template";
    public static final String TYPE_INFORMATION_TEMPLATE = "Information template";
    public static final String TYPE_ENUMERATION_ITEMS_TEMPLATE = "Enumeration Items Template";
    public static final String TYPE_NAME_TEMPLATE = "Name Template";
    public static final String TYPE_PROPERTIES_TEMPLATE = "Properties Template";
    public static final String TYPE_PROJECT_ITEMS_TEMPLATE = "Project Items Template";
    public static final String TYPE_RULESET_ITEMS_TEMPLATE = "Ruleset Items Template";
    public static final String TYPE_DECISION_TABLE_TEMPLATE = "Decision Table Template";
    public static final String TYPE_DECISION_TREE_TEMPLATE = "Decision Tree Template";

    /**
     * Item types for projects, instances and deployments; unlike the groups above, their values
     * end in neither "provider" nor "template".
     */
    public static final String TYPE_INNOVATOR_PROJECT = "Innovator project";
    public static final String TYPE_INNOVATOR_DEFAULT_INSTANCE = "Innovator default instance";
    public static final String TYPE_INNOVATOR_INSTANCE = "Innovator instance";
    public static final String TYPE_INNOVATOR_DEPLOYMENT = "Innovator deployment";

    /**
     * Two more provider types, declared apart from the first provider group; their values still
     * end in "provider".
     */
    public static final String TYPE_OBJECTS_LIST_PROVIDER = "Objects list provider";
    public static final String TYPE_FILE_PROVIDER = "File provider";
}
