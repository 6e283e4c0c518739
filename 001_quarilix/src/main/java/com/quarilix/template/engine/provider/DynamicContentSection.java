package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.AnnotatedElement;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdTemplateRuntimeException;

/**
 * A content section that records whether its template defines dynamic
 * content.
 * 
 */
class DynamicContentSection extends NdContentSection {

    private boolean dynamic;

    /**
     * Construct a DynamicContentSection instance.
     * 
     * @param sectionName
     *            the section name
     * @param dynamic
     *            true if the template contains dynamic content.
     */
    DynamicContentSection(String sectionName, boolean dynamic) {
        super(sectionName);
        this.dynamic = dynamic;
    }

    /**
     * Overrides base method to throw NdTemplateRuntimeException.
     * 
     * @return AnnotatedSection
     * 
     * @exception NdTemplateRuntimeException
     */
    public AnnotatedElement createAnnotatedCopy() {
        // Annotated copies are never supported for this section type; the call always throws.
        throw new NdTemplateRuntimeException(
                NdStrings.getString("MethodNotSupported"));
    }

    /**
     * Creates a new DynamicContentSection from a NdContentSection.
     * 
     * @param section
     *            the base section.
     * @param dynamic
     *            set true if the template defines dynamic content.
     * @return DynamicContentSection
     */
    static DynamicContentSection copyAsDynamic(NdContentSection section,
            boolean dynamic) {

        // The copy keeps the section name and takes the new dynamic flag.
        DynamicContentSection sectionCopy = new DynamicContentSection(section
                .getSectionName(), dynamic);
        NdContentElement[] elements = section.getElements();

        for (int i = 0; i < elements.length; i++) {
            // Inserting at index i keeps the original element order.
            sectionCopy.insertElementAt(elements[i], i);
        }

        return sectionCopy;
    }

    /**
     * Tests if this DynamicContentSection instance represents a dynamic source
     * section.
     * 
     * @return true if the template defines dynamic content.
     */
    public boolean isDynamic() {
        return dynamic;
    }

}
