/*
 * Describes a text difference in a content section as a multiline text difference typed
 * ELEMENT_CONTENT_SECTION and named after the first section.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.engine.NdContentSection;

public class NdPromDiffQueryContentSectionTextDifference extends NdPromDiffQueryMultilineTextDifference
{
    /**
     * @param obj1
     * @param obj2
     * @param changeText
     * @param text1
     * @param edits
     */
    public NdPromDiffQueryContentSectionTextDifference(NdContentSection obj1, NdContentSection obj2, String changeText,
                                                       String text1, NdPromDiffQueryTextEdit[] edits)
    {
        // obj1 must not be null, because its section name is read before the base constructor
        // runs.
        super(obj1, obj2, obj1.getSectionName(), NdPromDiffQueryConstants.ELEMENT_CONTENT_SECTION, changeText, text1, edits);        
    }
}
