/*
 * Gathers the string and char constants that the engine code shares: section keys, element and
 * attribute names with their allowed values for the display, SRL, flow, resource, AAI and
 * decision-table groups, and provider class names and configuration keys. Every field is
 * implicitly public, static and final and is set from a literal, so each is a compile-time
 * constant that Java copies into every class reading it; after a value changes, those classes must
 * be recompiled. There is no state and no call order. Many constants share one text, such as
 * "name", "type" or "lower-bound", so a string seen at run time cannot be traced back to a single
 * constant.
 */
package com.quarilix.template.engine;

public interface NdInnovatorConstants {
    /**
     * The leading underscore is part of the value, so any comparison with String.equals must
     * include it; a name written without it is a different key.
     */
    String DEFAULT_TEMPLATE_PROVIDER_NAME = "_default_template_provider";
    /**
     * Declared as a char rather than a String, so it fits char-based calls such as
     * String.indexOf(char); a path like a.b.c holds two of these separators and three segments.
     * Passed to String.split as a one-character String, "." would be read as a regex that matches
     * any character, so it would need quoting there.
     */
    char   PARAMETER_PATH_SEPARATOR_CHAR  = '.';

    String DEFAULT_VALUE_FOR_NULL = "";
    /**
     * Holds the same text, "sibling", as PAN_ASSOCIATION_SIBLING below; the two are separate
     * constants, so changing one does not change the other.
     */
    String DEFAULT_VALUE_FOR_METHOD = "sibling";

    /**
     * Section names are short lower-case keys; "flow" here has the same text as IEN_FLOW_FLOW, so
     * a string match alone does not show which of the two constants produced it.
     */
    String SECTION_NAME_SRL       = "srl";
    String SECTION_NAME_FLOW      = "flow";
    String SECTION_NAME_ADV       = "adv";
    String SECTION_NAME_JCP       = "jcp";
    String SECTION_NAME_DBCP      = "dbcp";
    String SECTION_NAME_CCP       = "ccp";
    String SECTION_NAME_CPC       = "cpc";
    String SECTION_NAME_XCP       = "xcp";
    String SECTION_NAME_DISPLAY   = "display";
    String SECTION_NAME_AAI       = "aai";
    String SECTION_NAME_DECTABLE  = "dectable";
    String SECTION_NAME_DECTREE   = "dectree";

    /* Element and attribute names common for template providers */
    String IEN_DISPLAY_PLACEHOLDER                = "placeholder";
    /**
     * Several display constants share text: IEN_DISPLAY_NAME and IAN_DISPLAY_TABLE_NAME are both
     * "name", IAN_DISPLAY_COLUMN_WIDTH and IAN_DISPLAY_APPLET_WIDTH are both "width", and
     * IAN_DISPLAY_USE_RADIO_BUTTONS equals IAV_DISPLAY_RADIO_BUTTONS.
     */
    String IEN_DISPLAY_ATTRIBUTE                  = "attribute";
    String IEN_DISPLAY_ATTRIBUTE_NAME             = "attribute-name";
    String IEN_DISPLAY_ATTRIBUTE_VALUE            = "attribute-value";
    String IEN_DISPLAY_NAME                       = "name";
    String IEN_DISPLAY_TABLE                      = "table";
    String IEN_DISPLAY_TABLE_COLUMN               = "table-column";
    String IEN_DISPLAY_APPLET                     = "dt-applet";
    String IAN_DISPLAY_HEADER                     = "header";
    String IAN_DISPLAY_TABLE_NAME                 = "name";
    String IAN_DISPLAY_USE_RADIO_BUTTONS          = "useRadioButtons";
    String IAN_DISPLAY_SAME_PAGE                  = "samePage";
    String IAN_DISPLAY_SIZE                       = "size";
    String IAN_DISPLAY_COLUMN_WIDTH               = "width";
    String IAN_DISPLAY_ALIGNMENT                  = "alignment";
    String IAN_DISPLAY_SELECTION_METHOD           = "selectionMethod";
    String IAN_DISPLAY_STYLE                      = "style";
    String IAN_DISPLAY_APPLET_WIDTH               = "width";
    String IAN_DISPLAY_APPLET_HEIGHT              = "height";
    String IAN_DISPLAY_AUTO_WIDTH                 = "autoWidth";
    /**
     * The three bt- keys are short hyphenated texts, unlike the camelCase keys above, so their
     * spelling must be copied exactly rather than derived from the constant name.
     */
    String IAN_DISPLAY_BT_PLACEHOLDER_TYPE        = "bt-ph-type";
    String IAN_DISPLAY_BT_PLACEHOLDER_FOR_SRL_TYPE = "bt-srl-type";
    String IAN_DISPLAY_BT_PLACEHOLDER_FOR_ASSIGNABLE = "bt-assignable";
    /**
     * The text of this constant is "other", not "none"; code that compares against the constant
     * matches, but a literal "none" would not.
     */
    String IAV_DISPLAY_BT_PLACEHOLDER_TYPE_NONE   = "other";
    /**
     * TypeOperator and ValueSource start with a capital letter; Java string equality is
     * case-sensitive, so "typeOperator" would not equal this value.
     */
    String IAV_DISPLAY_BT_PLACEHOLDER_TYPE_TYPE_OPERATOR = "TypeOperator";
    String IAV_DISPLAY_BT_PLACEHOLDER_TYPE_VALUE_SOURCE = "ValueSource";
    /**
     * These hold the same text as IAV_SRL_TRUE, IAV_SRL_FALSE, IAV_DECTABLE_TRUE and
     * IAV_DECTABLE_FALSE, so a value equal to one of each pair is equal to all of them.
     */
    String IAV_DISPLAY_TRUE                       = "true";
    String IAV_DISPLAY_FALSE                      = "false";
    String IAV_DISPLAY_LEFT                       = "left";
    String IAV_DISPLAY_CENTER                     = "center";
    String IAV_DISPLAY_RIGHT                      = "right";
    /**
     * Uses the same text as the attribute key IAN_DISPLAY_USE_RADIO_BUTTONS, so one string serves
     * both as a key and as a value.
     */
    String IAV_DISPLAY_RADIO_BUTTONS              = "useRadioButtons";
    String IAV_DISPLAY_CHOICE_BOX                 = "useChoiceBox";
    String IAV_DISPLAY_DHTML_CHOICE_BOX           = "useDhtmlChoiceBox";
    String IAV_DISPLAY_MINI_DHTML_CHOICE_BOX      = "useMiniDhtmlChoiceBox";
    /**
     * The two text-edit values differ in case: standardTextEdit starts lower-case while
     * DhtmlTextEdit starts with a capital, unlike useDhtmlChoiceBox above.
     */
    String IAV_DISPLAY_STANDARD_TEXT_EDIT         = "standardTextEdit";
    String IAV_DISPLAY_DHTML_TEXT_EDIT            = "DhtmlTextEdit";

    /**
     * Several SRL element names repeat texts from other groups: "comment", "name", "type",
     * "variable" and "parameter" also appear among the flow constants, and "class" and "property"
     * among the AAI ones.
     */
    String IEN_SRL_COMMENT                        = "comment";
    String IEN_SRL_TYPE                           = "type";
    String IEN_SRL_NAME                           = "name";
    String IEN_SRL_CLASS                          = "class";
    String IEN_SRL_PROPERTIES                     = "properties";
    String IEN_SRL_PROPERTY                       = "property";
    String IEN_SRL_ASSOCIATION                    = "association";
    String IEN_SRL_ASSOC_FROM                     = "assoc-from";
    String IEN_SRL_ASSOC_TO                       = "assoc-to";
    String IEN_SRL_ARRAY                          = "array";
    String IEN_SRL_INITIALIZER                    = "initializer";
    String IEN_SRL_NAMED_OBJECT                   = "named-object";
    String IEN_SRL_ENUMERATION                    = "enumeration";
    String IEN_SRL_ENUM_ITEMS                     = "enum-items";
    String IEN_SRL_ENUM_ITEM                      = "enum-item";
    String IEN_SRL_PATTERN                        = "pattern";
    String IEN_SRL_COLLECTION                     = "collection";
    String IEN_SRL_CONSTRAINT                     = "constraint";
    String IEN_SRL_VARIABLE                       = "variable";
    /**
     * IEN_SRL_RULESET and IEN_SRL_FUNCTION hold the same text as the flow attribute values
     * IAV_FLOW_RULESET and IAV_FLOW_FUNCTION.
     */
    String IEN_SRL_RULESET                        = "ruleset";
    String IEN_SRL_PARAMETERS                     = "parameters";
    String IEN_SRL_PARAMETER                      = "parameter";
    String IEN_SRL_RULESET_BODY                   = "ruleset-body";
    String IEN_SRL_RULE                           = "rule";
    String IEN_SRL_PRIORITY                       = "priority";
    /**
     * The execution-mode text is shared with IEN_DECTABLE_EXECUTION_MODE, while
     * functional-execution-mode is a distinct key that only ends the same way.
     */
    String IEN_SRL_EXECUTION_MODE                 = "execution-mode";
    String IEN_SRL_FUNCTIONAL_EXECUTION_MODE      = "functional-execution-mode";
    String IEN_SRL_PROPERTY_EVENT_RULE            = "property-event-rule";
    String IEN_SRL_PROPERTY_NAME                  = "property-name";
    String IEN_SRL_CLASS_NAME                     = "class-name";
    String IEN_SRL_OBJECT_EVENT_RULE              = "object-event-rule";
    String IEN_SRL_EXTERNAL_EVENT_RULE            = "external-event-rule";
    String IEN_SRL_FUNCTION                       = "function";
    String IEN_SRL_BODY                           = "body";
    String IEN_SRL_TEMPORAL_CONSTRAINTS           = "temporal-constraints";
    String IEN_SRL_TEMPORAL_FROM_CONSTRAINT       = "temporal-from-constraint";
    String IEN_SRL_TEMPORAL_TO_CONSTRAINT         = "temporal-to-constraint";
    /**
     * Each structured- value is another SRL name with that prefix added; body, collection,
     * constraint, initializer and priority have a plain constant here, while initial-value and
     * rule-body do not.
     */
    String IEN_SRL_STRUCTURED_BODY                = "structured-body";
    String IEN_SRL_STRUCTURED_COLLECTION          = "structured-collection";
    String IEN_SRL_STRUCTURED_CONSTRAINT          = "structured-constraint";
    String IEN_SRL_STRUCTURED_INITIAL_VALUE       = "structured-initial-value";
    String IEN_SRL_STRUCTURED_INITIALIZER         = "structured-initializer";
    String IEN_SRL_STRUCTURED_RULE_BODY           = "structured-rule-body";
    String IEN_SRL_STRUCTURED_PRIORITY            = "structured-priority";

    /* SRL expressions */
    String IEN_SRL_AT_LEAST                       = "at-least";
    /**
     * Within this group every text is distinct, but "assignment", "loop" and "test" equal
     * IEN_FLOW_ASSIGNMENT, IEN_FLOW_LOOP and IEN_FLOW_TEST.
     */
    String IEN_SRL_AT_MOST                        = "at-most";
    String IEN_SRL_AND                            = "and";
    String IEN_SRL_ARG                            = "arg";
    String IEN_SRL_ARITHMETIC                     = "arithmetic";
    String IEN_SRL_ARITHMETIC_ASSIGNMENT          = "arithmetic-assignment";
    String IEN_SRL_ASSIGNMENT                     = "assignment";
    String IEN_SRL_AVAILABLE                      = "available";
    String IEN_SRL_BETWEEN                        = "between";
    String IEN_SRL_BINDING                        = "binding";
    String IEN_SRL_BLANK_STRING_TEST              = "blank-string-test";
    String IEN_SRL_BLOCK                          = "block";
    String IEN_SRL_CALL                           = "call";
    String IEN_SRL_CASE                           = "case";
    String IEN_SRL_CASE_ACTION                    = "case-action";
    String IEN_SRL_CAST                           = "cast";
    String IEN_SRL_CATCH                          = "catch";
    String IEN_SRL_CLASS_TEST                     = "class-test";
    String IEN_SRL_COMPARISON                     = "comparison";
    String IEN_SRL_CONCAT                         = "concat";
    String IEN_SRL_CONST_BUILT_IN                 = "const-built-in";
    String IEN_SRL_CONST_DATE                     = "const-date";
    String IEN_SRL_CONST_INTEGER                  = "const-integer";
    String IEN_SRL_CONST_MONEY                    = "const-money";
    String IEN_SRL_CONST_REAL                     = "const-real";
    String IEN_SRL_CONST_STRING                   = "const-string";
    String IEN_SRL_CONST_TIME                     = "const-time";
    String IEN_SRL_CONST_TIME_STAMP               = "const-time-stamp";
    String IEN_SRL_CREATE                         = "create";
    String IEN_SRL_DECREMENT_BY                   = "decrement-by";
    String IEN_SRL_DELETE                         = "delete";
    /**
     * IEN_SRL_DIVIDE_BY and IEN_SRL_DIVIDED_BY differ by one letter, "divide-by" against
     * "divided-by"; picking the other constant still compiles and only shows up as a failed match.
     */
    String IEN_SRL_DIVIDE_BY                      = "divide-by";
    String IEN_SRL_DIVIDED_BY                     = "divided-by";
    String IEN_SRL_DO                             = "do";
    String IEN_SRL_ELSE                           = "else";
    String IEN_SRL_EMPTY_COLLECTION_TEST          = "empty-collection-test";
    String IEN_SRL_EQ                             = "eq";
    /**
     * "every" is a prefix of IAN_SRL_EVERYDAY's "everyday", so only a whole-string comparison
     * tells them apart.
     */
    String IEN_SRL_EVERY                          = "every";
    String IEN_SRL_EXACTLY                        = "exactly";
    String IEN_SRL_FINALLY                        = "finally";
    String IEN_SRL_FOR_EACH                       = "for-each";
    String IEN_SRL_GE                             = "ge";
    String IEN_SRL_GT                             = "gt";
    String IEN_SRL_IF                             = "if";
    String IEN_SRL_INCREMENT_BY                   = "increment-by";
    String IEN_SRL_IDENTIFIER                     = "identifier";
    /**
     * Likewise "index" is a prefix of IEN_SRL_INDEXED's "indexed".
     */
    String IEN_SRL_INDEX                          = "index";
    String IEN_SRL_INDEXED                        = "indexed";
    String IEN_SRL_INSTANTIATION                  = "instantiation";
    String IEN_SRL_INSTANTIATION_ASSIGNMENT       = "instantiation-assignment";
    String IEN_SRL_INT_DIV                        = "int-div";
    String IEN_SRL_IT                             = "it";
    String IEN_SRL_LE                             = "le";
    String IEN_SRL_LOCAL_NAMED_OBJECT             = "local-named-object";
    String IEN_SRL_LOGICAL                        = "logical";
    String IEN_SRL_LOOP                           = "loop";
    String IEN_SRL_LOWER_LIMIT                    = "lower-limit";
    String IEN_SRL_LT                             = "lt";
    String IEN_SRL_MEMBER_PROPERTY                = "member-property";
    String IEN_SRL_METHOD                         = "method";
    String IEN_SRL_MINUS                          = "minus";
    String IEN_SRL_MOD                            = "mod";
    String IEN_SRL_MULTIPLY_BY                    = "multiply-by";
    String IEN_SRL_NE                             = "ne";
    String IEN_SRL_NEW                            = "new";
    String IEN_SRL_NOT                            = "not";
    String IEN_SRL_OLD                            = "old";
    String IEN_SRL_OR                             = "or";
    String IEN_SRL_OTHERWISE                      = "otherwise";
    String IEN_SRL_PLUS                           = "plus";
    String IEN_SRL_PLUS_MINUS_UNARY               = "plus-minus-unary";
    String IEN_SRL_QUANTIFIED                     = "quantified";
    String IEN_SRL_QUANTIFIED_TEST                = "quantified-test";
    String IEN_SRL_QUANTITY                       = "quantity";
    String IEN_SRL_RAW                            = "raw";
    /**
     * "return" also begins IEN_FLOW_RETURN_TYPE and IEN_DECTABLE_RETURN_TYPE, which are both
     * "return-type".
     */
    String IEN_SRL_RETURN                         = "return";
    String IEN_SRL_RULE_ACTION_ELSE               = "rule-action-else";
    String IEN_SRL_RULE_ACTION_THEN               = "rule-action-then";
    String IEN_SRL_RULE_CONDITION                 = "rule-condition";
    String IEN_SRL_SELECT                         = "select";
    String IEN_SRL_STRING_CONTAINS                = "string-contains";
    String IEN_SRL_STRING_ENDS_WITH               = "string-ends-with";
    String IEN_SRL_STRING_IS_CONTAINED_IN         = "string-is-contained-in";
    String IEN_SRL_STRING_REGEX_CONTAINS_MATCH    = "string-regex-contains-match";
    String IEN_SRL_STRING_REGEX_EXACTLY_MATCHES   = "string-regex-exactly-matches";
    String IEN_SRL_STRING_STARTS_WITH             = "string-starts-with";
    String IEN_SRL_TEST                           = "test";
    String IEN_SRL_THEN                           = "then";
    String IEN_SRL_THROW                          = "throw";
    String IEN_SRL_TIMES                          = "times";
    String IEN_SRL_TRY                            = "try";
    String IEN_SRL_TRY_BODY                       = "try-body";
    String IEN_SRL_UNTIL                          = "until";
    String IEN_SRL_VARIABLE_DECLARATION           = "variable-declaration";
    String IEN_SRL_UPPER_LIMIT                    = "upper-limit";
    String IEN_SRL_WHILE                          = "while";
    String IEN_SRL_ZERO                           = "zero";

    /* SRL attributes */
    String IAN_REF                                = "ref";
    /**
     * IAN_REF shares "ref" with IAN_DECTABLE_BINDING_REFERENCE, while IEN_DECTABLE_BINDING is the
     * longer "binding-reference".
     */
    String IAN_RELATIVE                           = "relative";
    String IAN_SRL_EVENT_TYPE                     = "event-type";
    String IAN_SRL_PRIORITY_IMMEDIATE             = "immediate";
    String IAN_SRL_ARRAY_FIXED                    = "fixed";
    String IAN_SRL_ARRAY_DIMENSION                = "dimension";
    String IAN_SRL_SOME                           = "some";
    String IAN_SRL_EVERYDAY                       = "everyday";

    /* SRL attribute values */
    String IAV_SRL_TRUE                           = "true";
    String IAV_SRL_FALSE                          = "false";
    /**
     * The texts from created through needed are single words, and none of them equals any other
     * constant in this interface.
     */
    String IAV_SRL_CREATED                        = "created";
    String IAV_SRL_INITIALIZED                    = "initialized";
    String IAV_SRL_DELETED                        = "deleted";
    String IAV_SRL_OCCURS                         = "occurs";
    String IAV_SRL_CHANGED                        = "changed";
    String IAV_SRL_NEEDED                         = "needed";

    /* Flow elements */
    String IEN_FLOW_NAME                          = "name";
    /**
     * "name" is also the text of IEN_SRL_NAME, IEN_RESOURCE_NAME, IEN_AAI_NAME, IEN_DISPLAY_NAME,
     * IAN_DISPLAY_TABLE_NAME, IEN_DECTABLE_NAME, IAN_DECTABLE_NAME and IAN_DECTABLE_CG_NAME, so a
     * map keyed by these strings holds one entry for all of them.
     */
    String IEN_FLOW_COMMENT                       = "comment";
    String IEN_FLOW_ABORT                         = "abort";
    String IEN_FLOW_RULEFLOW                      = "ruleflow";
    String IEN_FLOW_IMPLEMENTATION                = "implementation";
    String IEN_FLOW_RETURN_TYPE                   = "return-type";
    String IEN_FLOW_PARAMETER                     = "parameter";
    String IEN_FLOW_INPUT                         = "input";
    String IEN_FLOW_OUTPUT                        = "output";
    String IEN_FLOW_OUTPUT_VARIABLE               = "output-variable";
    String IEN_FLOW_BODY                          = "body";
    String IEN_FLOW_TASK                          = "task";
    String IEN_FLOW_RULEFLOW_NAME                 = "ruleflow-name";
    String IEN_FLOW_SUBPROCESS                    = "subprocess";
    String IEN_FLOW_TEST                          = "test";
    String IEN_FLOW_FLOW                          = "flow";
    String IEN_FLOW_BOOLEAN_DECISION              = "boolean-decision";
    String IEN_FLOW_VARIABLE                      = "variable";
    String IEN_FLOW_VALUE                         = "value";
    String IEN_FLOW_TYPE                          = "type";
    String IEN_FLOW_ASSIGNMENT                    = "assignment";
    String IEN_FLOW_INITIALIZE                    = "initialize";
    String IEN_FLOW_MODIFY                        = "modify";
    String IEN_FLOW_LOOP                          = "loop";
    String IEN_FLOW_CONDITION                     = "condition";
    String IEN_FLOW_EVENT                         = "event";
    String IEN_FLOW_EVENTSET                      = "eventset";
    /**
     * As with the SRL group, each structured- text is another name with the prefix added; abort,
     * type, value, condition, return-type, parameter, input and test have plain flow constants,
     * while assignment-body has none.
     */
    String IEN_FLOW_STRUCTURED_ABORT              = "structured-abort";
    String IEN_FLOW_STRUCTURED_TYPE               = "structured-type";
    String IEN_FLOW_STRUCTURED_VALUE              = "structured-value";
    String IEN_FLOW_STRUCTURED_CONDITION          = "structured-condition";
    String IEN_FLOW_STRUCTURED_ASSIGNMENT_BODY    = "structured-assignment-body";
    String IEN_FLOW_STRUCTURED_RETURN_TYPE        = "structured-return-type";
    String IEN_FLOW_STRUCTURED_PARAMETER          = "structured-parameter";
    String IEN_FLOW_STRUCTURED_INPUT              = "structured-input";
    String IEN_FLOW_STRUCTURED_TEST               = "structured-test";

    /* Flow attributes */
    String IAN_FLOW_TYPE                          = "type";

    /* Flow attribute values */
    String IAV_FLOW_RULESET                       = "ruleset";
    String IAV_FLOW_FUNCTION                      = "function";

    /* Resources */
    String IEN_RESOURCE_CONTENT                   = "content";
    String IEN_RESOURCE_PROLOGUE                  = "prologue";
    String IEN_RESOURCE_ITEM                      = "item";
    String IEN_RESOURCE_NAME                      = "name";
    /**
     * IEN_RESOURCE_VALUE has the same text as IEN_FLOW_VALUE.
     */
    String IEN_RESOURCE_VALUE                     = "value";

    /**
     * IEN_RESOURCE_ELEMENT has the same text as PAN_LIST_ELEMENT.
     */
    String IEN_RESOURCE_ELEMENT                   = "element";

    /* AAI */
    String IEN_AAI_NAME                           = "name";
    /**
     * Unlike the hyphenated SRL and flow names, the AAI names are camelCase, and questionsGroup
     * carries a plural s that questionPrompt and question lack; since comparison is
     * case-sensitive, each must be spelled exactly.
     */
    String IEN_AAI_QUESTIONS_GROUP                = "questionsGroup";
    String IEN_AAI_QUESTION_PROMPT                = "questionPrompt";
    String IEN_AAI_QUESTION                       = "question";
    String IEN_AAI_CLASS_PROPERTY                 = "classProperty";
    String IEN_AAI_CLASS                          = "class";
    String IEN_AAI_PROPERTY                       = "property";
    String IEN_AAI_INTERFACE                      = "interface";

    /* Decision Table */
    String IEN_DECTABLE_NAME                       = "name";
    String IEN_DECTABLE_RETURN_TYPE                = "return-type";
    String IEN_DECTABLE_EXECUTION_MODE             = "execution-mode";
    String IEN_DECTABLE_LAYOUT                     = "layout";
    String IEN_DECTABLE_CELL_GROUP                 = "cell-group";
    String IEN_DECTABLE_BINDING                    = "binding-reference";

    String IAN_DECTABLE_NAME                       = "name";
    String IAN_DECTABLE_CG_NAME                    = "name";
    String IAN_DECTABLE_CG_LABEL                   = "label";
    /**
     * Shares "alignment" with IAN_DISPLAY_ALIGNMENT, but its values here are horizontal and
     * vertical rather than the display values left, center and right.
     */
    String IAN_DECTABLE_CG_ALIGNMENT               = "alignment";
    String IAN_DECTABLE_CG_ROLE                    = "role";
    String IAN_DECTABLE_CG_OPTIONAL                = "optional";
    String IAN_DECTABLE_BINDING_REFERENCE          = "ref";

    String IAV_DECTABLE_CG_ALIGNMENT_HORIZONTAL    = "horizontal";
    String IAV_DECTABLE_CG_ALIGNMENT_VERTICAL      = "vertical";
    /**
     * "condition" equals IEN_FLOW_CONDITION.
     */
    String IAV_DECTABLE_CG_ROLE_CONDITION          = "condition";
    String IAV_DECTABLE_CG_ROLE_ACTION             = "action";
    String IAV_DECTABLE_TRUE                       = "true";
    String IAV_DECTABLE_FALSE                      = "false";

    String IAV_DECTABLE_LAYOUT_DOUBLE_AXIS         = "double-axis";
    /**
     * "single-axis" is a prefix of both "single-axis-rows" and "single-axis-cols", so only a
     * whole-string comparison separates the three.
     */
    String IAV_DECTABLE_LAYOUT_SINGLE_AXIS         = "single-axis";
    String IAV_DECTABLE_LAYOUT_SINGLE_AXIS_ROWS    = "single-axis-rows";
    String IAV_DECTABLE_LAYOUT_SINGLE_AXIS_COLS    = "single-axis-cols";

    /* Config elements and attributes */
    String PCN_ASSOCIATION                         = "NdAssociationProvider";
    /**
     * Each value is a bare name ending in Provider with no package prefix; the constant name does
     * not always match its text, for example PCN_DATABASE_LIST holds "NdJdbcProvider".
     */
    String PCN_DATE                                = "NdDateProvider";
    String PCN_INTEGER                             = "NdIntegerProvider";
    String PCN_DATABASE_LIST                       = "NdJdbcProvider";
    String PCN_LIST                                = "NdListProvider";
    String PCN_TEMPLATE_LIST                       = "NdTemplateListProvider";
    String PCN_STRING                              = "NdStringProvider";
    String PCN_BOOLEAN                             = "NdBooleanProvider";
    String PCN_MONEY                               = "NdMoneyProvider";
    String PCN_REAL                                = "NdRealProvider";
    String PCN_TIME                                = "NdTimeProvider";
    String PCN_TEMPLATE_PROVIDER                   = "NdTemplateProvider";

    /**
     * The integer, real, money, date, time and generic range bounds all use "lower-bound" and
     * "upper-bound", so the key text alone does not show which provider it belongs to.
     */
    String PAN_BOOLEAN_TRUE            = "true-value";
    String PAN_BOOLEAN_FALSE           = "false-value";
    String PAN_INTEGER_LOWER           = "lower-bound";
    String PAN_INTEGER_UPPER           = "upper-bound";
    String PAN_REAL_LOWER              = "lower-bound";
    String PAN_REAL_UPPER              = "upper-bound";
    /**
     * "type" is also the text of PAN_JDBC_TYPE, PAN_INSTANTIATION_TYPE, IAN_FLOW_TYPE,
     * IEN_FLOW_TYPE and IEN_SRL_TYPE.
     */
    String PAN_LIST_TYPE               = "type";
    String PAN_LIST_ELEMENT            = "element";
    String PAN_LIST_LIST               = "list";
    String PAN_MONEY_LOWER             = "lower-bound";
    String PAN_MONEY_UPPER             = "upper-bound";
    String PAN_DATE_LOWER              = "lower-bound";
    String PAN_DATE_UPPER              = "upper-bound";
    /**
     * PAN_DATE_OUTPUT_FORMAT and PAN_TIME_OUTPUT_FORMAT are both "output-format", like the shared
     * bound keys.
     */
    String PAN_DATE_OUTPUT_FORMAT      = "output-format";
    String PAN_TIME_LOWER              = "lower-bound";
    String PAN_TIME_UPPER              = "upper-bound";
    String PAN_TIME_OUTPUT_FORMAT      = "output-format";
    String PAN_JDBC_TYPE               = "type";
    String PAN_JDBC_DRIVER             = "driver";
    String PAN_JDBC_URL                = "url";
    String PAN_JDBC_USER               = "user";
    String PAN_JDBC_PASSWORD           = "password";
    String PAN_JDBC_QUERY              = "query";
    String PAN_JDBC_VALID              = "valid";
    String PAN_INSTANTIATION_TYPE      = "type";
    String PAN_INSTANTIATION_ABSOLUTE  = "absolute";
    String PAN_INSTANTIATION_FIELD     = "field";
    /**
     * PAN_ASSOCIATION_ASSOCIATION has the same text as IEN_SRL_ASSOCIATION.
     */
    String PAN_ASSOCIATION_SIBLING     = "sibling";
    String PAN_ASSOCIATION_ASSOCIATION = "association";

    String PAN_RANGE_LOWER             = "lower-bound";
    String PAN_RANGE_UPPER             = "upper-bound";

    /**
     * The four date format words equal, ignoring case, the names of java.text.DateFormat's SHORT,
     * MEDIUM, LONG and FULL style fields.
     */
    String PAV_DATE_SHORT_FORMAT  = "short";
    String PAV_DATE_MEDIUM_FORMAT = "medium";
    String PAV_DATE_LONG_FORMAT   = "long";
    String PAV_DATE_FULL_FORMAT   = "full";

    /**
     * The time format values repeat the date ones text for text, so changing one set without the
     * other makes date and time formats diverge.
     */
    String PAV_TIME_SHORT_FORMAT  = "short";
    String PAV_TIME_MEDIUM_FORMAT = "medium";
    String PAV_TIME_LONG_FORMAT   = "long";
    String PAV_TIME_FULL_FORMAT   = "full";
}
