package com.quarilix.template.engine;

/**
 * An instance of this interface is responsible for determining replacement
 * text for a content element that could not be linked to a content template.
 */
public interface NdUnresolvedContentHandler {
	
	/**
	 * The output text that will be used for a content element that cannot
	 * be linked to a content template. This might entail a simple replacement
	 * of the text, such as the empty string, or something more sophisticated,
	 * like using the element's reference to fetch a string from a string table.
	 * Of course, it might also entail throwing an exception (a perfectly
	 * acceptable handling behavior).
	 * @param element the content element for which replacement text is needed.
	 * @return text that will be used instead of the content element's
	 * normal output.
	 * @throws NdTemplateException if the handler throws an exception (which
	 * is perfectly acceptable).
	 */
	public String getReplacementText(NdContentElement element) throws NdTemplateException;
	
	/**
	 * An unresolved content handler that simply replaces unresolved content
	 * elements with an empty string.
	 */
	public static final NdUnresolvedContentHandler IGNORE = new NdUnresolvedContentHandler () {
		// Every element gets an empty string, so unresolved content vanishes from the output; the
		// element is never inspected.
		public String getReplacementText(NdContentElement element) {
			return ""; //$NON-NLS-1$
		}
	};
	
	/**
	 * An unresolved content handler that causes unresolved content
	 * elements to throw a template exception when they are processed.
	 */
	public static final NdUnresolvedContentHandler EXCEPTION = new NdUnresolvedContentHandler () {
		// Always throws, so processing stops at the first unresolved element, with a generic
		// message that does not name the element.
		public String getReplacementText(NdContentElement element) throws NdTemplateException {
			throw new NdTemplateException(NdStrings.getString("UnresolvedContent")); //$NON-NLS-1$
		}
	};
}
