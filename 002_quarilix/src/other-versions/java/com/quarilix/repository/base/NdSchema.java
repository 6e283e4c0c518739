/*
 * Defines shared string constants: attribute tag names that key entry properties, plus one flag
 * value for a deleted item. Interface fields are implicitly public, static and final, so
 * implementing classes use them unqualified.
 */
package com.quarilix.repository.base;

public interface NdSchema
{

	// attribute tags
	public static final String NAME_ATTB_TAG = "innovatorName";

	public static final String ENTRY_SHORT_DESC_ATTB_TAG = "innovatorShortDesc";

	public static final String ITEM_TYPE_ATTB_TAG = "innovatorItemType";

	public static final String TEMPLATE_REFERENCE_ATTB_TAG = "innovatorTemplateRef";

	public static final String LAST_MODIFIED_ATTB_TAG = "innovatorLastModified";

	public static final String ITEM_DELETED_FLAG_ATTB_TAG = "innovatorItemDeletedFlag";
	
	public static final String ITEM_FLAG_DELETED = "com.quarilix.item.flag.deleted";

	public static final String ITEM_CREATION_ID_ATTB_TAG = "innovatorItemCreationId";

}
