/*
 * Defines the shared string and char constants used by the template engine. They cover XML
 * namespace URIs, section names, element and attribute names, allowed attribute values, provider
 * class names and provider parameter names, plus internal parameter names for decision-table and
 * score-model metaphors. As interface fields, all are implicitly public static final. A caller can
 * qualify them or implement the interface to use them unqualified. Most are compile-time constants
 * that javac copies into each caller, so a caller built against an old value keeps it until
 * recompiled. MET_TOTAL_PREFIX_LEN, SM_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME and the three name
 * arrays are instead set when the interface initializes.
 */
package com.quarilix.template.engine;

/**
 * Turns off the IDE unused-declaration inspection for every member at once, so constants with no
 * reader in the project raise no warning.
 */
@SuppressWarnings({"UnusedDeclaration"})
public interface NdInnovatorConstants {

    // There are thirteen namespace URIs, all different strings. XML namespace URIs are compared
    // character by character, so a changed case or an added trailing slash names a different
    // namespace. Such a change would stop documents written with the old value from matching.
    String TEMPLATE_NAMESPACE_URI = "http://www.quarilix.com/template";
    String INSTANTIATION_NAMESPACE_URI = "http://www.quarilix.com/instantiation";
    String DEPLOYMENT_NAMESPACE_URI = "http://www.quarilix.com/deployment";
    String SRL_NAMESPACE_URI = "http://www.quarilix.com/srl";
    String FLOW_NAMESPACE_URI = "http://www.quarilix.com/flow";
    String SF_NAMESPACE_URI = "http://www.quarilix.com/sf";
    String RESOURCE_NAMESPACE_URI = "http://www.quarilix.com/resource";
    String AAI_NAMESPACE_URI = "http://www.quarilix.com/aai";
    String DISPLAY_NAMESPACE_URI = "http://www.quarilix.com/display";
    String DECTABLE_NAMESPACE_URI = "http://www.quarilix.com/dectable";
    String DECTREE_NAMESPACE_URI = "http://www.quarilix.com/dectree";
    String DECGRAPH_NAMESPACE_URI = "http://www.quarilix.com/decgraph";
    String SCORE_MODEL_NAMESPACE_URI = "http://www.quarilix.com/scoremodel";

    // A prefix is only a shorthand bound to a URI within a document. Code that identifies template
    // elements by namespace should compare against TEMPLATE_NAMESPACE_URI, not this prefix. The
    // value is spelled the same as ITN_TEMPLATE and IAN_TEMPLATE.
    String TEMPLATE_NAMESPACE_PREFIX = "template";
    String ADVISOR_RESOURCE_PREFIX = "resource";

    String DEFAULT_TEMPLATE_PROVIDER_NAME = "_default_template_provider";
    // Kept as a char so it works directly with String.indexOf(char) and lastIndexOf(char). If it
    // is turned into a String for String.split, it must be quoted first, because a bare "." as a
    // regular expression matches any character.
    char PARAMETER_PATH_SEPARATOR_CHAR = '.';

    String DEFAULT_VALUE_FOR_NULL = "";
    // The value "sibling" is the same string as PAN_ASSOCIATION_SIBLING, so a default chosen from
    // this constant passes an equality test against that provider parameter value.
    String DEFAULT_VALUE_FOR_METHOD = "sibling";

    // The two keys differ only by the "Saved" prefix and are distinct strings, so they can never
    // address the same entry.
    String RESOLVE_INVOCATIONS = "ResolveInvocations";
    String SAVED_RESOLVE_INVOCATIONS = "SavedResolveInvocations";

/**********************************************************************************************************************
 *  Section names for an Innovator IOML file
 */

    String SECTION_NAME_SRL = "srl";
    // Section names are short lowercase tokens. Nine of them (srl, flow, sf, aai, display,
    // dectable, dectree, decgraph, scoremodel) are spelled like the last path segment of the
    // matching namespace URI above. The others, such as "jcp", "ncp" or "xml", have no namespace
    // of their own here.
    String SECTION_NAME_FLOW = "flow";
    String SECTION_NAME_SF = "sf";
    String SECTION_NAME_ADV = "adv";
    String SECTION_NAME_JCP = "jcp";
    String SECTION_NAME_NCP = "ncp";
    String SECTION_NAME_DBCP = "dbcp";
    String SECTION_NAME_CCP = "ccp";
    String SECTION_NAME_CPC = "cpc";
    String SECTION_NAME_XCP = "xcp";
    String SECTION_NAME_BCP = "bcp";
    String SECTION_NAME_DISPLAY = "display";
    String SECTION_NAME_AAI = "aai";
    String SECTION_NAME_DECTABLE = "dectable";
    String SECTION_NAME_DECTREE = "dectree";
    String SECTION_NAME_DECGRAPH = "decgraph";
    String SECTION_NAME_SCORE_MODEL= "scoremodel";
    String SECTION_NAME_XML = "xml";
    // This is the only section name that contains a hyphen. Any code that splits or builds section
    // names on hyphens must treat "entity-name" as one token.
    String SECTION_NAME_ENTITY_NAME = "entity-name";

/**********************************************************************************************************************
 *  Full names of Innovator elements
 */

    String ITN_TEMPLATE = "template";
    // Element names are lowercase and hyphenated. The same string often appears under several
    // constants: "parameter" is held by ITN_PARAMETER, IAN_PARAMETER, IEN_SRL_PARAMETER,
    // IEN_FLOW_PARAMETER and IEN_SF_PARAMETER. A string seen at run time therefore says nothing
    // about which constant supplied it, only that the spellings match.
    String ITN_COMMENT = "comment";
    String ITN_PARAMETERS = "parameters";
    String ITN_PARAMETER = "parameter";
    String ITN_PARAMETER_LIST = "parameter-list";
    String ITN_PARAMETER_SELECTION = "parameter-selection";
    String ITN_PARAMETER_NONINSTANTIABLE = "parameter-noninstantiable";
    String ITN_FAMILY = "family";
    String ITN_CONTENT = "content";
    String ITN_VALUE = "value";
    String ITN_PROVIDER = "provider";
    String ITN_ARG = "arg";
    // "arg", "multi-arg" and the three "dynamic-…" names are exact, distinct strings. A prefix
    // test such as startsWith("dynamic-") matches all three dynamic variants but none of the plain
    // ones.
    String ITN_MULTI_ARG = "multi-arg";
    String ITN_DEFAULT_INSTANTIATION = "default-instantiation";
    String ITN_DISPLAY_NAME = "display-name";
    String ITN_DEFAULT_VALUE = "default-value";
    String ITN_DYNAMIC_ARG = "dynamic-arg";
    String ITN_DYNAMIC_MULTI_ARG = "dynamic-multi-arg";
    String ITN_DYNAMIC_LIST_ARG = "dynamic-list-arg";
    String ITN_MAPPING = "mapping";

    String ITN_IMPORT = "import";

    String ITN_BTT = "btt";
    String ITN_BTT_CATEGORY = "btt-category";
    String ITN_BTT_ASSOCIATION = "btt-association";
    String ITN_BTT_EXTENSION_DATA = "btt-extension-data";
    String ITN_BTT_CLASS = "btt-class";
    String ITN_BTT_PROPERTY = "btt-property";
    String ITN_BTT_METHOD = "btt-method";
    // Despite its IAN prefix it sits among the BTT element names. Its value "assignable" is the
    // same string as IAN_ASSIGNABLE, so either constant matches the same attribute name.
    String IAN_BTT_ASSIGNABLE = "assignable";
    String ITN_SOURCE = "source";
    String ITN_IDE_NAME = "ide-name";
    String ITN_ATTRIBUTE = "attribute";

    String ITN_INSTANTIATION = "instantiation";
    String ITN_INSTANCE = "instance";
    String ITN_INSTANCE_LIST = "instance-list";
    String ITN_INSTANCE_SELECTION = "instance-selection";
    // "item" is also the value of IEN_DYNAMIC_ITEM and IEN_RESOURCE_ITEM. Telling these apart
    // depends on where the element is found, not on its local name.
    String ITN_ITEM = "item";

    // Attribute names can equal element names. IAN_TEMPLATE and ITN_TEMPLATE are both "template",
    // and IAN_TYPE's "type" recurs in IEN_SRL_TYPE, IEN_FLOW_TYPE, PAN_LIST_TYPE and others.
    String IAN_TEMPLATE = "template";
    String IAN_TYPE = "type";
    String IAN_SECTION = "section";
    String IAN_NAME = "name";
    String IAN_ID = "id";
    String IAN_PRESERVE = "preserve";

    // Unlike the hyphenated names around it, this value is camel case, "referenceId". String
    // comparison is case sensitive, so "referenceid" or "reference-id" would not match.
    String ISAV_REFERENCE_ID = "referenceId";

    // "tab" here is also the value of IAV_DISPLAY_UI_LAYOUT_TAB, so that layout value and this
    // text token compare equal.
    String ITT_BR = "br";
    String ITT_TAB = "tab";

/******************************************************************************************************************
 *  Innovator pseudo elements
 */

    String IEN_UNPARSED_XML_TEXT = "unparsed-xml-text";

/******************************************************************************************************************
 * Dynamic content elements
 */

    String IEN_DYNAMIC_FOREACH = "foreach";
    // These names drive dynamic content. IEN_DYNAMIC_PLACEHOLDER has the same value as
    // IEN_DISPLAY_PLACEHOLDER, and IEN_DYNAMIC_ITEM the same as ITN_ITEM.
    // IEN_DYNAMIC_STATIC_PLACEHOLDER below uses an underscore, "static_placeholder", where the
    // other multi-word names here use hyphens.
    String IEN_DYNAMIC_LIST = "list";
    String IEN_DYNAMIC_PLACEHOLDER = "placeholder";
    String IEN_DYNAMIC_NOTE = "note";
    String IEN_DYNAMIC_PREFIX = "prefix";
    String IEN_DYNAMIC_INFIX = "infix";
    String IEN_DYNAMIC_POSTFIX = "postfix";
    String IEN_DYNAMIC_ITEM = "item";
    String IEN_DYNAMIC_STATIC_PLACEHOLDER = "static_placeholder";
    String IEN_DYNAMIC_TEST = "test";
    String IEN_DYNAMIC_THEN = "then";
    String IEN_DYNAMIC_IF = "if";

    // "type" and "arg" duplicate IAN_TYPE and ITN_ARG, so an attribute named "type" on a dynamic
    // element and on a template element read as the same string.
    String IEN_DYNAMIC_ATTR_TYPE = "type";
    String IEN_DYNAMIC_ARG = "arg";

/******************************************************************************************************************
 * Display elements
 */

    String IEN_DISPLAY_PLACEHOLDER = "placeholder";
    // Display element names are hyphenated like the template ones. "attribute" equals
    // ITN_ATTRIBUTE, and IEN_DISPLAY_NAME's "name" is shared with IAN_NAME and many other name
    // constants.
    String IEN_DISPLAY_ATTRIBUTE = "attribute";
    String IEN_DISPLAY_ATTRIBUTE_NAME = "attribute-name";
    String IEN_DISPLAY_ATTRIBUTE_VALUE = "attribute-value";

    String IEN_DISPLAY_NAME = "name";

    String IEN_DISPLAY_TABLE = "table";
    String IEN_DISPLAY_TABLE_COLUMN = "table-column";
    // Among the display element names only "dt-applet" uses an abbreviation before the hyphen.
    // Comparisons must use this exact spelling.
    String IEN_DISPLAY_APPLET = "dt-applet";
    String IEN_DISPLAY_DECISION_TABLE = "decision-table";
    
/******************************************************************************************************************
 * SF {form-model} elements
 */

    String IEN_SF_FORM = "form";
    // Form-model names for the SF section. "page-items" and "page-item" differ only by the
    // trailing "s", so a prefix test on "page-item" matches both.
    String IEN_SF_FORM_MODEL = "form-model";
    String IEN_SF_PAGE = "page";
    String IEN_SF_PAGE_MODEL = "page-model";
    String IEN_SF_PAGE_XHTML = "page-xhtml";
    String IEN_SF_PAGE_CSS = "page-css";
    String IEN_SF_EXT_ITEMS = "page-items";
    String IEN_SF_EXT_ITEM = "page-item";
    String IEN_SF_RULE = "rule";
    String IEN_SF_EVENT_RULE = "event-rule";
    String IEN_SF_RULE_MODEL = "rule-model";
    String IEN_SF_NAME = "name";
    String IEN_SF_CONTENT = "content";
    String IEN_SF_COMMENT = "comment";
    String IEN_SF_LOCAL_ID = "local-id";
    String IEN_SF_I18N = "i18n";
    String IEN_SF_PAGEREFS = "page-refs";
    String IEN_SF_PAGEREF = "page-ref";
    String IEN_SF_ASSERTIONRULES = "assertion-rules";
    String IEN_SF_ASSERTIONRULE = "assertion-rule";
    String IEN_SF_EVENTRULES = "event-rules";
    String IEN_SF_EVENTRULE = "event-rule";
    String IEN_SF_VARIABLES = "variables";
    String IEN_SF_VARIABLE = "variable";
    String IEN_SF_PARAMETERS = "parameters";
    String IEN_SF_PARAMETER = "parameter";
    String IEN_SF_DOCUMENT_TYPE = "document-type";

/******************************************************************************************************************
 * Display elements - Attributes
 */

    String IAN_DISPLAY_USE_RADIO_BUTTONS = "useRadioButtons";
    // Display attribute names are camel case ("useRadioButtons", "rowsPerPage"), while display
    // element names are hyphenated. Mixing the two styles when adding a name would produce a
    // string no reader of existing documents looks for.
    String IAN_DISPLAY_TEXT_INPUT_SIZE = "size";
    String IAN_DISPLAY_TEXT_INPUT_PASSWORD = "password";
    String IAN_DISPLAY_TEXT_INPUT_STYLE = "style";
    String IAN_DISPLAY_READ_WRITE_ATTRIBUTE = "readWriteProperty";
    String IAN_DISPLAY_SELECTION_METHOD = "selectionMethod";
    String IAN_DISPLAY_RANGE_ROLE = "rangeRole";
    String IAN_DISPLAY_SAME_PAGE = "samePage";
    String IAN_DISPLAY_LINK_SUPPORT = "linkSupport";
    // The attribute value is text. IAV_DISPLAY_ROWS_PER_PAGE_DEFAULT below is the string "5",
    // which Integer.parseInt turns into 5 before any arithmetic on page sizes.
    String IAN_DISPLAY_ROWS_PER_PAGE = "rowsPerPage";
    String IAN_DISPLAY_PAGINATE = "paginate";
    String IAN_DISPLAY_TOOLBAR_LOCATION = "toolbarLocation";
    String IAN_DISPLAY_UI_LAYOUT = "uiLayout";
    String IAN_DISPLAY_TOOLBAR_MODE = "toolbarMode";
    String IAN_DISPLAY_TABLE_NAME = "name";
    String IAN_DISPLAY_TABLE_SHOW_INDEX_COL = "showIndexCol";
    String IAN_DISPLAY_TABLE_SHOW_COL_HEADERS = "showColHeaders";
    String IAN_DISPLAY_TABLE_SHOW_FILTER_BAND = "showFilterBand";
    String IAN_DISPLAY_TABLE_CASE_SENSITIVE_FILTER_BAND = "caseSensitiveFilterBand";
    String IAN_DISPLAY_TABLE_COL_HEADER = "header";
    String IAN_DISPLAY_TABLE_COL_WIDTH = "width";
    String IAN_DISPLAY_TABLE_COL_ALIGNMENT = "alignment";
    String IAN_DISPLAY_APPLET_WIDTH = "width";
    String IAN_DISPLAY_APPLET_HEIGHT = "height";
    String IAN_DISPLAY_APPLET_AUTO_WIDTH = "autoWidth";
    String IAN_DISPLAY_APPLET_AUTO_HEIGHT = "autoHeight";
    // Decision-table display attributes use "pagination" and "pageLength". "pagination" is a
    // different string from IAN_DISPLAY_PAGINATE's "paginate", so the two do not match each other.
    String IAN_DISPLAY_DECISION_TABLE_PAGINATE = "pagination";
    String IAN_DISPLAY_DECISION_TABLE_PAGE_LENGTH = "pageLength";

/******************************************************************************************************************
 * Display elements - FILTER PREFIXES
 */

    String IEN_DISPLAY_FILTER_PREFIX = "filter_";

/******************************************************************************************************************
 * Display elements - Attributes for the BT placeholder
 */

    String IAN_DISPLAY_BT_PLACEHOLDER_TYPE = "bt-ph-type";
    // The value held by IAV_DISPLAY_BT_PLACEHOLDER_TYPE_NONE is "other", not "none". Code that
    // tests for this placeholder type should compare against the constant rather than a literal.
    String IAN_DISPLAY_BT_PLACEHOLDER_FOR_SRL_TYPE = "bt-srl-type";
    String IAN_DISPLAY_BT_PLACEHOLDER_FOR_ASSIGNABLE = "bt-assignable";
    String IAV_DISPLAY_BT_PLACEHOLDER_TYPE_NONE = "other";
    String IAV_DISPLAY_BT_PLACEHOLDER_TYPE_TYPE_OPERATOR = "TypeOperator";
    String IAV_DISPLAY_BT_PLACEHOLDER_TYPE_VALUE_SOURCE = "ValueSource";

/******************************************************************************************************************
 * Display elements - Reference type attribute and values
 */

    String IAN_DISPLAY_REF_TYPE = "ref-type";
    // Reference types are digit strings compared as text. "0" and "00" are different values, and
    // Integer.parseInt is needed before any numeric use.
    String IAV_DISPLAY_REF_TYPE_PARAMETER = "0";
    String IAV_DISPLAY_REF_TYPE_ENTITY_MANAGEMENT_PROPERTY = "0";
	String IAV_DISPLAY_REF_TYPE_INSTANCE_MANAGEMENT_PROPERTY = "2";
	String IAV_DISPLAY_REF_TYPE_ENTRY_MANAGEMENT_PROPERTY = "3";

/******************************************************************************************************************
 * Display elements - Values
 */

    String IAV_DISPLAY_TRUE = "true";
    String IAV_DISPLAY_FALSE = "false";
    String IAV_DISPLAY_LEFT = "left";
    String IAV_DISPLAY_CENTER = "center";
    String IAV_DISPLAY_RIGHT = "right";
    // The value "useRadioButtons" is spelled exactly like the attribute name
    // IAN_DISPLAY_USE_RADIO_BUTTONS. A name and one of its possible values can therefore be the
    // same string.
    String IAV_DISPLAY_RADIO_BUTTONS = "useRadioButtons";
    String IAV_DISPLAY_CHECKBOX = "useCheckBox";
    String IAV_DISPLAY_CHOICE_BOX = "useChoiceBox";
    String IAV_DISPLAY_DHTML_CHOICE_BOX = "useDhtmlChoiceBox";
    String IAV_DISPLAY_MINI_DHTML_CHOICE_BOX = "useMiniDhtmlChoiceBox";
    String IAV_DISPLAY_STANDARD_TEXT_EDIT = "standardTextEdit";
    String IAV_DISPLAY_DHTML_TEXT_EDIT = "DhtmlTextEdit";
    String IAV_DISPLAY_STANDARD_TEXTAREA_EDIT = "standardTextAreaEdit";
    String IAV_DISPLAY_DHTML_TEXTAREA_EDIT = "DhtmlTextAreaEdit";
    // Range roles are camel case. "none" here is also the value of IAV_SCOREMODEL_DEDUPE_NONE, so
    // the string alone does not show which kind of setting it came from.
    String IAV_DISPLAY_RANGE_NONE = "none";
    String IAV_DISPLAY_RANGE_INCL_LOWER = "inclLowerBound";
    String IAV_DISPLAY_RANGE_EXCL_LOWER = "exclLowerBound";
    String IAV_DISPLAY_RANGE_INCL_UPPER = "inclUpperBound";
    String IAV_DISPLAY_RANGE_EXCL_UPPER = "exclUpperBound";
    String IAV_DISPLAY_RANGE_DISCRETE = "uniqueDiscreteValue";
    String IAV_DISPLAY_READ_AND_WRITE = "readNWrite";
    String IAV_DISPLAY_READ_ONLY = "readOnly";
    String IAV_DISPLAY_YES = "yes";
    String IAV_DISPLAY_ROWS_PER_PAGE_DEFAULT = "5";
    String IAV_DISPLAY_NO = "no";
    // The list default is "no" and the table default is "yes", the same strings as IAV_DISPLAY_NO
    // and IAV_DISPLAY_YES.
    String IAV_DISPLAY_DEFAULT_LIST = "no";
    String IAV_DISPLAY_DEFAULT_TABLE = "yes";
    String IAV_DISPLAY_TOP = "top";
    String IAV_DISPLAY_BOTTOM = "bottom";
    String IAV_DISPLAY_MINI = "mini";
    String IAV_DISPLAY_EXPANDED = "expanded";
    // The layout values "tab" and "table" equal ITT_TAB and IEN_DISPLAY_TABLE.
    String IAV_DISPLAY_UI_LAYOUT_TAB = "tab";
    String IAV_DISPLAY_UI_LAYOUT_TABLE = "table";
    String IAV_DISPLAY_UI_LAYOUT_DEFAULT = "";
    
/******************************************************************************************************************
 *  SRL Innovator elements
 */

    String IEN_SRL_COMMENT = "comment";
    // SRL element names. "comment", "type", "name" and "parameters" repeat values from the
    // template and flow groups, so shared strings again come down to the surrounding section
    // rather than the name.
    String IEN_SRL_TYPE = "type";
    String IEN_SRL_NAME = "name";
    String IEN_SRL_CLASS = "class";
    String IEN_SRL_PROPERTIES = "properties";
    String IEN_SRL_PROPERTY = "property";
    String IEN_SRL_ASSOCIATION = "association";
    String IEN_SRL_ASSOC_FROM = "assoc-from";
    String IEN_SRL_ASSOC_TO = "assoc-to";
    String IEN_SRL_ARRAY = "array";
    String IEN_SRL_INITIALIZER = "initializer";
    String IEN_SRL_NAMED_OBJECT = "named-object";

    String IEN_SRL_ENUMERATION = "enumeration";
    String IEN_SRL_ENUM_ITEMS = "enum-items";
    String IEN_SRL_ENUM_ITEM = "enum-item";
    String IEN_SRL_PATTERN = "pattern";

    String IEN_SRL_COLLECTION = "collection";
    String IEN_SRL_CONSTRAINT = "constraint";
    String IEN_SRL_VARIABLE = "variable";

    String IEN_SRL_RULESET = "ruleset";
    String IEN_SRL_PARAMETERS = "parameters";
    String IEN_SRL_PARAMETER = "parameter";
    String IEN_SRL_RULESET_BODY = "ruleset-body";
    String IEN_SRL_RULE = "rule";
    String IEN_SRL_PRIORITY = "priority";
    String IEN_SRL_EXECUTION_MODE = "execution-mode";
    String IEN_SRL_FUNCTIONAL_EXECUTION_MODE = "functional-execution-mode";
    String IEN_SRL_CLASS_EXECUTION_MODE = "class-execution-mode";

    String IEN_SRL_PROPERTY_EVENT_RULE = "property-event-rule";
    String IEN_SRL_PROPERTY_NAME = "property-name";

    String IEN_SRL_CLASS_NAME = "class-name";

    String IEN_SRL_OBJECT_EVENT_RULE = "object-event-rule";

    String IEN_SRL_FUNCTION = "function";
    String IEN_SRL_BODY = "body";

    String IEN_SRL_TEMPORAL_CONSTRAINTS = "temporal-constraints";
    String IEN_SRL_TEMPORAL_FROM_CONSTRAINT = "temporal-from-constraint";
    String IEN_SRL_TEMPORAL_TO_CONSTRAINT = "temporal-to-constraint";

    String IEN_SRL_RULEFLOW_FUNCTIONAL = "ruleflow-functional";

    // String.equals is case sensitive, so "object" and SRL_DATATYPE_JAVAOBJECT's "Object" stay
    // separate datatypes. Switching such a test to equalsIgnoreCase would merge them.
    String SRL_DATATYPE_OBJECT = "object";

// Capitalized variant, kept distinct from SRL_DATATYPE_OBJECT.
    String SRL_DATATYPE_JAVAOBJECT = "Object";


///////////////////
// StructuredSRL //
///////////////////

    String IEN_SRL_STRUCTURED_BODY = "structured-body";
    // Each structured element name starts with "structured-". That shared prefix also matches
    // IEN_FLOW_STRUCTURED_* values, so a startsWith check alone cannot tell SRL from flow.
    String IEN_SRL_STRUCTURED_COLLECTION = "structured-collection";
    String IEN_SRL_STRUCTURED_CONSTRAINT = "structured-constraint";
    String IEN_SRL_STRUCTURED_INITIAL_VALUE = "structured-initial-value";
    String IEN_SRL_STRUCTURED_INITIALIZER = "structured-initializer";
    String IEN_SRL_STRUCTURED_RULE_BODY = "structured-rule-body";
    String IEN_SRL_STRUCTURED_PRIORITY = "structured-priority";

    // Structured SRL operator and statement names. The comparison operators are the two-letter
    // names eq, ne, lt, le, gt and ge. IEN_SRL_DIVIDE_BY ("divide-by") and IEN_SRL_DIVIDED_BY
    // ("divided-by") differ by one letter, so each must be matched exactly.
    String IEN_SRL_AT_LEAST = "at-least";
    String IEN_SRL_AT_MOST = "at-most";
    String IEN_SRL_AND = "and";
    String IEN_SRL_ARG = "arg";
    String IEN_SRL_ARITHMETIC = "arithmetic";
    String IEN_SRL_ARITHMETIC_ASSIGNMENT = "arithmetic-assignment";
    String IEN_SRL_ASSIGNMENT = "assignment";
    String IEN_SRL_AVAILABLE = "available";
    String IEN_SRL_BETWEEN = "between";
    String IEN_SRL_BINDING = "binding";
    String IEN_SRL_BLANK_STRING_TEST = "blank-string-test";
    String IEN_SRL_BLOCK = "block";
    String IEN_SRL_CALL = "call";
    String IEN_SRL_CASE = "case";
    String IEN_SRL_CASE_ACTION = "case-action";
    String IEN_SRL_CAST = "cast";
    String IEN_SRL_CATCH = "catch";
    String IEN_SRL_CLASS_TEST = "class-test";
    String IEN_SRL_COMPARISON = "comparison";
    String IEN_SRL_CONCAT = "concat";
    String IEN_SRL_CONST_BUILT_IN = "const-built-in";
    String IEN_SRL_CONST_DATE = "const-date";
    String IEN_SRL_CONST_INTEGER = "const-integer";
    String IEN_SRL_CONST_MONEY = "const-money";
    String IEN_SRL_CONST_REAL = "const-real";
    String IEN_SRL_CONST_STRING = "const-string";
    String IEN_SRL_CONST_TIME = "const-time";
    String IEN_SRL_CONST_TIME_STAMP = "const-time-stamp";
    String IEN_SRL_CREATE = "create";
    String IEN_SRL_DECREMENT_BY = "decrement-by";
    String IEN_SRL_DELETE = "delete";
    String IEN_SRL_DIVIDE_BY = "divide-by";
    String IEN_SRL_DIVIDED_BY = "divided-by";
    String IEN_SRL_DO = "do";
    String IEN_SRL_ELSE = "else";
    String IEN_SRL_EMPTY_COLLECTION_TEST = "empty-collection-test";
    String IEN_SRL_EQ = "eq";
    String IEN_SRL_EVERY = "every";
    String IEN_SRL_EVERY_INDEXED = "every-indexed";
    String IEN_SRL_EVERY_TYPENAME = "every-typename";
    String IEN_SRL_EXACTLY = "exactly";
    String IEN_SRL_EXCEPTION_NAME = "exception-name";
    String IEN_SRL_FINALLY = "finally";
    String IEN_SRL_FOR_EACH = "for-each";
    String IEN_SRL_FUNCTIONAL_ITEM_NAME = "functional-item-name";
    String IEN_SRL_GE = "ge";
    String IEN_SRL_GT = "gt";
    String IEN_SRL_IF = "if";
    String IEN_SRL_INCREMENT_BY = "increment-by";
    String IEN_SRL_IDENTIFIER = "identifier";
    String IEN_SRL_INDEX = "index";
    String IEN_SRL_INDEXED = "indexed";
    String IEN_SRL_INSTANTIATION = "instantiation";
    String IEN_SRL_INSTANTIATION_ASSIGNMENT = "instantiation-assignment";
    String IEN_SRL_INT_DIV = "int-div";
    // "it" and "zero" are ordinary strings like the rest; nothing in this interface treats short
    // names differently from long ones.
    String IEN_SRL_IT = "it";
    String IEN_SRL_LE = "le";
    String IEN_SRL_LOCAL_NAMED_OBJECT = "local-named-object";
    String IEN_SRL_LOGICAL = "logical";
    String IEN_SRL_LOOP = "loop";
    String IEN_SRL_LOWER_LIMIT = "lower-limit";
    String IEN_SRL_LT = "lt";
    String IEN_SRL_MEMBER_PROPERTY = "member-property";
    String IEN_SRL_METHOD = "method";
    String IEN_SRL_METHOD_NAME = "method-name";
    String IEN_SRL_MINUS = "minus";
    String IEN_SRL_MOD = "mod";
    String IEN_SRL_MULTIPLY_BY = "multiply-by";
    String IEN_SRL_NE = "ne";
    String IEN_SRL_NEW = "new";
    String IEN_SRL_NOT = "not";
    String IEN_SRL_OBJECT_NAME = "object-name";
    String IEN_SRL_OLD = "old";
    String IEN_SRL_OR = "or";
    String IEN_SRL_OTHERWISE = "otherwise";
    String IEN_SRL_PARAMETER_NAME = "parameter-name";
    String IEN_SRL_PLUS = "plus";
    String IEN_SRL_PLUS_MINUS_UNARY = "plus-minus-unary";
    String IEN_SRL_PROP_NAME = "prop-name";
    String IEN_SRL_QUANTIFIED = "quantified";
    String IEN_SRL_QUANTIFIED_TEST = "quantified-test";
    String IEN_SRL_QUANTITY = "quantity";
    String IEN_SRL_RAW = "raw";
    String IEN_SRL_RETURN = "return";
    String IEN_SRL_RULE_ACTION_ELSE = "rule-action-else";
    String IEN_SRL_RULE_ACTION_THEN = "rule-action-then";
    String IEN_SRL_RULE_CONDITION = "rule-condition";
    String IEN_SRL_SELECT = "select";
    String IEN_SRL_STRING_CONTAINS = "string-contains";
    String IEN_SRL_STRING_ENDS_WITH = "string-ends-with";
    String IEN_SRL_STRING_IS_CONTAINED_IN = "string-is-contained-in";
    String IEN_SRL_STRING_REGEX_CONTAINS_MATCH = "string-regex-contains-match";
    String IEN_SRL_STRING_REGEX_EXACTLY_MATCHES = "string-regex-exactly-matches";
    String IEN_SRL_STRING_STARTS_WITH = "string-starts-with";
    String IEN_SRL_TEST = "test";
    String IEN_SRL_THEN = "then";
    String IEN_SRL_THROW = "throw";
    String IEN_SRL_TIMES = "times";
    String IEN_SRL_TRY = "try";
    String IEN_SRL_TRY_BODY = "try-body";
    String IEN_SRL_UNIT = "unit";
    String IEN_SRL_UNTIL = "until";
    String IEN_SRL_UPPER_LIMIT = "upper-limit";
    String IEN_SRL_VARIABLE_DECLARATION = "variable-declaration";
    String IEN_SRL_VARIABLE_NAME = "variable-name";
    String IEN_SRL_WHILE = "while";
    String IEN_SRL_ZERO = "zero";

/******************************************************************************************************************
 *  SRL Innovator attributes
 */

    String IAN_NAME_LOCALIZED = "name-localized";
    // Attribute spellings do not always follow element spellings. IAN_IDE_NAME is "ideName" while
    // ITN_IDE_NAME is "ide-name", and IAN_DISPLAY_NAME is "displayName" while ITN_DISPLAY_NAME is
    // "display-name".
    String IAN_COMMENT_LOCALIZED = "comment-localized";
    String IAN_RESOURCE_BUNDLE = "resource-bundle";
    String IAN_REPEATABLE = "repeatable";
    String IAN_MECHANISM = "mechanism";
    String IAN_PARAMETER = "parameter";
    String IAN_IMPLEMENTATION = "implementation";

    String IAN_ASSIGNABLE = "assignable";
    String IAN_METAPHOR_SUPORT = "metaphor-support";
    String IAN_IDE_NAME = "ideName";
    String IAN_DISPLAY_NAME = "displayName";
    String IAN_MIN = "min";
    String IAN_MAX = "max";

    String IAV_ALLOWED_VALUES = "allowed-values";
    String IAV_ARGUMENT = "argument";

    String IAV_TRUE = "true";
    String IAV_FALSE = "false";

    String IAN_REF = "ref";
    String IAN_RELATIVE = "relative";

    String IAN_SRL_EVENT_TYPE = "event-type";
    // Attribute names for SRL structures. "value" equals ITN_VALUE and IEN_FLOW_VALUE.
    String IAN_SRL_PRIORITY_IMMEDIATE = "immediate";
    String IAN_SRL_ARRAY_FIXED = "fixed";
    String IAN_SRL_ARRAY_DIMENSION = "dimension";
    String IAN_SRL_SOME = "some";
    String IAN_SRL_EVERYDAY = "everyday";
    String IAN_SRL_CASE_INSENSITIVE = "case-insensitive";
    String IAN_SRL_NEGATED = "negated";
    String IAN_SRL_CURRENCY = "currency";
    String IAN_SRL_VALUE = "value";

    String IAV_SRL_TRUE = "true";
    String IAV_SRL_FALSE = "false";
    // Event-type values. IAV_SRL_AVAILABLE ("available") is also the value of IEN_SRL_AVAILABLE,
    // one string used as both element name and attribute value.
    String IAV_SRL_CREATED = "created";
    String IAV_SRL_INITIALIZED = "initialized";
    String IAV_SRL_DELETED = "deleted";
    String IAV_SRL_OCCURS = "occurs";
    String IAV_SRL_CHANGED = "changed";
    String IAV_SRL_NEEDED = "needed";
    // The currency values are ISO 4217 three-letter uppercase codes, so
    // java.util.Currency.getInstance accepts each one directly.
    String IAV_SRL_USD = "USD";
    String IAV_SRL_GBP = "GBP";
    String IAV_SRL_JPY = "JPY";
    String IAV_SRL_EUR = "EUR";
    String IAV_SRL_GENERIC = "generic";
    // IAV_SRL_NULL is the four-character string "null", not a Java null reference. Comparing an
    // attribute against it needs equals, not a null check.
    String IAV_SRL_NULL = "null";
    String IAV_SRL_KNOWN = "known";
    String IAV_SRL_UNKNOWN = "unknown";
    String IAV_SRL_AVAILABLE = "available";
    String IAV_SRL_UNAVAILABLE = "unavailable";

/******************************************************************************************************************
 *  FLOW elements
 */

    String IEN_FLOW_NAME = "name";
    String IEN_FLOW_COMMENT = "comment";
    String IEN_FLOW_ABORT = "abort";
    String IEN_FLOW_RULEFLOW = "ruleflow";
    String IEN_FLOW_IMPLEMENTATION = "implementation";
    String IEN_FLOW_RETURN_TYPE = "return-type";
    String IEN_FLOW_PARAMETER = "parameter";
    String IEN_FLOW_INPUT = "input";
    String IEN_FLOW_OUTPUT = "output";
    String IEN_FLOW_OUTPUT_VARIABLE = "output-variable";
    String IEN_FLOW_BODY = "body";
    String IEN_FLOW_TASK = "task";
    String IEN_FLOW_RULEFLOW_NAME = "ruleflow-name";
    String IEN_FLOW_SUBPROCESS = "subprocess";
    String IEN_FLOW_TEST = "test";
    String IEN_FLOW_FLOW = "flow";
    String IEN_FLOW_BOOLEAN_DECISION = "boolean-decision";
    String IEN_FLOW_VARIABLE = "variable";
    String IEN_FLOW_VALUE = "value";
    String IEN_FLOW_TYPE = "type";
    String IEN_FLOW_ASSIGNMENT = "assignment";
    String IEN_FLOW_INITIALIZE = "initialize";
    String IEN_FLOW_MODIFY = "modify";
    String IEN_FLOW_LOOP = "loop";
    String IEN_FLOW_CONDITION = "condition";
    String IEN_FLOW_EVENT = "event";
    String IEN_FLOW_EVENTSET = "eventset";

// StructuredSRL versions

    String IEN_FLOW_STRUCTURED_ABORT = "structured-abort";
    String IEN_FLOW_STRUCTURED_TYPE = "structured-type";
    String IEN_FLOW_STRUCTURED_VALUE = "structured-value";
    String IEN_FLOW_STRUCTURED_CONDITION = "structured-condition";
    String IEN_FLOW_STRUCTURED_ASSIGNMENT_BODY = "structured-assignment-body";
    String IEN_FLOW_STRUCTURED_RETURN_TYPE = "structured-return-type";
    String IEN_FLOW_STRUCTURED_PARAMETER = "structured-parameter";
    String IEN_FLOW_STRUCTURED_INPUT = "structured-input";
    String IEN_FLOW_STRUCTURED_TEST = "structured-test";

/******************************************************************************************************************
 *  FLOW attributes
 */

    String IAN_FLOW_TYPE = "type";

    String IAV_FLOW_RULESET = "ruleset";
    String IAV_FLOW_FUNCTION = "function";
    // This value contains a space, "ruleflow functional", while IEN_SRL_RULEFLOW_FUNCTIONAL is
    // hyphenated, "ruleflow-functional". The two never compare equal.
    String IAV_FLOW_RULEFLOW_FUNCTIONAL = "ruleflow functional";

/******************************************************************************************************************
 *  RESOURCE elements
 */

    String IEN_RESOURCE_CONTAINER = "container";
    // Resource container element names. "content", "name", "value" and "comment" duplicate other
    // groups, so they are told apart only by the section they are read from.
    String IEN_RESOURCE_CONTENT = "content";
    String IEN_RESOURCE_PROLOGUE = "prologue";
    String IEN_RESOURCE_ITEM = "item";
    String IEN_RESOURCE_NAME = "name";
    String IEN_RESOURCE_VALUE = "value";
    String IEN_RESOURCE_ELEMENT = "element";
    String IEN_RESOURCE_COMMENT = "comment";

/******************************************************************************************************************
 *  AAI elements
 */

    String IEN_AAI_NAME = "name";
    // AAI element names are camel case ("questionsGroup", "classProperty"), unlike the hyphenated
    // names in most other groups.
    String IEN_AAI_QUESTIONS_GROUP = "questionsGroup";
    String IEN_AAI_QUESTION_PROMPT = "questionPrompt";
    String IEN_AAI_QUESTION = "question";
    String IEN_AAI_CLASS_PROPERTY = "classProperty";
    String IEN_AAI_CLASS = "class";
    String IEN_AAI_PROPERTY = "property";
    String IEN_AAI_INTERFACE = "interface";

/******************************************************************************************************************
 *  Metaphor rule id elements
 */

    String IEN_METAPHOR_RULE_ID = "rule-id";
    // Metaphor rule-id elements. "prefix" equals IEN_DYNAMIC_PREFIX.
    String IEN_METAPHOR_RULE_ID_VISIBLE = "visible";
    String IEN_METAPHOR_RULE_ID_EDITABLE = "editable";
    String IEN_METAPHOR_RULE_ID_PREFIX = "prefix";

/******************************************************************************************************************
 *  Decision Table elements
 */

    String IEN_DECTABLE_NAME = "name";
    // The six decision-table element names have exactly the same values as the six decision-tree
    // names at IEN_DECTREE_*. The score-model group uses the same strings except "options" in
    // place of "layout".
    String IEN_DECTABLE_RETURN_TYPE = "return-type";
    String IEN_DECTABLE_EXECUTION_MODE = "execution-mode";
    String IEN_DECTABLE_LAYOUT = "layout";
    String IEN_DECTABLE_CELL_GROUP = "cell-group";
    String IEN_DECTABLE_BINDING = "binding-reference";

/******************************************************************************************************************
 *  Decision Table attributes
 */

    String IAN_DECTABLE_NAME = "name";
    // IAN_DECTABLE_NAME and IAN_DECTABLE_CG_NAME are both "name", and
    // IAN_DECTABLE_BINDING_REFERENCE is "ref", the same as IAN_REF.
    String IAN_DECTABLE_CG_NAME = "name";
    String IAN_DECTABLE_CG_LABEL = "label";
    String IAN_DECTABLE_CG_LABEL_LOCALIZED = "label-localized";
    String IAN_DECTABLE_CG_ALIGNMENT = "alignment";
    String IAN_DECTABLE_CG_ROLE = "role";
    String IAN_DECTABLE_CG_OPTIONAL = "optional";
    String IAN_DECTABLE_BINDING_REFERENCE = "ref";
    String IAN_DECTABLE_BOM_MAXIMUM_DEPTH = "depth";

/******************************************************************************************************************
 *  Decision Tree elements
 */

    String IEN_DECTREE_NAME = "name";
    String IEN_DECTREE_RETURN_TYPE = "return-type";
    String IEN_DECTREE_EXECUTION_MODE = "execution-mode";
    String IEN_DECTREE_LAYOUT = "layout";
    String IEN_DECTREE_CELL_GROUP = "cell-group";
    String IEN_DECTREE_BINDING = "binding-reference";

/******************************************************************************************************************
 *  Decision Tree attributes
 */

    String IAN_DECTREE_NAME = "name";
    // These decision-tree attributes reuse the decision-table spellings "name", "label",
    // "label-localized", "role" and "ref".
    String IAN_DECTREE_LABEL = "label";
    String IAN_DECTREE_CG_LABEL_LOCALIZED = "label-localized";
    String IAN_DECTREE_ROLE = "role";
    String IAN_DECTREE_BINDING_REFERENCE = "ref";

/******************************************************************************************************************
 *  Score Model elements
 */

    String IEN_SCOREMODEL_NAME = "name";
    String IEN_SCOREMODEL_RETURN_TYPE = "return-type";
    String IEN_SCOREMODEL_EXECUTION_MODE = "execution-mode";
    String IEN_SCOREMODEL_OPTIONS = "options";
    String IEN_SCOREMODEL_CELL_GROUP = "cell-group";
    String IEN_SCOREMODEL_BINDING = "binding-reference";

/******************************************************************************************************************
 *  Score Model attributes
 */

    String IAN_SCOREMODEL_ALLOW_EXPRESSIONS = "allow-expressions";
    // Score-model option attribute names are mostly hyphenated. IAN_SCOREMODEL_INITIAL_SCORE uses
    // an underscore, "initial_score", and "use-reasons" and "positives-only" do not follow the
    // constant names, so the values must be copied exactly.
    String IAN_SCOREMODEL_RETURN_REASONS = "use-reasons";
    String IAN_SCOREMODEL_REASON_LIST = "reason-list-name";
    String IAN_SCOREMODEL_REASON_LIST_TEMPLATE = "reason-list-template-name";
    String IAN_SCOREMODEL_MAX_REASONS = "max-reasons";
    String IAN_SCOREMODEL_COMPUTE_DISTANCES = "compute-distances";
    String IAN_SCOREMODEL_COMPUTE_METHOD = "computation-method";
    String IAN_SCOREMODEL_DEDUPE_METHOD = "dedupe-method";
    String IAN_SCOREMODEL_RETURN_POSITIVES = "positives-only";
    String IAN_SCOREMODEL_NAME = "name";
    String IAN_SCOREMODEL_LABEL = "label";
    String IAN_SCOREMODEL_OPTIONAL = "optional";
    String IAN_SCOREMODEL_BINDING_REFERENCE = "ref";
    String IAN_SCOREMODEL_REASON_SORT_ORDER = "sort-order";

    String IAN_SCOREMODEL_PRECALCULATE_SCORE = "precalculate-score";
    String IAN_SCOREMODEL_SWAP_VALUES = "swap-values";
    String IAN_SCOREMODEL_INITIAL_SCORE = "initial_score";

/******************************************************************************************************************
 *  Decision Table attribute values
 */
    
    String IAV_DECTABLE_CG_ALIGNMENT_HORIZONTAL = "horizontal";
    // "single-axis" is a prefix of "single-axis-rows" and "single-axis-cols". A startsWith test
    // for the single-axis layout would also accept both of them, so layouts must be compared with
    // equals.
    String IAV_DECTABLE_CG_ALIGNMENT_VERTICAL = "vertical";
    String IAV_DECTABLE_CG_ROLE_CONDITION = "condition";
    String IAV_DECTABLE_CG_ROLE_ACTION = "action";
    String IAV_DECTABLE_TRUE = "true";
    String IAV_DECTABLE_FALSE = "false";
    String IAV_DECTABLE_LAYOUT_DOUBLE_AXIS = "double-axis";
    String IAV_DECTABLE_LAYOUT_SINGLE_AXIS = "single-axis";
    String IAV_DECTABLE_LAYOUT_SINGLE_AXIS_ROWS = "single-axis-rows";
    String IAV_DECTABLE_LAYOUT_SINGLE_AXIS_COLS = "single-axis-cols";

/******************************************************************************************************************
 *  Score Model attribute values
 */

    String IAV_SCOREMODEL_METHOD_BASELINE = "baseline";
    // Computation and dedupe values. "max" and "min" equal IAN_MAX and IAN_MIN, and "none" equals
    // IAV_DISPLAY_RANGE_NONE.
    String IAV_SCOREMODEL_METHOD_MAX = "max";
    String IAV_SCOREMODEL_METHOD_MIN = "min";
    String IAV_SCOREMODEL_METHOD_RANK = "rank";
    String IAV_SCOREMODEL_DEDUPE_BY_SUM = "summed";
    String IAV_SCOREMODEL_DEDUPE_BY_MAX = "maxed";
    String IAV_SCOREMODEL_DEDUPE_NONE = "none";
    String IAV_SCOREMODEL_SORT_ASCENDING = "ascending";
    String IAV_SCOREMODEL_SORT_DESCENDING = "descending";

/******************************************************************************************************************
 *  Provider class names
 */

    String PCN_ASSOCIATION = "NdAssociationProvider";
    // These are simple class names without a package. Class.forName requires a fully qualified
    // name, so a package must be prepended before any reflective loading. PCN_DATABASE_LIST names
    // "NdJdbcProvider".
    String PCN_DATE ="NdDateProvider";
    String PCN_INTEGER ="NdIntegerProvider";
    String PCN_DATABASE_LIST = "NdJdbcProvider";
    String PCN_LIST = "NdListProvider";
    String PCN_TEMPLATE_LIST = "NdTemplateListProvider";
    String PCN_STRING = "NdStringProvider";
    String PCN_BOOLEAN = "NdBooleanProvider";
    String PCN_MONEY = "NdMoneyProvider";
    String PCN_REAL = "NdRealProvider";
    String PCN_TIME = "NdTimeProvider";
    String PCN_TEMPLATE_PROVIDER = "NdTemplateProvider";

/******************************************************************************************************************
 *  BOOLEAN PROVIDER
 */

    String PAN_BOOLEAN_TRUE = "true-value";
    String PAN_BOOLEAN_FALSE = "false-value";

/******************************************************************************************************************
 *  INTEGER PROVIDER
 */

    String PAN_INTEGER_LOWER = "lower-bound";
    String PAN_INTEGER_UPPER = "upper-bound";

/******************************************************************************************************************
 *  REAL PROVIDER
 */

    String PAN_REAL_LOWER = "lower-bound";
    String PAN_REAL_UPPER = "upper-bound";

/******************************************************************************************************************
 *  LIST PROVIDER
 */

    String PAN_LIST_TYPE = "type";
    // "type" repeats PAN_JDBC_TYPE and PAN_INSTANTIATION_TYPE, and "element" repeats
    // IEN_RESOURCE_ELEMENT.
    String PAN_LIST_ELEMENT = "element";
    String PAN_LIST_LIST = "list";

/******************************************************************************************************************
 *  MONEY PROVIDER
 */

    String PAN_MONEY_LOWER = "lower-bound";
    String PAN_MONEY_UPPER = "upper-bound";

/******************************************************************************************************************
 *  DATE PROVIDER
 */

    String PAN_DATE_LOWER = "lower-bound";
    String PAN_DATE_UPPER = "upper-bound";
    // Date and time providers share "output-format". Its accepted values are the PAV_*_FORMAT
    // strings further down.
    String PAN_DATE_OUTPUT_FORMAT = "output-format";

/******************************************************************************************************************
 *  TIME PROVIDER
 */

    String PAN_TIME_LOWER = "lower-bound";
    String PAN_TIME_UPPER = "upper-bound";
    String PAN_TIME_OUTPUT_FORMAT = "output-format";

/******************************************************************************************************************
 *  JDBC PROVIDER
 */

    String PAN_JDBC_TYPE = "type";
    // Parameter names read by the JDBC provider. "valid" is the only one that is not a connection
    // or query setting name.
    String PAN_JDBC_DRIVER = "driver";
    String PAN_JDBC_URL = "url";
    String PAN_JDBC_USER = "user";
    String PAN_JDBC_PASSWORD = "password";
    String PAN_JDBC_QUERY = "query";
    String PAN_JDBC_VALID = "valid";

/******************************************************************************************************************
 *  TEMPLATE PROVIDER
 */

    String PAN_INSTANTIATION_TYPE = "type";
    // Template-provider parameter names. "field", "sibling" and "association" are plain lowercase
    // strings, with "sibling" matching DEFAULT_VALUE_FOR_METHOD.
    String PAN_INSTANTIATION_ABSOLUTE = "absolute";

    String PAN_INSTANTIATION_FIELD = "field";
    String PAN_ASSOCIATION_SIBLING = "sibling";
    String PAN_ASSOCIATION_ASSOCIATION = "association";
    
    String PAN_RANGE_LOWER = "lower-bound";
    String PAN_RANGE_UPPER = "upper-bound";
    
    // The four format names are spelled like the java.text.DateFormat style constants SHORT,
    // MEDIUM, LONG and FULL. The date and time sets are identical strings.
    String PAV_DATE_SHORT_FORMAT = "short";
    String PAV_DATE_MEDIUM_FORMAT = "medium";
    String PAV_DATE_LONG_FORMAT = "long";
    String PAV_DATE_FULL_FORMAT = "full";

    String PAV_TIME_SHORT_FORMAT = "short";
    String PAV_TIME_MEDIUM_FORMAT = "medium";
    String PAV_TIME_LONG_FORMAT = "long";
    String PAV_TIME_FULL_FORMAT = "full";

/******************************************************************************************************************
 *  Advisor Internal Paramaters
 */

   String MET_CASES_VH = "cases";
   String MET_CASES_INFO_VH = "casesInfo";
   String MET_EDITING_INFO_VH = "editingInfo";
   String MET_RULESET_NAME_VH = "rulesetName";
   String MET_CELL_GROUP_PREFIX = "CG_";
   String MET_CONDITION_GROUP_CODE = "COND_";
   String MET_ACTION_GROUP_CODE = "ACTN_";
   // Names like SM_PARTIAL_SCORE_VH start with "__ND_" and end with "VH". For
   // "__ND_PartialScoreVH", startsWith(INTERNAL_PARAMETER_PREFIX) and
   // endsWith(INTERNAL_PARAMETER_SUFFIX) are both true. MET_CASES_VH ("cases") passes neither
   // test.
   String INTERNAL_PARAMETER_PREFIX = "__ND_";
   String INTERNAL_PARAMETER_SUFFIX = "VH";
   // Concatenating two compile-time constants yields a compile-time constant, so this value is
   // still inlined into callers.
   String MET_EMPTY_BINDING_TEMPLATE = INTERNAL_PARAMETER_PREFIX + "EmptyBindingTemplate";
   String MET_CELL_TEMPLATE = "Cell Template";
   String MET_CELL_GROUP_INFO_TEMPLATE = "Cell Group Info Template";
   String MET_RULE_NAME_VH = INTERNAL_PARAMETER_PREFIX + "MetaphorRuleNameVH";
   String MET_RANGE_TABLE_DESCRIPTION_VH = INTERNAL_PARAMETER_PREFIX + "BindingDescriptionVH";

   // Fifteen exact strings, mixing prefixed and plain names, are kept in one array so a caller can
   // test whether a name belongs to the metaphor machinery. Any membership test must compare
   // against every entry because there is no common prefix. The array object is created when the
   // interface initializes.
   String [] MET_INTERNAL_NAMES = {
      MET_EMPTY_BINDING_TEMPLATE,
      MET_CELL_TEMPLATE,
      "Editing Info Template",
      "Editing Info Template ",
      "Cell Group Names",
      "Template List Provider",
      "Enumeration Items Provider",
      "Association Provider",
      "Cases Info Template",
      MET_CELL_GROUP_INFO_TEMPLATE,
      INTERNAL_PARAMETER_PREFIX + "CellGroupInfoProvider",
      INTERNAL_PARAMETER_PREFIX + "CaseIdProvider",
      MET_CASES_VH,
      MET_EDITING_INFO_VH,
      MET_RULESET_NAME_VH
   };

   // Combined length of the cell group prefix and the condition group code
   int MET_TOTAL_PREFIX_LEN = MET_CELL_GROUP_PREFIX.length() + MET_CONDITION_GROUP_CODE.length();

   // These names contain spaces, and MET_GROUP_NAME_VH_NAME is uppercase. They must be matched
   // with exact case and spacing.
   String MET_ACTIONS_VH_NAME = "action cells";
   String MET_CONDITIONS_VH_NAME = "condition cells";
   String MET_BINDING_VH_NAME = "binding";
   String MET_GROUP_NAME_VH_NAME = "CELL GROUP NAME";

   // Cell-group keys. "binding" here equals MET_BINDING_VH_NAME, and "source" equals ITN_SOURCE.
   String MET_CELL_GROUP_SOURCE = "source";
   String MET_CELL_GROUP_ENTITY = "entity";
   String MET_CELL_GROUP_PROVIDER = "class-property-provider";
   String MET_CELL_GROUP_BINDINGS = "binding";

   String DECTABLE_METAPHOR_NAME_PROVIDER = "MetaphorNameProvider";
   String DECTABLE_CASE_TEMPLATE = "Decision Table Case Template";

   // Holds the two decision-table internal names. The DECTABLE_CELL_*_VH names below are not among
   // its entries, so a test against this array alone does not flag them.
   String[] DECTABLE_INTERNAL_NAMES = {
       DECTABLE_CASE_TEMPLATE,
       DECTABLE_METAPHOR_NAME_PROVIDER
   };


   // Each cell name is "__ND_" plus a descriptive part ending in "VH", e.g.
   // "__ND_DecTableCellRowVH".
   String DECTABLE_CELL_ROW_VH = INTERNAL_PARAMETER_PREFIX + "DecTableCellRowVH";
   String DECTABLE_CELL_COLUMN_VH = INTERNAL_PARAMETER_PREFIX + "DecTableCellColumnVH";
   String DECTABLE_CELL_CREATED_VH = INTERNAL_PARAMETER_PREFIX + "DecTableCellCreatedVH";

   // Score-model working names, all built from INTERNAL_PARAMETER_PREFIX and ending in "VH".
   String SM_PARTIAL_SCORE_VH = INTERNAL_PARAMETER_PREFIX + "PartialScoreVH";
   String SM_CHARACTERISTIC_NUMBER_VH = INTERNAL_PARAMETER_PREFIX + "CharacteristicNumberVH";
   String SM_BASELINE_SCORE_VH = INTERNAL_PARAMETER_PREFIX + "BaselineScoreVH";
   String SM_MAX_BIN_SCORE_VH = INTERNAL_PARAMETER_PREFIX + "MaxBinScoreVH";
   String SM_MIN_BIN_SCORE_VH = INTERNAL_PARAMETER_PREFIX + "MinBinScoreVH";
   String SM_BIN_LABEL_VH = INTERNAL_PARAMETER_PREFIX + "BinLabelVH";
   String SM_UNEXPECTED_VH = INTERNAL_PARAMETER_PREFIX + "UnexpectedVH";
   String SM_CHARACTERISTIC_NAME_VH = INTERNAL_PARAMETER_PREFIX + "CharacteristicNameVH";
   String SM_CHARACTERISTIC_LABEL_VH = INTERNAL_PARAMETER_PREFIX + "CharacteristicLabelVH";
   String SM_CHARACTERISTIC_DESCRIPTION_VH = INTERNAL_PARAMETER_PREFIX + "CharacteristicDescriptionVH";
   String SM_REASON_CODE_NAME_VH = INTERNAL_PARAMETER_PREFIX + "ReasonCodeVH";
   String SM_REASON_CODE_MESSAGE_VH = INTERNAL_PARAMETER_PREFIX + "ReasonCodeMessageVH";
   String SM_SCORED_CHAR_INITIALIZERS_VH = INTERNAL_PARAMETER_PREFIX + "ScoredCharacteristicInitializersVH";
   String SM_SCORED_CHAR_COUNT_VH = INTERNAL_PARAMETER_PREFIX + "ScoredCharacteristicCountVH";

   // This is not a compile-time constant. Its value comes from NdStrings.getString when the
   // interface initializes and is fixed from then on. If that call throws, the first access fails
   // with ExceptionInInitializerError and later accesses with NoClassDefFoundError.
   String SM_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME = NdStrings.getString("EmptyFormatLabel");

   // Provider and template names for the score model, each prefixed with "__ND_" but without the
   // "VH" suffix.
   String SM_REASON_CODE_MESSAGE_PROVIDER = INTERNAL_PARAMETER_PREFIX + "ReasonCodeMessageProvider";
   String SM_REASON_CODE_PROVIDER = INTERNAL_PARAMETER_PREFIX + "ReasonCodeProvider";
   String SM_SCORE_PROVIDER = INTERNAL_PARAMETER_PREFIX + "ScoreProvider";
   String SM_SCORED_CHAR_INITIALIZER_TEMPLATE = INTERNAL_PARAMETER_PREFIX + "ScoredCharacteristicInitializerTemplate";
   String SM_METAPHOR_RULE_CREATED_VH = INTERNAL_PARAMETER_PREFIX + "MetaphorRuleCreatedVH";

   String SM_METAPHOR_RULE_TEMPLATE = INTERNAL_PARAMETER_PREFIX + "MetaphorRuleTemplate";

   // SM_INITIAL_RULE_NAME is a prefix of SM_INITIAL_RULE_NAME2, so startsWith on the first also
   // matches the second; use equals to tell them apart.
   String SM_INITIAL_RULE_NAME = INTERNAL_PARAMETER_PREFIX + "initialRule";
   String SM_INITIAL_RULE_NAME2 = INTERNAL_PARAMETER_PREFIX + "initialRule2";

   String SM_FINAL_RULE_NAME = INTERNAL_PARAMETER_PREFIX + "finalRule";

   // Property and object names used in score-model rules. Only the two OBJECT_NAME entries carry
   // "__ND_".
   String SM_SCORED_CHARACTERISTICS_PROPERTY_NAME = "scoredCharacteristics";
   String SM_SCORED_CHARACTERISTIC_ARRAY_NAME = "characteristics";
   String SM_RETURN_INFO_OBJECT_NAME = INTERNAL_PARAMETER_PREFIX + "returnInfo";
   String SM_OPTIONS_PROPERTY_NAME = "options";
   String SM_OPTIONS_OBJECT_NAME = INTERNAL_PARAMETER_PREFIX + "options";

   // Twenty-one entries; all but SM_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME start with "__ND_". That
   // entry's text comes from NdStrings, so the array's contents depend on that lookup when the
   // interface initializes. SM_INITIAL_RULE_NAME, SM_INITIAL_RULE_NAME2, SM_FINAL_RULE_NAME,
   // SM_RETURN_INFO_OBJECT_NAME and SM_OPTIONS_OBJECT_NAME are not entries here.
   String[] SM_INTERNAL_NAMES = {
      SM_PARTIAL_SCORE_VH,
      SM_CHARACTERISTIC_NUMBER_VH,
      SM_BASELINE_SCORE_VH,
      SM_MAX_BIN_SCORE_VH,
      SM_MIN_BIN_SCORE_VH,
      SM_BIN_LABEL_VH,
      SM_UNEXPECTED_VH,
      SM_CHARACTERISTIC_NAME_VH,
      SM_CHARACTERISTIC_LABEL_VH,
      SM_CHARACTERISTIC_DESCRIPTION_VH,
      SM_REASON_CODE_NAME_VH,
      SM_REASON_CODE_MESSAGE_VH,
      SM_SCORED_CHAR_INITIALIZERS_VH,
      SM_SCORED_CHAR_COUNT_VH,
      SM_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME,
      SM_REASON_CODE_MESSAGE_PROVIDER,
      SM_REASON_CODE_PROVIDER,
      SM_SCORE_PROVIDER,
      SM_SCORED_CHAR_INITIALIZER_TEMPLATE,
      SM_METAPHOR_RULE_CREATED_VH,
      SM_METAPHOR_RULE_TEMPLATE
   };

}
