/*
 * Non-action node tied to one characteristic through an AttributeNode. It carries the
 * characteristic's index, which ActionNode uses to address generated output, and it exposes the
 * characteristic's score bounds as strings.
 */
package com.quarilix.template.metaphor.scoremodel;

public class ScoreLeafNode extends ScoreModelNode {

	private final int characteristicIndex;

	public ScoreLeafNode(int acyclicFanoutId, String binName, int characteristicIndex, String condition,
			AttributeNode model) {
		super(acyclicFanoutId, binName, condition, model);
		this.characteristicIndex = characteristicIndex;
	}

	protected AttributeNode getAttributeNode() {
		return (AttributeNode) this.model;
	}

	public boolean isAction() {
		return false;
	}

	public String toString() {
		return getLabel();
	}

	public String getName() {
		return getLabel();
	}

	public int getCharacteristicIndex() {
		return characteristicIndex;
	}

	public String getAttributeName() {
		return getAttributeNode().getAttribute().getBaselineScore();
	}

	/**
	 * Bounds go through Double.toString, so a bound of 5 becomes "5.0".
	 */
	public String getLowerBound() {
		return Double.toString(getAttributeNode().getAttribute().getMinBinScore().doubleValue());
	}

	public String getUpperBound() {
		return Double.toString(getAttributeNode().getAttribute().getMaxBinScore().doubleValue());
	}
}
