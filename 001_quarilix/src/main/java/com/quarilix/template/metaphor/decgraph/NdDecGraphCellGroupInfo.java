/*
 * Holds one cell group's description (name, label, srlType, min and max boundary with their
 * inclusive flags, and a used flag) and converts it to and from a single string. serializeValue
 * writes the fields joined by SEPARATOR, and the string constructor splits them back by position
 * in the same order, so the two methods must change together. Objects built with the no-argument
 * constructor are filled through the package-private setters.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

public class NdDecGraphCellGroupInfo implements NdHmiSerializableType {
	protected String label;
	protected String name;
	protected String srlType;
	protected boolean isUsed;
	protected String maxBoundary;
	protected String minBoundary;
	protected boolean maxBoundaryInc;
	protected boolean minBoundaryInc;
	private final static String SEPARATOR = "__ND_NCGI__";
	private final static String NULL_TEXT = "null";

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getSrlType() {
		return srlType;
	}

	public boolean isUsed() {
		return isUsed;
	}

	public String getMaxBoundaryValue() {
		return maxBoundary;
	}

	public String getMinBoundaryValue() {
		return minBoundary;
	}

	public boolean isMaxBoundaryInclusive() {
		return maxBoundaryInc;
	}

	public boolean isMinBoundaryInclusive() {
		return minBoundaryInc;
	}

	/**
	 * Writes name, label, srlType, maxBoundary and minBoundary, then one token of three T/F flags
	 * in the order used, max inclusive, min inclusive. For example, used, not max-inclusive and
	 * min-inclusive gives "TFT". A null field is appended as the text "null" and reads back as
	 * that text.
	 */
	public String serializeValue() {
		StringBuffer sb = new StringBuffer(100);
		sb.append(name);
		sb.append(SEPARATOR);
		sb.append(label);
		sb.append(SEPARATOR);
		sb.append(srlType);
		sb.append(SEPARATOR);
		sb.append(maxBoundary);
		sb.append(SEPARATOR);
		sb.append(minBoundary);
		sb.append(SEPARATOR);
		sb.append(isUsed ? 'T' : 'F');
		sb.append(maxBoundaryInc ? 'T' : 'F');
		sb.append(minBoundaryInc ? 'T' : 'F');
		return sb.toString();
	}

	public NdDecGraphCellGroupInfo(String serializedString) {
		parseValue(serializedString);
	}

	private void parseValue(String serializedString) {
		String[] parts = new NdHmiSerializer().tokenizeString(serializedString, SEPARATOR);
		name = parts[0];
		label = parts[1];
		srlType = parts[2];
		maxBoundary = parts[3];
		minBoundary = parts[4];
		// The sixth token holds all three flags by character position, in the order serializeValue
		// writes them.
		isUsed = parts[5].charAt(0) == 'T';
		maxBoundaryInc = parts[5].charAt(1) == 'T';
		minBoundaryInc = parts[5].charAt(2) == 'T';
	}
	public NdDecGraphCellGroupInfo() {
	}

	void setLabel(String label) {
		this.label = label;
	}

	void setName(String name) {
		this.name = name;
	}

	void setSrlType(String srlType) {
		this.srlType = srlType;
	}

	void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	void setMaxBoundary(String maxBoundary) {
		this.maxBoundary = maxBoundary;
	}

	void setMinBoundary(String minBoundary) {
		this.minBoundary = minBoundary;
	}

	void setMaxBoundaryInc(boolean maxBoundaryInc) {
		this.maxBoundaryInc = maxBoundaryInc;
	}

	void setMinBoundaryInc(boolean minBoundaryInc) {
		this.minBoundaryInc = minBoundaryInc;
	}
}
