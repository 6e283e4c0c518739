/*
 * Walks template content with the visitor pattern and records whether any NdIf is reached. Visits
 * to sections, containers and named content descend into their child elements through
 * visitElements. Every other element kind ends its path, including NdForeach and NdList, whose
 * contents are never visited. The flag is never reset, so a reused instance keeps reporting an
 * earlier find.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdList;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdNote;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStaticPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdWhitespace;

/**
 * Detects if something (content) contains an if.
 */
public class IfDetectionVisitor extends NdDefaultContentVisitor {
    /**
     * Set only by visit(NdIf); read by hasIf and by the early exit in visitElements.
     */
    private boolean ifFound = false;

    /**
     * @see com.quarilix.template.engine.NdContentSection#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdContentSection section) throws NdTemplateException {
        // Sections, containers and named content all go through visitElements, so the nested
        // structure is walked the same way for each.
        visitElements(section);
    }

    /**
     * @see com.quarilix.template.engine.NdContentContainer#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdContentContainer container) throws NdTemplateException {
        visitElements(container);
    }

    /**
     * @see com.quarilix.template.engine.NdNamedContent#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdNamedContent namedContent) throws NdTemplateException {
        visitElements(namedContent);
    }

    /**
     * @see com.quarilix.template.engine.NdWhitespace#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdWhitespace whitespace) throws NdTemplateException {
        // Do nothing.
    }

    /**
     * @see com.quarilix.template.engine.NdNote#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdNote note) throws NdTemplateException {
        // Do nothing.
    }

    /**
     * @see com.quarilix.template.engine.NdText#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdText text) throws NdTemplateException {
        // Do nothing.
    }

    /**
     * @see com.quarilix.template.engine.NdPlaceholder#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdPlaceholder placeholder) throws NdTemplateException {
        // Do nothing.
    }

    /**
     * @see com.quarilix.template.engine.NdStaticPlaceholder#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdStaticPlaceholder staticPlaceholder) throws NdTemplateException {
        // Do nothing.
    }

    /**
     * @see com.quarilix.template.engine.NdForeach#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdForeach foreach) throws NdTemplateException {
        // Do nothing.
    }

    /**
     * @see com.quarilix.template.engine.NdList#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdList list) throws NdTemplateException {
        // Do nothing.
    }

    /**
     * @see com.quarilix.template.engine.NdIf#accept(com.quarilix.template.engine.NdContentVisitor)
     */
    public void visit(NdIf theIf) throws NdTemplateException {
        // The if's own branches are not visited, because a single if already answers the question.
        ifFound = true;
    }

    /**
     * Returns true if an 'if' has been detected.
     */
    public boolean hasIf() {
        // This is false until an NdIf has been visited, so it is meaningful only after accept has
        // walked the content.
        return (ifFound);
    }

    /* -- Protected/private methods -- */

    protected void visitElements(NdContentContainer container) throws NdTemplateException {
        // getElements and finishedProcessing are inherited from NdDefaultContentVisitor.
        NdContentElement[] elems = getElements(container);

        for (int i = 0; i < elems.length; i++) {
            // The flag is checked before each child, so once a child sets it the remaining
            // siblings are skipped and finishedProcessing is not called. For example, with
            // children [text, if, text], the check at i=2 returns early. With children [text, if],
            // the loop ends normally and finishedProcessing still runs.
            if (ifFound) return;

            elems[i].accept(this);
        }

        // Reached only when no earlier child set the flag before the last element was visited.
        finishedProcessing(container);
    }

}
