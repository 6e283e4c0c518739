/*
 * Presents a template section as a ruleflow. On first use it locates the section's
 * "flow"/"ruleflow" content and caches it. Each getter then reads a child of that content on every
 * call: name, comment, variables, events, the flow and the abort statements. It keeps the raw
 * content rather than a parsed delegate, so parsed results are rebuilt on each call.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class RuleflowEntity extends AbstractTemplateSection implements NdTemplateRepositoryRuleflow {
    /**
     * Null until ensureContent runs. Afterwards it is the single content node that all getters
     * read from.
     */
    private NdNamedContent ruleflowContent;

    RuleflowEntity(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) {
        super(name, context);
    }

    private void ensureContent() {
        if (this.ruleflowContent == null) {
            this.ruleflowContent = this.findNamedContent("flow", "ruleflow");
        }

    }

    public String getName() {
        this.ensureContent();
        return getTextContent(this.ruleflowContent.getChildByName("name"));
    }

    public String getComment() {
        this.ensureContent();
        return getTextContent(this.ruleflowContent.getChildByName("comment"));
    }

    public NdTemplateRepositoryRuleflowVariable[] getVariables() {
        this.ensureContent();
        // Variables and events are parsed by shared helpers from the ruleflow content itself, not
        // from a named child.
        return parseVariables(this.ruleflowContent);
    }

    public NdTemplateRepositoryRuleflowEvent[] getEvents() {
        this.ensureContent();
        return parseEvents(this.ruleflowContent);
    }

    public NdTemplateRepositoryRuleflowFlow getFlow() {
        this.ensureContent();
        // Each call creates a new RuleflowFlowObject over the "flow" child, so two calls return
        // distinct wrappers over the same content.
        return new RuleflowFlowObject(this.ruleflowContent.getChildByName("flow"));
    }

    public NdTemplateRepositorySrlStmt[] getAbortSrlStmts() {
        this.ensureContent();
        // The abort statements are read from the "structured-abort" child.
        return parseStmts(this.ruleflowContent.getChildByName("structured-abort"));
    }

    public void setName(String name) {
    }

    public void setComment(String comment) {
    }

    public void setVariables(NdTemplateRepositoryRuleflowVariable[] variables) {
    }

    public void setEvents(NdTemplateRepositoryRuleflowEvent[] events) {
    }

    public void setFlow(NdTemplateRepositoryRuleflowFlow flow) {
    }

    public void setAbortStmts(NdTemplateRepositorySrlStmt[] abortStatements) {
    }
}
