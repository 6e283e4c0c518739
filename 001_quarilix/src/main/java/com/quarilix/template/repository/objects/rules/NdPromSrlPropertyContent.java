/*
 * Typed, named, cloneable SRL property content pointing back to the properties container that
 * declares it; the constants name its name, comment and type child elements.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromNamedContent;

public interface NdPromSrlPropertyContent
	extends NdPromSrlTypedContent,
			NdPromNamedContent,
			NdPromSrlPropertyRawContent,
			Cloneable{

	/* FIELDS */
    
    public static final String FIELD_NAME  = "name";
	public static final String FIELD_COMMENT = "comment";
    public static final String FIELD_SRL_GENERIC_TYPE  = "type";

    /* ASSOCIATED INTERFACES */
 
    public NdPromSrlPropertiesContainerContent getDeclaringSrlPropertiesContainerContent();

	
    /* CLONEABLE */
    
    public Object clone();
	
	
}
