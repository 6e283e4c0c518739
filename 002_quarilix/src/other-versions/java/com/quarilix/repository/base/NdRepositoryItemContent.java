/*
 * Holds a typed piece of item content. The data string is transient, so custom serialization
 * writes it as a UTF-8 byte array after the default fields and rebuilds it on read.
 */
package com.quarilix.repository.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NdRepositoryItemContent implements Serializable
{
	private String type;
	private transient String data;

	public NdRepositoryItemContent(String type, String data)
	{
		this.type = type;
		this.data = data;
	}

	public String getType()
	{
		return type;
	}

	public String getData()
	{
		return data;
	}
	
	// The data is serialized as UTF-8 bytes
	private void writeObject(ObjectOutputStream objectoutputstream) throws IOException
    {
        objectoutputstream.defaultWriteObject();
        // This runs after defaultWriteObject, so the stream holds the type field first and then
        // the byte array, the order readObject expects.
        byte bytes[] = data.getBytes("UTF-8");
        objectoutputstream.writeObject(bytes);
    }
	
	private void readObject(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException
    {
        objectinputstream.defaultReadObject();
        byte bytes[] = (byte[]) objectinputstream.readObject();
        // Decodes with UTF-8, the same charset writeObject used, so non-ASCII text round-trips
        // unchanged.
        data = new String(bytes, "UTF-8");
    }
}
