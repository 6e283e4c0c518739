/*
 * Editable parameter content. The FIELD constants name the name, comment and type elements, and
 * clone returns a plain Object.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromNamedContent;

/**
 * SrlParameter content.
 */
public interface NdPromSrlParameterContent extends NdPromSrlTypedContent, NdPromNamedContent, Cloneable {

	String FIELD_NAME = "name";
	String FIELD_COMMENT = "comment";
	String FIELD_SRL_GENERIC_TYPE = "type";

	Object clone();

}
