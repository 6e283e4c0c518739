package com.quarilix.template.engine;

class DecisionTreeContentGenerator extends AbstractContentGenerator {

	/*
	 * Get the format name used to identify cell renderers
	 */
	String getFormatName() {
		// Chooses the cell renderers registered for decision tree output.
		return "dectree";
	}

}
