/*
 * Runtime exception tied to an instantiation element. Its message starts with a localized
 * "ErrorAtNode" text built from the element's display path, followed on a new line by the
 * underlying message when there is one. Serialization builds this message before writing, because
 * the element itself is not serialized.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * To avoid the overhead of constructing a message string unless the message is required, this object does not construct the message until a
 * getter is called for the message. Once the message has been constructed, it is cached for future access.
 */
public class NdInstantiationRuntimeException extends NdWrappedRuntimeException
{
	/**
	 * Transient, so it is not written out; after deserialization only the cached message still
	 * describes the node.
	 */
	private transient NdInstantiationElement element;
	protected String exceptionMessage;

	public NdInstantiationElement getNode()
	{
		return element;
	}

	public NdInstantiationRuntimeException(NdInstantiationElement element)
	{
		this.element = element;
	}

	public NdInstantiationRuntimeException(Throwable sourceException, NdInstantiationElement element)
	{
		super(sourceException);
		this.element = element;
	}

	public NdInstantiationRuntimeException(String message, NdInstantiationElement element)
	{
		super(message);
		this.element = element;
	}

	public NdInstantiationRuntimeException(Throwable sourceException, String message, NdInstantiationElement element)
	{
		super(message, sourceException);
		this.element = element;
	}

    public Throwable getException()
    {
        return getSourceThrowable();
    }

    /**
     * Returns the message given to the superclass constructor, bypassing the override below. When
     * it is null, createMessage produces only the path line.
     */
    protected String getErrorMessage()
    {
        return super.getMessage();
    }

    @Override
	public String getMessage()
	{
        if (exceptionMessage == null)
            { exceptionMessage = createMessage(); }
		return exceptionMessage;
	}

	public String createMessage()
	{
		String pathDescription;
		StringBuffer buffer = new StringBuffer();
        String errorMessage;
        pathDescription = element.getDisplayPath();
        buffer.append(NdStrings.format1("ErrorAtNode", pathDescription));
        errorMessage = getErrorMessage();
        if (errorMessage != null)
        {
            buffer.append("\n");
            buffer.append(errorMessage);
        }
		return buffer.toString();
	}

    private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// Caches the message before the default write so that the text, which needs the transient
		// element, is serialized with the exception.
		getMessage();
		NdDotNETLib.defaultWriteObjectHelper(out, this);
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		NdDotNETLib.defaultReadObjectHelper(in, this);
	}
}
