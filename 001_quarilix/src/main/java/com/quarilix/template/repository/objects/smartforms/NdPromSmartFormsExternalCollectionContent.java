/*
 * Manages a collection of external item contents. Items can be looked up by name, tested for
 * presence, created, appended, inserted at an index, and removed either by item or by index.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsExternalCollectionContent {

	public NdPromSmartFormsExternalItemContent[] getAllExternalItemContents();

	public NdPromSmartFormsExternalItemContent getExternalItemContent(
			String nameString);

	public boolean hasItemContent(String item);

	public NdPromSmartFormsExternalItemContent newExternalItemContent();

	public void addExternalItemContent(NdPromSmartFormsExternalItemContent item);

	public void insertExternalItemContent(
			NdPromSmartFormsExternalItemContent item, int index);

	public void removeExternalItemContent(NdPromSmartFormsExternalItemContent item);

	public void removeExternalItemContent(int index);

}
