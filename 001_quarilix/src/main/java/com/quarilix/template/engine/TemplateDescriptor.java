/*
 * Holds the values gathered for one template description: its name, comment, template and
 * parameter names, default and display values, selectable and repeatable flags, imported
 * references and nested instantiations. Through the CommentSetter and SubInstantiationCollector
 * interfaces, code that reads comments and sub-instantiations can fill it.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

import java.util.Vector;

class TemplateDescriptor
        implements
        CommentSetter,
        SubInstantiationCollector {
    private String name;
    private String comment;
    private String templateName;
    private String defaultValue;
    private String displayName;
    private String paramName;
    private boolean selectable;
    private boolean repeatable;

    /**
     * Both vectors grow in call order and are returned as freshly copied arrays, so changing a
     * returned array does not alter the stored list.
     */
    private Vector imports;
    private Vector subInstantiations;

    TemplateDescriptor(String name) {
        this.name = name;
        imports = new Vector();
        subInstantiations = new Vector();
    }

    String getName() {
        return name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    String getComment() {
        return comment;
    }

    void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    String getTemplateName() {
        return templateName;
    }

    void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    String getDefaultValue() {
        return defaultValue;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return displayName;
    }

    void setParamName(String paramName) {
        this.paramName = paramName;
    }

    String getParamName() {
        return paramName;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    /**
     * Only external imports are kept: a reference with an internal location, or one marked
     * internal, raises an IllegalImport template exception naming it and is not added.
     */
    void addImport(NdRepositoryItemReference ref)
            throws NdTemplateException {
        if (ref.getInternalLocation() != null || ref.isInternal())
            throw new NdTemplateException(NdStrings.format1("IllegalImport", ref.toString()));
        imports.addElement(ref);
    }

    /**
     * Returns a new array on each call, sized to the current count, and empty when nothing was
     * imported.
     */
    NdRepositoryItemReference[] getImports() {
        NdRepositoryItemReference[] references = new NdRepositoryItemReference[imports.size()];
        imports.copyInto(references);
        return references;
    }

    public void addSubInstantiation(NdInstantiation instantiation) {
        subInstantiations.addElement(instantiation);
    }

    /**
     * Same copying as getImports, in the order addSubInstantiation was called.
     */
    NdInstantiation[] getSubInstantiations() {
        NdInstantiation[] subInstantiations = new NdInstantiation[this.subInstantiations.size()];
        this.subInstantiations.copyInto(subInstantiations);
        return subInstantiations;
    }
}
