/*
 * Presents a template section as an SRL property event rule. On first access it finds the
 * section's "srl"/"property-event-rule" content, wraps it in a PropertyEventRule and caches it.
 * All getters then read from that object: class name, comment, event type code, name, functional
 * execution mode, body statements and the property name that the rule watches.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class PropertyEventRuleEntity extends AbstractTemplateSection implements NdTemplateRepositorySrlPropertyEventRuleEntity {
    /**
     * Null until ensurePropertyEventRule runs. Afterwards it holds the one PropertyEventRule that
     * every getter forwards to.
     */
    private PropertyEventRule propertyEventRule;

    PropertyEventRuleEntity(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) {
        super(name, context);
    }

    /**
     * The null check keeps the content lookup and the wrapper construction to a single time per
     * entity.
     */
    private void ensurePropertyEventRule() {
        if (this.propertyEventRule == null) {
            // The content is selected by the pair "srl" and "property-event-rule".
            NdNamedContent content = this.findNamedContent("srl", "property-event-rule");
            this.propertyEventRule = new PropertyEventRule(content);
        }

    }

    public String getClassName() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.getClassName();
    }

    public String getComment() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.getComment();
    }

    /**
     * Returns the event type as an int code passed through unchanged from the wrapped rule.
     */
    public int getEventType() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.getEventType();
    }

    public String getName() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.getName();
    }

    public String getFunctionalExecutionMode() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.getFunctionalExecutionMode();
    }

    public NdTemplateRepositorySrlStmt[] getBodySrlStmts() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.getBodySrlStmts();
    }

    /**
     * Unlike the object event rule entity, this one also exposes the name of the property the rule
     * refers to.
     */
    public String getPropertyName() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.getPropertyName();
    }

    public void setClassName(String className) {
    }

    public void setComment(String comment) {
    }

    public void setEventType(int eventType) {
    }

    public void setName(String name) {
    }

    public void setFunctionalExecutionMode(String functionalExecutionMode) {
    }

    public void setBodySrlStmts(NdTemplateRepositorySrlStmt[] srlStmts) {
    }

    public void setPropertyName(String propertyName) {
    }

    /**
     * Printing builds the wrapped rule first if needed, then returns the rule's own text form.
     */
    public String toString() {
        this.ensurePropertyEventRule();
        return this.propertyEventRule.toString();
    }
}
