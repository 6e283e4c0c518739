/*
 * Carries one verification message with a numeric severity and converts it to and from a single
 * string: the type number, the separator token, then the message text. Java externalization writes
 * and reads only that string, so serializeValue and deserializeValue must keep the same field
 * order.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NdMetaphorVerificationResultInfo implements NdHmiSerializableType, Externalizable {
	
	public static final int MESSAGE_TYPE_INFORMATION = 0;
	public static final int MESSAGE_TYPE_WARNING = 1;
	public static final int MESSAGE_TYPE_ERROR = 2;
	
	private static final String SEPARATOR = "__ND_MVR__";
	private String message;
	private int messageType;

	public NdMetaphorVerificationResultInfo() {
	}

	/**
	 * Expects the serializeValue format; a first token that is not a number makes parseInt throw
	 * NumberFormatException.
	 */
	public NdMetaphorVerificationResultInfo(String val) {
		deserializeValue(val);
	}
	
	public NdMetaphorVerificationResultInfo(String message, int messageType) {
		this.message = message;
		this.messageType = messageType;		
	}
	
	public int getMessageType() {
		return messageType;
	}
	
	public String getMessage() {
		return message;
	}
	
	private void deserializeValue(String val) throws NdMetaphorModelException {
		NdHmiSerializer ser = new NdHmiSerializer();
		String[] fieldValues = ser.tokenizeString(val, SEPARATOR);
		// Example: "2__ND_MVR__Disk full" yields type 2 (MESSAGE_TYPE_ERROR) and message "Disk
		// full".
		messageType = Integer.parseInt(fieldValues[0]);
		message = fieldValues[1];
	}
	
	public String serializeValue() {
		StringBuffer buff = new StringBuffer(100);
		buff.append(Integer.toString(messageType));
	    buff.append(SEPARATOR);
	    // A null message is appended by StringBuffer as the text "null" and reads back as that
	    // string.
	    buff.append(message);
		return buff.toString();
	}
	
	public void readExternal(ObjectInput in) throws IOException,
	        ClassNotFoundException {
	    String val = (String) in.readObject();
	    deserializeValue(val);
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
	    out.writeObject(serializeValue());
	}	
}
