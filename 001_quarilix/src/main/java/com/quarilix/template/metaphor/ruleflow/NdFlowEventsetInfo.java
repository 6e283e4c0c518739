/*
 * Adds an array of event object names to the entity fields handled by NdFlowEntityInfo, and plugs
 * into that class's encoding through the getSeparator, getClassId, initialize and serializeValue
 * overrides.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.hmi.NdHmiSerializer;

public class NdFlowEventsetInfo extends NdFlowEntityInfo
	implements NdMetaphorFlowEventset
{
	static final String EVENTSET_CLASS = "__ND_EVENTSET_CLASS__";

	private static final String EVENTSET_SEPARATOR = "__ND_EVENTSET_SEP__";

	String []eventObjects;

	NdFlowEventsetInfo(NdFlowInfo parentFlow)
	{
		super(parentFlow);
	}

	public NdFlowEventsetInfo(String encodedInfo, NdFlowInfo parentFlow)
	{
		super(encodedInfo, parentFlow);
	}

	public String [] getEventObjects()
	{
		// A copy is returned, so callers cannot replace entries in this object's array.
		String [] eventObjects = new String[this.eventObjects.length];
		System.arraycopy(this.eventObjects, 0, eventObjects, 0,
			this.eventObjects.length);

		return eventObjects;
	}

	protected String getSeparator()
	{
		return EVENTSET_SEPARATOR;
	}

	protected String getClassId()
	{
		return EVENTSET_CLASS;
	}

	protected int initialize(String [] infoChunks)
	{
		// The parent consumes its chunks first and returns the next free index, so the event
		// objects come from the chunk after them, matching where serializeValue writes them.
		int nextIndex = super.initialize(infoChunks);

		NdHmiSerializer serializer = new NdHmiSerializer();
		eventObjects = serializer.deserializeStringArray(
			infoChunks[nextIndex++]);

		return nextIndex;
	}

	protected void serializeValue(StringBuffer info, int depth,
		String separator)
	{
		super.serializeValue(info, depth, separator);
		info.append(separator);
		NdHmiSerializer serializer = new NdHmiSerializer();
		info.append(serializer.serializeArray(eventObjects));
	}
}
