/*
 * Root of a score-model graph that is never an action.
 */
package com.quarilix.template.metaphor.scoremodel;

public class RootNode extends ScoreModelNode {

	public RootNode(int acyclicFanoutId) {
		super(acyclicFanoutId);
	}

	public boolean isAction() {
		return false;
	}
}
