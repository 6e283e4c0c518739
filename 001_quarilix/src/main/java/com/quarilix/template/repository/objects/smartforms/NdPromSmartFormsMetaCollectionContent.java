/*
 * Describes an editable, ordered collection of text items with add, insert and remove by item or
 * index; allItemNames, getItemNameIndex and getItemName give the element name table and slot used
 * for each item.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromTextContent;

public abstract interface NdPromSmartFormsMetaCollectionContent
{
  public abstract NdPromTextContent[] getItems();

  public abstract void addItem(NdPromTextContent paramNdPromTextContent);

  public abstract void insertItem(NdPromTextContent paramNdPromTextContent, int paramInt);

  public abstract void removeItem(NdPromTextContent paramNdPromTextContent);

  public abstract void removeItemAt(int paramInt);

  public abstract String[][] allItemNames();

  public abstract int getItemNameIndex();

  public abstract String getItemName();
}
