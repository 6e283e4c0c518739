/*
 * Presents a template section as an SRL object event rule. The first call to any getter or to
 * toString finds the section's "srl"/"object-event-rule" content, wraps it in an
 * ObjectEventRuleDecl and caches it. Each later getter call forwards to that cached declaration,
 * so the content is located once per entity.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class ObjectEventRuleEntity extends AbstractTemplateSection implements NdTemplateRepositorySrlObjectEventRuleEntity {
    /**
     * Stays null until ensureDelegate runs. Holds the single ObjectEventRuleDecl that all getters
     * read from.
     */
    private ObjectEventRuleDecl objectEventRule;

    ObjectEventRuleEntity(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) {
        super(name, context);
    }

    /**
     * The null check keeps repeated getter calls from building a second declaration object over
     * the same content.
     */
    private void ensureDelegate() {
        if (this.objectEventRule == null) {
            // The content is selected by the pair "srl" and "object-event-rule".
            NdNamedContent content = this.findNamedContent("srl", "object-event-rule");
            this.objectEventRule = new ObjectEventRuleDecl(content);
        }

    }

    public String getClassName() {
        this.ensureDelegate();
        return this.objectEventRule.getClassName();
    }

    public String getComment() {
        this.ensureDelegate();
        return this.objectEventRule.getComment();
    }

    /**
     * Returns the event type as an int code taken unchanged from the wrapped declaration.
     */
    public int getEventType() {
        this.ensureDelegate();
        return this.objectEventRule.getEventType();
    }

    public String getName() {
        this.ensureDelegate();
        return this.objectEventRule.getName();
    }

    public String getFunctionalExecutionMode() {
        this.ensureDelegate();
        return this.objectEventRule.getFunctionalExecutionMode();
    }

    /**
     * The body statements come from the declaration object, not from this section's content
     * directly.
     */
    public NdTemplateRepositorySrlStmt[] getBodySrlStmts() {
        this.ensureDelegate();
        return this.objectEventRule.getBodySrlStmts();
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

    /**
     * Printing uses the declaration's own text form and builds the declaration first if needed.
     */
    public String toString() {
        this.ensureDelegate();
        return this.objectEventRule.toString();
    }
}
