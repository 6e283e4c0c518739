package com.quarilix.template.deploy;

import com.quarilix.patterns.NdStringPatternMatcher;
import com.quarilix.util.NdBaseObject;

/**
 * A pattern matching view of a value list node.
 * Shows the values of the instance nodes in the value list node
 * which match a string pattern.
 */
public class NdValueListStringPatternView extends NdValueListMatcherViewBase {
	

	public void setInputValueListNode(NdValueListNode aList) {

		super.setInputValueListNode(aList);
	}


	protected boolean getConvertValueToString() {
		// Returning true asks for each value to be converted to a string before it is matched
		// against the pattern.
		return true;
	}

	/**
	 * Sets the string declaring the pattern and creates the new
	 * NdStringPatternMatcher that uses it.
	 */
 	public void setPatternString(String aString) {

 		// The matcher is rebuilt only when the pattern text changes. Setting the same string again
 		// keeps the current matcher.
 		if (!NdBaseObject.areEqual(m_patternString, aString)) {
	 		m_patternString = aString;
	 		setMatcher(NdStringPatternMatcher.getMatcherInstance(m_patternString));
 		}
	}

	public String getPatternString() {
		return m_patternString;
	}

	/**
	 * String representation of pattern for which to filter the view.
	 */
	private String m_patternString;


}
