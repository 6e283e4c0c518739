/*
 * Describes a structural difference between two content sections, typed ELEMENT_CONTENT_SECTION
 * and named by the first section.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.engine.NdContentSection;

public class NdPromDiffQueryContentSectionXmlDifference extends NdPromDiffQueryStructuredDifference
{
    /**
     * @param obj1
     * @param obj2
     * @param children
     */
    public NdPromDiffQueryContentSectionXmlDifference(NdContentSection obj1, NdContentSection obj2,
                                                      NdPromDiffQueryDifference[] children)
    {
        // The children pass straight to the structured base. A null obj1 throws
        // NullPointerException here.
        super(obj1, obj2, obj1.getSectionName(), NdPromDiffQueryConstants.ELEMENT_CONTENT_SECTION, children);        
    }
}
