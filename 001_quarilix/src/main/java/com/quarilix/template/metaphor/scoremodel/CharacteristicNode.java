package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.scoremodel.ModelContext;
import com.quarilix.template.metaphor.graph.ActionCellModel;

/**
 * Cell model that wraps a score characteristic. It takes its element from the characteristic, and
 * action nodes reach the characteristic through it.
 */
public class CharacteristicNode extends ActionCellModel {

    final ScoreCharacteristic characteristic;

    public CharacteristicNode(ScoreCharacteristic characteristic, ModelContext context) {
        super(characteristic.getElement(), context);
        this.characteristic = characteristic;
    }

    ScoreCharacteristic getCharacteristic() {
        return characteristic;
    }

}
