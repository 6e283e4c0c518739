/*
 * Contract for content holding an ordered list of SRL property contents, with insert at a
 * position, removal, and the element name of the properties child.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlPropertiesContainerContent {

    public NdPromSrlPropertyRawContent[] getSrlPropertyContents();

    public void insertSrlPropertyContentAt(NdPromSrlPropertyRawContent content, int position);

    public void removeSrlPropertyContent(NdPromSrlPropertyRawContent content);

    // ===== CONSTANTS =====

    // Content element names.

	public static final String FIELD_SRL_PROPERTIES = "properties";
	
}
