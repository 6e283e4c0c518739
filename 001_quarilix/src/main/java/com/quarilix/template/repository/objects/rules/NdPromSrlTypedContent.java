/*
 * Getter and setter pair for a node's generic type content.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlTypedContent {
    NdPromSrlGenericTypeContent getSrlGenericTypeContent();

    void setSrlGenericTypeContent(NdPromSrlGenericTypeContent content);
}
