package com.quarilix.template.engine;

/*
 * Visitor class designed to be derived from. Containers, sections and named
 * content are traversed through their (optionally filtered) child elements;
 * all other nodes are ignored. Extending this visitor class and overriding
 * the visit methods of interest is how one extends the base traversal.
 */
public class NdDefaultContentVisitor implements NdContentVisitor {
    /**
     * Null means every child is traversed.
     */
    private NdContentFilter contentFilter;

    /**
     * Only sections, containers and named content are descended into, depth-first in element
     * order. Children of NdForeach and NdList are not visited unless an override does it.
     */
    public void visit(NdContentSection node) throws NdTemplateException {
        NdContentElement[] elements = getElements(node);
        for (int i = 0; i < elements.length; i++)
            elements[i].accept(this);
    }

    public void visit(NdContentContainer node) throws NdTemplateException {
        NdContentElement[] elements = getElements(node);
        for (int i = 0; i < elements.length; i++)
            elements[i].accept(this);
    }

    public void visit(NdNamedContent node) throws NdTemplateException {
        NdContentElement[] elements = getElements(node);
        for (int i = 0; i < elements.length; i++)
            elements[i].accept(this);
    }

    public void visit(NdWhitespace node) throws NdTemplateException {
    }

    public void visit(NdNote node) throws NdTemplateException {
    }

    public void visit(NdText node) throws NdTemplateException {
    }

    public void visit(NdPlaceholder node) throws NdTemplateException {
    }

    public void visit(NdForeach node) throws NdTemplateException {
    }

    public void visit(NdList node) throws NdTemplateException {
    }

    public void setContentFilter(NdContentFilter filter) {
        contentFilter = filter;
    }

    public NdContentFilter getContentFilter() {
        return contentFilter;
    }

    /**
     * Applied at every level, so descendants of a filtered-out child are never reached.
     */
    protected NdContentElement[] getElements(NdContentContainer node) {
        return contentFilter == null ? node.getElements()
                : contentFilter.filterElements(node);
    }
}
