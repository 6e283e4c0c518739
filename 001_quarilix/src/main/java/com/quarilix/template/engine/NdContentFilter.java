package com.quarilix.template.engine;

/**
 * The content filter interface integrates certain template processes such as
 * cleanup and editor directive interpretation into the main body of the
 * template engine. Processes which remove or augment template data can be
 * performed by content filters which contain the specific parsing logic for
 * the particular editor.
 */
public interface NdContentFilter {
	
	/**
	 * Receives the elements of the provided content container. Implementations
	 * return the filtered elements of the content container and also have an
	 * opportunity to alter the content of the content container. This method
	 * is called before the template holding the content has assimilated the
	 * content. If more than one filter is provided with the content generator
	 * then each filter has a shot at seeing the template elements.
	 *
	 * @param	container	the template itself
	 * @return	the children of the template, possibly controlled
	 */
	public NdContentElement []filterElements(NdContentContainer container);
	
	/**
	 * Notifies the filter that all content has been filtered. This is also
	 * an opportunity to alter the template itself.
	 *
	 * @param	container	the template itself
	 */
	public void finishedProcessing(NdContentContainer container);
	
	/**
	 * Returns the unique identifier or <code>NdContentFilterFactory</code>
	 * for the filter.
	 *
	 * @return	the identifier for the filter
	 */
	public Object getIdentifier();
}
