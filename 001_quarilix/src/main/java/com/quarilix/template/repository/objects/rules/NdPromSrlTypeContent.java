/*
 * Editable named type: text content, plus a some flag that can be read and set.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromSrlTypeContent extends NdPromTextContent, NdPromSrlGenericTypeContent {
    boolean getSome();
    void setSome(boolean some);
}
