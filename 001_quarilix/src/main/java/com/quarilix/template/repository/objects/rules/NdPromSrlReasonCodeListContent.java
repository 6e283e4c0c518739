/*
 * Editable reason code list content: codes can be rebuilt from an initializer string or inserted
 * and removed one at a time; FIELD_REASON_CODE_LIST names the field reported in change events.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

public interface NdPromSrlReasonCodeListContent
	extends NdPromSrlEntityContent,NdPromGroupItemContent {

	
	
    public void setSrlReasonCodeContentsByInitializer(String initStr);
    
    
    public NdPromSrlReasonCodeContent[] getSrlReasonCodeContents ();

    public void insertSrlReasonCodeContentAt(NdPromSrlReasonCodeContent iv, int index);
    
    public void removeSrlReasonCodeContent(NdPromSrlReasonCodeContent iv);

    public Object clone();

	public static final String FIELD_REASON_CODE_LIST = "reasonCodeList";
}
