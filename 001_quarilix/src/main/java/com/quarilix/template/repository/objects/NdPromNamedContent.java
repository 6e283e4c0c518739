/*
 * Gets and sets a content's name and comment, each held as text content.
 */
package com.quarilix.template.repository.objects;

public interface NdPromNamedContent {
    NdPromTextContent getCommentContent();
    NdPromTextContent getNameContent();
    void setCommentContent(NdPromTextContent _commentContent);
    void setNameContent(NdPromTextContent _nameContent);
}
