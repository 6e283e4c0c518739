/*
 * Editable, cloneable content of one reason code: a rank, name, code and message as text content,
 * and a back-reference to its owning list set through setReasonCodeList. The RC_FIELD constants
 * name the child elements of a REASON_CODE node; NdPromSrlReasonCodeListContentImpl builds such
 * nodes from initializer values looked up under the same keys and reads each code's initializer
 * text and type name when it writes the list's initializer.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromSrlReasonCodeContent
	extends Cloneable {

    public int getRankNumber();
    
    public NdPromTextContent getNameContent();

    public NdPromTextContent getCodeContent();

    public NdPromTextContent getMessageContent();
    
    public NdPromSrlReasonCodeListContent getReasonCodeList();

    public void setNameContent(NdPromTextContent name);

    public void setCodeContent(NdPromTextContent code);

    public void setMessageContent(NdPromTextContent message);
    
    public void setReasonCodeList(NdPromSrlReasonCodeListContent content);

	/**
	 * Retrieves the initializer.
	 * 
	 * @return Initializer for a NdReasonCode.
	 */
	public String getInitializerContent();
	
	/**
	 * Retrieves the name of the object.
	 * 
	 * @return Once initialized, the name of the object.
	 */
	public String getTypeName();
	
	
    public static final String RC_FIELD_RANK = "rank";
    public static final String RC_FIELD_NAME = "name";
    public static final String RC_FIELD_CODE = "code";
    public static final String RC_FIELD_MESSAGE = "message";
    
	public static final String REASON_CODE = "ReasonCode";
    
    public Object clone();


}
