/*
 * Graph metaphor model that also exposes reason-code settings to nodes.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;

public interface ScoreModel extends NdGraphMetaphorModel {

	public ScoreReasonOptions getSettings();

}
