package com.quarilix.template.engine;

class DecTableTemplate extends AbstractContentGenerator {

    /**
     * Get the name of the custom format.
     */
    String getFormatName() {
		// The format name is a fixed lowercase constant, the same for every instance.
		return ( "dectable" );
	}
}
