package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.scoremodel.ModelContext;
import com.quarilix.template.metaphor.graph.ActionCellModel;

/**
 * Cell model that wraps a Bin; ScoreLeafNode reads scores and bounds through it.
 */
public class AttributeNode extends ActionCellModel {

    private final Bin attribute;

    public AttributeNode(Bin attribute, ModelContext context) {
        super(attribute.getElement(), context);
        this.attribute = attribute;
    }

    Bin getAttribute() {
        return this.attribute;
    }

}
