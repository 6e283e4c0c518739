package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdWhitespace;
import com.quarilix.template.introspector.DisplayPlaceholder;

/**
 * Renders a decision table's display form, given a model instance and a
 * zero-origin (row, column) position within the table.
 * <p>
 * Intended for reuse among multiple calls on the same instance by multiple
 * instantiations. Not thread safe.
 * </p>
 */
public class DisplayRenderer extends DecTableHtmlRenderer {

	// indices of placeholder in sequence order
	private int placeholderIndex;

	/**
	 * Formats the display metaphor for the given instance instantiation.
	 * <p>
	 * Placeholders are rendered as indexed markers such as {0}.
	 * </p>
	 */
	public String formatDisplay(NdInstantiationElement element,
			int numberOfDisplayValues) throws NdTemplateException {

		NdContentSection contentSection = element.getTemplate().lookupContentSection(
				"display");
		String content = null;

		// With no display section, a count of 3 gives "{0}  {1}  {2}". Zero or a negative count
		// gives an empty string.
		if ((contentSection == null) || (contentSection.getElementCount() == 0)) {
			/*
			 * No display metaphor is defined, so return as many placeholders as
			 * specified, separated by two spaces
			 */
			StringBuffer buffer = new StringBuffer(100);
			for (int i = 0; i < numberOfDisplayValues; i++) {
				// Delimiter between adjacent elements
				if (i > 0) {
					buffer.append("  ");
				}
				buffer.append('{');
				buffer.append(i);
				buffer.append('}');
			}
			content = buffer.toString();

		} else {
			// Format the display template, rendering values in place
			placeholderIndex = 0;
			// placeholderIndex restarts at 0 so each rendering numbers its placeholders from {0},
			// in the order renderPlaceholder is called.
			content = super.renderDisplay(element);
		}

		return content;
	}

	/**
	 * Formats the SRL of the given value from the underlying template's
	 * content section "srl".
	 * 
	 * @param element the instantiation data
	 * @param numberOfDisplayValues the number of values displayed by the
	 *            instantiation
	 * @return the string of formatted data
	 * @throws NdTemplateException
	 */
	public String renderSrl(NdInstantiationElement element,
			int numberOfDisplayValues) throws NdTemplateException {
		StringBuffer buffer = new StringBuffer();

		NdContentSection contentSection = element.getTemplate().lookupContentSection(
				"srl");
		// A missing or empty srl section yields an empty string.
		if ((contentSection != null) && (contentSection.getElementCount() > 0)) {
			// Format the SRL metaphor, rendering values in place
			NdContentElement[] elements = contentSection.getElements();
			int valueCount = 0;

			for (int i = 0; i < elements.length; i++) {
				if (elements[i].isText()) {
					buffer.append(((NdText) elements[i]).getText());
				} else if (elements[i].isWhitespace()) {
					buffer.append(((NdWhitespace) elements[i])
							.getText());
				} else {
					// Placeholders use their own counter, so text and whitespace do not shift
					// indices. For example, text "a", a placeholder, a space and a placeholder
					// give "a{0} {1}". Other element kinds add nothing.
					if (elements[i] instanceof NdPlaceholder) {
						buffer.append('{');
						buffer.append(valueCount++);
						buffer.append('}');
					}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Render the placeholder in a display field.
	 * 
	 * @see com.quarilix.template.metaphor.dectable.DecTableHtmlRenderer#renderPlaceholder(com.quarilix.template.introspector.DisplayPlaceholder)
	 */
	protected String renderPlaceholder(DisplayPlaceholder placeholder) {
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		buffer.append(placeholderIndex);
		buffer.append('}');
		placeholderIndex++;
		return buffer.toString();
	}
}
