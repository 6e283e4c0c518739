/*
 * Editable question set that combines entity, naming, group-item and management-property
 * contracts. It adds ordered insertion and removal of question contents, and makes clone public so
 * callers can copy an instance.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

public interface NdPromAaiQuestionSetContent
    extends NdPromEntityContent,
        NdPromNamedContent,
        NdPromGroupItemContent,	
        NdPromEntityManagementPropertiesHolder,
        Cloneable
{
    public NdPromAaiQuestionContent[] getAaiQuestionContents();

    public void insertAaiQuestionContentAt(NdPromAaiQuestionContent content, int index);

    public void removeAaiQuestionContent(NdPromAaiQuestionContent content);

    public Object clone();
}
