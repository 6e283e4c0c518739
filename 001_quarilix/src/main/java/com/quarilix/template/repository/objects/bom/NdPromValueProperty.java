/*
 * Marks a value property as both a registry property and an external value property.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalValueProperty;

public interface NdPromValueProperty extends NdPromProperty, NdExternalValueProperty {

}
