/*
 * Carries what is needed to draw one decision-graph node (its handle, parent handles, labels,
 * content values, flags, diff types and an optional model exception) and round-trips it through
 * one SEPARATOR-joined string. serializeValue defines the token layout and parseValue reads it
 * back by position. readExternal and writeExternal reuse the same string, so any layout change
 * must be made in both methods. parentLinkDiffNodes is not in the string, so it stays null after
 * parsing.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdDecGraphNodeRenderingInfo implements NdHmiSerializableType, Externalizable {
	protected NdDecGraphNodeHandle handle;
	protected NdDecGraphNodeHandle[] parentHandles;
	protected String label;
	protected String incomingLinkLabel;
	protected boolean isActionNode;
	protected boolean isRootNode;
	protected String actionsLabel;
	protected String selectedGroup;
	protected String[] contentValues;
	protected NdMetaphorModelException exception;
	protected boolean isLink;
	protected int diffNodeType = -1;
	protected int diffLinkType = -1;
	protected Vector parentLinkDiffNodes;

	private final static String SEPARATOR = "__ND_NRI__";
	private final static String NULL_TEXT = "null";
	private final static String ELLIPSIS = "...";
	
	public NdDecGraphNodeHandle getHandle() {
		return handle;
	}
	
	
	public NdDecGraphNodeHandle[] getParentHandles() {
		return parentHandles;
	}
	
	public String[] getContentValues() {
		return contentValues;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getDiffNodeType() {
		return diffNodeType;
	}
	
	public int getDiffLinkType() {
		return diffLinkType;
	}
	
	public Object getParentLinkDiffNodes() {
		return parentLinkDiffNodes;
	}
	
		
	public String getIncomingLinkLabel() {
		return incomingLinkLabel;
	}
	
	public boolean isActionNode() {
		return isActionNode;
	}
	
	public boolean isRootNode() {
		return isRootNode;
	}
	
	public String getActionsLabel() {
		return getActionsLabel(true);
	}
	
	public String getSelectedConditionGroupLabelForOutgoingLinks() {
		return selectedGroup;
	}
	
	public boolean isLink() {
		return isLink;
	}
	
	public NdMetaphorModelException getException() {
		return exception;
	}

	/**
	 * Requires handle, parentHandles and contentValues to be non-null. The two leading flag
	 * characters share the first token. Then come the fixed tokens, the parent count and ids, the
	 * content count and values, and last the link flag. No value may contain SEPARATOR, or every
	 * later token shifts.
	 */
	public String serializeValue() {
		NdHmiSerializer serializer = new NdHmiSerializer();
		StringBuffer buf = new StringBuffer(100);
		buf.append(isActionNode ? 'T' : 'F');
		buf.append(isRootNode ? 'T' : 'F');
		buf.append(SEPARATOR);
		buf.append(label);
		buf.append(SEPARATOR);
		buf.append(incomingLinkLabel);
		buf.append(SEPARATOR);
		buf.append(actionsLabel);
		buf.append(SEPARATOR);
		buf.append(selectedGroup);
		buf.append(SEPARATOR);
		buf.append(diffNodeType);
		buf.append(SEPARATOR);
		buf.append(diffLinkType);
		buf.append(SEPARATOR);
		buf.append(exception==null?NULL_TEXT:serializer.serializeException(exception));
		buf.append(SEPARATOR);
		buf.append(handle.serializeValue());
		buf.append(SEPARATOR);
		buf.append(parentHandles.length);
		for (int i = 0; i < parentHandles.length; ++i) {
			buf.append(SEPARATOR);
			buf.append(parentHandles[i].serializeValue());
		}
		buf.append(SEPARATOR);
		buf.append(contentValues.length);
		for (int i = 0; i < contentValues.length; ++i) {
			buf.append(SEPARATOR);
			buf.append(contentValues[i]);
		}
		buf.append(SEPARATOR);
		buf.append(isLink ? 'T' : 'F');
		return buf.toString();
	}

	public NdDecGraphNodeRenderingInfo(String serializedString) {
		parseValue(serializedString);
	}

	private void parseValue(String serializedString) {
		NdHmiSerializer serializer = new NdHmiSerializer();
		// The flags are read straight from the first two characters, so parts[0] is skipped below.
		isActionNode = serializedString.charAt(0) == 'T';
		isRootNode = serializedString.charAt(1) == 'T';
		String[] parts = serializer.tokenizeString(serializedString, SEPARATOR);
		label = parts[1];
		incomingLinkLabel = parts[2];
		actionsLabel = parts[3];
		selectedGroup = parts[4];
		// Only the text "null" keeps the default of -1; serializeValue always writes a number
		// here.
		if (!parts[5].equals(NULL_TEXT)) {
			diffNodeType = Integer.valueOf(parts[5]).intValue();
		}
		if (!parts[6].equals(NULL_TEXT)) {
			diffLinkType = Integer.valueOf(parts[6]).intValue();
		}
		exception = parts[7].equals(NULL_TEXT)?null:(NdMetaphorModelException)serializer.deserializeException(parts[7]);
		handle = new NdDecGraphNodeHandle(parts[8]);
		// index walks the variable-length tail. For example, with two parents the ids are
		// parts[10] and parts[11] and the content count is parts[12]; with one content its value
		// is parts[13] and the link flag is parts[14].
		parentHandles = new NdDecGraphNodeHandle[Integer.valueOf(parts[9]).intValue()];
		int index = 9;
		for (int i = 0; i < parentHandles.length; i++) {
			parentHandles[i] = new NdDecGraphNodeHandle(parts[++index]);
		}
		int nbOfContents = Integer.valueOf(parts[++index]).intValue();
		contentValues = new String[nbOfContents];
		for (int i = 0; i < nbOfContents; i++) {
			contentValues[i] = parts[++index];
		}
		// the link flag may be missing from the serialized string
		if (parts.length > index + 1) {
			isLink = parts[++index].charAt(0) == 'T';
		}
		else {
			isLink = false;
		}
	}
	
	public NdDecGraphNodeRenderingInfo() {
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		parseValue((String)in.readObject());
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(serializeValue());
	}

	/**
	 * StringTokenizer skips empty lines, so the label is shortened only when it has at least two
	 * non-empty lines. For example, "a\nb" gives "a...", while "a\n" is returned unchanged.
	 */
	public String getActionsLabel(boolean includeEllipsis) {
		if (!includeEllipsis) {
			return actionsLabel;
		}
		StringTokenizer tokenizer = new StringTokenizer(actionsLabel, "\n");
		if (tokenizer.countTokens() > 1) {
			return new StringBuffer().append(tokenizer.nextToken()).append(ELLIPSIS).toString();
		}
		return actionsLabel;
	}
}
