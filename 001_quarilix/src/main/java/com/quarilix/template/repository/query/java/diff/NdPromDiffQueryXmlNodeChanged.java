/*
 * Reports a changed DOM node by handing the single elementType to
 * NdPromDiffQueryElementTypeChanged for both of its type arguments, so both receive the same
 * value.
 */
package com.quarilix.template.repository.query.java.diff;

import org.w3c.dom.Node;

public class NdPromDiffQueryXmlNodeChanged
                            extends NdPromDiffQueryElementTypeChanged {
    public NdPromDiffQueryXmlNodeChanged(Node oldElement,
                             Node newElement,
                             String elementName,
                             int elementType) {
        super(oldElement, newElement, elementName, elementType, elementType);
    }

}
