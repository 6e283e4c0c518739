package com.quarilix.template.deploy.java;

import com.quarilix.codegen.IdentifierFilter;

/**
 * Identifier character rules that additionally reject
 * the dollar sign.
 */
public class DollarExcludingIdentifierFilter extends IdentifierFilter {

	/**
	 * Evaluates whether or not the specified character
	 * is a dollar.
	 * 
	 * @param character The character to evaluate.
	 * @see DollarExcludingIdentifierFilter#acceptsStartChar(char)
	 * @see DollarExcludingIdentifierFilter#acceptsPartChar(char)
	 */
	private boolean isDollar(char character) {
		boolean dollarSign = false;
		if (character == '$') {
			dollarSign = true;
		}
		return dollarSign;
	}

	/**
	 * Tests the specified character to determine whether the base
	 * implementation considers it to be valid as a beginning character
	 * and valid as a non-dollar.
	 * 
	 * @param character The character to evaluate.
	 * @see DollarExcludingIdentifierFilter#isDollar(char)
	 */
	protected boolean acceptsStartChar(char character) {
		// The base rule must pass first. '$' is then refused even where the base accepts it, so
		// this filter can only narrow the base result.
		boolean accepts = super.acceptsStartChar(character);
		if (accepts) {
			if (isDollar(character)) {
				accepts = false;
			}
		}
		return accepts;
	}

	/**
	 * Tests the specified character to determine whether the base
	 * implementation considers it to be valid as a character for
	 * a token and valid as a non-dollar.
	 * 
	 * @param character The character to evaluate.
	 * @see DollarExcludingIdentifierFilter#isDollar(char)
	 */
	protected boolean acceptsPartChar(char character) {
		// The same narrowing applies to later characters, so this filter never accepts '$' at any
		// position.
		boolean accepts = super.acceptsPartChar(character);
		if (accepts) {
			if (isDollar(character)) {
				accepts = false;
			}
		}
		return accepts;
	}
}
