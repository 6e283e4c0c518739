/*
 * Presents a template section as an SRL pattern. The first getter or toString call builds a
 * PatternDecl from the section's "srl"/"pattern" content, and all later calls forward to that
 * cached object. This covers the pattern's name, comment, generic type, collection expression and
 * constraint expression.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class PatternEntity extends AbstractTemplateSection implements NdTemplateRepositorySrlPatternEntity {
    /**
     * Null until the first access, then reused for the life of the entity.
     */
    private PatternDecl pattern;

    PatternEntity(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) {
        super(name, context);
    }

    /**
     * Every getter and toString calls this guard first, so the pattern is built lazily on demand.
     */
    private void ensurePattern() {
        if (this.pattern == null) {
            this.pattern = new PatternDecl(this.findNamedContent("srl", "pattern"));
        }

    }

    public String getComment() {
        this.ensurePattern();
        return this.pattern.getComment();
    }

    public String getName() {
        this.ensurePattern();
        return this.pattern.getName();
    }

    public NdTemplateRepositorySrlGenericType getSrlGenericType() {
        this.ensurePattern();
        return this.pattern.getSrlGenericType();
    }

    /**
     * The collection expression and the constraint expression below are separate values returned
     * by the declaration.
     */
    public NdTemplateRepositorySrlExpr getCollectionSrlExpr() {
        this.ensurePattern();
        return this.pattern.getCollectionSrlExpr();
    }

    public NdTemplateRepositorySrlExpr getConstraintSrlExpr() {
        this.ensurePattern();
        return this.pattern.getConstraintSrlExpr();
    }

    public void setComment(String comment) {
    }

    public void setName(String name) {
    }

    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType) {
    }

    public void setCollectionSrlExpr(NdTemplateRepositorySrlExpr srlExpr) {
    }

    public void setConstraintSrlExpr(NdTemplateRepositorySrlExpr srlExpr) {
    }

    /**
     * toString delegates to the pattern's text form after making sure the pattern exists.
     */
    public String toString() {
        this.ensurePattern();
        return this.pattern.toString();
    }
}
