package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalEnumerationItem;

/**
 * Generic enumeration item interface.
 */
public interface NdPromEnumerationItem extends NdPromProperty, NdExternalEnumerationItem {

}
