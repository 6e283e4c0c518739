package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalIndexedProperty;

/**
 * Interface for an indexed property, used to manipulate elements in a collection.
 *
 * @see com.quarilix.objects.base.NdExternalIndexedProperty
 */
public interface NdPromIndexedProperty extends NdPromProperty, NdExternalIndexedProperty {}
