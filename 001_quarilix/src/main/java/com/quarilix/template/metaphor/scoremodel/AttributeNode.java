package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.graph.ActionCellModel;

/**
 * Cell model that wraps a score characteristic; ScoreLeafNode reads its baseline score and score
 * bounds through it.
 */
public class AttributeNode extends ActionCellModel {

    private final ScoreCharacteristic attribute;

    public AttributeNode(ScoreCharacteristic attribute, MetaphorElementHelper context) {
        super(attribute.getElement(), context);
        this.attribute = attribute;
    }

    ScoreCharacteristic getAttribute() {
        return this.attribute;
    }

}
