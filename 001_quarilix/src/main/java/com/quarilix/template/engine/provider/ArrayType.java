/*
 * Represents an array type made of an element type, an optional dimension and a fixed flag. It is
 * built either by popping tokens off a parse stack or from a named content node with exactly one
 * child. Its hash comes from the element type alone, which keeps it in line with equals, since
 * equals may ignore the dimension.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Stack;

class ArrayType extends SrlType {

	private SrlType elementType; // for the array
	/**
	 * Holds -1 when no dimension was given; isSingleValue and toString both test for that value.
	 */
	private int dimension; // dimension of the array
	private boolean fixed;

	// Constructs the object given the stack. The stack part defining this
	// type is popped off the stack.
	ArrayType(Stack stack, boolean fixed, boolean isParam)
			throws NdTypeParsingException {
		super(isParam);

		this.fixed = fixed;
		dimension = -1;

		// Tokens are popped in this order: the word "of", an optional dimension, then whatever
		// SrlType.popType reads for the element type.
		if (!((String) stack.pop()).equals("of"))
			throw new NdTypeParsingException();

		String dim = (String) stack.pop();

		try {
			this.dimension = Integer.valueOf(dim).intValue();
			if (dimension < 0)
				throw new NdTypeParsingException();
		} catch (NumberFormatException ex) {
			// A token that is not a number is pushed back so popType reads it as the start of the
			// element type, and the dimension stays -1.
			stack.push(dim);
		}

		elementType = SrlType.popType(stack, isParam);
		setHash(computeHash());
	}

	// Constructs the object from the named content node describing the
	// array; its single element describes the element type.
	ArrayType(NdNamedContent arrayType) throws NdTypeParsingException {
		super(false);

		String fixedVal = arrayType.getAttributeValue("fixed");
		this.fixed = (fixedVal != null ? Boolean.valueOf(fixedVal)
				.booleanValue() : false);

		String dimVal = arrayType.getAttributeValue("dimension");

		try {
			// A missing attribute leaves the -1 marker, and non-numeric text is reported together
			// with that text.
			dimension = (dimVal != null ? Integer.parseInt(dimVal) : -1);
		} catch (NumberFormatException ex) {
			throw new NdTypeParsingException(NdStrings.formatOne(
					"BadArrayDimension", dimVal));
		}

		if (arrayType.getElementCount() != 1) {
			throw new NdTypeParsingException(NdStrings
					.getString("IllegalContentInArrayNode"));
		}

		try {
			// A single child that is not named content fails the cast and is reported in the same
			// way as a wrong child count.
			NdNamedContent typeNode = (NdNamedContent) arrayType.getElementAt(0);

			elementType = SrlType.fromContent(typeNode);
			setHash(computeHash());
		} catch (ClassCastException ex) {
			throw new NdTypeParsingException(NdStrings
					.getString("IllegalContentInArrayNode"));
		}
	}

	@Override
	int computeHash() {
		return elementType.computeHash();
	}

	@Override
	boolean isSingleValue() {
		return dimension != -1;
	}

	@Override
	boolean isArray() {
		return true;
	}

	@Override
	boolean isAssociation() {
		return false;
	}

	boolean isFixed() {
		return fixed;
	}

	@Override
	boolean isArrayOrAssociation() {
		return false;
	}
	
	@Override
	void applyMatch(ObjectModelResolver resolver) {
		elementType.applyMatch(resolver);
		// Matching may change the element type, so the stored hash is recomputed from it.
		setHash(computeHash());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ArrayType) {
			ArrayType other = (ArrayType) obj;

			boolean result = (this.fixed == other.fixed &&
					this.elementType.equals(other.elementType));

			// When either side is optional the dimension is ignored, so "array of 3 T" equals an
			// optional "array of T" if their fixed flags and element types agree.
			return (this.isOptional() || other.isOptional() ? result : result
					&& dimension == other.dimension);
		}

		return false;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();

		if (this.fixed) {
			result.append("fixed ");
		}

		result.append("array of ");

		// A fixed array of dimension 2 prints as "fixed array of 2 " followed by the element
		// type's text.
		if (dimension >= 0) {
			result.append(dimension);
			result.append(' ');
		}

		result.append(elementType);

		return result.toString();
	}
}
