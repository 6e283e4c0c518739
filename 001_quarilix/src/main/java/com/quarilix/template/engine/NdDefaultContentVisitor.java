package com.quarilix.template.engine;

/**
 *  Provides default implementations for all operations in a
 *  NdContentVisitor.
 */
public class NdDefaultContentVisitor implements NdContentVisitor {

    // Consumers of the traversal process may set a filter to handle elements.
    // The filter will be used by all of the traversal methods in this traverser.
    private NdContentFilter contentFilter;


    /**
     *  Constructor. Default.
     */
    public NdDefaultContentVisitor() {
    }


    /**
     *  Visits each top level element within a NdContentSection.
     *
     *  @param section NdContentSection The NdContentSection.
     *  @exception NdTemplateException 
     */
    public void visit(NdContentSection section) 
        throws NdTemplateException {
            // Delegates to visitElements, so the content filter applies here and is told when this
            // section's elements are done.
            visitElements(section);
    }

    /**
     *  Visits each top level element within a NdContentContainer.
     *
     *  @param container NdContentContainer The NdContentContainer.
     *  @exception NdTemplateException 
     */
    public void visit(NdContentContainer container) 
        throws NdTemplateException {
            // Same path as sections: filtered elements first, then the filter's
            // finishedProcessing.
            visitElements(container);
    }

    /**
     *  Visits each top level element within an NdNamedContent.
     *
     *  @param content NdNamedContent The NdNamedContent.
     *  @exception NdTemplateException 
     */
    public void visit(NdNamedContent content) 
        throws NdTemplateException {
            // Same path as sections: filtered elements first, then the filter's
            // finishedProcessing.
            visitElements(content);
    }

    /**
     *  Visits each (possibly filtered) top level element of a container,
     *  then notifies the filter that the container is done.
     *
     *  @param container NdContentContainer The NdContentContainer.
     *  @exception NdTemplateException 
     */
    protected void visitElements(NdContentContainer container) 
        throws NdTemplateException {
        // With a filter set, only the elements it returns are visited, in the order it returns
        // them.
        NdContentElement[] elements = getElements(container);
        for (int i = 0; i < elements.length; i++) {
            // Elements are visited in array order. An exception from any element ends the loop and
            // skips finishedProcessing below.
            elements[i].accept(this);
        }
        // Runs only after every element's accept has returned, so the filter sees the container as
        // finished after all nested work triggered by its elements.
        finishedProcessing(container);
    }

    /**
     *  Visits a whitespace. Does nothing by default.
     *
     *  @param whitespace NdWhitespace The NdWhitespace.
     *  @exception NdTemplateException NdTemplateException.
     */
    public void visit(NdWhitespace whitespace) 
        throws NdTemplateException {
    }

    /**
     *  Visits a note. Does nothing by default.
     *
     *  @param note NdNote The NdNote.
     *  @exception NdTemplateException NdTemplateException.
     */
    public void visit(NdNote note) 
        throws NdTemplateException {
	    }

    /**
     *  Visits a NdText. Does nothing by default.
     *
     *  @param text NdText The NdText.
     *  @exception NdTemplateException 
     */
    public void visit(NdText text) 
        throws NdTemplateException {
    }

    /**
     *  Visits a placeholder. Does nothing by default.
     *
     *  @param element NdPlaceholder The NdPlaceholder.
     *  @exception NdTemplateException 
     */
    public void visit(NdPlaceholder element) 
        throws NdTemplateException {
    }

    /**
     *  Visits a static placeholder. Does nothing by default.
     *
     *  @param element NdStaticPlaceholder The NdStaticPlaceholder.
     *  @exception NdTemplateException 
     */
    public void visit(NdStaticPlaceholder element) 
        throws NdTemplateException {
    }

    /**
     *  Visits a NdForeach. Does nothing by default.
     *
     *  @param element NdForeach The NdForeach.
     *  @exception NdTemplateException 
     */
    public void visit(NdForeach element) 
        throws NdTemplateException {
    }

    /**
     *  Visits a NdList. Does nothing by default.
     *
     *  @param element NdList The NdList.
     *  @exception NdTemplateException 
     */
    public void visit(NdList element) 
        throws NdTemplateException {
    }

    /**
     *  Visits a NdIf. Does nothing by default.
     *
     *  @param element NdIf The NdIf.
     *  @exception NdTemplateException 
     */
    public void visit(NdIf element) 
        throws NdTemplateException {
    }

    /**
     *  Set's the content filter for this visitor. Defaults to null; use null to remove it.
     *  Filter will be executed when traversing to next level of elements.
     *
     *  @param filter contentfilter
     *  @see NdContentFilter
     */
    public void setContentFilter(NdContentFilter filter) {
        // Passing null removes the filter. getElements then returns the container's own elements,
        // and no finish notification is sent.
        contentFilter = filter;
    }
    
    /**
     *  Get's the current content filter.
     *
     *  @return contentfilter
     *  @see NdContentFilter
     */
    public NdContentFilter getContentFilter() {
        return contentFilter;
    }

    /**
     *  Passes a container to the filter and returns result. If no filter assigned
     *  returns elements as is.
     *
     *  @return the elements to visit
     */
    protected NdContentElement[] getElements(NdContentContainer container) {
        // The filter receives the whole container, not just its element array, so it can decide
        // based on the container itself.
        return contentFilter==null ? container.getElements() : contentFilter.filterElements(container);
    }

    /**
     *  Notifies the filter (if any) that processing of a container is complete.
     *
     */
    protected void finishedProcessing(NdContentContainer container) {
        if (contentFilter!=null) {
            contentFilter.finishedProcessing(container);
        }
    }
}
