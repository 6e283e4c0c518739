package com.quarilix.template.engine;

/**
* This exception is raised when creating an instantiation element and the
* provider for the parameter has returned nothing.
*
* @see com.quarilix.template.engine.NdValuedInstance
*/
public class NdMissingInstantiationValueException extends NdMissingValueException
{
	public NdMissingInstantiationValueException (NdValuedInstance instElm, Exception excp)
	{
		super (instElm, excp);
	}


	public NdValuedInstance  getValuedInstance ()
	{
		// The constructor accepts only an NdValuedInstance, so the cast holds. It returns null
		// once the transient element is lost in serialization.
		return (NdValuedInstance)getElement ();
	}

	
	String getMessageKey ()
	{
		return "MissingValue";
	}
}
