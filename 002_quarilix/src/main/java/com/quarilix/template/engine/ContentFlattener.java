package com.quarilix.template.engine;

/**
 * Flattens content in place: separable containers are replaced by their children, empty text is
 * removed, and nested named content is visited.
 */
public class ContentFlattener extends NdDefaultContentVisitor {
    private NdContentSection currentSection; // Current section being processed

    public void visit(NdContentSection section) throws NdTemplateException {
        // currentSection is never reset, so a nested section or a second use of the same flattener
        // fails here.
        if (currentSection != null)
            throw new NdTemplateException(NdStrings.getString("EncounteredUnexpectedContentSection"));

        currentSection = section;

        flattenContainer(section);
    }

    public void visit(NdNamedContent entry) throws NdTemplateException {
        flattenContainer(entry);
    }

    /**
     * Flatten the specified container's elements.
     */
    private void flattenContainer(NdContentContainer container)
        throws NdTemplateException
    {
        int i = 0;
        // The count is re-read on each pass because the loop removes and inserts elements.
        while (i < container.getElementCount()) {
            NdContentElement element = container.getElementAt(i);

            // Flatten the separable elements
            if (element instanceof NdAbstractContentElement
                && ((NdAbstractContentElement) element).isSeparable()) {
                // i is not advanced. The inserted children start at i and are examined next, so
                // separable children nested inside are flattened too.
                container.removeElementAt(i);

                NdContentContainer mixedElement = (NdContentContainer) element;
                int size2 = mixedElement.getElementCount();

                /* Insert the children where the separable element was */
                int newIndex = i;

                for (int j = 0; j < size2; j++) {
                    /* Get the element from the separable container */
                    element = mixedElement.getElementAt(j);
                    // If it is text and the content is an empty string then
                    // don't insert it.
                    if (element.isText() &&
                        ((NdText) element).getText().length() == 0)
                        continue;

                    // Insert the children of the separable element into the
                    // same container as the separable element resides.
                    container.insertElementAt(element, newIndex++);
                }
            } else {
                // If there is no content, then remove the element from the list.
                if (element.isText() &&
                    ((NdText) element).getText().length() == 0)
                    container.removeElementAt(i);
                else {
                    // Accept the visitor for non-text elements.
                    if (!element.isText())
                        element.accept(this);
                    // i advances only when the element at i is kept.
                    i++;
                }
            }
        }
    }
}
