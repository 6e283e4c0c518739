package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;

/**
 * An object to which SRL BOM enumeration items can be added.
 *
 */
public interface NdPromSrlEnumerationItemsContainerContent {

	/**
	 * Returns the content objects of all items of the BOM enumeration.
	 *
	 * @return The enumeration item content objects.
	 */
	NdPromSrlEnumerationItemRawContent[] getSrlEnumerationItemContents();

	/**
	 * Inserts into the enumeration the given enumeration item at the position indicated by
	 * the given position index.
	 *
	 * @param content The enumeration item to insert.
	 * @param index The position of the new item.
	 */
	void insertSrlEnumerationItemContentAt(NdPromSrlEnumerationItemRawContent content, int index)
			throws NdRomException;

	/**
	 * Removes from the enumeration the enumeration item represented by the argument content
	 * object.
	 *
	 * @param content The enumeration item to remove.
	 */
	void removeSrlEnumerationItemContent(NdPromSrlEnumerationItemRawContent content)
			throws NdRomException;
}
