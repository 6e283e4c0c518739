/*
 * Action node of a score-model graph that wraps one characteristic bin through its
 * CharacteristicNode. For an ordinary bin its content comes from running the container through the
 * graph's context. For the default bin it writes assignments straight into the generator,
 * addressed by the characteristic index of the leaf found by following first parents upward.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.graph.MetaphorGraph;

public class ActionNode extends ScoreModelNode {

    /**
     * True only for nodes built by the two-argument constructor; it also makes isSynthetic true.
     */
    private final boolean defaultBin;

    public ActionNode(int level, String binName, String condition, CharacteristicNode attNode) {
        super(level, binName, condition, attNode);
        this.defaultBin = false;
    }

    /**
     * Default-bin form: a fixed bin name and the condition "true".
     */
    public ActionNode(int level, CharacteristicNode attNode) {
        super(level, "__ND_defaultBin", "true", attNode);
        this.defaultBin = true;
    }

    CharacteristicNode getCharacteristic() {
        return (CharacteristicNode) this.model;
    }

    public boolean isAction() {
        return true;
    }

    public boolean isDefaultBin() {
        return this.defaultBin;
    }

    public boolean isSynthetic() {
        return isDefaultBin();
    }

    /**
     * Precondition: every node on the first-parent chain has a parent and is a ScoreModelNode,
     * otherwise getPredecessor throws or the cast fails before a leaf is reached.
     */
    private ScoreLeafNode findLeaf() {
        ScoreModelNode node = this;
        while (!(node instanceof ScoreLeafNode)) { // walk up the first parent
                                                   // until the leaf node
            node = (ScoreModelNode) node.getPredecessor(0);
        }
        return (ScoreLeafNode) node;
    }

    public TextWriter generateContent(MetaphorGraph model, NdContentContainer contentGroup)
            throws TemplateRenderException {
        ScoreLeafNode leaf = findLeaf();
        String index = Integer.toString(leaf.getCharacteristicIndex());

        TextWriter output = null;
        // For leaf index 3 the first line reads "\tcharacteristics[3].partialScore = " followed by
        // the bin's baseline score and ";".
        if (defaultBin) {

            output = model.getContext().getGenerator();
            output.write("\t").write("characteristics").write("[").write(index).write("].partialScore = ")
                    .write(getPartialScore()).write(";\n");
            output.write("\t").write("characteristics").write("[").write(index).write("].binLabel = \"All Other\";\n");
            output.write("\t").write("characteristics").write("[").write(index).write("].unexpected = true;\n");
            ScoreReasonOptions settings = ((ScoreModel) model.getMetaphor()).getSettings();
            // The reason code is written only when the score model's settings exclude zero, and it
            // is qualified by the settings' filter name.
            if (settings.isExcludeZero()) {
                output.write("\t").write("characteristics").write("[").write(index).write("].reasonCode = ")
                        .write(settings.getFilterName()).write(".").write(getReasonCode()).write(";\n");
            }
        } else {
            output = super.generateContent(model, contentGroup);
        }
        return output;
    }

    public String toString() {
        return getLabel();
    }

    public String getName() {
        return getLabel();
    }

    /**
     * Both getters reach the bin through the CharacteristicNode given at construction; the local
     * named model shadows the inherited field.
     */
    public String getPartialScore() {
        CharacteristicNode model = getCharacteristic();
        Bin characteristic = model.getCharacteristic();
        return characteristic.getBaselineScore();
    }

    public String getReasonCode() {
        CharacteristicNode model = getCharacteristic();
        Bin characteristic = model.getCharacteristic();
        return characteristic.getReasonCodeName();
    }
}
