// Stand-in for the rule engine's NdAdvisorProjectConstants: the defaults a new project gets. The stand-in engine has
// no execution mode or optimization of its own, so each default is empty, which callers read as "none named".
package com.quarilix.engines.rules;

public interface NdAdvisorProjectConstants
{
    String DEFAULT_RULE_SET_EXECUTION_MODE = "";
    String DEFAULT_FUNCTION_EXECUTION_MODE = "";
    String DEFAULT_EVENT_RULE_EXECUTION_MODE = "";
    String DEFAULT_DECISION_TABLE_EXECUTION_MODE = "";
    String DEFAULT_DECISION_TREE_EXECUTION_MODE = "";
    String DEFAULT_DECISION_GRAPH_EXECUTION_MODE = "";
    String DEFAULT_SCORE_MODEL_EXECUTION_MODE = "";
    String DEFAULT_SRL_CLASS_EXECUTION_MODE = "";
    String DEFAULT_DECISION_TABLE_SEQUENTIAL_MODE_OPTIMIZATION = "";
    String DEFAULT_DECISION_TREE_SEQUENTIAL_MODE_OPTIMIZATION = "";
    String DEFAULT_DECISION_GRAPH_SEQUENTIAL_MODE_OPTIMIZATION = "";
    String DEFAULT_SCORE_MODEL_SEQUENTIAL_MODE_OPTIMIZATION = "";
}
