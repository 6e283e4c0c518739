/*
 * Iterates over the allowed values of the template at its full path, which NdInstanceValuesSupport
 * computes from the session root instance. The template values and their display forms are
 * parallel arrays that nested content tags read at the same index. An optional matcher skips
 * entries whose display form does not match.
 */
package com.quarilix.template.taglib;

import com.quarilix.patterns.NdMatcher;

import java.util.Vector;

import javax.servlet.jsp.JspException;

public class NdForeachAllowableValueTag 
		extends NdMatchIndexedContainerTag {

	private String[] allowedValues;
	private String[] allowedDisplayValues;
	
	private String includeSelectedOptions;
	
	private Vector selectedDisplayValues;
	
	String allowedValueAt(int index) {
		if (index < allowedValues.length) {
			return allowedValues[index];
		}
		return null;
	}

	int allowedValueCount() {
		if (allowedValues != null) {
			return allowedValues.length;
		}
		return 0;
	}

	String allowedDisplayValueAt(int index) {
		if (index < allowedDisplayValues.length) {
			return allowedDisplayValues[index];
		}
		return null;
	}
	
	int allowedDisplayValueCount() {
		if (allowedDisplayValues != null) {
			return allowedDisplayValues.length;
		}
		return 0;
	}
	
	/**
	 * Membership uses the Vector's equals-based contains; with no selection set, nothing counts as
	 * selected.
	 */
	boolean isSelectedDisplayValue(String value) {
		if (selectedDisplayValues != null
			&& selectedDisplayValues.contains(value)) {
			return true;
		}
		return false;
	}
	
	protected boolean isNoneChecked() {
		for(int i = 0; i < allowedDisplayValues.length; i++) {
			if (isSelectedDisplayValue(allowedDisplayValues[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves index forward from its current position to the first display value the matcher
	 * accepts, or to count if none does. For example, with display values Red and Blue and a
	 * matcher accepting only Blue, index 0 becomes 1.
	 */
	protected int nextMatchedIndex() {
		NdMatcher matcher = getMatcher();
		if (matcher != null) {
			while(index < count) {
				String nextDisplayValue = allowedDisplayValueAt(index);
				if (matcher.matches(nextDisplayValue)) {
					break;
				}
				index++;
			}
		}
		return index;
	}
	
	public void setIncludeSelectedOptions(String value) {
		includeSelectedOptions = value;
	}
	
	public int doStartTag() throws JspException {
		super.doStartTag();
		
		// A null attribute means selected values are included; any text other than "true" excludes
		// them.
		boolean includeSelectedDisplayValues = true;
		if (includeSelectedOptions != null) {
			includeSelectedDisplayValues = includeSelectedOptions
						.equalsIgnoreCase("true");
		}

		String templatePath = getFullPath();
		NdInstanceValuesSupport instanceValues = new NdInstanceValuesSupport(getRootElement(), 
		 		templatePath,
		 		includeSelectedDisplayValues);
		 		
		allowedValues = instanceValues.getAllowedValues();
		allowedDisplayValues = instanceValues.getAllowedDisplayValues();
		selectedDisplayValues = instanceValues.getSelectedDisplayValues();
		
		count = allowedValues.length;
		
		// The body runs only if there is a value and, when a match class is set, a matching one.
		// The check also leaves index on that first match.
		if (count > 0) {
			// See if there is any value that matches.
			if (getMatchClass() == null
				|| nextMatchedIndex() < count) {
				return EVAL_BODY_BUFFERED;
			}
		}
		
		return SKIP_BODY;
	}
	
	public void release() {
		allowedValues = null;
		allowedDisplayValues = null;
		selectedDisplayValues = null;
		super.release();
	}
	
	protected String composePath() throws JspException {
		return "";
	}
}
