/*
 * Builds a fixed set of template-type descriptors when the class initializes and indexes them in a
 * private Hashtable by a spaced key string. Each descriptor holds four strings: that key, a
 * localized display name and description fetched through NdStrings, and a short literal token.
 * Callers either read a public DESC_* constant directly or pass the key to
 * getTemplateTypeDescriptor, then read the four strings through the getters. The constructor is
 * private, the descriptor fields have no setters, and only the static block writes to the
 * registry. The set of descriptors and their values therefore stays fixed once initialization
 * finishes.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * This class defines constants for design template types.
 */
public class NdDesignTemplateDescriptor {
    /**
     * Localized text is fetched once, while the class initializes. Static field initializers and
     * the static block run in textual order, so every display name and description above the
     * static block is already set when the block reads it. If NdStrings.getString throws here,
     * class initialization fails and the class cannot be used afterwards.
     */
    private static final String CODE_TEMPLATE_DISPLAY_NAME = NdStrings.getString("CodeTemplateDisplayName");
    private static final String CODE_TEMPLATE_DESCRIPTION = NdStrings.getString("CodeTemplateDescription");
    /**
     * Each *_TYPE_NAME literal is passed as the constructor's fourth argument, so it is stored as
     * the display key that getDisplayKey returns. The descriptor's type name is instead the spaced
     * string given first, for example Code Template.
     */
    private static final String CODE_TEMPLATE_TYPE_NAME = "CodeTemplate";
    /**
     * This is a blank final, assigned exactly once in the static block below, as are all DESC_*
     * constants. The compiler enforces this, so a new constant that is not assigned there will not
     * compile.
     */
    public static final NdDesignTemplateDescriptor DESC_CODE_TEMPLATE;
    private static final String INFORMATION_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("InformationTemplateDisplayName");
    private static final String INFORMATION_TEMPLATE_DESCRIPTION =
            NdStrings.getString("InformationTemplateDescription");
    private static final String INFORMATION_TEMPLATE_TYPE_NAME = "InformationTemplate";
    public static final NdDesignTemplateDescriptor DESC_INFORMATION_TEMPLATE;
    private static final String MANAGEMENT_PROPERTY_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("ManagementPropertyTemplateDisplayName");
    private static final String MANAGEMENT_PROPERTY_TEMPLATE_DESCRIPTION =
            NdStrings.getString("ManagementPropertyTemplateTemplateDescription");
    private static final String MANAGEMENT_PROPERTY_TEMPLATE_TYPE_NAME = "ManagementPropertyTemplate";
    private static final String MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("ManagementPropertyCategoryTemplateDisplayName");
    private static final String MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE_DESCRIPTION =
            NdStrings.getString("ManagementPropertyCategoryTemplateDescription");
    private static final String MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE_TYPE_NAME =
            "ManagementPropertyCategoryTemplate";
    public static final NdDesignTemplateDescriptor DESC_MANAGEMENT_PROPERTY_TEMPLATE;
    public static final NdDesignTemplateDescriptor DESC_MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE;
    private static final String ENUMERATION_ITEMS_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("EnumerationItemsTemplateDisplayName");
    private static final String ENUMERATION_ITEMS_TEMPLATE_DESCRIPTION =
            NdStrings.getString("EnumerationItemsTemplateDescription");
    private static final String ENUMERATION_ITEMS_TEMPLATE_TYPE_NAME = "EnumerationItemsTemplate";
    public static final NdDesignTemplateDescriptor DESC_ENUMERATION_ITEMS_TEMPLATE;
    private static final String NAME_TEMPLATE_DISPLAY_NAME = NdStrings.getString("NameTemplateDisplayName");
    private static final String NAME_TEMPLATE_DESCRIPTION = NdStrings.getString("NameTemplateDescription");
    private static final String NAME_TEMPLATE_TYPE_NAME = "NameTemplate";
    public static final NdDesignTemplateDescriptor DESC_NAME_TEMPLATE;
    private static final String PROJECT_ITEMS_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("ProjectItemsTemplateDisplayName");
    private static final String PROJECT_ITEMS_TEMPLATE_DESCRIPTION =
            NdStrings.getString("ProjectItemsTemplateDescription");
    private static final String PROJECT_ITEMS_TEMPLATE_TYPE_NAME = "ProjectItemsTemplate";
    public static final NdDesignTemplateDescriptor DESC_PROJECT_ITEMS_TEMPLATE;
    private static final String PROPERTIES_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("PropertiesTemplateDisplayName");
    private static final String PROPERTIES_TEMPLATE_DESCRIPTION =
            NdStrings.getString("PropertiesTemplateDescription");
    private static final String PROPERTIES_TEMPLATE_TYPE_NAME = "PropertiesTemplate";
    public static final NdDesignTemplateDescriptor DESC_PROPERTIES_TEMPLATE;
    private static final String RULESET_ITEMS_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("RulesetItemsTemplateDisplayName");
    private static final String RULESET_ITEMS_TEMPLATE_DESCRIPTION =
            NdStrings.getString("RulesetItemsTemplateDescription");
    private static final String RULESET_ITEMS_TEMPLATE_TYPE_NAME = "RulesetItemsTemplate";
    public static final NdDesignTemplateDescriptor DESC_RULESET_ITEMS_TEMPLATE;
    private static final String DECISION_TABLE_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("DecisionTableTemplateDisplayName");
    private static final String DECISION_TABLE_TEMPLATE_DESCRIPTION =
            NdStrings.getString("DecisionTableTemplateDescription");
    private static final String DECISION_TABLE_TEMPLATE_TYPE_NAME = "DecisionTableTemplate";
    public static final NdDesignTemplateDescriptor DESC_DECISION_TABLE_TEMPLATE;
    private static final String DECISION_TREE_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("DecisionTreeTemplateDisplayName");
    private static final String DECISION_TREE_TEMPLATE_DESCRIPTION =
            NdStrings.getString("DecisionTreeTemplateDescription");
    private static final String DECISION_TREE_TEMPLATE_TYPE_NAME = "DecisionTreeTemplate";
    private static final String DECISION_GRAPH_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("DecisionGraphTemplateDisplayName");
    private static final String DECISION_GRAPH_TEMPLATE_DESCRIPTION =
            NdStrings.getString("DecisionGraphTemplateDescription");
    private static final String DECISION_GRAPH_TEMPLATE_TYPE_NAME = "DecisionGraphTemplate";
    public static final NdDesignTemplateDescriptor DESC_DECISION_GRAPH_TEMPLATE;
    public static final NdDesignTemplateDescriptor DESC_DECISION_TREE_TEMPLATE;
    private static final String SCORE_MODEL_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("ScoreModelTemplateDisplayName");
    private static final String SCORE_MODEL_TEMPLATE_DESCRIPTION =
            NdStrings.getString("ScoreModelTemplateDescription");
    private static final String SCORE_MODEL_TEMPLATE_TYPE_NAME = "ScoreModelTemplate";
    public static final NdDesignTemplateDescriptor DESC_SCORE_MODEL_TEMPLATE;
    private static final String QUERY_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("QueryTemplateDisplayName");
    private static final String QUERY_TEMPLATE_DESCRIPTION =
            NdStrings.getString("QueryTemplateDescription");
    private static final String QUERY_TEMPLATE_TYPE_NAME = "QueryTemplate";
    public static final NdDesignTemplateDescriptor DESC_QUERY_TEMPLATE;
    private static final String CLASS_TEMPLATE_DISPLAY_NAME = NdStrings.getString("ClassTemplateDisplayName");
    private static final String CLASS_TEMPLATE_DESCRIPTION = NdStrings.getString("ClassTemplateDescription");
    /**
     * From here through Variable the display keys drop the Template suffix (Class, Enumeration,
     * ReasonCodeList, EventHandler, Function, Object, Pattern, Rule, Ruleset, SmartFormSet,
     * Variable). The earlier entries and XmlTemplate and FilterTemplate keep it, so code that
     * matches on display keys cannot assume a common suffix.
     */
    private static final String CLASS_TEMPLATE_TYPE_NAME = "Class";
    public static final NdDesignTemplateDescriptor DESC_CLASS_TEMPLATE;
    private static final String ENUMERATION_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("EnumerationTemplateDisplayName");
    private static final String ENUMERATION_TEMPLATE_DESCRIPTION =
            NdStrings.getString("EnumerationTemplateDescription");
    private static final String ENUMERATION_TEMPLATE_TYPE_NAME = "Enumeration";
    public static final NdDesignTemplateDescriptor DESC_ENUMERATION_TEMPLATE;
    private static final String REASON_CODE_LIST_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("ReasonCodeListTemplateDisplayName");
    private static final String REASON_CODE_LIST_TEMPLATE_DESCRIPTION =
            NdStrings.getString("ReasonCodeListTemplateDescription");
    private static final String REASON_CODE_LIST_TEMPLATE_TYPE_NAME = "ReasonCodeList";
    public static final NdDesignTemplateDescriptor DESC_REASON_CODE_LIST_TEMPLATE;
    private static final String EVENT_RULE_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("EventRuleTemplateDisplayName");
    private static final String EVENT_RULE_TEMPLATE_DESCRIPTION =
            NdStrings.getString("EventRuleTemplateDescription");
    /**
     * The event rule descriptor's display key is EventHandler, not a token built from EventRule.
     * Code that compares getDisplayKey results must use EventHandler.
     */
    private static final String EVENT_RULE_TEMPLATE_TYPE_NAME = "EventHandler";
    public static final NdDesignTemplateDescriptor DESC_EVENT_RULE_TEMPLATE;
    private static final String FUNCTION_TEMPLATE_DISPLAY_NAME = NdStrings.getString("FunctionTemplateDisplayName");
    private static final String FUNCTION_TEMPLATE_DESCRIPTION = NdStrings.getString("FunctionTemplateDescription");
    private static final String FUNCTION_TEMPLATE_TYPE_NAME = "Function";
    public static final NdDesignTemplateDescriptor DESC_FUNCTION_TEMPLATE;
    private static final String NAMED_OBJECT_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("NamedObjectTemplateDisplayName");
    private static final String NAMED_OBJECT_TEMPLATE_DESCRIPTION =
            NdStrings.getString("NamedObjectTemplateDescription");
    private static final String NAMED_OBJECT_TEMPLATE_TYPE_NAME = "Object";
    public static final NdDesignTemplateDescriptor DESC_NAMED_OBJECT_TEMPLATE;
    private static final String PATTERN_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("PatternTemplateDisplayName");
    private static final String PATTERN_TEMPLATE_DESCRIPTION =
            NdStrings.getString("PatternTemplateDescription");
    private static final String PATTERN_TEMPLATE_TYPE_NAME = "Pattern";
    public static final NdDesignTemplateDescriptor DESC_PATTERN_TEMPLATE;
    private static final String RULE_TEMPLATE_DISPLAY_NAME = NdStrings.getString("RuleTemplateDisplayName");
    private static final String RULE_TEMPLATE_DESCRIPTION = NdStrings.getString("RuleTemplateDescription");
    private static final String RULE_TEMPLATE_TYPE_NAME = "Rule";
    public static final NdDesignTemplateDescriptor DESC_RULE_TEMPLATE;
    private static final String RULESET_TEMPLATE_DISPLAY_NAME = NdStrings.getString("RulesetTemplateDisplayName");
    private static final String RULESET_TEMPLATE_DESCRIPTION = NdStrings.getString("RulesetTemplateDescription");
    private static final String RULESET_TEMPLATE_TYPE_NAME = "Ruleset";
    public static final NdDesignTemplateDescriptor DESC_RULESET_TEMPLATE;
    private static final String SF_FORM_TEMPLATE_DISPLAY_NAME = NdStrings.getString("SFFormTemplateDisplayName");
    private static final String SF_FORM_TEMPLATE_DESCRIPTION = NdStrings.getString("SFFormTemplateDescription");
    private static final String SF_FORM_TEMPLATE_TYPE_NAME = "SmartFormSet";
    public static final NdDesignTemplateDescriptor DESC_SF_FORM_TEMPLATE;
    private static final String VARIABLE_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("VariableTemplateDisplayName");
    private static final String VARIABLE_TEMPLATE_DESCRIPTION =
            NdStrings.getString("VariableTemplateDescription");
    private static final String VARIABLE_TEMPLATE_TYPE_NAME = "Variable";
    public static final NdDesignTemplateDescriptor DESC_VARIABLE_TEMPLATE;
    private static final String XML_TEMPLATE_DISPLAY_NAME = NdStrings.getString("XmlTemplateDisplayName");
    private static final String XML_TEMPLATE_DESCRIPTION = NdStrings.getString("XmlTemplateDescription");
    private static final String XML_TEMPLATE_TYPE_NAME = "XmlTemplate";
    public static final NdDesignTemplateDescriptor DESC_XML_TEMPLATE;
    /**
     * The filter strings sit here, but DESC_FILTER_TEMPLATE is declared further down, after the
     * ruleflow group. Where a blank final is declared does not change when it is set, since that
     * happens only in the static block.
     */
    private static final String FILTER_TEMPLATE_DISPLAY_NAME = NdStrings.getString("FilterTemplateDisplayName");
    private static final String FILTER_TEMPLATE_DESCRIPTION = NdStrings.getString("FilterTemplateDescription");
    private static final String FILTER_TEMPLATE_TYPE_NAME = "FilterTemplate";
    private static final String RULEFLOW_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("RuleflowTemplateDisplayName");
    private static final String RULEFLOW_TEMPLATE_DESCRIPTION =
            NdStrings.getString("RuleflowTemplateDescription");
    private static final String RULEFLOW_TEMPLATE_TYPE_NAME =
            "Ruleflow";
    public static final NdDesignTemplateDescriptor DESC_RULEFLOW_TEMPLATE;
    private static final String FLOW_TASK_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("FlowTaskTemplateDisplayName");
    private static final String FLOW_TASK_TEMPLATE_DESCRIPTION =
            NdStrings.getString("FlowTaskTemplateDescription");
    /**
     * The ruleflow block descriptors get display keys ending in Block (TaskBlock, SubflowBlock,
     * LoopBlock, EventBlock, DecisionBlock), while the branch descriptor gets plain Branch.
     */
    private static final String FLOW_TASK_TEMPLATE_TYPE_NAME =
            "TaskBlock";
    public static final NdDesignTemplateDescriptor DESC_FLOW_TASK_TEMPLATE;
    private static final String FLOW_SUBFLOW_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("FlowSubflowTemplateDisplayName");
    private static final String FLOW_SUBFLOW_TEMPLATE_DESCRIPTION =
            NdStrings.getString("FlowSubflowTemplateDescription");
    private static final String FLOW_SUBFLOW_TEMPLATE_TYPE_NAME =
            "SubflowBlock";
    public static final NdDesignTemplateDescriptor DESC_FLOW_SUBFLOW_TEMPLATE;
    private static final String FLOW_LOOP_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("FlowLoopTemplateDisplayName");
    private static final String FLOW_LOOP_TEMPLATE_DESCRIPTION =
            NdStrings.getString("FlowLoopTemplateDescription");
    private static final String FLOW_LOOP_TEMPLATE_TYPE_NAME =
            "LoopBlock";
    public static final NdDesignTemplateDescriptor DESC_FLOW_LOOP_TEMPLATE;
    private static final String FLOW_EVENTSET_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("FlowEventsetTemplateDisplayName");
    private static final String FLOW_EVENTSET_TEMPLATE_DESCRIPTION =
            NdStrings.getString("FlowEventsetTemplateDescription");
    private static final String FLOW_EVENTSET_TEMPLATE_TYPE_NAME =
            "EventBlock";
    public static final NdDesignTemplateDescriptor DESC_FLOW_EVENTSET_TEMPLATE;
    /**
     * The ruleflow decision descriptor reads its localized text from the FlowSplit resource keys,
     * so the name and description shown for it come from entries named Split, not Decision.
     */
    private static final String FLOW_DECISION_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("FlowSplitTemplateDisplayName");
    private static final String FLOW_DECISION_TEMPLATE_DESCRIPTION =
            NdStrings.getString("FlowSplitTemplateDescription");
    private static final String FLOW_DECISION_TEMPLATE_TYPE_NAME =
            "DecisionBlock";
    public static final NdDesignTemplateDescriptor DESC_FLOW_DECISION_TEMPLATE;
    private static final String FLOW_DECISION_BRANCH_TEMPLATE_DISPLAY_NAME =
            NdStrings.getString("FlowBranchTemplateDisplayName");
    private static final String FLOW_DECISION_BRANCH_TEMPLATE_DESCRIPTION =
            NdStrings.getString("FlowBranchTemplateDescription");
    private static final String FLOW_DECISION_BRANCH_TEMPLATE_TYPE_NAME =
            "Branch";
    public static final NdDesignTemplateDescriptor DESC_FLOW_DECISION_BRANCH_TEMPLATE;

    /**
     * Declared after the ruleflow constants but assigned in the static block before them. Any
     * assignment order is allowed as long as each constant is set exactly once.
     */
    public static final NdDesignTemplateDescriptor DESC_FILTER_TEMPLATE;

    /**
     * Maps each spaced key string to its descriptor. The raw Hashtable is synchronized and rejects
     * null keys and values, and its get returns Object, which is why getTemplateTypeDescriptor
     * casts the result.
     */
    private static final Hashtable TEMPLATE_TYPE_REGISTRY;

    static {
        // The descriptor is built before the registry exists. The Hashtable must be created before
        // the first put, or the static block would throw NullPointerException and class
        // initialization would fail.
        DESC_CODE_TEMPLATE = new NdDesignTemplateDescriptor("Code Template",
                CODE_TEMPLATE_DISPLAY_NAME, CODE_TEMPLATE_DESCRIPTION, CODE_TEMPLATE_TYPE_NAME);

        // An initial capacity of 24 is below the 34 entries stored below, so the table grows
        // during the static block. Capacity affects only sizing, never which keys are found.
        TEMPLATE_TYPE_REGISTRY = new Hashtable(24);
        // Every put uses the same literal that was passed as that descriptor's first constructor
        // argument. As a result, getTemplateTypeDescriptor(d.getTypeName()) returns d for each
        // registered descriptor, and a new entry must keep the two strings identical to preserve
        // this.
        TEMPLATE_TYPE_REGISTRY.put("Code Template", DESC_CODE_TEMPLATE);

        // This key is spelled Information template, with a lowercase t, unlike the other keys.
        // Lookups are case-sensitive, so the string Information Template returns null.
        DESC_INFORMATION_TEMPLATE = new NdDesignTemplateDescriptor("Information template",
                INFORMATION_TEMPLATE_DISPLAY_NAME, INFORMATION_TEMPLATE_DESCRIPTION,
                INFORMATION_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Information template", DESC_INFORMATION_TEMPLATE);

        // The management property and management property category descriptors are two separate
        // registrations. The category key merely extends the property key, and lookups never match
        // on a prefix, so each key must be asked for in full.
        DESC_MANAGEMENT_PROPERTY_TEMPLATE =
                new NdDesignTemplateDescriptor("Management Property Template",
                        MANAGEMENT_PROPERTY_TEMPLATE_DISPLAY_NAME, MANAGEMENT_PROPERTY_TEMPLATE_DESCRIPTION,
                        MANAGEMENT_PROPERTY_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Management Property Template",
                DESC_MANAGEMENT_PROPERTY_TEMPLATE);

        DESC_MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE = new NdDesignTemplateDescriptor(
                "Management Property Category Template",
                MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE_DISPLAY_NAME,
                MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE_DESCRIPTION,
                MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Management Property Category Template",
                DESC_MANAGEMENT_PROPERTY_CATEGORY_TEMPLATE);

        DESC_ENUMERATION_ITEMS_TEMPLATE =
                new NdDesignTemplateDescriptor("Enumeration Items Template",
                        ENUMERATION_ITEMS_TEMPLATE_DISPLAY_NAME, ENUMERATION_ITEMS_TEMPLATE_DESCRIPTION,
                        ENUMERATION_ITEMS_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Enumeration Items Template",
                DESC_ENUMERATION_ITEMS_TEMPLATE);

        DESC_NAME_TEMPLATE = new NdDesignTemplateDescriptor("Name Template",
                NAME_TEMPLATE_DISPLAY_NAME, NAME_TEMPLATE_DESCRIPTION, NAME_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Name Template", DESC_NAME_TEMPLATE);

        DESC_PROJECT_ITEMS_TEMPLATE =
                new NdDesignTemplateDescriptor("Project Items Template",
                        PROJECT_ITEMS_TEMPLATE_DISPLAY_NAME, PROJECT_ITEMS_TEMPLATE_DESCRIPTION,
                        PROJECT_ITEMS_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Project Items Template", DESC_PROJECT_ITEMS_TEMPLATE);

        DESC_PROPERTIES_TEMPLATE =
                new NdDesignTemplateDescriptor("Properties Template",
                        PROPERTIES_TEMPLATE_DISPLAY_NAME, PROPERTIES_TEMPLATE_DESCRIPTION,
                        PROPERTIES_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Properties Template", DESC_PROPERTIES_TEMPLATE);

        DESC_RULESET_ITEMS_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleset Items Template",
                        RULESET_ITEMS_TEMPLATE_DISPLAY_NAME, RULESET_ITEMS_TEMPLATE_DESCRIPTION,
                        RULESET_ITEMS_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Ruleset Items Template", DESC_RULESET_ITEMS_TEMPLATE);

        // Decision table, tree and graph are registered in that order, which differs from their
        // field order. Hashtable lookup depends only on the key, so the order of puts has no
        // effect.
        DESC_DECISION_TABLE_TEMPLATE = new NdDesignTemplateDescriptor("Decision Table Template",
                DECISION_TABLE_TEMPLATE_DISPLAY_NAME, DECISION_TABLE_TEMPLATE_DESCRIPTION,
                DECISION_TABLE_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Decision Table Template", DESC_DECISION_TABLE_TEMPLATE);

        DESC_DECISION_TREE_TEMPLATE = new NdDesignTemplateDescriptor("Decision Tree Template",
                DECISION_TREE_TEMPLATE_DISPLAY_NAME, DECISION_TREE_TEMPLATE_DESCRIPTION,
                DECISION_TREE_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Decision Tree Template", DESC_DECISION_TREE_TEMPLATE);

        DESC_DECISION_GRAPH_TEMPLATE = new NdDesignTemplateDescriptor("Decision Graph Template",
                DECISION_GRAPH_TEMPLATE_DISPLAY_NAME, DECISION_GRAPH_TEMPLATE_DESCRIPTION,
                DECISION_GRAPH_TEMPLATE_TYPE_NAME);

        TEMPLATE_TYPE_REGISTRY.put("Decision Graph Template", DESC_DECISION_GRAPH_TEMPLATE);

        DESC_SCORE_MODEL_TEMPLATE = new NdDesignTemplateDescriptor("Score Model Template",
                SCORE_MODEL_TEMPLATE_DISPLAY_NAME, SCORE_MODEL_TEMPLATE_DESCRIPTION, SCORE_MODEL_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Score Model Template", DESC_SCORE_MODEL_TEMPLATE);

        DESC_QUERY_TEMPLATE = new NdDesignTemplateDescriptor("Query Template",
                QUERY_TEMPLATE_DISPLAY_NAME, QUERY_TEMPLATE_DESCRIPTION, QUERY_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Query Template", DESC_QUERY_TEMPLATE);

        DESC_CLASS_TEMPLATE = new NdDesignTemplateDescriptor("Class Template",
                CLASS_TEMPLATE_DISPLAY_NAME, CLASS_TEMPLATE_DESCRIPTION, CLASS_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Class Template", DESC_CLASS_TEMPLATE);

        DESC_ENUMERATION_TEMPLATE = new NdDesignTemplateDescriptor("Enumeration Template",
                ENUMERATION_TEMPLATE_DISPLAY_NAME, ENUMERATION_TEMPLATE_DESCRIPTION, ENUMERATION_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Enumeration Template", DESC_ENUMERATION_TEMPLATE);

        DESC_REASON_CODE_LIST_TEMPLATE =
                new NdDesignTemplateDescriptor("Reason Code List Template",
                        REASON_CODE_LIST_TEMPLATE_DISPLAY_NAME, REASON_CODE_LIST_TEMPLATE_DESCRIPTION,
                        REASON_CODE_LIST_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Reason Code List Template",
                DESC_REASON_CODE_LIST_TEMPLATE);

        // Event Rule Template versus EventHandler shows that no string rule links a registry key
        // to its display key. Converting one into the other needs the descriptor itself.
        DESC_EVENT_RULE_TEMPLATE = new NdDesignTemplateDescriptor("Event Rule Template",
                EVENT_RULE_TEMPLATE_DISPLAY_NAME, EVENT_RULE_TEMPLATE_DESCRIPTION, EVENT_RULE_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Event Rule Template", DESC_EVENT_RULE_TEMPLATE);

        DESC_FUNCTION_TEMPLATE = new NdDesignTemplateDescriptor("Function Template",
                FUNCTION_TEMPLATE_DISPLAY_NAME, FUNCTION_TEMPLATE_DESCRIPTION, FUNCTION_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Function Template", DESC_FUNCTION_TEMPLATE);

        DESC_NAMED_OBJECT_TEMPLATE = new NdDesignTemplateDescriptor("Named Object Template",
                NAMED_OBJECT_TEMPLATE_DISPLAY_NAME, NAMED_OBJECT_TEMPLATE_DESCRIPTION,
                NAMED_OBJECT_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Named Object Template", DESC_NAMED_OBJECT_TEMPLATE);

        DESC_PATTERN_TEMPLATE = new NdDesignTemplateDescriptor("Pattern Template",
                PATTERN_TEMPLATE_DISPLAY_NAME, PATTERN_TEMPLATE_DESCRIPTION, PATTERN_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Pattern Template", DESC_PATTERN_TEMPLATE);

        DESC_RULE_TEMPLATE = new NdDesignTemplateDescriptor("Rule Template",
                RULE_TEMPLATE_DISPLAY_NAME, RULE_TEMPLATE_DESCRIPTION, RULE_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Rule Template", DESC_RULE_TEMPLATE);

        DESC_RULESET_TEMPLATE = new NdDesignTemplateDescriptor("Ruleset Template",
                RULESET_TEMPLATE_DISPLAY_NAME, RULESET_TEMPLATE_DESCRIPTION, RULESET_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Ruleset Template", DESC_RULESET_TEMPLATE);

        DESC_SF_FORM_TEMPLATE = new NdDesignTemplateDescriptor("SmartForms Form2 Template",
                SF_FORM_TEMPLATE_DISPLAY_NAME, SF_FORM_TEMPLATE_DESCRIPTION, SF_FORM_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("SmartForms Form2 Template", DESC_SF_FORM_TEMPLATE);

        DESC_VARIABLE_TEMPLATE = new NdDesignTemplateDescriptor("Variable Template",
                VARIABLE_TEMPLATE_DISPLAY_NAME, VARIABLE_TEMPLATE_DESCRIPTION, VARIABLE_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Variable Template", DESC_VARIABLE_TEMPLATE);

        DESC_XML_TEMPLATE = new NdDesignTemplateDescriptor("XML Template",
                XML_TEMPLATE_DISPLAY_NAME, XML_TEMPLATE_DESCRIPTION, XML_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("XML Template", DESC_XML_TEMPLATE);

        // Every key in this block must be distinct. A second put with an existing key would
        // silently replace the earlier descriptor, and the registry would then hold fewer than 34
        // entries.
        DESC_FILTER_TEMPLATE = new NdDesignTemplateDescriptor("Filter Template",
            FILTER_TEMPLATE_DISPLAY_NAME, FILTER_TEMPLATE_DESCRIPTION, FILTER_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Filter Template", DESC_FILTER_TEMPLATE);

        // ruleflow
        DESC_RULEFLOW_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleflow Template",
                        RULEFLOW_TEMPLATE_DISPLAY_NAME, RULEFLOW_TEMPLATE_DESCRIPTION,
                        RULEFLOW_TEMPLATE_TYPE_NAME);
        // Each ruleflow block descriptor that follows uses its own key beginning with Ruleflow and
        // ending with Template. A lookup for just Ruleflow Template returns only this descriptor.
        TEMPLATE_TYPE_REGISTRY.put("Ruleflow Template", DESC_RULEFLOW_TEMPLATE);
        DESC_FLOW_TASK_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleflow Task Template",
                        FLOW_TASK_TEMPLATE_DISPLAY_NAME, FLOW_TASK_TEMPLATE_DESCRIPTION,
                        FLOW_TASK_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Ruleflow Task Template", DESC_FLOW_TASK_TEMPLATE);
        DESC_FLOW_SUBFLOW_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleflow Subflow Template",
                        FLOW_SUBFLOW_TEMPLATE_DISPLAY_NAME, FLOW_SUBFLOW_TEMPLATE_DESCRIPTION,
                        FLOW_SUBFLOW_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Ruleflow Subflow Template", DESC_FLOW_SUBFLOW_TEMPLATE);
        DESC_FLOW_LOOP_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleflow Loop Template",
                        FLOW_LOOP_TEMPLATE_DISPLAY_NAME, FLOW_LOOP_TEMPLATE_DESCRIPTION,
                        FLOW_LOOP_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Ruleflow Loop Template", DESC_FLOW_LOOP_TEMPLATE);
        DESC_FLOW_EVENTSET_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleflow Eventset Template",
                        FLOW_EVENTSET_TEMPLATE_DISPLAY_NAME, FLOW_EVENTSET_TEMPLATE_DESCRIPTION,
                        FLOW_EVENTSET_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Ruleflow Eventset Template", DESC_FLOW_EVENTSET_TEMPLATE);
        DESC_FLOW_DECISION_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleflow Decision Template",
                        FLOW_DECISION_TEMPLATE_DISPLAY_NAME, FLOW_DECISION_TEMPLATE_DESCRIPTION,
                        FLOW_DECISION_TEMPLATE_TYPE_NAME);
        TEMPLATE_TYPE_REGISTRY.put("Ruleflow Decision Template", DESC_FLOW_DECISION_TEMPLATE);
        DESC_FLOW_DECISION_BRANCH_TEMPLATE =
                new NdDesignTemplateDescriptor("Ruleflow Decision Branch Template",
                        FLOW_DECISION_BRANCH_TEMPLATE_DISPLAY_NAME, FLOW_DECISION_BRANCH_TEMPLATE_DESCRIPTION,
                        FLOW_DECISION_BRANCH_TEMPLATE_TYPE_NAME);
        // This is the last write to the registry; after it the static block ends and no code in
        // this class puts or removes entries again.
        TEMPLATE_TYPE_REGISTRY.put("Ruleflow Decision Branch Template",
                DESC_FLOW_DECISION_BRANCH_TEMPLATE);
    }

    /**
     * Holds the spaced key, for example Code Template. The same string is this descriptor's key in
     * TEMPLATE_TYPE_REGISTRY.
     */
    private String typeName;
    /**
     * Holds the String that NdStrings returned during class initialization. The field is never
     * reassigned, so the value stays as first fetched.
     */
    private String displayName;
    private String description;
    /**
     * Holds the short literal from the matching *_TYPE_NAME constant, for example CodeTemplate or
     * TaskBlock.
     */
    private String displayKey;

    /**
     * Constructor.
     *
     * @param typeName    type name of the template type
     * @param displayName display name of the template
     * @param description description of the template
     * @param displayKey  display key of the template
     */
    private NdDesignTemplateDescriptor(String typeName, String displayName, String description, String displayKey) {
        // Arguments are stored exactly as given, with no validation. The static block passes the
        // results of NdStrings.getString straight through, so the getters return whatever that
        // call produced.
        this.typeName = typeName;
        this.displayName = displayName;
        this.description = description;
        this.displayKey = displayKey;
    }

    /**
     * Get the type descriptor for a design template type.
     *
     * @param typeName type name of the template
     * @return the template type descriptor
     */
    public static NdDesignTemplateDescriptor getTemplateTypeDescriptor(String typeName) {
        // Matches keys exactly and case-sensitively. Rule Template yields DESC_RULE_TEMPLATE,
        // while an unregistered or differently cased string yields null, and a null argument makes
        // Hashtable.get throw NullPointerException. The spaced key is expected, not the display
        // key, so passing CodeTemplate returns null.
        return (NdDesignTemplateDescriptor) TEMPLATE_TYPE_REGISTRY.get(typeName);
    }

    /**
     * Get the type name of the design template.
     *
     * @return the type name
     */
    public String getTypeName() {
        // The returned key can be passed back to getTemplateTypeDescriptor to obtain this same
        // instance.
        return typeName;
    }

    /**
     * Get the display name of the design template.
     *
     * @return the display name
     */
    public String getDisplayName() {
        // Returns the localized name fetched at class initialization, not the spaced key.
        return displayName;
    }

    /**
     * Get the description of the design template.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the display key of the design template.
     *
     * @return the display key
     */
    public String getDisplayKey() {
        // Returns the *_TYPE_NAME token, for example Function for DESC_FUNCTION_TEMPLATE or
        // EventHandler for DESC_EVENT_RULE_TEMPLATE. This token is not a key that
        // getTemplateTypeDescriptor accepts.
        return displayKey;
    }
}
