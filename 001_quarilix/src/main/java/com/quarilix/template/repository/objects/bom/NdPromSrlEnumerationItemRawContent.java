package com.quarilix.template.repository.objects.bom;

/**
 * Interface representing an SRL enumeration item, and its unresolved placeholder
 * counterpart.
 *
 */
public interface NdPromSrlEnumerationItemRawContent {
}
