/*
 * Parses type expressions into SrlType trees and holds the negation, multi-value and hash state
 * shared by every type kind. Text is split on whitespace or on underscores, and the tokens are
 * stacked with the first on top. parseFromStack reads a leading keyword to choose an array, an
 * association or a plain type name, and passes the rest of the stack on. parse splits on
 * whitespace only, while parseWithSeparators tries underscores first and falls back to whitespace.
 * fromContent builds the same kinds from declaration items named type, array or association.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;

public abstract class SrlType
{

	private static final String SEPARATOR = "_";

	private int hashValue;

	private boolean negated;
	private boolean multiValued;

	SrlType(boolean multiValued)
	{

		this.multiValued = multiValued;
	}

	static SrlType parseWithSeparators(String expression)
		throws NdTypeParsingException
	{

		try {
			return parseTokens(expression, true);
		} catch (NdTypeParsingException err) {
			// do nothing
		}

		return parseTokens(expression, false);
	}

	static SrlType parse(String expression)
		throws NdTypeParsingException
	{

		return parseTokens(expression, false);
	}

	private static SrlType parseTokens(String expression, boolean useSeparators)
		throws NdTypeParsingException
	{

		try {
			Stack s = new Stack();

			StringTokenizer tkz = useSeparators ?
				new StringTokenizer(expression, SEPARATOR, true)
				: new StringTokenizer(expression);

			boolean atName = true;
			String tempName = "";

			while (tkz.hasMoreTokens()) {
				String tok = tkz.nextToken();

				// In separator mode, a run of underscores between names keeps all but the first
				// underscore as a prefix of the next name. For "a__b" the tokens are a, _, _, b:
				// the first underscore ends the name a, the second is held in tempName, and b is
				// pushed as "_b".
				if (useSeparators) {
					if (atName && tok.equals(SEPARATOR)) {
						tempName += tok;
					} else if (atName && !tok.equals(SEPARATOR)) {
						atName = false;
						s.push(tempName + tok);
						tempName = "";
					} else if (!atName && tok.equals(SEPARATOR)) {
						atName = true;
					} else {
						s.push(tok);
					}
				} else {
					s.push(tok);
				}
			}

			// Reversing puts the first token on top, so "array int" is popped as array and then
			// int.
			if (s.size() > 1) {
				Stack reverse = new Stack();

				while (!s.isEmpty())
					reverse.push(s.pop());

				s = reverse;
			}

			SrlType type = parseFromStack(s, useSeparators);
			type.setNegated(false);

			// Tokens left over after the type is built mean trailing text, which is rejected.
			if (!s.empty())
				throw new NdTypeParsingException();

			return type;
		} catch (NdTypeParsingException e) {
			e.setMessage(NdStrings.formatWithOne("InvalidSrlType", expression));
			throw e;
		} catch (EmptyStackException e) {
			throw new NdTypeParsingException(NdStrings
					.formatWithOne("InvalidSrlType", expression));
		}
	}

	static SrlType parseFromStack(Stack s, boolean useSeparators)
		throws NdTypeParsingException
	{

		String tok = (String)s.pop();

		// "fixed" is valid only directly before "array". A token that is not a keyword is pushed
		// back so that TypeName reads it itself.
		if (tok.equals("fixed")) {
			tok = (String)s.pop();

			if (tok.equals("array"))
				return new ArrayType(s, true, useSeparators);
			else
				throw new NdTypeParsingException();
		} else if (tok.equals("array")) {
			return new ArrayType(s, false, useSeparators);
		} else if (tok.equals("association")) {
			return new AssociationType(s, useSeparators);
		} else {
			s.push(tok);
			return new TypeName(s, useSeparators);
		}
	}

	public static SrlType fromContent(NdNamedContent c)
		throws NdTypeParsingException
	{

		String name = c.getName();

		if (name.equals("type"))
			return new TypeName(c);
		else if (name.equals("array"))
			return new ArrayType(c);
		else if (name.equals("association"))
			return new AssociationType(c);
		else
			throw new NdTypeParsingException(NdStrings.formatWithOne("InvalidSrlType", name));
	}

	void setNegated(boolean negated)
	{

		this.negated = negated;
	}

	boolean isNegated()
	{

		return negated;
	}

	boolean isMultiValued()
	{

		return multiValued;
	}

	abstract boolean isUnbounded();

	abstract boolean isArray();

	abstract boolean isAssociation();

	abstract boolean isScalar();

	abstract boolean isContainer();

	abstract void bindContext(ClassModel context);

	abstract int computeHash();

	void setHashValue(int hashValue)
	{

		this.hashValue = hashValue;
	}

	/**
	 * Returns whatever setHashValue last stored, or zero until it has been called.
	 */
	public int hashCode()
	{

		return hashValue;
	}

	public abstract boolean equals(Object obj);

	public abstract String toString();
}
