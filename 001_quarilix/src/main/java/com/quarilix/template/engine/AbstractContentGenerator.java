package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * Class that is used to extract content out of a rendered template. This class
 * provides control for the correct cell renderer to use.
 */
abstract class AbstractContentGenerator implements NdContentGenerator {
	
	/**
	 * A name in this map is not mixed; a name with TRUE_VALUE is also indented. Absent names are
	 * mixed and not indented.
	 */
	private static Hashtable elementModes;
	
	/**
	 * isElementIndented compares by identity, so the map must store these exact constants.
	 */
	private static final Object TRUE_VALUE = Boolean.TRUE;
	private static final Object FALSE_VALUE = Boolean.FALSE;
	
	static {
		// Elements without mixed content; TRUE_VALUE marks the ones that are indented
		elementModes = new Hashtable(2, 1.0f);
		elementModes.put("cell-group", TRUE_VALUE);
		elementModes.put("binding-reference", FALSE_VALUE);
	}

	/**
	 * Get the format name used to identify cell renderers.
	 */
	abstract String getFormatName();

	/*
	 * @see com.quarilix.template.engine.NdContentGenerator#generate()
	 */
	public String generate(NdContentContainer content, NdUnresolvedContentHandler handler) throws NdTemplateException {
		// The handler is not used; a fresh writer is made per call.
		NamedSectionWriter writer = new NamedSectionWriter();
		return writer.renderElement(content, getFormatName());
	}

	/*
	 * @see com.quarilix.template.engine.NdContentGenerator#isElementMixed()
	 */
	public boolean isElementMixed(String name) {
		return elementModes.get(name) == null;
	}

	/*
	 * @see com.quarilix.template.engine.NdContentGenerator#isElementIndented()
	 */
	public boolean isElementIndented(String name) {
		return elementModes.get(name) == TRUE_VALUE;
	}

}
