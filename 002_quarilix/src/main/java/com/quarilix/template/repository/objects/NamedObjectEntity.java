/*
 * Presents a template section as a named SRL object. On first use it builds a NamedObject from the
 * section's "srl"/"named-object" content, then forwards each getter and toString to that object.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class NamedObjectEntity extends AbstractTemplateSection implements NdTemplateRepositorySrlNamedObjectEntity {
    /**
     * Null until the first getter or toString call. After that the same NamedObject is reused, so
     * the named content is located once per entity.
     */
    private NamedObject namedObject;

    NamedObjectEntity(String name, TemplateDirectory context, NdTemplateRepositoryManager manager) {
        super(name, context);
    }

    /**
     * Every getter and toString calls this first, because the delegate is built lazily rather than
     * in the constructor.
     */
    private void ensureNamedObject() {
        if (this.namedObject == null) {
            // The content is looked up by the pair "srl" and "named-object" in this section.
            this.namedObject = new NamedObject(this.findNamedContent("srl", "named-object"));
        }

    }

    public String getComment() {
        this.ensureNamedObject();
        return this.namedObject.getComment();
    }

    public String getName() {
        this.ensureNamedObject();
        return this.namedObject.getName();
    }

    public NdTemplateRepositorySrlGenericType getSrlGenericType() {
        this.ensureNamedObject();
        return this.namedObject.getSrlGenericType();
    }

    public NdTemplateRepositorySrlProperty[] getSrlProperties() {
        this.ensureNamedObject();
        return this.namedObject.getSrlProperties();
    }

    public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts() {
        this.ensureNamedObject();
        return this.namedObject.getInitializerSrlStmts();
    }

    public void setComment(String s) {
    }

    public void setName(String s) {
    }

    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType) {
    }

    public void setSrlProperties(NdTemplateRepositorySrlProperty[] props) {
    }

    public void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] srlStmts) {
    }

    /**
     * toString also triggers the lazy build, so printing a fresh entity locates its content.
     */
    public String toString() {
        this.ensureNamedObject();
        return this.namedObject.toString();
    }
}
