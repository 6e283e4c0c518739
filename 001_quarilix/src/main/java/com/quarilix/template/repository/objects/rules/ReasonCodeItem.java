/*
 * Reason code entry holding code, name and message texts plus a rank derived from its position in
 * a reason code list. Each text is read lazily from the matching child of the wrapped node, using
 * the EMPTY sentinel to mean not yet loaded, and the getters turn generated text errors into
 * runtime exceptions. Setters rename the new content to its element name, write it into the node
 * at a fixed position, cache it, then ask the owning list to refresh its generated nodes. The list
 * link is set from outside, and getInitializerContent combines all four values into one assignment
 * string.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.PromTextContent;

class ReasonCodeItem extends AbstractPromContentNode
	implements NdPromSrlReasonCodeContent, NdPromSrlReasonCode {

	/**
	 * The three text fields hold PromTextContent.EMPTY until first read; the getters compare
	 * against it by identity.
	 */
	private NdPromTextContent codeContent;
	
	private NdPromTextContent nameContent;
	
	private NdPromTextContent messageContent;

	/**
	 * Owning list, set through setReasonCodeList; null until then and on every clone.
	 */
	private NdPromSrlReasonCodeListContent reasonCodeList;

	/**
	 * Positions in this table match the indices the setters pass to updateNamedContent: code 1,
	 * name 2, message 3.
	 */
	private static final String [][] childNames=
		{{"rank"}, {"code"}, {"name"}, {"message"}};
	
    ReasonCodeItem(NdNamedContent aContent, NdPromEntityNode parent) {
        super(aContent, parent);
        // Starts every text as unloaded, so each is read from the node on its first access.
        resetContents();
    }
    ReasonCodeItem()
	{
		this(createDefaultContent(), null);
	}
    private static NdNamedContent createDefaultContent()
	{
		NdNamedContent defaultContent=new NdNamedContent("ReasonCode");
		defaultContent.addElement(new NdNamedContent("rank"));
		defaultContent.addElement(new NdNamedContent("name"));
		defaultContent.addElement(new NdNamedContent("code"));
		defaultContent.addElement(new NdNamedContent("message"));
		return defaultContent;
	}
    
    private void resetContents()
    {
		codeContent = PromTextContent.EMPTY;
		nameContent = PromTextContent.EMPTY;
    	messageContent = PromTextContent.EMPTY;
	}
    
    public int getRankNumber()
    {
    	// The rank is the 1-based index of the first entry equal to this item; for example, the
    	// third entry gets 3. The result is 0 when the array is null or this item is not in it.
    	NdPromSrlReasonCodeContent [] list
    		=getReasonCodeList().getSrlReasonCodeContents();
    	if(list!=null)
    	{
    		for(int i=0; i<list.length; i++)
    		{
    			if(list[i].equals(this))
    				return i+1;
    		}
    	}
		return 0;
    }
    public String getCode()
    {
        try
        {
            // Checked generation errors are rethrown unchecked, as in getName and getMessage.
            return getCodeContent().generate();
        }
        catch(NdRomException rome)
        {
            throw new NdRomRuntimeException(rome);
        }
    }
    public String getName()
    {
        try
        {
            return getNameContent().generate();
        }
        catch(NdRomException rome)
        {
            throw new NdRomRuntimeException(rome);
        }
    }
    public String getMessage()
    {
        try
        {
            return getMessageContent().generate();
        }
        catch(NdRomException rome)
        {
            throw new NdRomRuntimeException(rome);
        }
    }
    public NdPromTextContent getNameContent()
    {
		// Loaded from the "name" child only while the field still holds the EMPTY sentinel.
		if(nameContent==PromTextContent.EMPTY)
			nameContent=SrlNodeFactory
				.toTextContent(node().getChildByName("name"));
		return nameContent;
    }
    public NdPromTextContent getCodeContent()
    {
		if(codeContent==PromTextContent.EMPTY)
			codeContent=SrlNodeFactory
				.toTextContent(node().getChildByName("code"));
		return codeContent;
    }
    public NdPromTextContent getMessageContent()
    {
		if(messageContent==PromTextContent.EMPTY)
			messageContent=SrlNodeFactory
				.toTextContent(node().getChildByName("message"));
		return messageContent;
    }
    public NdPromSrlReasonCodeListContent getReasonCodeList()
    {
    	return reasonCodeList;
    }
    public void setNameContent(NdPromTextContent nameContent)
    {
    	// Renamed to "name" and stored at position 2, then cached so getNameContent does not
    	// reload it.
    	NdPromTextContent newContent
    		=SrlNodeFactory.renameTextContent("name", nameContent);
		SrlNodeFactory.updateNamedContent(node(), newContent,
				getChildNames(), 2);
		this.nameContent=newContent;
		
		NdPromSrlReasonCodeListContentImpl reasonCodeList
			=(NdPromSrlReasonCodeListContentImpl)getReasonCodeList();
		// A name change refreshes both the initializer and the properties nodes, whereas code and
		// message changes refresh only the initializer. The cast requires the list to be the Impl
		// class.
		if(reasonCodeList!=null)
		{
			reasonCodeList.updateInitializerNode();
			reasonCodeList.updatePropertiesNode();
		}
    }
    public void setCodeContent(NdPromTextContent codeContent)
    {
    	NdPromTextContent newContent
    		=SrlNodeFactory.renameTextContent("code", codeContent);
		SrlNodeFactory.updateNamedContent(node(), newContent,
				getChildNames(), 1);
		this.codeContent=newContent;
		NdPromSrlReasonCodeListContentImpl reasonCodeList
			=(NdPromSrlReasonCodeListContentImpl)getReasonCodeList();
		if(reasonCodeList!=null)
			reasonCodeList.updateInitializerNode();
    }
    public void setMessageContent(NdPromTextContent messageContent)
    {
    	NdPromTextContent newContent
    		=SrlNodeFactory.renameTextContent("message", messageContent);
		SrlNodeFactory.updateNamedContent(node(), newContent,
				getChildNames(), 3);
		this.messageContent=newContent;
		NdPromSrlReasonCodeListContentImpl reasonCodeList
			=(NdPromSrlReasonCodeListContentImpl)getReasonCodeList();
		if(reasonCodeList!=null)
			reasonCodeList.updateInitializerNode();
    }
	public void setReasonCodeList(
		NdPromSrlReasonCodeListContent reasonCodeList)
	{
		this.reasonCodeList=reasonCodeList;
	}
	public String getInitializerContent()
    {
		StringBuffer buffer=new StringBuffer();
		// For rank 2, name A, code X and message M, this yields: rank = 2, name = "A", code = "X",
		// message = "M".
		buffer.append("rank")
			.append(" = ")
			.append(getRankNumber())
			.append(", name")
			.append(" = ")
			.append('"').append(getName()).append('"')
			.append(", code")
			.append(" = ")
			.append('"').append(getCode()).append('"')
			.append(", message")
			.append(" = ")
			.append('"').append(getMessage()).append('"');
	    String s=buffer.toString();
		buffer=null;
		return s;
    }
	public NdPromEntityNode[] getChildren()
	{
		// Exposes no child entity nodes.
		return new NdPromEntityNode[0];
	}
	public String getTypeName()
	{
		return("NdReasonCode");
	}
    public String[][] getChildNames()
    {
        return childNames;
    }
	public Object clone()
	{
	    // The clone drops the cached texts and the list link, so it rereads text from its own node
	    // and must be attached to a list again.
	    ReasonCodeItem clone = (ReasonCodeItem) super.clone();
        clone.resetContents();
		clone.reasonCodeList=null;
		return clone;
	}
	public void accept(NdPromSrlObjectModelVisitor visitor)
		throws NdRomException
	{
		visitor.visit(this);
	}
}
