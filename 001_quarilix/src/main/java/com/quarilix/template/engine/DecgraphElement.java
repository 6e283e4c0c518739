package com.quarilix.template.engine;

/**
 * Supplies the name of the decgraph format.
 * <p>
 */
class DecgraphElement extends AbstractContentGenerator
{
	DecgraphElement()
	{}

	/**
	 * The format name is the only behaviour this class adds to its base class.
	 */
	String getFormatName()
	{
		return "decgraph"; //$NON-NLS-1$
	}
}
