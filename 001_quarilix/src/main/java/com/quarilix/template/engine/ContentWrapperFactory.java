package com.quarilix.template.engine;

/**
 * Factory for ContentWalkers.
 */
class ContentWrapperFactory
{
	private boolean	enabled;

	/**
	 * 
	 * Construct a factory for creating enabled or disabled content walkers.
	 * <p>
	 * 
	 * @param enabled true for enabled, false for disabled.
	 */
	ContentWrapperFactory(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * 
	 * Create a walker which is enabled for an output walk and disabled for an
	 * input walk.
	 * <p>
	 * 
	 * @return the content wrapper.
	 */
	ContentWalker createWrapper(NdContentContainer container)
	{
		// The factory's flag goes to the fourth argument. The per-walker enable flag is false here
		// and forOutput is true.
		return new ContentWalker(container, true, false, enabled, false);
	}

	/**
	 * 
	 * Create a walker with specified flags.
	 * <p>
	 * 
	 * @return the content wrapper.
	 */
	ContentWalker createWrapper(NdContentContainer container, boolean forOutput, boolean enabled)
	{
		return new ContentWalker(container, forOutput, enabled, this.enabled, false);
	}

	/**
	 * 
	 * Create a walker with specified flags.
	 * <p>
	 * 
	 * @return the content wrapper.
	 */
	ContentWalker createWrapper(NdContentContainer container,
			boolean forOutput,
			boolean enabled,
			boolean deepScan)
	{
		return new ContentWalker(container, forOutput, enabled, this.enabled, deepScan);
	}
}
