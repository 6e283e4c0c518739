/*
 * Builds a decision table element node by passing an instantiation element and a metaphor helper
 * unchanged to the ActionCellModel superclass.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.graph.ActionCellModel;

public class DecTableElementNode
        extends ActionCellModel {

    public DecTableElementNode(
            NdInstantiationElement element, MetaphorElementHelper help) {
        super(element, help);
    }
}
