/*
 * Presents a template section as an SRL variable. The first getter or toString call builds a
 * Variable from the section's "srl"/"variable" content and caches it. Later calls forward to that
 * object for the comment, name, generic type and initial value expression.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class VariableEntity extends AbstractTemplateSection implements NdTemplateRepositorySrlVariableEntity {
    /**
     * Null until ensureVariable runs. Afterwards it holds the one Variable that all getters read
     * from.
     */
    private Variable variable;

    VariableEntity(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) {
        super(name, context);
    }

    /**
     * The null check keeps the content lookup to one time per entity, and every getter calls this
     * first.
     */
    private void ensureVariable() {
        if (this.variable == null) {
            this.variable = new Variable(this.findNamedContent("srl", "variable"));
        }

    }

    public String getComment() {
        this.ensureVariable();
        return this.variable.getComment();
    }

    public String getName() {
        this.ensureVariable();
        return this.variable.getName();
    }

    public NdTemplateRepositorySrlGenericType getSrlGenericType() {
        this.ensureVariable();
        return this.variable.getSrlGenericType();
    }

    public NdTemplateRepositorySrlExpr getInitialValueSrlExpr() {
        this.ensureVariable();
        return this.variable.getInitialValueSrlExpr();
    }

    public void setComment(String comment) {
    }

    public void setName(String name) {
    }

    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType) {
    }

    public void setInitialValueSrlExpr(NdTemplateRepositorySrlExpr srlExpr) {
    }

    /**
     * Printing builds the Variable first if needed, then returns its own text form.
     */
    public String toString() {
        this.ensureVariable();
        return this.variable.toString();
    }
}
