/*
 * Double-dispatch visitor over template content, with one visit overload per node kind. For
 * example, NdContentSection.accept calls visitor.visit(this), which selects the section overload.
 */
package com.quarilix.template.engine;

public interface NdContentVisitor {
    void visit(NdContentSection container) throws NdTemplateException;

    void visit(NdContentContainer container) throws NdTemplateException;

    void visit(NdWhitespace whitespace) throws NdTemplateException;

    void visit(NdNote note) throws NdTemplateException;

    void visit(NdNamedContent namedContent) throws NdTemplateException;

    void visit(NdText text) throws NdTemplateException;

    void visit(NdPlaceholder placeholder) throws NdTemplateException;

    void visit(NdForeach foreach) throws NdTemplateException;

    void visit(NdList list) throws NdTemplateException;
}
