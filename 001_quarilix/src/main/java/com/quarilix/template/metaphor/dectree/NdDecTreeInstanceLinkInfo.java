/*
 * Carries link information for a decision tree instance and adds a node element index to the base
 * link data. The serialized form is the base string, then the "__ND_LINKINFO__" separator, then
 * the index; parsing reads the index from the fourth token.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.util.hmi.NdHmiSerializer;

public class NdDecTreeInstanceLinkInfo extends NdMetaphorInstanceLinkInfo {

	private int indexOfNodeElement = -1;


	public NdDecTreeInstanceLinkInfo(String serializedLinkInfo) {
		initialize(serializedLinkInfo);
	}

	public NdDecTreeInstanceLinkInfo() {
		super();
	}

	public int getIndexOfNodeElement() {
		return indexOfNodeElement;
	}

	public void setIndexOfNodeElement(int value) {
		indexOfNodeElement = value;
	}

	//--- Serialization/Deserialization support

	protected void initialize(String serializedValue) {
		NdHmiSerializer serializer = new NdHmiSerializer();
		String [] tokens = serializer.tokenizeString(serializedValue, "__ND_LINKINFO__");
		updateValues(tokens);
		// With three or fewer tokens the index stays -1; the tokens a, b, c, 5 give 5.
		if (tokens.length > 3) {
			indexOfNodeElement = Integer.parseInt(tokens[3]);
		}
	}

	public String serializeValue() {
		StringBuffer buffer = new StringBuffer(super.serializeValue());
		buffer.append("__ND_LINKINFO__");
		buffer.append(indexOfNodeElement);
		return buffer.toString();
	}
}
