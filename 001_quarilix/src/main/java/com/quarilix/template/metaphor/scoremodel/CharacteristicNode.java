package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.graph.ActionCellModel;

/**
 * Cell model that wraps a bin of a score characteristic. It takes its element from the bin, and
 * action nodes reach the bin through it.
 */
public class CharacteristicNode extends ActionCellModel {

    final Bin characteristic;

    public CharacteristicNode(Bin characteristic, MetaphorElementHelper context) {
        super(characteristic.getElement(), context);
        this.characteristic = characteristic;
    }

    Bin getCharacteristic() {
        return characteristic;
    }

}
