/*
 * Declares a BOM property that combines the external property, generic rule property and BOM
 * member contracts, and adds two accessors of its own.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;

/** NdPromProperty is the BOM-native correspondence of NdExternalProperty. */
public interface NdPromProperty extends NdExternalProperty, NdPromGenericProperty, NdPromMember
{
	boolean isSrlProperty();

	AbstractPromEntity getAssociatedContent();
}
