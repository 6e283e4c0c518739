package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.DisplayPlaceholder;
import com.quarilix.template.metaphor.HtmlUtils;

import java.util.Properties;

/**
 * Renders a decision table's edit form, given a model instance and a
 * zero-origin (row, column) position within the table.
 * <p>
 * Intended for reuse among multiple calls on the same instance by multiple
 * instantiations. Not thread safe.
 * </p>
 */
public class EditFormRenderer extends DecTableHtmlRenderer {

	/**
	 * Also returned by renderPlaceholder when an empty values array was supplied.
	 */
	private static final String NULL_INSTANCE_HTML = "<b>Null Instance</b>";

	// Default number of columns for text input
	private static final String DEFAULT_SIZE = null;

	// Index of current element being rendered (if single HTML for multiple
	// placeholders)
	private int elementIndex;

	// Table data to be edited (row x column) in sequence order (if single HTML
	// for multiple placeholders)
	private NdInstantiationElement[] elements;

	// Row of the table being edited
	private int row;

	// Column of the table being edited
	private int column;

	/**
	 * Set by renderEditor before each display rendering and read by renderPlaceholder for every
	 * placeholder.
	 */
	private boolean singleElement = false;

	/**
	 * Appended to the key prefix to name the input for a value not yet in the list, giving a final
	 * segment of "-1".
	 */
	private static final int NEW_ELEMENT_INDEX = -1;

	/**
	 * Return true if there are any text elements in the content section.
	 * 
	 * @param contentSection The content section to search.
	 * @return boolean is Text element in content section.
	 */
	private boolean hasTextElement(NdContentSection contentSection) {
		NdContentElement[] elements = contentSection.getElements();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof NdText) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Formats the edit form for the given value at the given coordinates in the
	 * decision table. All row/column coordinates are zero-origin.
	 * <p>
	 * The element must be the instantiation data for the cell specified by row
	 * and column.
	 * </p>
	 */
	public String renderEditor(NdInstantiationElement element,
			NdInstantiationElement[] values, int row, int column)
			throws NdTemplateException {
		String content = null;
		NdTemplate template = element.getTemplate();

		NdContentSection contentSection = template
				.lookupContentSection("display");

		if (contentSection != null
				&& contentSection.getElementCount() != 0) {
			// renderPlaceholder reads these fields and advances elementIndex, so they are set
			// before the display is rendered. singleElement holds only for one non-null, non-list
			// value and a section without text elements.
			elementIndex = 0;
			this.elements = values;
			this.row = row;
			this.column = column;

			/*
			 * All editable elements are part of a single HTML editing form IF
			 * distinct placeholders for values are contained in the value's
			 * display metaphor.
			 */
			this.singleElement = (values.length == 1
					&& !hasTextElement(contentSection)
					&& // handle fixed values
					values[0] != null && // handle null instances
					!values[0].isList());

			// Format the display metaphor, rendering input controls for values
			// in place.
			content = super.renderDisplay(element);

		} else {

			/*
			 * All editable elements are part of the same HTML editing form IF
			 * there is only one element. In this case, the placeholders are not
			 * contained in the descriptor, so they are returned in the
			 * rendering.
			 */
			boolean singleElement = (values.length == 1);

			// This local shadows the field, which keeps whatever value an earlier call left on
			// this path.
			if (singleElement) {
				content = renderElement(row, column, 0, values[0], true, null);

			} else {
				StringBuffer buffer = new StringBuffer(100);
				for (int i = 0; i < values.length; i++) {
					// Delimiter between adjacent edit forms
					if (i > 0) {
						buffer.append("  ");
					}
					// Each value gets its own position i in the key. A null values[i] renders the
					// null-instance markup.
					buffer.append(renderElement(row, column, i, values[i],
							singleElement, null));
				}
				content = buffer.toString();
			}

		}

		return content;
	}

	/**
	 * Render a placeholder.
	 * 
	 * @see com.quarilix.template.metaphor.dectable.DecTableHtmlRenderer#renderPlaceholder(com.quarilix.template.introspector.DisplayPlaceholder)
	 */
	protected String renderPlaceholder(DisplayPlaceholder placeholder) {
		// Each call consumes the next value, so the display section must hold no more placeholders
		// than there are values.
		if (elements.length == 0) {
			return NULL_INSTANCE_HTML;
		} else {
			String content = renderElement(row, column, elementIndex,
					elements[elementIndex], singleElement, placeholder);

			// Proceed to the next element
			elementIndex++;
			return content;
		}
	}

	/**
	 * Render an element.
	 * 
	 * @param row The row of the element.
	 * @param column the column of the element.
	 * @param position the position in the sequence of the element.
	 * @param element the element to format.
	 * @param singleElement is this the only element to render?
	 * @param displayPlaceholder the display placeholder (if any) of the element
	 *            to be rendered
	 */
	private String renderElement(int row, int column, int position,
			NdInstantiationElement element, boolean singleElement,
			DisplayPlaceholder displayPlaceholder) {
		String content = "";
		// Determine coordinate key for input controls
		String key = HtmlUtils.encodeKey(row, column, position,
				!singleElement);

		// A non-null element that is neither a valued instance nor a list renders as an empty
		// string.
		if (element != null) {
			if (!(element instanceof NdValuedInstance)) {
				if (element.isList()) {
					content = renderList(key, element, singleElement,
							displayPlaceholder);
				}
			} else {
				if (element.isValueConstrainedByList()) {
					content = renderSelect(key);
				} else {
					content = renderTextInput(key, singleElement,
							displayPlaceholder);
				}
			}
		} else {
			// For undefined elements, specify actual HTML to use.
			content = NULL_INSTANCE_HTML;
		}

		return content;
	}

	/**
	 * Render list navigation buttons.
	 * 
	 * @param key the generated key for this element.
	 * @param element the element for which buttons are being rendered.
	 * @param singleElement is this the only element in the edit form discrete
	 *            edit control?
	 * @param elementPlaceholder the display placeholder (if any) of the element
	 *            to be rendered
	 * @return the string of data to render
	 */
	private String renderList(String key, NdInstantiationElement element,
			boolean singleElement, DisplayPlaceholder elementPlaceholder) {
		StringBuffer buffer = new StringBuffer("");
		NdInstantiationList list = (NdInstantiationList) element;

		int minimum = list.getMinimum();

		boolean constrained = element.isValueConstrainedByList();

		// Keeps the key up to and including its last ':' so each row can append its own list
		// index. A key with no ':' gives an empty prefix.
		String codeValueKey = key.substring(0, key.lastIndexOf(":") + 1);

		buffer.append("<!--MVH_PROLOGUE-->");
		// Render HTML for a list of values
		for (int i = 0; i < list.getElementCount(); i++) {
			NdInstantiationElement elementInList = list.getElement(i);
			// Skipped entries still advance i, so keys carry the entry's index in the list, not
			// its rank among rendered rows.
			if (!(elementInList instanceof NdValuedInstance)) {
				continue;
			}

			// Render delete control
			if (list.getElementCount() > minimum) {
				appendLink(buffer, "delete_||_", codeValueKey + i);
				appendImage(buffer, "0", "file:///DeleteEnabled");
			} else {
				appendImage(buffer, "0", "file:///DeleteDisabled");
			}

			// Render up/down controls
			if (i != 0) {
				// The first row cannot move up and the last cannot move down. A one-entry list
				// gets both controls disabled.
				appendLink(buffer, "up_||_", codeValueKey + i);
				appendImage(buffer, "0", "file:///MoveUpEnabledSingle");
			} else {
				appendImage(buffer, "0", "file:///MoveUpDisabledSingle");
			}

			if (i != list.getElementCount() - 1) {
				appendLink(buffer, "down_||_", codeValueKey + i);
				appendImage(buffer, "0", "file:///MoveDownEnabledSingle");
			} else {
				appendImage(buffer, "0", "file:///MoveDownDisabledSingle");
			}

			// Render value (constrained to selections or free-formed)
			if (constrained) {
				buffer.append(renderSelect(codeValueKey + i));
			} else {
				buffer.append(renderTextInput(codeValueKey + i, singleElement,
						elementPlaceholder));
			}
			buffer.append("<br>");
		}

		// Render add value control

		if (list.hasUnlimitedMaximum()
				|| list.getElementCount() != list.getMaximum()) {
			// For a selection list, adding stops once it holds as many values as there are allowed
			// display values, unless it is empty.
			if (!list.isSelection() || list.getElementCount() == 0
					|| list.getElementCount() != list.getAllowedDisplayValues().length) {
				appendLink(buffer, "add", "");
				appendImage(buffer, "0", "file:///CreateEnabled");

				if (constrained) {
					buffer.append(renderSelect(codeValueKey
							+ NEW_ELEMENT_INDEX));
				} else {
					buffer.append(renderTextInput(codeValueKey
							+ NEW_ELEMENT_INDEX, singleElement,
							elementPlaceholder));
				}
			}
		} else if (list.getMaximum() != 0) {
			// Erase the last linebreak
			buffer.setLength(buffer.length() - 4);
		}

		// When the list is full, the branch above strips the last row's four-character "<br>". A
		// zero maximum means the list is empty and has no row to trim.
		buffer.append("<!--MVH_EPILOGUE-->");

		return buffer.toString();
	}

	/**
	 * Append an image to the buffer given the source location and the border.
	 * 
	 * @param buffer the buffer to append the results to.
	 * @param border the thickness of the border of the image.
	 * @param src the source of the image to render.
	 */
	private void appendImage(StringBuffer buffer, String border, String src) {
		buffer.append("<img ");
		buffer.append("border=\"").append(border).append("\" ");
		buffer.append("src=\"").append(src).append("\"");
		buffer.append("></a>");
	}

	/**
	 * Append a link for an action on the element.
	 * 
	 * @param buffer The buffer to append the results to.
	 * @param action The action to do.
	 * @param key The key used to identify the link so that when the form is
	 *            posted it can be handled.
	 */
	private void appendLink(StringBuffer buffer, String action, String key) {
		buffer.append("<a href=\"");
		buffer.append(action == null ? "" : action);
		buffer.append(key == null ? "" : key);
		buffer.append("\">");
	}

	/**
	 * Render a text entry box using the key suffix and the placeholder if
	 * available.
	 * 
	 * @param key The key set as the id (row, column, position).
	 * @param elementPlaceholder the properties used to define the text field.
	 * @return the string of data to render.
	 */
	private String renderTextInput(String key, boolean singleElement, DisplayPlaceholder elementPlaceholder) {
		// The id value is written without quotes, so keys must contain no whitespace, quotes or
		// '>' to stay one attribute value.
		StringBuffer buffer = new StringBuffer("<input id=");
		buffer.append(key);
		buffer.append(" type=\"text\"");

		// The size is only specified when not rendering a single element.
		if (!singleElement) {
			String size = DEFAULT_SIZE;

			if (elementPlaceholder != null) {
				// Get the size from the placeholder if defined
				Properties properties = elementPlaceholder
						.getProperties();
				if (properties != null) {
					String value = properties.getProperty("size");
					// Integer.parseInt throws NumberFormatException for a missing or non-numeric
					// size, leaving the default. Negative sizes are ignored too.
					try {
						if (Integer.parseInt(value) >= 0) {
							size = value;
						}
					} catch (NumberFormatException nfe) {
						size = DEFAULT_SIZE;
					}
				}
			}

			// DEFAULT_SIZE is null, so without a usable placeholder size no size attribute is
			// written.
			if (size != null) {
				buffer.append(" size=\"" + size + "\"");
			}
		}
		buffer.append(">");

		return buffer.toString();
	}

	/**
	 * Render a select box to hold a value that must match a value in a list of
	 * values.
	 * 
	 * @param key The key used to identify the select box so that when the form
	 *            is posted it can be handled.
	 */
	private String renderSelect(String key) {
		StringBuffer buffer = new StringBuffer("<select id=");
		buffer.append(key);
		buffer.append(">\n");
		// The select is emitted with no options.
		buffer.append("</select>");
		return buffer.toString();
	}

}
