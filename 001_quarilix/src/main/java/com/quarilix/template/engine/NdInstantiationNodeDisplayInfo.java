/*
 * Holds whether an instantiation node is shown as an SRL entity, along with the name to show for
 * it; NdInstantiationNodeDisplaySupport.getDisplayInfo builds it, and getDisplayName reads it to
 * choose a label.
 */
package com.quarilix.template.engine;

public class NdInstantiationNodeDisplayInfo implements Cloneable
{
	private boolean srlEntityNode;
	private String srlEntityName;

	public NdInstantiationNodeDisplayInfo(boolean srlEntityNode, String srlEntityName)
	{
		this.srlEntityNode = srlEntityNode;
		this.srlEntityName = srlEntityName;
	}

	public boolean isSRLEntityNode()
	{
		return srlEntityNode;
	}

	public void setSRLEntityNode(boolean srlEntityNode)
	{
		this.srlEntityNode = srlEntityNode;
	}

	public String getSRLEntityName()
	{
		return srlEntityName;
	}

	public void setSRLEntityName(String srlEntityName)
	{
		this.srlEntityName = srlEntityName;
	}

	@Override
	public Object clone()
	{
        try
        {
			// Object.clone makes a shallow copy, which is enough here because one field is a
			// primitive and the other is an immutable String.
			NdInstantiationNodeDisplayInfo clone = (NdInstantiationNodeDisplayInfo)super.clone();
			return clone;
        }
        catch(CloneNotSupportedException e)
        {
            throw new RuntimeException(NdStrings.format1("CouldNotClone", getClass().getName()));
        }
	}
}
