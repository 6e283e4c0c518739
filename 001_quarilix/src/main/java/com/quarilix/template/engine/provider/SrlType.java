/*
 * Abstract base for parsed type specifications and the parser that builds them from text or from
 * named content. parse splits the text on whitespace, and parseAny first tries
 * underscore-separated words and falls back to whitespace. Both feed a token stack to popType,
 * which picks the array, fixed array, association or scalar subclass from the first token. A spec
 * must be consumed entirely, and parsed types always start with optional false; hashCode returns
 * the value last given to setHash.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;

public abstract class SrlType {
	private static final String SEPARATOR = "_";
	private int hash;
	private boolean optional;
	private boolean strict;

	SrlType(boolean strict) {
		this.strict = strict;
	}

	static SrlType parseAny(String propName) throws NdTypeParsingException {
		try {
			return parseTokens(propName, true);
		} catch (NdTypeParsingException ex) {
			return parseTokens(propName, false);
		}
	}

	static SrlType parse(String propName) throws NdTypeParsingException {
		return parseTokens(propName, false);
	}

	private static SrlType parseTokens(String propName, boolean includeSeparators) throws NdTypeParsingException {
		try {
			Stack stack = new Stack();
			StringTokenizer tokenizer = includeSeparators ? new StringTokenizer(propName, "_", true)
					: new StringTokenizer(propName);
			// afterSeparator starts true so underscores before the first word are kept too; for
			// example a__b yields a and _b, since one underscore only separates and the next is
			// kept as a prefix.
			boolean afterSeparator = true;
			String tok = "";

			while (tokenizer.hasMoreTokens()) {
				String t2 = tokenizer.nextToken();

				if (includeSeparators) {
					// Leading separators are kept as a prefix of the next word
					if ((afterSeparator) && (t2.equals("_"))) {
						tok = tok + t2;
					} else if ((afterSeparator) && (!t2.equals("_"))) {
						afterSeparator = false;
						stack.push(tok + t2);
						tok = "";
					} else if ((!afterSeparator) && (t2.equals("_"))) {
						afterSeparator = true;
					} else {
						stack.push(t2);
					}
				} else {
					stack.push(t2);
				}
			}
			// Tokens were pushed left to right, so the stack is reversed to pop them in reading
			// order; for "fixed array int" the first pop then gives fixed. A single token needs no
			// reversal.
			if (stack.size() > 1) {
				Stack reverseStack = new Stack();

				while (!stack.isEmpty()) {
					reverseStack.push(stack.pop());
				}
				stack = reverseStack;
			}
			SrlType type = popType(stack, includeSeparators);

			type.setOptional(false);

			// Leftover tokens mean trailing text after a complete type, which is a parse error.
			if (!stack.empty()) {
				throw new NdTypeParsingException();
			}
			return type;
		} catch (NdTypeParsingException ex) {
			// Errors from deeper parsing get a message naming the whole spec, and running out of
			// tokens becomes the same error.
			ex.setMessage(NdStrings.formatOne("InvalidSrlType", propName));
			throw ex;
		} catch (EmptyStackException ex) {
			throw new NdTypeParsingException(NdStrings.formatOne("InvalidSrlType", propName));
		}
	}

	static SrlType popType(Stack tokenStack, boolean includeUsage) throws NdTypeParsingException {
		String tok = (String) tokenStack.pop();

		// fixed is accepted only when followed by array; the rest of the stack goes to ArrayType.
		if (tok.equals("fixed")) {
			if (((String) tokenStack.pop()).equals("array")) {
				return new ArrayType(tokenStack, true, includeUsage);
			}
			throw new NdTypeParsingException();
		}

		if (tok.equals("array")) {
			return new ArrayType(tokenStack, false, includeUsage);
		}
		if (tok.equals("association")) {
			return new AssociationType(tokenStack, includeUsage);
		}
		// Any other first word is pushed back so ScalarTypeName reads it itself.
		tokenStack.push(tok);
		return new ScalarTypeName(tokenStack, includeUsage);
	}

	public static SrlType fromContent(NdNamedContent content) throws NdTypeParsingException {
		String name = content.getName();

		if (name.equals("type")) {
			return new ScalarTypeName(content);
		}
		if (name.equals("array")) {
			return new ArrayType(content);
		}
		if (name.equals("association")) {
			return new AssociationType(content);
		}
		throw new NdTypeParsingException(NdStrings.formatOne("InvalidSrlType", name));
	}

	void setOptional(boolean optional) {
		this.optional = optional;
	}

	boolean isOptional() {
		return this.optional;
	}

	boolean isStrict() {
		return this.strict;
	}

	abstract boolean isSingleValue();

	abstract boolean isArray();

	abstract boolean isAssociation();

	abstract boolean isFixed();

	abstract boolean isArrayOrAssociation();

	abstract void applyMatch(ObjectModelResolver resolver);

	abstract int computeHash();

	void setHash(int hash) {
		this.hash = hash;
	}

	public int hashCode() {
		return this.hash;
	}

	public abstract boolean equals(Object obj);

	public abstract String toString();
}
