/*
 * Read-only view of a parameter: its name, comment and generic type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromNamed;

/**
 * SRL parameter.
 */
public interface NdPromSrlParameter extends NdPromSrlEntityNode, NdPromNamed {

	String getComment();

	NdPromSrlGenericType getSrlGenericType();

}
