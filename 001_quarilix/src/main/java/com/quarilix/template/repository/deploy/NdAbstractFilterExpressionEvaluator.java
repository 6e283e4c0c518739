package com.quarilix.template.repository.deploy;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.template.repository.NdRomException;

/**
 * An NdAbstractFilterExpressionEvaluator defines how scalar and vector evaluations
 * are processed as evaluations of individual filter expressions.
 *
 */
public abstract class NdAbstractFilterExpressionEvaluator
	implements NdFilterExpressionEvaluator
{
	
	private static final int NOT_FOUND = -1;
	private static final int NULL_OPERATOR = 301;
	
	/**
	 * isArrayValue and getValueArray both read this field, so a subclass that changes it changes
	 * detection and splitting together.
	 */
	protected String ARRAY_SEPARATOR = "; ";

	/**
	 * Finds the operator whose name matches the given name.
	 * @param how - the operator name; <code>null</code> selects operator 301.
	 * @param operatorsIn - the operators to search.
	 * @return the matching operator.
	 * @throws NdRomException if no operator matches the name.
	 */
	protected int determineOperatorFromName(String how, int[ ] operatorsIn ) throws NdRomException {
		int result = NOT_FOUND;
		if (how == null ) {
			// A null name skips the search and is not checked against operatorsIn.
			result = NULL_OPERATOR;
		}
		else {
			for (int i = 0; i < operatorsIn.length && result == NOT_FOUND; i++) {
				// Both names are trimmed, so surrounding spaces do not matter; the first match
				// wins.
				if (how.trim().equals(MessageTable.getOperatorName(operatorsIn[i]).trim())) result = operatorsIn[i];
			}
		}
		// result should get set.
		if (result == NOT_FOUND) throw 
			new NdRomException(
				NdStrings.formatOne(
					"FilterExpressionConfiguredWithInvalidOperator",
					how
				)
			);
		return result;
	}
	
	/**
	 * Evaluates a vector of filter items.
	 * @param value - the values to test.
	 * @param tests - the object to test against.
	 * @param operator - the operator to apply.
	 * @return <code>true</code> if all entries pass.
	 * @throws NdRomException 
	 */
	protected boolean evaluateArray(Object[] value, Object tests, int operator) throws NdRomException {
		boolean result = true;
		
		// Stops at the first failing element; an empty array passes.
		for (int i = 0; i < value.length; i++) {
			result = evaluateScalar(value[i], tests, operator);
			if (!result) break;
		}
		return result;
	}
	
	/**
	 * Splits a string value at the array separator.
	 * @param value - a string that is expected to contain separated elements.
	 * @return an array of {@link String}s.
	 * @throws NdRomException
	 */
	protected String[ ] getValueArray(Object value) throws NdRomException {
		NdRegularExpression separator = null;
		try {
			// Built anew on each call from the current separator.
			separator = 
				new NdRegularExpression(
					ARRAY_SEPARATOR,
					new NdRegExOptions(true, true)
				);
		} catch (NdRegExSyntaxException e) { throw new NdRomException(e); }

		// The caller must pass a String; evaluate calls this only after isArrayValue has confirmed
		// one.
		String[ ] result = separator.split((String)value);
		return result;
	}
	
	/**
	 * Determines whether or not an object is treated as a string array.
	 * @param value - the value to test. 
	 * @return <code>true</code> if the object is considered to contain an array by virtue of the 
	 * presence of a distinguishable separator.
	 */
	protected boolean isArrayValue(Object value) {
		boolean result = false;
		if (value != null && value instanceof String ) {
			result = ((String)value).indexOf(this.ARRAY_SEPARATOR) != -1;
		}
		return result;
	}
	
	/**
	 * Evaluates a single filter item.
	 * @param value - an individual value to test.
	 * @param tests - the object to test against.
	 * @param operator - the operator to apply.
	 */
	protected abstract boolean evaluateScalar(Object value, Object tests, int operator) throws NdRomException;
	
	/**
	 * Gets the valid operators that this evaluator can operate on.
	 * @return an array of operators.
	 */
	protected abstract int[] getValidOperators();
	
	/**
	 * Performs the evaluation.
	 * @param value - the input value; a {@link String} containing the array separator is
	 * evaluated element by element.
	 * @param tests - the object to compare against.
	 * @param how - the name of the operator to apply.
	 * @return <code>true</code> if all tests pass.
	 */
	public boolean evaluate(Object value, Object tests, String how) 
	throws NdRomException {
		boolean result = false;
		int opcode = determineOperatorFromName(how, getValidOperators());
		// A null value is never passed to evaluateScalar; only operator 311 makes it pass.
		if (value == null) {
			switch(opcode) {
			case 311 :
				result = true;
				break;
			}
		}
		else if (isArrayValue(value)) result = evaluateArray(getValueArray(value), tests, opcode);
		else result = evaluateScalar(value, tests, opcode);
		return result;
	}
}
