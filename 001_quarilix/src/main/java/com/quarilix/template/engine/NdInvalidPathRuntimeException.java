package com.quarilix.template.engine;

/**
* This exception is raised during template instantiation when a value
* for a parameter is used in a path where it is not appropriate.
*/

public class NdInvalidPathRuntimeException extends NdInstantiationRuntimeException
{
	private String path;

	public NdInvalidPathRuntimeException (String path, NdInstantiationElement elm)
	{
		super (elm);
		this.path = path;
	}


	public NdInvalidPathRuntimeException (String path, String message, NdInstantiationElement elm)
	{
		super (message, elm);
		this.path = path;
	}


	/**
	 * Keeps only the string form of the path element; a null pathElement throws
	 * NullPointerException here.
	 */
	NdInvalidPathRuntimeException (TemplatePath pathElement, NdInstantiationElement elm)
	{
		super (elm);
		this.path = pathElement.toString();
	}


	NdInvalidPathRuntimeException (TemplatePath pathElement, String message, NdInstantiationElement elm)
	{
		super (message, elm);
		this.path = pathElement.toString();
	}


	public NdInvalidPathRuntimeException (String path, Throwable wrapped, NdInstantiationElement elm)
	{
		super (wrapped, elm);
		this.path = path;
	}


	public NdInvalidPathRuntimeException (String path, Throwable wrapped, String message, NdInstantiationElement elm)
	{
		super (wrapped, message, elm);
		this.path = path;
	}


	/**
	* Return the path which is not an expected value
	*/
	public String getPath()
	{
		return path;
	}


	/**
	 * Built again on every call, not cached. The "InvalidPath" text comes first; a newline and the
	 * error message follow only when getErrorMessage returns non-null.
	 */
	public String getMessage ()
	{
		StringBuffer buffer = new StringBuffer (NdStrings.format1 ("InvalidPath", path));
		String  message = getErrorMessage ();
		if (message != null) {
			buffer.append ("\n");
			buffer.append (message);
		}
		return buffer.toString ();
	}
}
