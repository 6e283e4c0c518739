/*
 * Non-action node carrying only a condition, with an empty bin name and no cell model; always
 * synthetic.
 */
package com.quarilix.template.metaphor.scoremodel;

public class SyntheticNode extends ScoreModelNode {

	public SyntheticNode(int acyclicFanoutId, String condition) {
		super(acyclicFanoutId, "", condition, null);
	}

	public boolean isSynthetic() {
		return true;
	}

	public boolean isAction() {
		return false;
	}
}
