/*
 * Redeclaring clone lets code that holds only this interface call it.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlTypedEntityContent extends NdPromSrlEntityContent, NdPromSrlTypedContent {
    Object clone();
}
