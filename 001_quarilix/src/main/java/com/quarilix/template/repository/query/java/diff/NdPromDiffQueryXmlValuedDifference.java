/*
 * Groups the differences found inside the XML held by two valued instances under one parent
 * difference. The constructor passes the fixed values -104 and 3 to the superclass. addChildren
 * then copies the given array and makes this object the parent of each child.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.engine.NdValuedInstance;

public class NdPromDiffQueryXmlValuedDifference
                                extends NdPromAbstractDiffQueryDifference {

    private NdPromDiffQueryDifference[] xmlDifferences;

    public NdPromDiffQueryXmlValuedDifference(NdValuedInstance oldElement,
                                              NdValuedInstance newElement,
                                              String elementName,
                                              NdPromDiffQueryDifference[] xmlDifferences) {

        super(oldElement, newElement,
                           elementName, -104, 3);

        addChildren(xmlDifferences);
    }


    /**
     * Every element must be an NdPromAbstractDiffQueryDifference for the setParent cast to
     * succeed. Because the array is copied, later changes to the caller's array do not reach this
     * object, and getXmlDifferences returns a fresh copy too.
     */
    protected void addChildren(NdPromDiffQueryDifference[] xmlDifferences) {
        this.xmlDifferences = new NdPromDiffQueryDifference[xmlDifferences.length];

        System.arraycopy(xmlDifferences, 0, this.xmlDifferences, 0,
                         xmlDifferences.length);

        for (int i=0; i<this.xmlDifferences.length; i++) {
            ((NdPromAbstractDiffQueryDifference) this.xmlDifferences[i]).setParent(this);
        }
    }

    public NdPromDiffQueryDifference[] getXmlDifferences() {
        NdPromDiffQueryDifference[] diffs =
                      new NdPromDiffQueryDifference[xmlDifferences.length];
        System.arraycopy(xmlDifferences, 0, diffs, 0, xmlDifferences.length);
        return diffs;
    }
}
