/*
 * Editable form of a question, exposing its prompt text and class/property content for reading and
 * replacement.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromAaiQuestionContent {

    public NdPromTextContent getPromptContent();

    public NdPromAaiClassPropertyContent getAaiClassPropertyContent();
    
    public void setPromptContent(NdPromTextContent value);

    public void setAaiClassPropertyContent(NdPromAaiClassPropertyContent value);

}
