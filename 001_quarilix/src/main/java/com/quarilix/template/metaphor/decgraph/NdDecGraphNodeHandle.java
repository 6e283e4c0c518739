/*
 * Wraps a node id string as a value object. Equality and hash code come from the id alone, and
 * both the string form and the Externalizable form are just the id.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NdDecGraphNodeHandle implements NdHmiSerializableType, Externalizable {
	private String id = null;
	private final static String ROOT_NODE_ID = "_rootNode"; // default id for root node
	private final static String PREFIX = "_ND_NH_";

	/**
	 * Starts from the root id. readExternal relies on this public no-argument constructor and then
	 * replaces the id with the stored one.
	 */
	public NdDecGraphNodeHandle() {
		this(ROOT_NODE_ID);
	}

	public NdDecGraphNodeHandle(String id) {
		setId(id);
	}

	public String getId() {
		return id;
	}

	private void setId(String id) {
		this.id = id;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof NdDecGraphNodeHandle)) {
			return false;
		}
		return this.id.equals(((NdDecGraphNodeHandle) obj).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String serializeValue() {
		return id;
	}

	public String toString() {
		return id;
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		setId((String) in.readObject());
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(serializeValue());
	}
}
