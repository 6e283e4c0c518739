package com.quarilix.template.taglib;

import com.quarilix.template.taglib.util.NdHtmlEncoder;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Writes one OPTION element per allowed value of the instance at the parent form element's initial
 * path, or at this tag's own path when there is no parent form element.
 */
public class NdOptionsTag extends NdFormElementContentTag {

	// private constants
	private static final String OPTION_TAG_START = "<OPTION VALUE=";
	private static final String SELECTED_ATTRIBUTE = " SELECTED";
	private static final String OPTION_TAG_END = "</OPTION>";
	
	// private data members
	private String includeSelectedOptions;
	private String useDisplayValues;	// true indicates display values should be <OPTION> values also
	private String selectValue;	// value to be shown as selected in <SELECT>
	private String initialValue;	// value always output FIRST in option list (useful if not included in instance)

	public void setIncludeSelectedOptions(String includeSelectedOptions) {
		this.includeSelectedOptions = includeSelectedOptions;
	}
	
	public void setUseDisplayValues(String useDisplayValues) {
		this.useDisplayValues = useDisplayValues;
	}
	
	public void setSelectValue(String selectValue) {	// allow override value of <SELECT><OPTION> selected
		// An empty string is stored as null, so an empty attribute counts as not given.
		if((selectValue != null) && (selectValue.length() == 0))
			this.selectValue = null;
		else
			this.selectValue = selectValue;
	}

	public void setInitialValue(String initialValue) {
		if((initialValue != null) && (initialValue.length() == 0))
			this.initialValue = null;
		else
			this.initialValue = initialValue;
	}
	
	public int doEndTag() throws JspException {
		Vector selectedDisplayValues;
		boolean includeSelected = true;
		String[] allowedValues, allowedDisplayValues;
		
		// Only "true", in any case, keeps selected options; any other value drops them, and
		// leaving it unset keeps them.
		if(includeSelectedOptions != null)
			includeSelected = includeSelectedOptions.equalsIgnoreCase("true") ? true : false;
		
		// get path to root of OPTION instance values
		NdFormElementTag parentTag = getFormElementTag();
		String fullPath = (parentTag != null) ? parentTag.getInitialFullPath() : getFullPath();
		NdInstanceValuesSupport ivs = new NdInstanceValuesSupport(getRootElement(), fullPath, includeSelected);
		// get allowed values and display values from instance
		allowedValues = ivs.getAllowedValues();
		allowedDisplayValues = ivs.getAllowedDisplayValues();
		// get list of selected DISPLAY values
		selectedDisplayValues = ivs.getSelectedDisplayValues();
		// if we have any options, output them
		if(allowedValues != null) {
			StringBuffer buffer = new StringBuffer();
			// The initial value is written first and is always marked selected.
			if(initialValue != null) {
				appendOption(buffer, initialValue, initialValue, true);
			}
			for(int i=0; i<allowedValues.length; i++) {
				boolean selected = false;
				// Precedence: a set initial value leaves every allowed option unselected;
				// otherwise selectValue is matched against stored values; otherwise the instance's
				// selected display values are matched against display texts.
				if(initialValue == null) {
					// see if caller gave us a selected value
					if(selectValue != null) {
						if(allowedValues[i].equals(selectValue))
							selected = true;
					}
					else {
						// Matching is by display text, so every option sharing a selected display
						// text is marked. The display values array is indexed in step with the
						// allowed values array.
						if(selectedDisplayValues.contains(allowedDisplayValues[i])) {
							selected = true;
						}
					}
				}
				appendOption(buffer, allowedValues[i], allowedDisplayValues[i], selected);
			}
			// write output to stream
			outputString(buffer.toString());
		}
		// pass thru to base class same way
		super.doEndTag();
		// Force removal of current tag from stack
		return Tag.EVAL_PAGE;
	}

	private void appendOption(StringBuffer buffer, String optionValue, String optionDisplayValue, boolean selected) {
		boolean outputDisplayValues = false;
		
		if(useDisplayValues != null)
			outputDisplayValues = useDisplayValues.equalsIgnoreCase("true") ? true : false;

		buffer.append(OPTION_TAG_START);
		buffer.append("\"");
		// With useDisplayValues "true" in any case, VALUE carries the display text instead of the
		// stored value.
		buffer.append(NdHtmlEncoder.encode(outputDisplayValues ? optionDisplayValue : optionValue));
		buffer.append("\"");
		if(selected) {
			buffer.append(" " + SELECTED_ATTRIBUTE);
		}
		buffer.append(">");
		buffer.append(NdHtmlEncoder.encode(optionDisplayValue));
		buffer.append(OPTION_TAG_END);
	}
	
}
