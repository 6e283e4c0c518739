/*
 * Extends the ruleflow flow item contract with a ruleflow name that can be read and replaced.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositoryRuleflowSubprocess extends NdTemplateRepositoryRuleflowFlowItem {

    String getRuleflowName();

    void setRuleflowName(String ruleflowName);

}
