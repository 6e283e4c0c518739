/*
 * Declares the editable content shared by flow items: name and comment text contents with setters,
 * and a clone. Because it is also a generic flow item, it can sit in a flow's item list next to
 * placeholders.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromFlowFlowItemContent extends NdPromEntityContent, NdPromFlowGenericFlowItemContent, Cloneable {
    public NdPromTextContent getNameContent();

    public NdPromTextContent getCommentContent();

    public void setNameContent(NdPromTextContent content);

    public void setCommentContent(NdPromTextContent content);

    /**
     * @return a clone of this instance.
     */
    public Object clone();
}
