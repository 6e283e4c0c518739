/*
 * Records a changed DOM node value as a valued difference on the attribute named Value. The old
 * and new values come from each node's getNodeValue, so neither node may be null.
 */
package com.quarilix.template.repository.query.java.diff;

import org.w3c.dom.Node;

public class NdPromDiffQueryXmlNodeValueChanged
                            extends NdPromDiffQueryValuedDifference {
    public NdPromDiffQueryXmlNodeValueChanged(Node oldElement,
                                  Node newElement,
                                  String elementName,
                                  int elementType) {
        super(oldElement, newElement, elementName, elementType,
                "Value", oldElement.getNodeValue(),
                     newElement.getNodeValue());
    }
}
