package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds the rendering, editing and templates information, the calculation exception, the link flag
 * and the instance values of one cell. Crosses the wire as a single delimited string.
 */
public class NdDecTableCellInfo implements NdRangeTableCellInfo,NdHmiSerializableType, Externalizable
{
	protected NdRangeTableCellRenderingInfo             renderingInfo;
	protected NdRangeTableCellEditingInfo                editingInfo;
	protected NdRangeTableCellTemplatesInfo            templatesInfo;
	protected NdMetaphorModelException                      exception;
	protected String									   isLink = null;
	protected String									   [] instanceValues = null;
	public NdRangeTableCellRenderingInfo getRenderingInfo ()
	{
		return renderingInfo;               
	}
	
	public NdRangeTableCellEditingInfo getEditingInfo ()
	{
		return editingInfo;
	}
	
	public NdRangeTableCellTemplatesInfo getTemplatesInfo ()
	{
		return templatesInfo;
	}
	/** 
     * Returns true if the cell is a link.
     * @return true if the cell is a link
     */
	public boolean isLink()
	{
		// The flag is kept as a string. Only the exact value "true" counts, and null means false.
		return "true".equals(this.isLink);
	}	
	/**
	 * Return the exception that occurred as the cell information
	 * was calculated. Returns null if no exception took place.
	 */
	public NdMetaphorModelException getException ()
	{
		return exception;
	}
          
	/**
	 * Serialize this NdDecTableCellInfo object to a string.
	 * It will be converted back into the NdDecTableCellInfo object
	 * by the java.io.Externalizable.readExternal method.
	 * A delimiter string separates the individual portions of the
	 * NdDecTableCellInfo object within the single string.
	 */
	public String serializeValue ()
	{
		NdHmiSerializer serializer = new NdHmiSerializer ();		
		StringBuffer buffer = new StringBuffer (300); 
		
		// There are six fields in a fixed order, and deserializeValue reads them back by position.
		// A null field is written as NULL_MARKER so that its slot is kept.
		buffer.append (renderingInfo == null ? NULL_MARKER : renderingInfo.serializeValue ());
		buffer.append  (SERIAL_DELIMITER);
		buffer.append (editingInfo == null ? NULL_MARKER : editingInfo.serializeValue ());
		buffer.append  (SERIAL_DELIMITER);
		buffer.append (templatesInfo == null ? NULL_MARKER : templatesInfo.serializeValue ());
		buffer.append  (SERIAL_DELIMITER);
        // The exception is written as a string so deserializeValue can rebuild it from its own
        // token.
        buffer.append (exception == null ? NULL_MARKER : serializer.serializeException (exception));
        buffer.append  (SERIAL_DELIMITER);
        buffer.append (isLink == null ? NULL_MARKER : isLink);
        buffer.append  (SERIAL_DELIMITER);   
        	 buffer.append (instanceValues == null ? NULL_MARKER : serializer.serializeArray (instanceValues));
		return buffer.toString ();
	}
	
	/**
	 * This must differ from the delimiters inside the nested serialized parts, or their tokens
	 * would split this string.
	 */
	private final static String SERIAL_DELIMITER = "__ND_CELLINFO__";
	private final static String NULL_MARKER = "null";

	/* Methods used to deal with the serialization of 
	 * everything to the client.
	 */
	
	/**
	 * Create the NdDecTableCellInfo object by deserializing it from a string
	 * produced by serializeValue.
	 */
	public NdDecTableCellInfo (String serializedValue)
	{
		deserializeValue (serializedValue);
	}
	
	/**
	 * Deserialize the NdDecTableCellInfo object from its 
	 * String representation.
	 */
	private void deserializeValue (String serializedValue) throws NdMetaphorModelException
	{
        NdHmiSerializer serializer = new NdHmiSerializer ();
		// Needs at least four tokens; fewer fails with ArrayIndexOutOfBoundsException.
		String [] tokens = serializer.tokenizeString (serializedValue, SERIAL_DELIMITER);
		int i = 0;
        String tok = tokens [i ++];
		this.renderingInfo = (tok.equals (NULL_MARKER)) ? null : new NdRangeTableCellRenderingInfo (tok);
		tok = tokens [i ++];
		this.editingInfo = (tok.equals (NULL_MARKER)) ? null : new NdRangeTableCellEditingInfo (tok);
		tok = tokens [i ++];
		this.templatesInfo = (tok.equals (NULL_MARKER)) ? null : new NdRangeTableCellTemplatesInfo(tok);
		 tok = tokens [i ++];
		// The rebuilt exception must be unchecked; any other type fails this cast with
		// ClassCastException.
		RuntimeException rt = (RuntimeException) (tok.equals (NULL_MARKER) ? null : serializer.deserializeException (tok));
		if (rt == null)
			this.exception = null;
		else
		{
			// Only model exceptions are kept as cell state; any other exception ends
			// deserialization.
			if (rt instanceof NdMetaphorModelException)
				this.exception = (NdMetaphorModelException) rt;
			else
				throw rt;  // other runtime exceptions are rethrown unchanged
		}
			// the link flag and instance values are only present in longer serialized forms
			if (tokens.length > 4)
			{
		        // serializeValue always writes six tokens. A four-token string leaves isLink and
		        // instanceValues null, while this branch needs both the fifth and the sixth token.
		        tok = tokens [i ++];
		        this.isLink = (tok.equals (NULL_MARKER)) ? null : tok;
		        tok =tokens [i++];
	            this.instanceValues=(tok.equals (NULL_MARKER)) ? null :  serializer.deserializeStringArray(tok);
			}
	}

	/**
	  * A constructor for use when externalizing this object. This
	  * method should generally never be called directly.
	  */
	public NdDecTableCellInfo ()
	{
	}

	/**
	 * Deserialize this object's state from a java.io.ObjectInput stream.
	 */
	public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
	{
		String serializedValue = (String) in.readObject ();
		deserializeValue (serializedValue);
	}

	/**
	 * Serialize this object's state onto a java.io.ObjectOutput stream.
	 */
	public void writeExternal (ObjectOutput out) throws IOException
	{
		out.writeObject (serializeValue ());
	}

}
