package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;

import java.util.Hashtable;

/**
 * Renders instantiations (elements or lists) according to the "dectable"
 * metaphor (representing the instantiation as a decision table).
 * <p>
 * Intended for reuse among multiple calls on the same instance by multiple
 * instantiations.
 * </p>
 */
public class DecisionTableRenderer {
	/**
	 * Keeps per-call state in its fields, so this shared instance should not be used by
	 * overlapping calls.
	 */
	private DisplayRenderer displayRenderer = new DisplayRenderer();

	private EditFormRenderer editRenderer = new EditFormRenderer();

	// Table for storing pregenerated content
	private Hashtable cache = new Hashtable();

	/**
	 * Determines if the display section of an instantiation contains &lt;if&gt;
	 * tags.
	 * 
	 * @throws NdTemplateException
	 */
	private boolean hasIfInDisplay(NdInstantiationElement element)
			throws NdTemplateException {
		// Only the direct elements of the unresolved display section are examined. A template with
		// no display section, or an empty one, counts as having no <if>.
		NdTemplate template = element.getTemplate();
		if (template != null) {
			NdContentSection contentSection = template
					.lookupContentSection("display");
			if ((contentSection != null)
					&& (contentSection.getElementCount() != 0)) {
				NdContentElement[] elements = contentSection.getElements();
				for (int i = 0; i < elements.length; i++) {
					if (elements[i] instanceof NdIf) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Determines if an instantiation's resolved display section is empty.
	 * 
	 * @throws NdTemplateResolveException
	 * @throws NdTemplateException
	 */
	private boolean isDisplayEmpty(NdInstantiationElement element)
			throws NdTemplateResolveException, NdTemplateException {
		// A null resolved section gives false, so the caller formats the display normally instead
		// of returning an empty string.
		NdContentSection contentSection = element.resolveContentSection(
				"display", false, true, null);
		if ((contentSection != null) && (contentSection.getElements().length == 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Renders the display section of the descriptor of the given instantiation.
	 * 
	 * @param element the instantiation data
	 * @param numberOfDisplayValues the number of values displayed by the
	 *            instantiation
	 * @return the string of formatted data
	 */
	public String renderDisplay(NdInstantiationElement element,
			int numberOfDisplayValues) {
		String content = null;
		try {
			NdTemplate template = element.getTemplate();
			// The cache key is the template alone, so a cached string is returned for any later
			// numberOfDisplayValues. Hashtable rejects a null key, so the template must be
			// non-null here.
			content = (String) cache.get(template);
			if (content == null) {
				// Render display if not generated yet

				/*
				 * Determine if there are any <if> tags in the template. If so, always generate
				 * the content instead of caching it.
				 */
				boolean containsIf = hasIfInDisplay(element);
				// The section is resolved for the empty check only when <if> tags exist.
				if (containsIf && isDisplayEmpty(element)) {
					// The resolved display section is empty, so nothing is rendered.
					content = "";
				} else {
					// Render normally, with placeholders for values
					content = displayRenderer.formatDisplay(element,
							numberOfDisplayValues);
				}

				// If no <if> tags, cache renderings of display sections
				if (!containsIf) {
					cache.put(template, content);
				}
			}
		} catch (NdTemplateException ex) {
			// Error text is set after the cache step has been skipped, so failures are never
			// cached and a later call renders again.
			content = NdStrings.formatWithOneArg("RenderingError",
					ex.getMessage());
		} catch (NdTemplateResolveException ex) {
			content = NdStrings.formatWithOneArg("RenderingError",
					ex.getMessage());
		}
		return content;
	}

	/**
	 * Renders the edit form for the given instantiation at the given
	 * coordinates in the decision table and returns the edit form markup.
	 */
	public String renderEdit(NdInstantiationElement element, NdInstantiationElement[] values,
			int row, int column) {
		String content = null;
		try {
			content = editRenderer.renderEditor(element, values, row, column);
		} catch (NdTemplateException ex) {
			content = NdStrings.formatWithOneArg("EditingError", ex.getMessage());
		}
		return content;
	}

	/**
	 * Formats the SRL of the given value, taken from the underlying
	 * template's content section "srl".
	 * 
	 * @param element the instantiation data
	 * @param numberOfDisplayValues the number of values displayed by the value
	 * @return the string of formatted data
	 * @throws NdTemplateException
	 */

	public String renderSrl(NdInstantiationElement element,
			int numberOfDisplayValues) throws NdTemplateException {
		return displayRenderer.renderSrl(element, numberOfDisplayValues);
	}

}
