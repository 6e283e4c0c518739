// Stand-in for the rule engine's NdExecutionModeOptions: the default execution modes of a project, as its implementor
// in the project attributes holds them. A project that names none gets the compatible defaults below.
package com.quarilix.engines.rules;

public interface NdExecutionModeOptions
{
    String METAPHOR_SEQUENTIAL_MODE_OPTIMIZATION_ON = "on";

    String COMPAT_RULE_SET_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_RULE_SET_EXECUTION_MODE;
    String COMPAT_FUNCTION_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_FUNCTION_EXECUTION_MODE;
    String COMPAT_EVENT_RULE_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_EVENT_RULE_EXECUTION_MODE;
    String COMPAT_DECISION_TABLE_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_DECISION_TABLE_EXECUTION_MODE;
    String COMPAT_DECISION_TREE_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_DECISION_TREE_EXECUTION_MODE;
    String COMPAT_DECISION_GRAPH_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_DECISION_GRAPH_EXECUTION_MODE;
    String COMPAT_SCORE_MODEL_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_SCORE_MODEL_EXECUTION_MODE;
    String COMPAT_SCORE_MODEL_SEQUENTIAL_MODE_OPTIMIZATION = NdAdvisorProjectConstants.DEFAULT_SCORE_MODEL_SEQUENTIAL_MODE_OPTIMIZATION;
    String DEFAULT_SRL_CLASS_EXECUTION_MODE = NdAdvisorProjectConstants.DEFAULT_SRL_CLASS_EXECUTION_MODE;

    boolean getUseCompiledExecutionModeByDefault();

    void setUseCompiledExecutionModeByDefault(boolean useByDefault);

    String getRuleSetDefaultExecutionMode();

    void setRuleSetDefaultExecutionMode(String defaultExecutionMode);

    String getFunctionDefaultExecutionMode();

    void setFunctionDefaultExecutionMode(String defaultExecutionMode);

    String getEventRuleDefaultExecutionMode();

    void setEventRuleDefaultExecutionMode(String defaultExecutionMode);

    String getDecisionTableDefaultExecutionMode();

    void setDecisionTableDefaultExecutionMode(String defaultExecutionMode);

    String getDecisionTreeDefaultExecutionMode();

    void setDecisionTreeDefaultExecutionMode(String defaultExecutionMode);

    String getDecisionGraphDefaultExecutionMode();

    void setDecisionGraphDefaultExecutionMode(String defaultExecutionMode);

    String getScoreModelDefaultExecutionMode();

    void setScoreModelDefaultExecutionMode(String defaultExecutionMode);

    String getSRLClassDefaultExecutionMode();

    void setSRLClassDefaultExecutionMode(String defaultExecutionMode);

    String getDecisionTableDefaultSequentialModeOptimization();

    void setDecisionTableDefaultSequentialModeOptimization(String defaultSequentialModeOptimization);

    String getDecisionTreeDefaultSequentialModeOptimization();

    void setDecisionTreeDefaultSequentialModeOptimization(String defaultSequentialModeOptimization);

    String getDecisionGraphDefaultSequentialModeOptimization();

    void setDecisionGraphDefaultSequentialModeOptimization(String defaultSequentialModeOptimization);

    String getScoreModelDefaultSequentialModeOptimization();

    void setScoreModelDefaultSequentialModeOptimization(String defaultSequentialModeOptimization);
}
