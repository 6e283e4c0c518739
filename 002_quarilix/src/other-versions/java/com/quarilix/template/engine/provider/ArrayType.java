/*
 * Represents an array type made of an optional fixed flag, a dimension and an element type, and
 * can be built from a token stack or from a content node. The dimension is -1 when none is given.
 * Both the hash and the string form are built from these three parts, and the hash uses only the
 * element type.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Stack;

class ArrayType extends SrlType
{
	ArrayType(Stack theStack, boolean theFixed, boolean theIgnoreCase) throws NdTypeParsingException
	{
		super(theIgnoreCase);
		
		fixed = theFixed;
		dimension = -1;
		
		// The next token must be the keyword "of", so the stack is expected to hold tokens in
		// reading order with the next token on top.
		if (!((String)theStack.pop()).equals("of"))
			throw new NdTypeParsingException();
		
		String dimensionString = (String)theStack.pop();
		try
		{
			// For the tokens "of", "10", "int" the dimension is 10. A negative number is rejected,
			// and the resulting parsing exception propagates because it is not a
			// NumberFormatException.
			dimension = Integer.valueOf(dimensionString).intValue();
			if (dimension < 0)
				throw new NdTypeParsingException();
		}
		catch (NumberFormatException e)
		{
			// A token that is not a number, for example "int" in "of", "int", is pushed back so
			// that it starts the element type, and the dimension stays -1.
			theStack.push(dimensionString);
		}
		
		elementType = SrlType.parseFromStack(theStack, theIgnoreCase);
		
		setHashValue(computeHashValue());
	}
	
	ArrayType(NdNamedContent theContent) throws NdTypeParsingException
	{
		super(false);
		
		String attrValue = theContent.getAttributeValue("fixed");
		fixed = (attrValue != null) ? Boolean.valueOf(attrValue).booleanValue() : false;
		
		attrValue = theContent.getAttributeValue("dimension");
	    try
	    {
			// A missing "dimension" attribute means no dimension (-1). A value that is present but
			// not numeric is reported as a bad dimension instead of being ignored.
			dimension = (attrValue != null) ? Integer.parseInt(attrValue) : -1;
	    }
	    catch (NumberFormatException e)
	    {
			throw new NdTypeParsingException(NdStrings.formatWithOne("BadArrayDimension", attrValue));
	    }
		
	    // The node must have exactly one child, and that child must be named content describing
	    // the element type. Any other child triggers the ClassCastException branch.
	    if (theContent.getElementCount() == 1)
	    {
		    try
			{
				elementType = SrlType.fromContent((NdNamedContent)theContent.getElementAt(0));
				setHashValue(computeHashValue());
			}
			catch (ClassCastException e)
			{
				throw new NdTypeParsingException(NdStrings.getText("IllegalContentInArrayNode"));
			}
	    }
	    else
	    {
			throw new NdTypeParsingException(NdStrings.getText("IllegalContentInArrayNode"));
	    }
	}
	
	int computeHashValue()
	{
		// The dimension and the fixed flag are left out of the hash, so arrays that equals treats
		// as equal still hash alike, including negated ones whose dimensions differ.
		return elementType.computeHashValue();
	}
	
	boolean isUnbounded()
	{
		return (dimension == -1) ? false : true;
	}
	
	boolean isArray()
	{
		return true;
	}
	
	boolean isAssociation()
	{
		return false;
	}
	
	boolean isScalar()
	{
		return fixed;
	}
	
	boolean isContainer()
	{
		return false;
	}
	
	void bindContext(ClassModel theContext)
	{
		elementType.bindContext(theContext);
		setHashValue(computeHashValue());
	}
	
	public boolean equals(Object theObject)
	{
		if (theObject instanceof ArrayType)
		{
			ArrayType o = (ArrayType)theObject;
			boolean similar = (fixed == o.fixed) && elementType.equals(o.elementType);
			// The dimension is compared only when neither side is negated, so a negated type
			// matches arrays of any dimension.
			if (!this.isNegated() && !o.isNegated())
				similar = similar && (dimension == o.dimension);
				
			return similar;
		}
		else
		{
			return false;
		}
	}
	
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		
		if (fixed)
			result.append("fixed ");
		
		result.append("array of ");
		
		// For example, a fixed array of dimension 3 prints as "fixed array of 3 " followed by the
		// element type. A dimension of -1 is omitted.
		if (dimension >= 0)
		{
			result.append(dimension);
			result.append(' ');
		}
		
		return result.append(elementType).toString();
	}
	
	private SrlType elementType;
	private int dimension;
	private boolean fixed;
}
