package com.quarilix.smartforms;

import com.quarilix.util.NdWrappedException;

/******************************************
 *  This exception is thrown in order to
 * communicate about the transformation of
 * rule models to innovator models and vice versa
 *
 */

public class NdSmartFormsRuleTransformException extends NdWrappedException
{
	/**
	 * Declared by both NdSmartFormsRuleTransformer methods. Unlike the other SmartForms
	 * exceptions, it has no NdNonJavaException constructors.
	 */
	public NdSmartFormsRuleTransformException()
	{
	}

	public NdSmartFormsRuleTransformException(String message)
	{
		super(message);
	}

	public NdSmartFormsRuleTransformException(Throwable cause)
	{
		super(cause);
	}

	public NdSmartFormsRuleTransformException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
