/*
 * Describes a rule by comment, execution-mode string and name, and links three parts: priority,
 * body and temporal constraints. Condition and branches live in the body, and the from/to strings
 * and everyday flag live in the constraints object.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlRule{
    public String getComment();
    public String getExecutionMode();
    public String getName();
    public NdTemplateRepositorySrlPriority getSrlPriority();
    public NdTemplateRepositorySrlRuleBody getSrlRuleBody();
    public NdTemplateRepositorySrlTemporalConstraints getSrlTemporalConstraints();

    public void setComment(String comment);
    public void setExecutionMode(String executionMode);
    public void setName(String name);
    public void setSrlPriority(NdTemplateRepositorySrlPriority srlPriority);
    public void setSrlRuleBody(NdTemplateRepositorySrlRuleBody srlRuleBody);
    public void setSrlTemporalConstraints(NdTemplateRepositorySrlTemporalConstraints srlTemporalConstraints);
}
