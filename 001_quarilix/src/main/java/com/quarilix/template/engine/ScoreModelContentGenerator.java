package com.quarilix.template.engine;

/**
 * Class that is used to extract content out of a rendered score model. This class
 * provides control for the correct cell renderer to use.
 */
class ScoreModelContentGenerator extends AbstractContentGenerator {

	/*
	 * Get the format name used to identify cell renderers
	 */
	String getFormatName() {
		// Chooses the cell renderers registered for score model output.
		return "scoremodel";
	}

}
