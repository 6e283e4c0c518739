/*
 * Shared constants for static reports: resource type names, configuration property names and
 * values, sub-report generator names, template file names, groupings of resource types, and the
 * class names of entity adapters. Code in this package compares these strings with equals. For
 * example, isSrlDisplayed branches on RES_RULE, RES_EVENT_RULE and RES_FUNCTION, and getSubReport
 * compares the CONF_REPORT_TYPE value with C_VAL_CONTENT_REPORT. Of the arrays,
 * TOP_LEVEL_RES_TYPES holds seventeen types and COMPLEX_RES_TYPES nine of them.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.reports.NdReportConstants;

public interface NdStaticReportConstants
    extends NdReportConstants
{
    /**
     * Unlike the other labels, this one is localized: it is looked up through NdStrings when the
     * interface is initialized, so it takes whatever message is available then.
     */
    String NAME_BRANCH = NdStrings.getMessage("Branch");
    String NAME_LABEL = "Name";
    String TYPE_LABEL = "Type";
    String TYPES_LABEL = "Types";

    String TEMPLATE_PROJECT = "PrefixProject.html";
    String TEMPLATE_PRINTABLE = "PrefixPrintable.html";
    String TEMPLATE_SIMPLE_ENTITY = "PrefixTypes.html";
    String TEMPLATE_COMPLEX_ENTITY = "PrefixTypeName.html";
    String TEMPLATE_ENTITY_OVERVIEW = "PrefixTypeOverview.html";


    // Supported resource types.
    String RES_INSTANCE= "instance";
    /**
     * These names fill the REPORTABLE_TYPES arrays of both report-details classes, so changing a
     * value changes which entity type that entry refers to.
     */
    String RES_TEMPLATE= "template";
    String RES_TEMPLATE_PARAMETER= "templateParameter";
    String RES_PROJECT= "project";
    String RES_RULEFLOW= "ruleflow";
    String RES_RULEFLOW_BLOCK= "ruleflowblock";
    String RES_FLOW_ELEMENT= "flowelement";
    String RES_FLOW_VARIABLE= "flowvariable";
    String RES_FLOW_EVENT= "flowevent";
    String RES_FLOW= "flow";
    String RES_RULESET= "ruleset";
    String RES_DECTABLE = "dectable";
    String RES_DECTREE = "dectree";
    String RES_DECGRAPH = "decgraph";
    String RES_SCOREMODEL = "scoremodel";
    String RES_RULE = "rule";
    String RES_EVENT_RULE = "eventrule";
    String RES_FUNCTION = "function";
    String RES_PARAMETER = "parameter";
    String RES_CLASS = "class";
    String RES_ENUMERATION = "enumeration";
    String RES_ENUMERATION_ITEM = "enumerationitem";
    String RES_VARIABLE = "variable";
    String RES_PATTERN= "pattern";
    String RES_PROPERTY= "property";
    String RES_NAMED_OBJECT = "namedobject";
    String RES_REASON_CODE_LIST = "reasoncodelist";

    String RES_TASK = "task";
    String RES_SUBPROCESS = "subprocess";
    String RES_LOOP = "loop";
    String RES_DECISION = "decision";
    String RES_EVENT_WAIT = "eventwait";


    // Configuration value attributes
    String CONF_REPORT_TYPE = "reportType";
    /**
     * CONF_REPORT_XREF and CONF_INSTANCE_ONLY are read as Boolean properties, both when generators
     * are registered and, for instance-only, when item filters are built. CONF_ENTITY_DISPLAY is
     * read as a compound property keyed by resource type.
     */
    String CONF_DISPLAY_REPORT = "displayingReport";
    String CONF_REPORT_XREF = "reportXRef";
    String CONF_INSTANCE_ONLY = "instanceOnly";
    String CONF_ENTITY_DISPLAY = "entityDisplay";
    String CONF_DESCRIPTION = "description";
    String CONF_EXCLUDED_LOCATIONS = "excludedLocations";

    // Report type values
    String C_VAL_CONTENT_REPORT = "contentReport";
    /**
     * These are compared with configuration values: C_VAL_CONTENT_REPORT with the report type, and
     * C_VAL_ENTITY_DISPLAY_SRL_SOURCE against the entity-display setting for a type.
     */
    String C_VAL_COMPILED_REPORT = "compiledReport";
    String C_VAL_ENTITY_DISPLAY_SRL_SOURCE = "srlSource";
    String C_VAL_ENTITY_DISPLAY_IMAGE = "image";

    // Names of sub-report generators
    String SUB_REP_GEN_XREF = "CrossReference";
    /**
     * Keys under which report details register sub-report generators. The entity report uses XREF,
     * SRL and METAPHOR; the item report uses XREF, SRL, INSTANCE and TEMPLATE.
     */
    String SUB_REP_GEN_SRL = "Srl";
    String SUB_REP_GEN_INSTANCE = "Instance";
    String SUB_REP_GEN_TEMPLATE = "Template";
    String SUB_REP_GEN_METAPHOR = "Metaphor";

    // list of the top level resource types
    final String[] TOP_LEVEL_RES_TYPES = { RES_RULEFLOW,
                                           RES_DECTABLE,
                                           RES_DECTREE,
                                           RES_DECGRAPH,
                                           RES_SCOREMODEL,
                                           RES_RULESET,
                                           RES_RULE,
                                           RES_EVENT_RULE,
                                           RES_FUNCTION,
                                           RES_CLASS,
                                           RES_REASON_CODE_LIST,
                                           RES_NAMED_OBJECT,
                                           RES_ENUMERATION,
                                           RES_VARIABLE,
                                           RES_PATTERN,
                                           RES_INSTANCE,
                                           RES_TEMPLATE };
    // list of the complex resource types
    final String[] COMPLEX_RES_TYPES = { RES_RULEFLOW,
                                         RES_RULESET,
                                         RES_DECTABLE,
                                         RES_DECTREE,
                                         RES_DECGRAPH,
                                         RES_SCOREMODEL,
                                         RES_CLASS,
                                         RES_INSTANCE,
                                         RES_TEMPLATE };

    // Adapter classes
    String DEFAULT_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter";
    /**
     * Adapters are named by fully qualified strings rather than class references, so renaming or
     * moving an adapter class means editing these by hand; the compiler will not catch a mismatch.
     */
    String PROJECT_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdProjectEntityAdapter";
    String RULEFLOW_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdRuleflowEntityAdapter";
    String RULEFLOW_BLOCK_ADAPTER_CLASS_NAME ="com.quarilix.template.repository.reports.stat.NdRuleflowBlockEntityAdapter";
    String FLOW_ELEMENT_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdFlowElementEntityAdapter";
    String FLOW_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdFlowEntityAdapter";
    String FLOW_VARIABLE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdFlowVariableEntityAdapter";
    String FLOW_EVENT_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdFlowEventEntityAdapter";
    String RULESET_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdRulesetEntityAdapter";
    /**
     * The longer names are split with + but remain compile-time constants; the joined value is the
     * full class name.
     */
    String DECISION_TABLE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdDecisionTableEntityAdapter";
    String DECISION_TREE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdDecisionTreeEntityAdapter";
    String DECISION_GRAPH_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdDecisionGraphEntityAdapter";
    String SCORE_MODEL_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdScoreModelEntityAdapter";
    String CLASS_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat.NdClassEntityAdapter";
    String ENUMERATION_ITEM_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdEnumerationItemEntityAdapter";
    String INSTANCE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdInstanceEntityAdapter";
    /**
     * Here the split falls before the dot, "stat" + ".NdQuerySlotEntityAdapter", which still joins
     * to the full class name.
     */
    String QUERY_SLOT_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat" +
    	".NdQuerySlotEntityAdapter";
    String INV_INSTANCE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdInvInstanceEntityAdapter";
    String INV_TEMPLATE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository.reports.stat." +
    	"NdInvTemplateEntityAdapter";
    /**
     * These three split after "repository." instead, and still join to names in the same stat
     * package.
     */
    String INV_INNER_INSTANCE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository." +
    	"reports.stat.NdInnerInstanceEntityAdapter";
    String INV_INNER_TEMPLATE_ADAPTER_CLASS_NAME = "com.quarilix.template.repository." +
    	"reports.stat.NdInnerTemplateEntityAdapter";
    String INV_INNER_TEMPLATE_PARAMETER_ADAPTER_CLASS_NAME = "com.quarilix.template.repository." +
    	"reports.stat.NdInnerTemplateParameterEntityAdapter";
}
